package com.renvorio.engineeredcomputation.program;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * An item carrying a {@link Program}, edited by right-clicking.
 */
public interface ProgrammableItem {
    /** Entries the item carries. */
    int programSize();

    /** Opens the program's editor for the held stack in this hand. */
    static void open(ServerPlayer player, InteractionHand hand) {
        // Every programmable item opens the floppy menu, which limits edits to the held item's
        // programSize.
        ProgramFloppyMenu.openHeld(player, hand);
    }
}
