// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

/** Forge's built-in capabilities. */
public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("ITEM_HANDLER");
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("ENERGY");

    private ForgeCapabilities() {
    }
}
