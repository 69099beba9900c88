package com.renvorio.engineeredcomputation.catalogue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A list of up to {@link #SIZE} item requests; every change runs the given callback.
 */
public final class RequestSlip {

    public static final int SIZE = 9;

    public record Line(ItemKey key, int amount) {

        public static final Codec<Line> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ItemKey.CODEC.fieldOf("item").forGetter(Line::key),
                Codec.INT.fieldOf("amount").forGetter(Line::amount)
        ).apply(instance, Line::new));

        public static Line read(FriendlyByteBuf buf) {
            // The read order must mirror write: the key first, then the amount as a varint.
            return new Line(ItemKey.read(buf), buf.m_130242_());
        }

        public void write(FriendlyByteBuf buf) {
            key.write(buf);
            buf.m_130130_(amount);
        }
    }

    /** Codec for a slip's lines. */
    public static final Codec<List<Line>> CODEC = Line.CODEC.listOf();

    private final List<Line> lines = new ArrayList<>();

    private final Runnable onChanged;

    public RequestSlip(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /**
     * Read-only, so every change goes through the methods below and runs the callback.
     */
    public List<Line> lines() {
        return Collections.unmodifiableList(lines);
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    /**
     * Raise a line's amount, opening one if need be; @return whether anything changed — a full
     * slip, a line already at its {@code cap} and an amount of nothing all refuse quietly.
     */
    public boolean add(ItemKey key, int amount, int cap) {
        for (int index = 0; index < lines.size(); index++) {
            if (lines.get(index).key().equals(key)) {
                // The amount is capped. For example, 60 plus 10 with a cap of 64 becomes 64. A
                // line already at 64 returns false without running the callback.
                int raised = Math.min(cap, lines.get(index).amount() + amount);

                if (raised == lines.get(index).amount()) {
                    return false;
                }

                lines.set(index, new Line(key, raised));
                onChanged.run();
                return true;
            }
        }

        // A new line needs a free slot and a positive amount after capping.
        if (lines.size() >= SIZE || Math.min(amount, cap) <= 0) {
            return false;
        }

        lines.add(new Line(key, Math.min(amount, cap)));
        onChanged.run();
        return true;
    }

    /**
     * An out-of-range index is ignored and the callback does not run.
     */
    public void remove(int index) {
        if (index >= 0 && index < lines.size()) {
            lines.remove(index);
            onChanged.run();
        }
    }

    public void lower(int index, int amount) {
        if (index < 0 || index >= lines.size()) {
            return;
        }

        Line line = lines.get(index);

        // Lowering by the whole amount or more removes the line.
        if (line.amount() <= amount) {
            lines.remove(index);
        } else {
            lines.set(index, new Line(line.key(), line.amount() - amount));
        }

        onChanged.run();
    }

    /** Replace the slip's lines, keeping at most {@link #SIZE}. */
    public void set(List<Line> slip) {
        lines.clear();
        // Lines beyond the first nine are dropped. The callback runs even if nothing changed.
        lines.addAll(slip.subList(0, Math.min(SIZE, slip.size())));
        onChanged.run();
    }
}
