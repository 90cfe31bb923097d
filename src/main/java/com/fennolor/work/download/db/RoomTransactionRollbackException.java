/*
 * Carries no message or cause, and being unchecked it needs no throws clause.
 */
package com.fennolor.work.download.db;

/**
 * Thrown from inside a runInTransaction Callable to make Room roll the transaction back.
 */
public class RoomTransactionRollbackException extends RuntimeException {
    public RoomTransactionRollbackException() {
        super();
    }
}
