package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What an order asks for: the stored item, plus the tag it was ordered as when that happened.
 * The tag is what the player is shown. Orders ordered as a specific item carry no tag.
 */
public record OrderTarget(ItemKey item, Optional<TagKey<Item>> tag) {

    /**
     * Only the tag's location is sent, and it is rebuilt as an item-registry tag key on decode; no
     * tag costs just the presence flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderTarget> STREAM_CODEC =
            StreamCodec.composite(
                    ItemKey.STREAM_CODEC, OrderTarget::item,
                    ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC.map(
                            id -> TagKey.create(Registries.ITEM, id), TagKey::location)), OrderTarget::tag,
                    OrderTarget::new);

    /** A tagged order is named by its tag, any other by its item. */
    public Component name() {
        return tag.<Component>map(key -> Component.literal("#" + key.location()))
                .orElseGet(() -> item.displayStack().getHoverName());
    }

    /** The cycling preview member for a tagged order, the ordered item otherwise. */
    public ItemStack icon(long gameTime) {
        if (tag.isEmpty()) return item.displayStack();
        // A tag with no members falls back to the stored item's stack.
        List<Item> items = Pattern.itemsOf(tag.get());
        // Steps one member every 20 game ticks, e.g. gameTime 130 with 3 members gives 130 / 20 =
        // 6, 6 % 3 = 0, the first member.
        return items.isEmpty() ? item.displayStack() : new ItemStack(items.get((int) (gameTime / 20 % items.size())));
    }

    /** Whether the order was placed as a tag. */
    public boolean isTag() {
        return tag.isPresent();
    }
}
