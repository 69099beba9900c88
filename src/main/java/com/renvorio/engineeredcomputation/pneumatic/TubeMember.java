package com.renvorio.engineeredcomputation.pneumatic;

/**
 * The role of one cell in the tube network: carrying cells pass items, the
 * others only link into the graph.
 */
public interface TubeMember {
    /** A cell that carries items. */
    TubeMember TUBE = () -> true;
    /** A linked cell that does not carry items. */
    TubeMember END = () -> false;

    /** True if items pass through this cell. */
    boolean carries();
}
