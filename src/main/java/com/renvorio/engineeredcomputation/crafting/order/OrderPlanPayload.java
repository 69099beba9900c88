/*
 * Carries the server's crafting plan for a requested amount of a target item to the client,
 * serialized by a fixed-order stream codec that nests a per-row codec for the plan lines. On
 * arrival, handle passes the payload to the player's open floppy terminal menu only when that
 * menu's container id equals the one the payload names, so a plan computed for a closed or
 * replaced menu is dropped.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-&gt;client: the cost rollup for the open Crafting Calculator — one line per item,
 * each tagged with how much comes from storage / is crafted / is missing, plus the plan's status
 * and whether the order was placed.
 */
public record OrderPlanPayload(int containerId, ItemKey target, long amount, List<Line> lines,
                               StatusCode status, boolean placed) implements CustomPacketPayload {

    /** One row of the plan. */
    public record Line(ItemKey item, long fromStorage, long crafted, long missing, long requested) {
        /**
         * Writes the item key and then the four counts in this exact order, and the decoder reads
         * them back in the same order, so reordering entries here changes the wire format on both
         * sides. VAR_LONG keeps small counts short: 100 fits in one byte, while a negative value
         * takes ten.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC =
                StreamCodec.composite(
                        ItemKey.STREAM_CODEC, Line::item,
                        ByteBufCodecs.VAR_LONG, Line::fromStorage,
                        ByteBufCodecs.VAR_LONG, Line::crafted,
                        ByteBufCodecs.VAR_LONG, Line::missing,
                        ByteBufCodecs.VAR_LONG, Line::requested,
                        Line::new);
    }

    /**
     * Identifies this payload on the network; type() returns it so NeoForge can route the packet
     * to this codec and handler.
     */
    public static final Type<OrderPlanPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "order_plan"));

    /**
     * Upper bound on plan rows: the list codec refuses a count above 64, so a plan with more lines
     * cannot be sent in one payload.
     */
    public static final int MAX_LINES = 64;

    /**
     * Field order here is the wire order: container id, target, amount, the capped line list,
     * status as its enum ordinal, then the placed flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderPlanPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OrderPlanPayload::containerId,
                    ItemKey.STREAM_CODEC, OrderPlanPayload::target,
                    ByteBufCodecs.VAR_LONG, OrderPlanPayload::amount,
                    Line.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LINES)), OrderPlanPayload::lines,
                    NeoForgeStreamCodecs.enumCodec(StatusCode.class), OrderPlanPayload::status,
                    ByteBufCodecs.BOOL, OrderPlanPayload::placed,
                    OrderPlanPayload::new);

    @Override
    public Type<OrderPlanPayload> type() {
        return TYPE;
    }

    /**
     * Runs with the receiving player's context; a mismatched id or a different menu type leaves
     * the payload unused without any error.
     */
    public static void handle(OrderPlanPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof FloppyTerminalMenu menu
                && menu.containerId == payload.containerId) {
            menu.applyPlan(payload);
        }
    }
}
