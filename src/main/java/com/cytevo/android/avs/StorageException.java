/*
 * Checked exception that carries only a message about a storage failure.
 */
package com.cytevo.android.avs;

public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
