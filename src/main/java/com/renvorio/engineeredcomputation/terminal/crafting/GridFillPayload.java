/*
 * A client-to-server packet that carries a list of candidate item stacks for each crafting grid
 * slot, plus a max flag, and passes them to the fillGrid method of the open VideoTerminalMenu. The
 * stream codec writes the container id, then the nested stack lists, then the flag, and reads them
 * back in that order. The handler ignores the packet unless the player's current menu is a
 * VideoTerminalMenu whose id matches.
 */
package com.renvorio.engineeredcomputation.terminal.crafting;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: asks the open terminal menu to fill its crafting grid from
 * the given item options per slot.
 */
public record GridFillPayload(int containerId, List<List<ItemStack>> slots, boolean max) implements CustomPacketPayload {

    /** Maximum item options per slot. Bounds the decoded list. */
    public static final int OPTIONS = 64;

    public static final CustomPacketPayload.Type<GridFillPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "grid_fill")
    );

    /**
     * The codec rejects an outer list longer than CraftingGrid.SIZE (9) or an inner list longer
     * than OPTIONS (64), so one packet holds at most 9 × 64 = 576 stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GridFillPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GridFillPayload::containerId,
                    ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list(OPTIONS)).apply(ByteBufCodecs.list(CraftingGrid.SIZE)),
                    GridFillPayload::slots,
                    ByteBufCodecs.BOOL, GridFillPayload::max,
                    GridFillPayload::new
            );

    @Override
    public Type<GridFillPayload> type() {
        return TYPE;
    }

    public static void handle(GridFillPayload payload, IPayloadContext context) {
        // Matching containerId drops a packet aimed at a menu that has since closed or been
        // replaced.
        if (context.player().containerMenu instanceof VideoTerminalMenu menu
                && menu.containerId == payload.containerId()) {
            menu.fillGrid(payload.slots(), payload.max());
        }
    }
}
