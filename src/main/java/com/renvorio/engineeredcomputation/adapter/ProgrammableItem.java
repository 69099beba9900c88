package com.renvorio.engineeredcomputation.adapter;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkHooks;

/**
 * An item holding a program of a fixed number of entries, edited through the floppy menu.
 */
public interface ProgrammableItem {
    int programSize();

    /**
     * Server side: the hand is written into the opening packet for the client constructor; the
     * title is the held stack's name.
     */
    static void open(ServerPlayer player, InteractionHand hand) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new ProgramFloppyMenu(id, inventory, hand),
                player.m_21120_(hand).m_41786_()
        ), buf -> buf.m_130068_(hand));
    }
}
