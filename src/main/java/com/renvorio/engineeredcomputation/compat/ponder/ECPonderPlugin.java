/*
 * Registers with Ponder under the engineered_computation mod id. Scene registration goes to
 * ECPonderScenes and tag registration goes to ECPonderTags, and Ponder calls both through this
 * plugin.
 */
package com.renvorio.engineeredcomputation.compat.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/// Announces the mod's [Ponder](https://modrinth.com/mod/ponder) scenes and tags.
public final class ECPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        // Matches the namespace that ECPonderTags uses for its tag ids.
        return "engineered_computation";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        ECPonderScenes.register(helper);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        ECPonderTags.register(helper);
    }
}
