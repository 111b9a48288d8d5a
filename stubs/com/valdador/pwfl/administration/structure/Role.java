package com.valdador.pwfl.administration.structure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host's role of a package (host table pm_roles).
 */
public class Role {
    private final Long id;
    private final String packageId;
    private final String roleId;

    Role(ResultSet rs) throws SQLException {
        this.id = rs.getLong("id");
        this.packageId = rs.getString("package_id");
        this.roleId = rs.getString("role_id");
    }

    public Long getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getRoleId() {
        return roleId;
    }
}
