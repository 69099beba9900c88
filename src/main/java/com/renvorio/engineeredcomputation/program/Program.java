package com.renvorio.engineeredcomputation.program;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * Ordered list of filters; a stack satisfies the program when any entry
 * matches. Exactly {@value #SIZE} entries, blank by default, each an item,
 * an item tag or a name filter.
 */
public record Program(List<ProgramEntry> entries) {
    /** Every program has this many entries. */
    public static final int SIZE = 9;

    /**
     * Built from an empty list; the constructor pads it to SIZE blank entries.
     */
    public static final Program EMPTY = new Program(List.of());

    /**
     * Decoding accepts 0 to SIZE entries, and the constructor pads any shorter list with blanks.
     */
    public static final Codec<Program> CODEC = ProgramEntry.CODEC.listOf(0, SIZE)
            .xmap(Program::new, Program::entries);

    /**
     * Received lists longer than SIZE are rejected while decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Program> STREAM_CODEC =
            ProgramEntry.STREAM_CODEC.apply(ByteBufCodecs.list(SIZE))
                    .map(Program::new, Program::entries);

    public Program {
        // Longer lists are cut to SIZE and shorter ones padded, so entries always holds exactly
        // SIZE items and cannot be modified; 3 entries become those 3 plus 6 blanks.
        List<ProgramEntry> padded = new ArrayList<>(entries.subList(0, Math.min(SIZE, entries.size())));
        while (padded.size() < SIZE) {
            padded.add(ProgramEntry.EMPTY);
        }
        entries = List.copyOf(padded);
    }

    /** The entry at an index. */
    public ProgramEntry get(int index) {
        return entries.get(index);
    }

    /** This program with one entry replaced. */
    public Program with(int index, ProgramEntry entry) {
        List<ProgramEntry> changed = new ArrayList<>(entries);
        // The index must be 0 to SIZE - 1, or set throws.
        changed.set(index, entry);
        return new Program(changed);
    }

    /** Whether every entry is blank. */
    public boolean isEmpty() {
        return entries.stream().allMatch(ProgramEntry::isEmpty);
    }

    /** Whether any entry accepts the stack. */
    public boolean matches(ItemStack stack) {
        return entries.stream().anyMatch(entry -> entry.matches(stack));
    }
}
