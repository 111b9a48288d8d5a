package com.valdador.pwfl.workflow.process;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.HostDatabase;

/**
 * Stand-in for the host's process finder. A process's index values are in its package's index table
 * pm_idx_PACKAGE, one row per process (column process_id), one column per index.
 */
public class ProcessFinder {

    /** The processes of this definition whose index values equal all the given ones. */
    public List<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes) {
        List<Process> processes = new ArrayList<>();
        for (String packageId : HostDatabase.query("SELECT DISTINCT package_id FROM pm_processes WHERE process_def_id = ?",
                rs -> rs.getString(1), processDefinitionId)) {
            StringBuilder sql = new StringBuilder("SELECT p.process_id, p.state FROM pm_processes p JOIN pm_idx_").append(packageId)
                    .append(" i ON i.process_id = p.process_id WHERE p.process_def_id = ?");
            List<Object> values = new ArrayList<>();
            values.add(processDefinitionId);
            for (Map.Entry<String, Object> index : indexes.entrySet()) {
                sql.append(" AND i.").append(index.getKey()).append(" = ?");
                values.add(index.getValue());
            }
            processes.addAll(HostDatabase.query(sql.toString(), Process::new, values.toArray()));
        }
        return processes;
    }
}
