// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod plays. Sounds are silent in the stand-in, so the ids below only label
 * them (a best match for each field, not checked against the game).
 */
public final class SoundEvents {
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    public static final SoundEvent f_11986_ = register("block.glass.place");
    public static final SoundEvent f_12490_ = register("ui.button.click");
    public static final SoundEvent f_12565_ = register("ui.cartography_table.take_result");
    public static final SoundEvent f_12571_ = register("ui.loom.take_result");
    public static final SoundEvent f_144119_ = register("block.copper.place");
    public static final SoundEvent f_144133_ = register("item.dye.use");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        return SoundEvent.m_262824_(ResourceLocation.withDefaultNamespace(path));
    }
}
