/*
 * Sorts cells into roles by era: TAPE becomes BULK, DISK becomes VARIETY, and any other era
 * becomes BALANCED.
 */
package com.renvorio.engineeredcomputation.storage;

import com.renvorio.engineeredcomputation.era.ComputerEra;

public enum StorageRole {
    VARIETY,
    BALANCED,
    BULK;

    public static StorageRole of(ComputerEra era) {
        return switch (era) {
            case TAPE -> BULK;
            case DISK -> VARIETY;
            default -> BALANCED;
        };
    }
}
