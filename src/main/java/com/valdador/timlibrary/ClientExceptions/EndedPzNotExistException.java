/*
 * Checked exception with a no-argument form and a form that passes a message to Exception.
 */
package com.valdador.timlibrary.ClientExceptions;

public class EndedPzNotExistException extends Exception {
    private static final long serialVersionUID = 1L;

    public EndedPzNotExistException() {}

    public EndedPzNotExistException(String msg)
    {
        super(msg);
    }
}
