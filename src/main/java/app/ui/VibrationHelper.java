package app.ui;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper{

   private final Context context;
    public VibrationHelper(Context context){
       this.context = context;
   }

    /**
     * Vibrates once for length milliseconds, using the API that fits the running Android version.
     */
    public void vibrate(int length) {
        // Use the Vibrator class from android
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Check if we are running at least on Android Version Oreo (version code 26)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // If we have at least Oreo, use the VibrationEffect class
            v.vibrate(VibrationEffect.createOneShot(length, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // If not, use the deprecated call
            v.vibrate(length);
        }
    }
}
