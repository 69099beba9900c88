package com.renvorio.engineeredcomputation.multiblock.core;

import org.jetbrains.annotations.Nullable;

/**
 * Anything that can own a {@link MultiblockState}.
 */
public interface MultiblockStateHost {

    /** Marks the host as changed so it gets saved. */
    void m_6596_();

    /** Push the current state out to clients watching this block. */
    void syncToClient();

    /** The live assembly context, or null when this host is not part of a structure. */
    @Nullable
    default MultiblockContext context() { return null; }
}
