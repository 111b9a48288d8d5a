package org.enhydra.shark.api.client.wfbase;

/**
 * Stand-in for the workflow engine's checked exception.
 */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;
}
