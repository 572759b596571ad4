/*
 * Process-wide singleton created lazily from the first Context passed to getInstance; the
 * constructor opens two private SharedPreferences files by name.
 */
package app.heartbeat;

import android.content.Context;

import java.text.SimpleDateFormat;

class HeartBeatStorage {
    private final static SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy z");
    private final static String HEART_BEAT_PREFERENCE = "FirebaseAppHeartBeat";
    private final static String HEART_BEAT_PREFERENCE_STORAGE = "FirebaseAppHeartBeatStorage";
    private static HeartBeatStorage instance;

    private HeartBeatStorage(Context context) {
        context.getSharedPreferences(HEART_BEAT_PREFERENCE, Context.MODE_PRIVATE);

       context.getSharedPreferences(HEART_BEAT_PREFERENCE_STORAGE, Context.MODE_PRIVATE);
    }
    /**
     * Synchronized so concurrent first calls build a single instance; any Context passed after the
     * first is ignored.
     */
    synchronized static HeartBeatStorage getInstance(Context context) {
        if(instance == null) {
            instance = new HeartBeatStorage(context);
        }
        return instance;
    }

}
