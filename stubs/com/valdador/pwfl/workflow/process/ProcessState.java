package com.valdador.pwfl.workflow.process;

/**
 * Stand-in for the workflow engine's process states.
 */
public enum ProcessState {
    OPEN_RUNNING, OPEN_NOT_RUNNING_SUSPENDED, CLOSED_COMPLETED, CLOSED_TERMINATED, CLOSED_ABORTED
}
