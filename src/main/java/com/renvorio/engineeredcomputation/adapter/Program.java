/*
 * A fixed list of nine item-or-tag entries that decides whether a stack matches. Every instance is
 * cut or padded to exactly nine entries, so indexes 0 to 8 are always valid and write always sends
 * nine. The codec rejects stored lists longer than nine, while read caps the network list at nine
 * and lets the constructor pad it.
 */
package com.renvorio.engineeredcomputation.adapter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

public record Program(List<ProgramEntry> entries) {
    public static final int SIZE = 9;
    public static final Program EMPTY = new Program(List.of());
    /**
     * The constructor always yields nine entries, so encoding never fails this check; it only
     * rejects decoded data with 10 or more entries.
     */
    public static final Codec<Program> CODEC = ExtraCodecs.m_264370_(ProgramEntry.CODEC.listOf(),
            entries -> entries.size() <= SIZE ? DataResult.success(entries)
                    : DataResult.error(() -> "A program has at most " + SIZE + " entries, not " + entries.size())
    ).xmap(Program::new, Program::entries);

    /**
     * Cuts the list to the first nine entries, then pads with EMPTY. A 3-entry list gains 6 empty
     * entries, and a 12-entry list loses its last 3. The result is unmodifiable, so with must
     * rebuild it.
     */
    public Program {
        List<ProgramEntry> padded = new ArrayList<>(entries.subList(0, Math.min(SIZE, entries.size())));
        while (padded.size() < SIZE) {
            padded.add(ProgramEntry.EMPTY);
        }
        entries = List.copyOf(padded);
    }

    public static Program read(FriendlyByteBuf buf) {
        return new Program(buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, SIZE), ProgramEntry::read));
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_236828_(entries, (out, entry) -> entry.write(out));
    }

    public ProgramEntry get(int index) {
        return entries.get(index);
    }

    /**
     * The index must be 0 to 8, or List.set throws. The receiver is left unchanged.
     */
    public Program with(int index, ProgramEntry entry) {
        List<ProgramEntry> changed = new ArrayList<>(entries);
        changed.set(index, entry);
        return new Program(changed);
    }

    public boolean isEmpty() {
        return entries.stream().allMatch(ProgramEntry::isEmpty);
    }

    /**
     * An all-empty program matches nothing, because an empty entry never matches.
     */
    public boolean matches(ItemStack stack) {
        return entries.stream().anyMatch(entry -> entry.matches(stack));
    }
}
