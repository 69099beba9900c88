/*
 * Holds a single filter as three optional parts: an item holder, an item tag, and a name string of
 * up to 64 characters. The factory methods set exactly one part, but the codecs accept any
 * combination. matches succeeds when any present part accepts the stack, so an all-empty entry
 * matches nothing. Name filters are compared against the stack's registry id through
 * ItemSearch.matches, with underscores read as spaces on both sides.
 */
package com.renvorio.engineeredcomputation.program;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.terminal.ItemSearch;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * One filter in a {@link Program}: a registry item, an item tag, or a name
 * filter checked against the stack's registry id. Blank unless set.
 */
public record ProgramEntry(Optional<Holder<Item>> item, Optional<TagKey<Item>> tag, Optional<String> name) {
    /** Longest accepted name filter. */
    public static final int MAX_NAME = 64;

    /** The blank entry. */
    public static final ProgramEntry EMPTY = new ProgramEntry(Optional.empty(), Optional.empty(), Optional.empty());

    /**
     * Persistent form: each part is an optional field keyed item, tag or name. A name is rejected
     * unless it is 1 to 64 characters long.
     */
    public static final Codec<ProgramEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().optionalFieldOf("item").forGetter(ProgramEntry::item),
            TagKey.codec(Registries.ITEM).optionalFieldOf("tag").forGetter(ProgramEntry::tag),
            Codec.string(1, MAX_NAME).optionalFieldOf("name").forGetter(ProgramEntry::name)
    ).apply(instance, ProgramEntry::new));

    /**
     * Network form: each part is written as a presence flag followed by its value. Items go by
     * registry holder, tags by their ResourceLocation only, and names are capped at MAX_NAME
     * characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgramEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ByteBufCodecs.holderRegistry(Registries.ITEM)), ProgramEntry::item,
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC
                    .map(id -> TagKey.create(Registries.ITEM, id), TagKey::location)), ProgramEntry::tag,
            ByteBufCodecs.optional(ByteBufCodecs.stringUtf8(MAX_NAME)), ProgramEntry::name,
            ProgramEntry::new);

    public static ProgramEntry of(ItemStack stack) {
        // An empty stack gives EMPTY rather than an entry holding an empty item.
        return stack.isEmpty() ? EMPTY : new ProgramEntry(Optional.of(stack.getItemHolder()), Optional.empty(), Optional.empty());
    }

    public static ProgramEntry of(TagKey<Item> tag) {
        return new ProgramEntry(Optional.empty(), Optional.of(tag), Optional.empty());
    }

    /** A name filter from user text, or null when there is no text. */
    public static @Nullable ProgramEntry ofName(String name) {
        String trimmed = name.trim();
        // Blank or whitespace-only text yields null, which ProgramEditor.entry passes on, so
        // ProgramFloppyMenu.edit leaves the entry unchanged.
        if (trimmed.isEmpty()) return null;
        // Trimmed text longer than 64 characters keeps only its first 64; for example, a
        // 70-character name loses its last 6.
        return new ProgramEntry(Optional.empty(), Optional.empty(), Optional.of(trimmed.substring(0, Math.min(MAX_NAME, trimmed.length()))));
    }

    /** Whether nothing is set. */
    public boolean isEmpty() {
        return item.isEmpty() && tag.isEmpty() && name.isEmpty();
    }

    /** Whether the stack satisfies this entry. */
    public boolean matches(ItemStack stack) {
        // Parts are tested in order and evaluation stops at the first hit. An absent part counts
        // as false.
        return item.map(stack::is).orElse(false)
                || tag.map(stack::is).orElse(false)
                || name.map(query -> idMatches(stack, query)).orElse(false);
    }

    private static boolean idMatches(ItemStack stack, String query) {
        // The id's path with underscores turned into spaces (for example, "iron_ingot" becomes
        // "iron ingot") is passed along with the full id and the query given the same replacement.
        // ItemSearch.matches decides how they compare.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return ItemSearch.matches(id.getPath().replace('_', ' '), id,
                query.replace('_', ' '));
    }
}
