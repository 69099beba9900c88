/*
 * Carries one menu's order snapshot from server to client: the container id as a var-int, then the
 * OrderView list. On arrival, handle passes the list on only if the player's open menu is still
 * the Crafting Computer menu with that id.
 */
package com.renvorio.engineeredcomputation.crafting.computer;

import com.renvorio.engineeredcomputation.crafting.order.OrderView;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The computer's orders, for an open screen.
 */
public record CraftingComputerPayload(int containerId, List<OrderView> orders)
        implements CustomPacketPayload {

    public static final Type<CraftingComputerPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("engineered_computation", "crafting_computer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingComputerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CraftingComputerPayload::containerId,
                    OrderView.STREAM_CODEC.apply(ByteBufCodecs.list(CraftingComputerState.MAX_ORDERS)),
                    CraftingComputerPayload::orders,
                    CraftingComputerPayload::new);

    @Override
    public Type<CraftingComputerPayload> type() {
        return TYPE;
    }

    public static void handle(CraftingComputerPayload payload, IPayloadContext context) {
        // The menu can close between the server sending and this arriving.
        if (context.player().containerMenu instanceof CraftingComputerMenu menu
                && menu.containerId == payload.containerId()) {
            menu.applyOrders(payload.orders());
        }
    }
}
