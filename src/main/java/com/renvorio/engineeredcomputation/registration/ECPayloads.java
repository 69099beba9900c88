/*
 * Registers the mod's network payloads on the mod bus in a single handler for
 * RegisterPayloadHandlersEvent. All of them go through one registrar at protocol version "1", and
 * the registration calls are chained one after another. Each payload supplies three things: a TYPE
 * id, a STREAM_CODEC that writes and reads its fields, and a static handle method that runs on the
 * receiving side. The direction of each payload comes from whether it is registered with
 * playToClient (server to client) or playToServer (client to server). Calling register is the only
 * step needed; the event later invokes the listener.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.crafting.computer.CraftingComputerPayload;
import com.renvorio.engineeredcomputation.crafting.order.CancelOrderPayload;
import com.renvorio.engineeredcomputation.crafting.order.OrderPlanPayload;
import com.renvorio.engineeredcomputation.crafting.order.OrderRequestPayload;
import com.renvorio.engineeredcomputation.crafting.order.TerminalCraftingPayload;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternEditPayload;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternFillPayload;
import com.renvorio.engineeredcomputation.pneumatic.carrier.CarrierSyncPayload;
import com.renvorio.engineeredcomputation.pneumatic.station.StationNamePayload;
import com.renvorio.engineeredcomputation.program.ProgramEditPayload;
import com.renvorio.engineeredcomputation.remote.TerminalRemotePayload;
import com.renvorio.engineeredcomputation.terminal.TerminalClickPayload;
import com.renvorio.engineeredcomputation.terminal.TerminalContentsPayload;
import com.renvorio.engineeredcomputation.terminal.crafting.GridFillPayload;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeLockedPayload;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeOutletPayload;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeSlipPayload;
import com.renvorio.engineeredcomputation.terminal.teletype.TeletypeUnreachablePayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Registers the mod's network payloads with their stream codecs and handlers on
 * the {@link RegisterPayloadHandlersEvent}, under protocol version "1".
 */
public final class ECPayloads {

    /**
     * Client and server register their payloads under this version string, and NeoForge compares
     * the versions when a connection is made. It should change whenever a payload's stream codec
     * or the set of payloads changes, so that sides built with different formats do not connect.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * No instances are made; the class exists only for its static register method.
     */
    private ECPayloads() {}

    /**
     * This must be given the mod event bus before payload registration fires, because the listener
     * is the only place these payloads are registered. A payload that is not registered has no
     * codec or handler on the receiving side.
     */
    public static void register(IEventBus modEventBus) {
        // Eighteen payloads are registered in three groups. Five go to the client first, covering
        // terminal contents, three teletype notices and carrier sync. Nine go to the server next,
        // covering teletype outlet, station naming, terminal clicks, program and pattern edits,
        // pattern and grid fills, and order request and cancel. The last four go to the client,
        // covering the order plan, crafting computer, terminal crafting and terminal remote. A new
        // payload belongs in this chain, using the direction in which it is actually sent.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event ->
                event.registrar(PROTOCOL_VERSION)
                        .playToClient(
                                TerminalContentsPayload.TYPE,
                                TerminalContentsPayload.STREAM_CODEC,
                                TerminalContentsPayload::handle
                        )
                        .playToClient(
                                TeletypeUnreachablePayload.TYPE,
                                TeletypeUnreachablePayload.STREAM_CODEC,
                                TeletypeUnreachablePayload::handle
                        )
                        .playToClient(
                                TeletypeSlipPayload.TYPE,
                                TeletypeSlipPayload.STREAM_CODEC,
                                TeletypeSlipPayload::handle
                        )
                        .playToClient(
                                TeletypeLockedPayload.TYPE,
                                TeletypeLockedPayload.STREAM_CODEC,
                                TeletypeLockedPayload::handle
                        )
                        .playToClient(
                                CarrierSyncPayload.TYPE,
                                CarrierSyncPayload.STREAM_CODEC,
                                CarrierSyncPayload::handle
                        )
                        .playToServer(
                                TeletypeOutletPayload.TYPE,
                                TeletypeOutletPayload.STREAM_CODEC,
                                TeletypeOutletPayload::handle
                        )
                        .playToServer(
                                StationNamePayload.TYPE,
                                StationNamePayload.STREAM_CODEC,
                                StationNamePayload::handle
                        )
                        .playToServer(
                                TerminalClickPayload.TYPE,
                                TerminalClickPayload.STREAM_CODEC,
                                TerminalClickPayload::handle
                        )
                        .playToServer(
                                ProgramEditPayload.TYPE,
                                ProgramEditPayload.STREAM_CODEC,
                                ProgramEditPayload::handle
                        )
                        .playToServer(
                                PatternEditPayload.TYPE,
                                PatternEditPayload.STREAM_CODEC,
                                PatternEditPayload::handle
                        )
                        .playToServer(
                                PatternFillPayload.TYPE,
                                PatternFillPayload.STREAM_CODEC,
                                PatternFillPayload::handle
                        )
                        .playToServer(
                                GridFillPayload.TYPE,
                                GridFillPayload.STREAM_CODEC,
                                GridFillPayload::handle
                        )
                        .playToServer(
                                OrderRequestPayload.TYPE,
                                OrderRequestPayload.STREAM_CODEC,
                                OrderRequestPayload::handle
                        )
                        .playToServer(
                                CancelOrderPayload.TYPE,
                                CancelOrderPayload.STREAM_CODEC,
                                CancelOrderPayload::handle
                        )
                        .playToClient(
                                OrderPlanPayload.TYPE,
                                OrderPlanPayload.STREAM_CODEC,
                                OrderPlanPayload::handle
                        )
                        .playToClient(
                                CraftingComputerPayload.TYPE,
                                CraftingComputerPayload.STREAM_CODEC,
                                CraftingComputerPayload::handle
                        )
                        .playToClient(
                                TerminalCraftingPayload.TYPE,
                                TerminalCraftingPayload.STREAM_CODEC,
                                TerminalCraftingPayload::handle
                        )
                        .playToClient(
                                TerminalRemotePayload.TYPE,
                                TerminalRemotePayload.STREAM_CODEC,
                                TerminalRemotePayload::handle
                        )
        );
    }
}
