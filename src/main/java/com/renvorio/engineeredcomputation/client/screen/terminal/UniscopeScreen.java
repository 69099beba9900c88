/*
 * Gives the Uniscope menu a terminal screen that only forwards its constructor arguments to
 * TerminalScreen and overrides nothing.
 */
package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.terminal.UniscopeMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class UniscopeScreen extends TerminalScreen<UniscopeMenu> {

    public UniscopeScreen(UniscopeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

}
