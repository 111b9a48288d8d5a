package com.valdador.pwfl.administration.structure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host's organisational unit (host table pm_org_units).
 */
public class OrganizationalUnit {
    private final String symbol;
    private final String name;

    OrganizationalUnit(ResultSet rs) throws SQLException {
        this.symbol = rs.getString("symbol");
        this.name = rs.getString("name");
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }
}
