// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /** SPAWN_EGGS: the last of the vanilla tabs, which the mod's tab sorts after. */
    public static final ResourceKey<CreativeModeTab> f_256797_ =
            ResourceKey.m_135785_(Registries.f_279569_, ResourceLocation.parse("minecraft:spawn_eggs"));

    private CreativeModeTabs() {
    }
}
