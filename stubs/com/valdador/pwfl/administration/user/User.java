package com.valdador.pwfl.administration.user;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the host's user: two users are equal when their user names are.
 */
public class User {
    private final String userName;
    private final String fullName;

    User(ResultSet rs) throws SQLException {
        this.userName = rs.getString("user_name");
        this.fullName = rs.getString("full_name");
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && userName.equals(((User) other).userName);
    }

    @Override
    public int hashCode() {
        return userName.hashCode();
    }
}
