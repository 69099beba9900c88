/*
 * Carries a player's crafting order request from client to server: target item, amount, a place
 * flag, an optional chosen pattern offer and a request flag. Two shorter constructors fill in the
 * trailing fields, and handle forwards all five values to the sender's open floppy terminal menu,
 * but only when its container id matches the one the payload was built for.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.crafting.pattern.PatternOffer;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-&gt;server: a crafting order request — {@code amount} of {@code target}, with the player's
 * optionally chosen pattern offer. Routed to the open menu, which handles it.
 */
public record OrderRequestPayload(int containerId, ItemKey target, long amount, boolean place,
                                  Optional<PatternOffer.Choice> offer,
                                  boolean request) implements CustomPacketPayload {

    public static final Type<OrderRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "order_request"));

    /**
     * The optional offer is written as a presence flag followed by the choice when present, so an
     * empty Optional costs one byte; the request flag is read last, matching its position here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OrderRequestPayload::containerId,
                    ItemKey.STREAM_CODEC, OrderRequestPayload::target,
                    ByteBufCodecs.VAR_LONG, OrderRequestPayload::amount,
                    ByteBufCodecs.BOOL, OrderRequestPayload::place,
                    ByteBufCodecs.optional(PatternOffer.Choice.STREAM_CODEC), OrderRequestPayload::offer,
                    ByteBufCodecs.BOOL, OrderRequestPayload::request,
                    OrderRequestPayload::new);

    /** A plain order with no chosen pattern offer. */
    public OrderRequestPayload(int containerId, ItemKey target, long amount, boolean place) {
        // Also leaves the request flag false.
        this(containerId, target, amount, place, Optional.empty(), false);
    }

    /**
     * Keeps the caller's offer, which may itself be empty, and sets request to false.
     */
    public OrderRequestPayload(int containerId, ItemKey target, long amount, boolean place,
                               Optional<PatternOffer.Choice> offer) {
        this(containerId, target, amount, place, offer, false);
    }

    @Override
    public Type<OrderRequestPayload> type() {
        return TYPE;
    }

    /**
     * Server-side entry point; context.player() is the sending player, so only that player's own
     * open menu can receive the order, and a stale container id drops the packet silently.
     */
    public static void handle(OrderRequestPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof FloppyTerminalMenu menu
                && menu.containerId == payload.containerId()) {
            menu.handleOrderRequest(payload.target(), payload.amount(), payload.place(), payload.offer(),
                    payload.request());
        }
    }
}
