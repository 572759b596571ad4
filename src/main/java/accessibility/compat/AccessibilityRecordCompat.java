/*
 * Wraps platform AccessibilityRecord calls so callers can make them at any API level. Each static
 * setter forwards to the record only when the running SDK is at or above the level that method
 * needs, and otherwise does nothing. The deprecated instance form holds a single record and bases
 * equality and hashing on it.
 */
package accessibility.compat;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private final AccessibilityRecord record;

    public static void setMaxScrollX(AccessibilityRecord record, int scrollX) {
        // Below ICE_CREAM_SANDWICH_MR1 the value is dropped without any error, so callers cannot
        // count on it being set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            record.setMaxScrollX(scrollX);
        }
    }

    public static void setMaxScrollY(AccessibilityRecord record, int scrollY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            record.setMaxScrollY(scrollY);
        }
    }

    public static void setSourceWithVirtualId(AccessibilityRecord record, View root, int virtualDescendantId) {
        // Below JELLY_BEAN the source is not set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            record.setSource(root, virtualDescendantId);
        }
    }

    @Deprecated
    public AccessibilityRecordCompat(Object accessibilityRecord) {
        // A non-record argument throws ClassCastException here, while null yields a null record
        // that equals and hashCode both handle.
        this.record = (AccessibilityRecord)accessibilityRecord;
    }

    @Deprecated
    public void setSource(View source) {
        this.record.setSource(source);
    }

    @Deprecated
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof AccessibilityRecordCompat)) {
            return false;
        } else {
            AccessibilityRecordCompat other = (AccessibilityRecordCompat)o;
            if(this.record == null) {
                if(other.record != null) {
                    return false;
                }
            } else if(!this.record.equals(other.record)) {
                return false;
            }

            return true;
        }
    }

    @Deprecated
    @Override
    public int hashCode() {
        return this.record == null?0:this.record.hashCode();
    }
}
