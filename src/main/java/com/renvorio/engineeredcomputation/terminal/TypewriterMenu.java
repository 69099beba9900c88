package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/** Typewriter terminal menu with the grid feature set. */
public class TypewriterMenu extends TerminalMenu {

    /** Client-side constructor for the registered menu type. */
    public TypewriterMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The opening buffer must begin with the terminal position, or this reads the wrong bytes.
        this(containerId, playerInventory, buf.readBlockPos());
    }

    /** Server-side constructor. */
    public TypewriterMenu(int containerId, Inventory playerInventory, BlockPos terminalPos) {
        super(ECMenuTypes.TYPEWRITER.get(), containerId, playerInventory, terminalPos);
    }

    @Override
    public TerminalFeatures getFeatures() {
        // This feature set is the only thing that sets it apart from UniscopeMenu, apart from its
        // menu type.
        return TerminalFeatures.GRID;
    }
}
