package com.renvorio.engineeredcomputation.pneumatic.station;

/**
 * A station menu that carries a name tag, on the server and on the client alike.
 */
public interface NamedStationMenu {
    String getName();

    /**
     * Called by the rename payload once the open menu's id matches.
     */
    void rename(String name);
}
