/*
 * Sends the server's view of the terminal's crafting page to the client: craftable item keys,
 * pattern offers and order summaries, each as its own bounded list. handle hands the whole payload
 * to the open floppy terminal menu when the container ids match, so the menu receives all three
 * lists together.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.crafting.pattern.PatternOffer;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-&gt;client payload for the Terminal's Crafting page: the items the network can craft
 * ({@code craftables}), the pattern offers ({@code offers}) and the summaries of the orders
 * ({@code orders}).
 */
public record TerminalCraftingPayload(
        int containerId,
        List<ItemKey> craftables,
        List<PatternOffer> offers,
        List<OrderSummary> orders
) implements CustomPacketPayload {

    /**
     * Network id for this payload, returned by type() for routing.
     */
    public static final Type<TerminalCraftingPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "terminal_crafting"));

    /**
     * Cap applied separately to each of the three lists, so one payload can carry up to 4096
     * craftables, 4096 offers and 4096 summaries; any single list over 4096 makes the codec fail.
     */
    public static final int MAX = 4096;

    /**
     * Lists are written in component order after the container id, each prefixed by its element
     * count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalCraftingPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TerminalCraftingPayload::containerId,
                    ItemKey.STREAM_CODEC.apply(ByteBufCodecs.list(MAX)), TerminalCraftingPayload::craftables,
                    PatternOffer.STREAM_CODEC.apply(ByteBufCodecs.list(MAX)), TerminalCraftingPayload::offers,
                    OrderSummary.STREAM_CODEC.apply(ByteBufCodecs.list(MAX)), TerminalCraftingPayload::orders,
                    TerminalCraftingPayload::new);

    @Override
    public Type<TerminalCraftingPayload> type() {
        return TYPE;
    }

    public static void handle(TerminalCraftingPayload payload, IPayloadContext context) {
        // Ignore packets for a menu that isn't (or is no longer) the open container.
        if (context.player().containerMenu instanceof FloppyTerminalMenu menu
                && menu.containerId == payload.containerId()) {
            // The menu receives the payload object itself rather than its separate lists.
            menu.applyCrafting(payload);
        }
    }
}
