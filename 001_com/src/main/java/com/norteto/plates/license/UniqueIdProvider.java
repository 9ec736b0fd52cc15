package com.norteto.plates.license;

import java.io.IOException;

/**
 * Сервис, предоставлящий уникальный идентификатор компьютера или используемого ключа.
 */
public interface UniqueIdProvider {

    /**
     * Throws IOException when no ID can be read; never expected to return null.
     */
    public String getUniqueHardwareId() throws IOException;
}
