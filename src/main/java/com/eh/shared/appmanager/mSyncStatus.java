/*
 * Two-state sync flag stored as an int: 1 maps to NeedsSync and every other int, including 0, maps
 * to NoSync.
 */
package com.eh.shared.appmanager;

public enum mSyncStatus {
    NoSync, NeedsSync;

    public static mSyncStatus fromInt(int status) {
        switch (status) {
            case 1:
                return mSyncStatus.NeedsSync;
            default:
                return mSyncStatus.NoSync;
        }
    }

    public int getIntValue() {
        if (this == NeedsSync)
            return 1;
        return 0;
    }
}
