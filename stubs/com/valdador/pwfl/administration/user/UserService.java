package com.valdador.pwfl.administration.user;

import java.util.List;

import standin.HostDatabase;

/**
 * Stand-in for the host's user service, over the host table pm_users.
 */
public class UserService {

    /** The user of this user name, or null. */
    public User getUser(String userName) {
        List<User> users = HostDatabase.query("SELECT user_name, full_name FROM pm_users WHERE user_name = ?", User::new, userName);
        return users.isEmpty() ? null : users.get(0);
    }
}
