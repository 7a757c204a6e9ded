/*
 * Declares a key/value store of byte arrays that are written with setPreference, read back with
 * readPreference and persisted by a separate savePreferences call, along with an IOException
 * subtype that carries an integer failure code.
 */
package com.mivaro.mobile.sdk.persistent;

import java.io.IOException;

public interface IPersistentStore {
    static class PersistentStoreException extends IOException {
        private static final long serialVersionUID = -9117014394101743387L;
        private final int type;

        public PersistentStoreException(int exceptionType) {
            this.type = exceptionType;
        }

        public int getType() {
            return this.type;
        }
    }

    byte[] readPreference(String key);

    void savePreferences();

    /**
     * Returns whether the value was accepted.
     */
    boolean setPreference(String key, byte[] data);
}
