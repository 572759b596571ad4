/*
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage is not served to
 * this build): a path inside the folder FirebaseStorage serves. Requests answer through gms Tasks.
 * Only the members the app calls.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Only leading and trailing slashes are cut, and doubled slashes inside the path stay,
        // while the real SDK drops them.
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** The last segment of the path. */
    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /**
     * Downloads the object into memory; fails if it is larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File root = storage.getRoot();
        if (root == null) return Tasks.forException(StorageException.unreachable());
        File file = new File(root, path);
        if (!file.isFile())
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                    "Object does not exist at location.", null));
        if (file.length() > maxDownloadSizeBytes)
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "An unknown error occurred, please check the HTTP result code and inner exception for server response.",
                    new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded.")));
        try {
            // The task is already complete when returned, and no transfer runs in the background
            // as it does with the real SDK.
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
    }

    /**
     * Lists the objects (files) directly below this reference; folders are left out, as the
     * server gives them as prefixes. A folder that does not exist lists empty; a bucket folder
     * that does not exist fails (ERROR_BUCKET_NOT_FOUND).
     */
    public Task<ListResult> listAll() {
        File root = storage.getRoot();
        if (root == null) return Tasks.forException(StorageException.unreachable());
        if (!root.isDirectory())
            return Tasks.forException(new StorageException(StorageException.ERROR_BUCKET_NOT_FOUND,
                    "Bucket does not exist.", null));
        List<StorageReference> items = new ArrayList<>();
        File[] files = new File(root, path).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) if (f.isFile()) items.add(child(f.getName()));
        }
        return Tasks.forResult(new ListResult(items));
    }
}
