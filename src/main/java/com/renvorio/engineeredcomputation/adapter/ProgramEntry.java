/*
 * One program slot holding an optional item and an optional item tag. A stack matches when it is
 * that item or carries that tag, and an entry with neither matches nothing. The codec stores each
 * part as an optional named field. The byte form writes each part as an optional value, item first
 * and tag second, and read consumes them in that same order.
 */
package com.renvorio.engineeredcomputation.adapter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ProgramEntry(Optional<Holder<Item>> item, Optional<TagKey<Item>> tag) {
    public static final ProgramEntry EMPTY = new ProgramEntry(Optional.empty(), Optional.empty());
    /**
     * Both fields are optional, so a map with neither key decodes to an entry equal to EMPTY.
     */
    public static final Codec<ProgramEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(BuiltInRegistries.f_257033_.m_206110_().optionalFieldOf("item").forGetter(ProgramEntry::item), TagKey.m_203877_(Registries.f_256913_).optionalFieldOf("tag").forGetter(ProgramEntry::tag)
    ).apply(instance, ProgramEntry::new));

    public static ProgramEntry read(FriendlyByteBuf buf) {
        return new ProgramEntry(buf.m_236860_(in -> BuiltInRegistries.f_257033_.m_263177_(in.m_236816_(BuiltInRegistries.f_257033_))),
                buf.m_236860_(in -> TagKey.m_203882_(Registries.f_256913_, in.m_130281_())));
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_236835_(item, (out, holder) -> out.m_236818_(BuiltInRegistries.f_257033_, holder.m_203334_()));
        buf.m_236835_(tag, (out, value) -> out.m_130085_(value.f_203868_()));
    }

    /**
     * An empty stack gives EMPTY. Otherwise only the item's holder is kept, so the stack's count
     * and data play no part in matching.
     */
    public static ProgramEntry of(ItemStack stack) {
        return stack.m_41619_() ? EMPTY : new ProgramEntry(Optional.of(stack.m_220173_()), Optional.empty());
    }

    public static ProgramEntry of(TagKey<Item> tag) {
        return new ProgramEntry(Optional.empty(), Optional.of(tag));
    }

    public boolean isEmpty() {
        return item.isEmpty() && tag.isEmpty();
    }

    /**
     * Either part is enough when both are set. With neither set, both maps are empty and the
     * result is false.
     */
    public boolean matches(ItemStack stack) {
        return item.map(stack::m_220165_).orElse(false) || tag.map(stack::m_204117_).orElse(false);
    }
}
