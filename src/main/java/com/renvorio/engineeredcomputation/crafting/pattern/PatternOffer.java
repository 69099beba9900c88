package com.renvorio.engineeredcomputation.crafting.pattern;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/// One selectable pattern: where it lives, which slot it's in, and what it looks like
/// (send-only patterns show their first input, the others their primary output).
public record PatternOffer(BlockPos processor, int slot, Pattern pattern) {

    /// The representative face of the offer for list rendering: the first input for send-only
    /// patterns, otherwise the primary output.
    public ItemStack face() {
        // Send-only patterns are shown by the input at firstInput(), all others by their primary
        // output.
        return pattern.sendsOnly() ? pattern.input(pattern.firstInput()) : pattern.primaryOutput();
    }

    /// The face as the player sees it: for a tag slot, the tag's items in turn (one every 20
    /// game ticks, see {@link Pattern#itemsOf}) with the slot's real amount.
    public ItemStack shown(long gameTime) {
        boolean input = pattern.sendsOnly();
        int slot = input ? pattern.firstInput() : pattern.primaryIndex();
        var stack = input ? pattern.input(slot) : pattern.primaryOutput();
        var tag = input ? pattern.inputTag(slot) : pattern.outputTag(slot);
        if (tag.isEmpty()) {
            return stack;
        }
        // A tag with no items falls back to the stored stack.
        List<Item> items = Pattern.itemsOf(tag.get());
        return items.isEmpty()
                ? stack
                : new ItemStack(
                        items.get((int) ((gameTime / 20) % items.size())), stack.getCount());
    }

    /// The primary output slot's tag, if that slot is tag-flagged.
    public java.util.Optional<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> outputTag() {
        // A pattern with no primary output slot has no output tag.
        if (pattern.primaryIndex() < 0) {
            return java.util.Optional.empty();
        }
        return pattern.outputTag(pattern.primaryIndex());
    }

    /// An offer together with the originator's item picks, keyed by slot.
    public record Choice(PatternOffer offer, java.util.Map<Integer, net.minecraft.world.item.Item> picks) {
        /**
         * Wire order is the offer, then the picks as a map of VarInt slot to item registry id.
         */
        public static final net.minecraft.network.codec.StreamCodec<
                        net.minecraft.network.RegistryFriendlyByteBuf, Choice>
                STREAM_CODEC = net.minecraft.network.codec.StreamCodec.composite(
                        PatternOffer.STREAM_CODEC,
                        Choice::offer,
                        net.minecraft.network.codec.ByteBufCodecs.map(
                                java.util.HashMap::new,
                                net.minecraft.network.codec.ByteBufCodecs.VAR_INT,
                                net.minecraft.network.codec.ByteBufCodecs.registry(
                                        net.minecraft.core.registries.Registries.ITEM)),
                        Choice::picks,
                        Choice::new);
    }

    /**
     * Wire order is the block position, the slot as a VarInt, then the pattern.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternOffer> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            PatternOffer::processor,
            ByteBufCodecs.VAR_INT,
            PatternOffer::slot,
            Pattern.STREAM_CODEC,
            PatternOffer::pattern,
            PatternOffer::new);
}
