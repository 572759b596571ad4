/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage is not served to this
 * build). Serves the folder named by the system property "firebase.storage.dir" as the storage
 * bucket; without that property every request fails like an unreachable server
 * (StorageException.ERROR_RETRY_LIMIT_EXCEEDED). Only the members the app calls.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    /** System property naming the local folder that plays the storage bucket. */
    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    private final File root;
    private long maxOperationRetryTimeMillis = 120000L;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        String dir = System.getProperty(DIR_PROPERTY);
        File root = dir == null || dir.isEmpty() ? null : new File(dir);
        if (instance == null || !sameRoot(instance.root, root)) instance = new FirebaseStorage(root);
        return instance;
    }

    private static boolean sameRoot(File a, File b) {
        return a == null ? b == null : a.equals(b);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) {
        // Only stored: no request here retries or waits, so the value changes nothing.
        this.maxOperationRetryTimeMillis = maxTransferRetryMillis;
    }

    /** The bucket folder, or null when no folder is configured (server unreachable). */
    File getRoot() {
        return root;
    }
}
