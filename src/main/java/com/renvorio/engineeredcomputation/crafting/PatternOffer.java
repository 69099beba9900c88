package com.renvorio.engineeredcomputation.crafting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One pattern as a terminal's crafting tab lists it: the processor holding
 * it, the slot it sits in, and the pattern itself.
 */
public record PatternOffer(BlockPos processor, int slot, Pattern pattern) {

    public static PatternOffer read(FriendlyByteBuf buf) {
        // The read order must match write: position, slot as a varint, then the pattern.
        return new PatternOffer(buf.m_130135_(), buf.m_130242_(), Pattern.read(buf));
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(processor);
        buf.m_130130_(slot);
        pattern.write(buf);
    }

    /** The result this offer shows; a tagged result cycles through the tag's
     *  members, one every 20 ticks. */
    public ItemStack shown(long gameTime) {
        // Uses game time, not wall time. At tick 65 with 3 members, 65 / 20 = 3 and 3 % 3 = 0
        // selects the first member. Empty tags show the primary result.
        ItemStack fallback = pattern.primaryOutput();
        Optional<TagKey<Item>> tag = pattern.outputTag(pattern.primaryIndex());
        if (tag.isEmpty()) return fallback;
        List<Item> members = Pattern.itemsOf(tag.get());
        return members.isEmpty() ? fallback
                : new ItemStack(members.get((int) ((gameTime / 20) % members.size())), fallback.m_41613_());
    }

    /** The tag on this offer's primary result slot, if it has one. */
    public Optional<TagKey<Item>> outputTag() {
        return pattern.outputTag(pattern.primaryIndex());
    }

    /**
     * An offer together with the items picked for its tags, keyed by slot
     * index.
     */
    public record Choice(PatternOffer offer, Map<Integer, Item> picks) {

        public static Choice read(FriendlyByteBuf buf) {
            // Keys are varint slot indices and values are registry ids. This must mirror write
            // exactly.
            return new Choice(PatternOffer.read(buf), buf.m_236841_(HashMap::new,
                    in -> in.m_130242_(), in -> in.m_236816_(BuiltInRegistries.f_257033_)));
        }

        public void write(FriendlyByteBuf buf) {
            offer.write(buf);
            // The map is written in its own iteration order. The reader rebuilds it into a
            // HashMap.
            buf.m_236831_(picks, (out, index) -> out.m_130130_(index),
                    (out, item) -> out.m_236818_(BuiltInRegistries.f_257033_, item));
        }
    }
}
