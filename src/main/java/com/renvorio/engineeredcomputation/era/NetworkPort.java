package com.renvorio.engineeredcomputation.era;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/// A face of a drive block that connects to the data network: where a cable attaches.
public record NetworkPort(BlockPos pos, Direction side) { }
