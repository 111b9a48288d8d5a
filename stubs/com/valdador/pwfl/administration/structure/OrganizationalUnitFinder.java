package com.valdador.pwfl.administration.structure;

import java.util.List;

import standin.HostDatabase;

/**
 * Stand-in for the host's finder of organisational units.
 */
public class OrganizationalUnitFinder {

    public List<OrganizationalUnit> findByName(String name) {
        return HostDatabase.query("SELECT symbol, name FROM pm_org_units WHERE name = ?", OrganizationalUnit::new, name);
    }
}
