package com.renvorio.engineeredcomputation.storage;

import com.mojang.serialization.Codec;

import io.netty.buffer.Unpooled;

import java.util.Collection;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Identity of an item type for storage bookkeeping: item plus tag, no count.
 * Holds a private size-1 copy of the stack it was made from.
 *
 * <p>Equality is same item and same tags, and the hash is derived from exactly
 * those parts, so equal keys always share a hash.
 */
public final class ItemKey {

    /** Persisted with vanilla's item stack codec. */
    public static final Codec<ItemKey> CODEC = ItemStack.f_41582_.xmap(ItemKey::of, key -> key.stack);

    private final ItemStack stack; // a private size-1 copy; callers never mutate it
    private final int hash;
    /** This key after a network round trip, built on demand for {@link #resolve}. */
    private @Nullable ItemKey received;
    /** Display copy of the stack, created on first use. */
    private @Nullable ItemStack display;

    /**
     * Only of() calls this, always with a fresh size-1 stack, so the hash reflects item and tag
     * only.
     */
    private ItemKey(ItemStack stack) {
        this.stack = stack;
        // Built from item and tag only (no count), so equal keys share this hash.
        this.hash = 31 * (31 + stack.m_41720_().hashCode())
                + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode());
    }

    // --- wire format ---

    public static ItemKey read(FriendlyByteBuf buf) {
        // Goes through of(), so an empty stack on the wire throws IllegalArgumentException.
        return of(buf.m_130267_());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130055_(stack);
    }

    /**
     * Returns {@code sent} if {@code known} contains it; otherwise the known key
     * that equals {@code sent} after a network round trip, or {@code sent} itself
     * when there is none.
     */
    public static ItemKey resolve(ItemKey sent, Collection<ItemKey> known) {
        // An exact match needs no round trip, so the common case skips that work.
        if (known.contains(sent)) return sent;
        for (ItemKey candidate : known) {
            // The item check runs first, so round trips are only built for same-item candidates.
            if (candidate.getItem() == sent.getItem() && candidate.received().equals(sent)) {
                return candidate;
            }
        }
        return sent;
    }

    /** This key after a double network round trip, cached. */
    private ItemKey received() {
        // Built once per key and reused by every later resolve call.
        if (received == null) received = roundTrip().roundTrip();
        return received;
    }

    private ItemKey roundTrip() {
        var buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            write(buf);
            return read(buf);
        } finally {
            // Released in finally, so the buffer is freed even when read throws on an empty stack.
            buf.release();
        }
    }

    public static ItemKey of(ItemStack stack) {
        if (stack.m_41619_()) throw new IllegalArgumentException("Empty stacks have no item key");
        return new ItemKey(stack.m_255036_(1));
    }

    public Item getItem() {
        return stack.m_41720_();
    }

    public int getMaxStackSize() {
        return stack.m_41741_();
    }

    /** A new stack of this key with the given count. */
    public ItemStack toStack(int count) {
        return stack.m_255036_(count);
    }

    /** The shared display stack, created on first use - callers must not mutate it. */
    public ItemStack displayStack() {
        // Later calls return this same instance, so a mutation would show in every display.
        if (display == null) display = stack.m_41777_();
        return display;
    }

    /** Is {@code other} the same item with the same tags as this key? */
    public boolean matches(ItemStack other) {
        return ItemStack.m_150942_(stack, other);
    }

    @Override
    public boolean equals(Object o) {
        // The cached hash rejects most unequal keys before the full item-and-tag comparison.
        return o == this || o instanceof ItemKey other
                && hash == other.hash
                && ItemStack.m_150942_(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return "ItemKey[" + stack + "]";
    }
}
