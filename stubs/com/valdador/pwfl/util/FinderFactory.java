package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;

/**
 * Stand-in for the host's factory of finders.
 */
public class FinderFactory {

    public static SQLFinder getSQLFinder() {
        return new SQLFinder();
    }

    public static UserFinder getUserFinder() {
        return new UserFinder();
    }

    public static OrganizationalUnitFinder getOrganizationalUnitFinder() {
        return new OrganizationalUnitFinder();
    }

    public static PositionFinder getPositionFinder() {
        return new PositionFinder();
    }

    public static RoleFinder getRoleFinder() {
        return new RoleFinder();
    }

    public static ProcessFinder getProcessFinder() {
        return new ProcessFinder();
    }
}
