package com.norteto.plates.ztl.database;

import com.norteto.plates.ztl.objects.Permission;
import com.norteto.plates.ztl.objects.ZTLPlate;

import java.sql.SQLException;
import java.util.Objects;

/**
 * Componente unificato per la verifica dei permessi
 */
public final class Permissions {
    private final ZTLPlatesDatabaseLayer dbLayer;

    public Permissions(ZTLPlatesDatabaseLayer dbLayer) {
        this.dbLayer = Objects.requireNonNull(dbLayer);
    }

    /**
     * Verifica se la targa {@code number} e' autorizzata all'accesso nel 
     * tempo {@code tstamp}
     */
    public boolean isAuthorized(String number, long tstamp) throws SQLException {
        ZTLPlate plate = dbLayer.getFilledPlate(number);

        return plate != null
            && dbLayer.getFilledPermissionsIgnoreOhs(plate.getNumber().toUpperCase().replaceAll("O", "0")).stream()
                .filter(perm -> perm.matches(tstamp))
                .map(Permission::getCategory)
                .flatMap(cat -> cat.getRules().stream())
                .anyMatch(rule -> rule.matches(tstamp));
    }
}
