package com.valdador.pwfl.administration.structure;

import java.util.List;

import standin.HostDatabase;

/**
 * Stand-in for the host's role service.
 */
public class RoleService {

    /** The role of a package's process definition, or null. */
    public Role getRole(String packageId, String processDefinitionId, String roleId) {
        List<Role> roles = HostDatabase.query("SELECT id, package_id, role_id FROM pm_roles WHERE package_id = ? AND process_def_id = ? AND role_id = ?",
                Role::new, packageId, processDefinitionId, roleId);
        return roles.isEmpty() ? null : roles.get(0);
    }
}
