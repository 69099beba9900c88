// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

import java.util.function.Function;

public final class ExtraCodecs {
    /** COMPONENT */
    public static final Codec<Component> f_252442_ = ComponentSerialization.CODEC;

    private ExtraCodecs() {
    }

    /** validate: the codec, rejecting values the check refuses (on both encode and decode) */
    public static <T> Codec<T> m_264370_(Codec<T> codec, Function<T, DataResult<T>> check) {
        return codec.flatXmap(check, check);
    }
}
