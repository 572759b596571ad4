/*
 * Stand-in for com.google.firebase.storage.ListResult (firebase-storage is not served to this
 * build): the result of StorageReference.listAll(). Only the members the app calls.
 */
package com.google.firebase.storage;

import java.util.List;

public final class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    /** The objects found below the listed reference. */
    public List<StorageReference> getItems() {
        return items;
    }

}
