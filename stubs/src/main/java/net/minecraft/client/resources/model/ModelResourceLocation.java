// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model id: a location plus a variant ("ns:path#variant"). */
public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation location, String variant) {
        super(location.m_135827_(), location.m_135815_());
        this.variant = variant;
    }


    @Override
    public boolean equals(Object other) {
        return other instanceof ModelResourceLocation model && super.equals(model)
                && model.variant.equals(variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + variant.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "#" + variant;
    }
}
