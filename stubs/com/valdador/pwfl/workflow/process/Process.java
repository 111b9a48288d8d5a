package com.valdador.pwfl.workflow.process;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host's process (host table pm_processes).
 */
public class Process {
    private final String processId;
    private final ProcessState state;

    Process(ResultSet rs) throws SQLException {
        this.processId = rs.getString("process_id");
        this.state = ProcessState.valueOf(rs.getString("state"));
    }

    public String getProcessId() {
        return processId;
    }

    public ProcessState getState() {
        return state;
    }
}
