/*
 * Checked exception with an empty constructor and one forwarding a message to Exception, versioned
 * for serialization.
 */
package com.valdador.timlibrary.ClientExceptions;

public class NotAttachedInitialPzException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotAttachedInitialPzException() {}

    public NotAttachedInitialPzException(String msg)
    {
        super(msg);
    }
}
