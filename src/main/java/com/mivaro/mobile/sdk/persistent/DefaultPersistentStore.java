/*
 * Implements the persistent store interface without storing anything: saving does nothing, every
 * write reports false and every read returns null.
 */
package com.mivaro.mobile.sdk.persistent;

public class DefaultPersistentStore implements IPersistentStore {
    public void savePreferences() {
    }

    public boolean setPreference(String key, byte[] value) {
        return false;
    }

    public byte[] readPreference(String key) {
        return null;
    }
}
