package com.valdador.pwfl.database.sequence;

import standin.HostDatabase;

/**
 * Stand-in for the host's sequence service: database sequences of the internal database.
 */
public class SequenceService {

    public boolean sequenceExist(String name) {
        return !HostDatabase.query("SELECT 1 FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = ?", rs -> 1, name).isEmpty();
    }

    public void createSequence(String name, long start, long increment) {
        HostDatabase.update("CREATE SEQUENCE " + quoted(name) + " START WITH " + start + " INCREMENT BY " + increment);
    }

    public long getNextSequenceValue(String name) {
        return HostDatabase.query("SELECT NEXT VALUE FOR " + quoted(name), rs -> rs.getLong(1)).get(0);
    }

    private static String quoted(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
