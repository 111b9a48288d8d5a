package com.valdador.pwfl.administration.structure;

import java.util.List;

import standin.HostDatabase;

/**
 * Stand-in for the host's position finder; the organisational unit is always loaded with a position.
 */
public class PositionFinder {

    public List<Position> findByRole(Long roleId, String[] relations) {
        return HostDatabase.query("SELECT o.symbol, o.name FROM pm_positions p JOIN pm_position_roles pr ON pr.position_id = p.id "
                + "LEFT JOIN pm_org_units o ON o.symbol = p.ou_symbol WHERE pr.role_id = ?", Position::new, roleId);
    }
}
