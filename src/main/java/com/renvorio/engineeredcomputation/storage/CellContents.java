package com.renvorio.engineeredcomputation.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/**
 * What a cell, a network or a station's inventory holds, as the terminal lists it: one entry per
 * item type with its count, in a fixed order.
 *
 * <p>The list is immutable; changing contents means building a new value with {@link #of}.
 */
public record CellContents(List<Entry> entries) {

    /** Nothing stored. */
    public static final CellContents EMPTY = new CellContents(List.of());

    /**
     * Stored as a list of item and count pairs. The field names are the saved keys, so renaming
     * one makes stored contents unreadable.
     */
    public static final Codec<CellContents> CODEC =
            Entry.CODEC.listOf().xmap(CellContents::new, CellContents::entries);

    public CellContents {
        entries = List.copyOf(entries);
    }

    /** Contents from counts per item, in the map's order. Counts of 0 or less are left out. */
    public static CellContents of(Map<ItemKey, Long> amounts) {
        List<Entry> entries = new ArrayList<>(amounts.size());
        amounts.forEach((key, count) -> {
            if (count > 0) {
                entries.add(new Entry(key, count));
            }
        });
        return entries.isEmpty() ? EMPTY : new CellContents(entries);
    }

    /** How many item types are stored. */
    public int types() {
        return entries.size();
    }

    /** How many items are stored across every type. */
    public long totalCount() {
        long total = 0;
        for (Entry entry : entries) {
            total += entry.count();
        }
        return total;
    }

    /** Written as the entry list; {@link #read} mirrors it. */
    public void write(FriendlyByteBuf buf) {
        buf.m_236828_(entries, (b, entry) -> entry.write(b));
    }

    public static CellContents read(FriendlyByteBuf buf) {
        return new CellContents(buf.m_236845_(Entry::read));
    }

    /**
     * One item type and how many of it. In a terminal delta a count of 0 or less means the type
     * is gone.
     */
    public record Entry(ItemKey key, long count) {

        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ItemKey.CODEC.fieldOf("item").forGetter(Entry::key),
                Codec.LONG.fieldOf("count").forGetter(Entry::count)
        ).apply(instance, Entry::new));

        /** Written as the key, then the count as a var-long; {@link #read} mirrors it. */
        public void write(FriendlyByteBuf buf) {
            key.write(buf);
            buf.m_130103_(count);
        }

        public static Entry read(FriendlyByteBuf buf) {
            return new Entry(ItemKey.read(buf), buf.m_130258_());
        }
    }
}
