// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.block;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Maps block states to their model ids. */
public final class BlockModelShaper {
    private BlockModelShaper() {}

    /** The model id of a state: the block's id with the state's properties as the variant. */
    public static ModelResourceLocation m_110895_(BlockState state) {
        return new ModelResourceLocation(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()),
                state.m_61148_().entrySet().stream()
                        .sorted(Comparator.comparing(entry -> entry.getKey().m_61708_()))
                        .map(entry -> entry.getKey().m_61708_() + "=" + valueName(entry))
                        .collect(Collectors.joining(",")));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Map.Entry<Property<?>, Comparable<?>> entry) {
        return ((Property) entry.getKey()).m_6940_((Comparable) entry.getValue());
    }
}
