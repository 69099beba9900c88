/*
 * Menu for the Uniscope terminal, a TerminalMenu that offers the SEARCH feature set. The client
 * constructor reads the terminal's block position from the opening buffer and hands it to the
 * server constructor, so both sides build the same menu type for the same position.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class UniscopeMenu extends TerminalMenu {


    /** Client-side constructor for the registered menu type. */
    public UniscopeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.readBlockPos());
    }

    /** Server-side constructor. */
    public UniscopeMenu(int containerId, Inventory playerInventory, BlockPos terminalPos) {
        super(ECMenuTypes.UNISCOPE.get(), containerId, playerInventory, terminalPos);
    }

    @Override
    public TerminalFeatures getFeatures() {
        // Where TypewriterMenu returns GRID, this menu returns SEARCH.
        return TerminalFeatures.SEARCH;
    }

}
