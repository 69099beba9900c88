/*
 * Defines and registers the single ERA1 Ponder tag. Its id is derived from the punch-card era's
 * serialized name, and register adds the tag to the index with the era's casing item as its icon.
 */
package com.renvorio.engineeredcomputation.compat.ponder;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.registration.ECContent;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/// Groups the scenes in the [Ponder](https://modrinth.com/mod/ponder) index by computer era.
public final class ECPonderTags {

    /// Punch cards, tube stations and the tabulator machine itself.
    public static final ResourceLocation ERA1 = id(ComputerEra.PUNCHCARD);

    /**
     * Holds constants only; never instantiated.
     */
    private ECPonderTags() {}

    /**
     * Called from ECPonderPlugin.registerTags.
     */
    static void register(PonderTagRegistrationHelper<ResourceLocation> tags) {
        tags.registerTag(ERA1)
                .addToIndex()
                .item((ItemLike) ECContent.casingItem(ComputerEra.PUNCHCARD).get())
                .title("Analogue Era")
                .description("Punch cards, Tube Stations and the Tabulator Machine")
                .register();
    }

    /**
     * Uses the era's serialized name as the path under the mod namespace, so each era maps to
     * exactly one tag id.
     */
    private static ResourceLocation id(ComputerEra era) {
        return ResourceLocation.fromNamespaceAndPath("engineered_computation", era.getSerializedName());
    }
}
