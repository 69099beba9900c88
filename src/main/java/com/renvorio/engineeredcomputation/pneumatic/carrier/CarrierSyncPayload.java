/*
 * Carries carrier flight changes from server to client: a list of flights to start tracking, each
 * with an id, packed block positions and a launch tick, plus a list of ids that have ended. Both
 * lists travel as variable-length longs, and handle passes the decoded payload to CarrierFlights,
 * which adds the launched flights before it removes the gone ids.
 */
package com.renvorio.engineeredcomputation.pneumatic.carrier;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CarrierSyncPayload(List<CarrierSyncPayload.Flight> launched, List<Long> gone) implements CustomPacketPayload {
    public static final Type<CarrierSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("engineered_computation", "carrier_sync"));

    /**
     * Each path entry is a BlockPos packed with asLong; the client turns them back into positions
     * with BlockPos.of, in path order.
     */
    public record Flight(long id, List<Long> path, long launched) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Flight> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, Flight::id,
                ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), Flight::path,
                ByteBufCodecs.VAR_LONG, Flight::launched,
                Flight::new);
    }

    /**
     * The order of fields in the composite fixes the wire order, launched flights first and then
     * gone ids, so both sides must decode with this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CarrierSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Flight.STREAM_CODEC.apply(ByteBufCodecs.list()), CarrierSyncPayload::launched,
                    ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), CarrierSyncPayload::gone,
                    CarrierSyncPayload::new);

    @Override
    public Type<CarrierSyncPayload> type() {
        return TYPE;
    }

    public static void handle(CarrierSyncPayload payload, IPayloadContext context) {
        CarrierFlights.apply(payload);
    }
}
