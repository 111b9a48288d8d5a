package com.valdador.pwfl.administration.structure;

import java.util.List;

import standin.HostDatabase;

/**
 * Stand-in for the host's role finder: a user's roles are those of the positions the user holds.
 */
public class RoleFinder {

    public List<Role> findByUserName(String userName) {
        return HostDatabase.query("SELECT DISTINCT r.id, r.package_id, r.role_id FROM pm_roles r JOIN pm_position_roles pr ON pr.role_id = r.id "
                + "JOIN pm_positions p ON p.id = pr.position_id WHERE p.user_name = ?", Role::new, userName);
    }
}
