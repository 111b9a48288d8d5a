package com.valdador.pwfl.administration.user;

import java.util.List;

import standin.HostDatabase;

/**
 * Stand-in for the host's user finder: a user's OUs and roles are those of the positions the user holds.
 */
public class UserFinder {
    private static final String USERS_OF_POSITIONS = "SELECT DISTINCT u.user_name, u.full_name FROM pm_users u "
            + "JOIN pm_positions p ON p.user_name = u.user_name ";

    public List<User> findByOU(String ouSymbol) {
        return HostDatabase.query(USERS_OF_POSITIONS + "WHERE p.ou_symbol = ?", User::new, ouSymbol);
    }

    public List<User> findByRoleId(Long roleId) {
        return HostDatabase.query(USERS_OF_POSITIONS + "JOIN pm_position_roles pr ON pr.position_id = p.id WHERE pr.role_id = ?",
                User::new, roleId);
    }
}
