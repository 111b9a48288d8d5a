package com.valdador.pwfl.administration.structure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host's position, with its organisational unit (host table pm_positions).
 */
public class Position {
    private final OrganizationalUnit organizationalUnit;

    Position(ResultSet rs) throws SQLException {
        this.organizationalUnit = rs.getString("symbol") == null ? null : new OrganizationalUnit(rs);
    }

    public OrganizationalUnit getOrganizationalUnit() {
        return organizationalUnit;
    }
}
