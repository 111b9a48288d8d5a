package com.ddtek.jdbc.openedge;

import standin.StandInDriver;

/**
 * Stand-in for the OpenEdge JDBC driver: jdbc:datadirect:openedge://HOST:PORT;databaseName=DB opens the
 * H2 database DB on the stand-in server at HOST:PORT.
 */
public class OpenEdgeDriver extends StandInDriver {

    public OpenEdgeDriver() {
        super("jdbc:datadirect:openedge://");
    }

    @Override
    protected String h2Url(String rest) {
        return h2Url(rest.split(";")[0], option(rest, "databaseName"), "");
    }
}
