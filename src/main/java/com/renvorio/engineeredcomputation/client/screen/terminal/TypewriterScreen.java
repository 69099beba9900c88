/*
 * Gives the Typewriter menu a terminal screen that forwards its menu, inventory and title to
 * TerminalScreen and adds nothing else.
 */
package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.terminal.TypewriterMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class TypewriterScreen extends TerminalScreen<TypewriterMenu> {

    public TypewriterScreen(TypewriterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

}
