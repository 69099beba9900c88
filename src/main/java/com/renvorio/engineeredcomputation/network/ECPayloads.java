/*
 * Sets up one versioned SimpleChannel and registers each mod payload on it with its encoder,
 * decoder and handler. Ids come from a counter in call order, so the list in register is the wire
 * format shared by client and server. Every handler takes a payload and a Player; the two private
 * helpers differ only in direction and in where that player comes from. The send helpers choose
 * the target side: the server, one player, or one dimension.
 */
package com.renvorio.engineeredcomputation.network;

import com.renvorio.engineeredcomputation.adapter.ProgramEditPayload;
import com.renvorio.engineeredcomputation.client.ClientHooks;
import com.renvorio.engineeredcomputation.crafting.CancelOrderPayload;
import com.renvorio.engineeredcomputation.crafting.CraftingComputerPayload;
import com.renvorio.engineeredcomputation.crafting.OrderPlanPayload;
import com.renvorio.engineeredcomputation.crafting.OrderRequestPayload;
import com.renvorio.engineeredcomputation.crafting.PatternEditPayload;
import com.renvorio.engineeredcomputation.crafting.PatternFillPayload;
import com.renvorio.engineeredcomputation.crafting.TerminalCraftingPayload;
import com.renvorio.engineeredcomputation.pneumatic.CarrierSyncPayload;
import com.renvorio.engineeredcomputation.pneumatic.StationNamePayload;
import com.renvorio.engineeredcomputation.terminal.GridFillPayload;
import com.renvorio.engineeredcomputation.terminal.TeletypeOutletPayload;
import com.renvorio.engineeredcomputation.terminal.TeletypeSlipPayload;
import com.renvorio.engineeredcomputation.terminal.TerminalClickPayload;
import com.renvorio.engineeredcomputation.terminal.TerminalContentsPayload;
import com.renvorio.engineeredcomputation.terminal.TerminalUnreachablePayload;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's networking: a single {@link SimpleChannel} with sequential message ids, and
 * helpers that hand each payload's handler the player it concerns.
 */
public final class ECPayloads {

    /**
     * Both sides must report this exact string or the channel refuses the connection, so changing
     * any payload's encoding means changing it.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both version checks, for the remote client and the remote server, accept only an equal
     * string, so there is no range of compatible versions.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));
    /**
     * Starts at 0 and rises by one per registration, so TerminalContentsPayload gets id 0 and
     * TerminalCraftingPayload id 15; calling register a second time would continue from 16 rather
     * than repeat them.
     */
    private static int nextId;

    private ECPayloads() {
    }

    public static void register(final IEventBus bus) {
        /* message ids follow registration order, so server and client must register
           these in the same order */
        toClient(TerminalContentsPayload.class, TerminalContentsPayload::encode, TerminalContentsPayload::decode, TerminalContentsPayload::handle);
        toClient(TerminalUnreachablePayload.class, TerminalUnreachablePayload::encode, TerminalUnreachablePayload::decode, TerminalUnreachablePayload::handle);
        toClient(TeletypeSlipPayload.class, TeletypeSlipPayload::encode, TeletypeSlipPayload::decode, TeletypeSlipPayload::handle);
        toClient(CarrierSyncPayload.class, CarrierSyncPayload::encode, CarrierSyncPayload::decode, CarrierSyncPayload::handle);
        toServer(TeletypeOutletPayload.class, TeletypeOutletPayload::encode, TeletypeOutletPayload::decode, TeletypeOutletPayload::handle);
        toServer(StationNamePayload.class, StationNamePayload::encode, StationNamePayload::decode, StationNamePayload::handle);
        toServer(TerminalClickPayload.class, TerminalClickPayload::encode, TerminalClickPayload::decode, TerminalClickPayload::handle);
        toServer(ProgramEditPayload.class, ProgramEditPayload::encode, ProgramEditPayload::decode, ProgramEditPayload::handle);
        toServer(PatternEditPayload.class, PatternEditPayload::encode, PatternEditPayload::decode, PatternEditPayload::handle);
        toServer(PatternFillPayload.class, PatternFillPayload::encode, PatternFillPayload::decode, PatternFillPayload::handle);
        toServer(GridFillPayload.class, GridFillPayload::encode, GridFillPayload::decode, GridFillPayload::handle);
        toServer(OrderRequestPayload.class, OrderRequestPayload::encode, OrderRequestPayload::decode, OrderRequestPayload::handle);
        toServer(CancelOrderPayload.class, CancelOrderPayload::encode, CancelOrderPayload::decode, CancelOrderPayload::handle);
        // Client-bound payloads are not grouped together; this one's id depends on its place after
        // the server-bound entries above.
        toClient(OrderPlanPayload.class, OrderPlanPayload::encode, OrderPlanPayload::decode, OrderPlanPayload::handle);
        toClient(CraftingComputerPayload.class, CraftingComputerPayload::encode, CraftingComputerPayload::decode, CraftingComputerPayload::handle);
        toClient(TerminalCraftingPayload.class, TerminalCraftingPayload::encode, TerminalCraftingPayload::decode, TerminalCraftingPayload::handle);
    }

    /**
     * Sends a payload to the server.
     */
    public static void sendToServer(final Object payload) {
        CHANNEL.sendToServer(payload);
    }

    /**
     * Sends a payload to the one player.
     */
    public static void sendToPlayer(final ServerPlayer player, final Object payload) {
        // The supplier gives the distributor this player, so only that connection receives the
        // payload.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }

    /**
     * Sends a payload to every player currently in the dimension.
     */
    public static void sendToPlayersInDimension(final ServerLevel level, final Object payload) {
        // The target is the level's dimension key, so players in other dimensions receive nothing
        // even on the same server.
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), payload);
    }

    private static <T> void toClient(final Class<T> type, final BiConsumer<T, FriendlyByteBuf> encode,
                                     final Function<FriendlyByteBuf, T> decode, final BiConsumer<T, Player> handle) {
        // Client-bound messages run on the main thread and get ClientHooks.player() as their
        // player, not anything taken from the network context.
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(encode).decoder(decode)
                .consumerMainThread((payload, context) -> handle.accept(payload, ClientHooks.player()))
                .add();
    }

    private static <T> void toServer(final Class<T> type, final BiConsumer<T, FriendlyByteBuf> encode,
                                     final Function<FriendlyByteBuf, T> decode, final BiConsumer<T, Player> handle) {
        // Server-bound messages get the sending player from the network context, so a handler acts
        // on behalf of the player whose client sent it.
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(encode).decoder(decode)
                .consumerMainThread((payload, context) -> handle.accept(payload, context.get().getSender()))
                .add();
    }

}
