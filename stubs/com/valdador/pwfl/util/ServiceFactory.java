package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.database.sequence.SequenceService;

/**
 * Stand-in for the host's factory of services.
 */
public class ServiceFactory {

    public static UserService getUserService() {
        return new UserService();
    }

    public static RoleService getRoleService() {
        return new RoleService();
    }

    public static SequenceService getSequenceService() {
        return new SequenceService();
    }
}
