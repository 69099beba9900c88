package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.registration.ECSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * The tube carriers in flight in one dimension: saved data that steps them
 * along their paths on the server tick and syncs them to clients.
 */
public final class TubeCarriers extends SavedData {
    private static final String NAME = "engineered_computation_tube_carriers";
    /** Blocks around a carrier's path within which players get its sync. */
    private static final double SYNC_RANGE = 96;

    private final List<Carrier> carriers = new ArrayList<>();
    /**
     * Ids only increase and are saved, so a client's removal by id always hits the right carrier.
     */
    private long nextId;

    public static TubeCarriers of(ServerLevel level) {
        return level.m_8895_().m_164861_(TubeCarriers::load, TubeCarriers::new, NAME);
    }

    /** Registers the server tick that flies the carriers and the player syncs. */
    public static void register() {
        // Runs at the end of each server level tick; every dimension has its own saved instance.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.LevelTickEvent.class, event -> {
            if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
                of(level).tick(level);
            }
        });
        // Launches only reach players near the path, so login and dimension change send a full
        // snapshot instead.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class,
                event -> syncAll(event.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerChangedDimensionEvent.class,
                event -> syncAll(event.getEntity()));
    }

    /** Sends every carrier in the player's dimension to that player. */
    private static void syncAll(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            List<CarrierSyncPayload.Flight> flights = of(serverPlayer.m_284548_()).carriers.stream()
                    .map(TubeCarriers::flight).toList();
            ECPayloads.sendToPlayer(serverPlayer, new CarrierSyncPayload(flights, List.of()));
        }
    }

    private static CarrierSyncPayload.Flight flight(Carrier carrier) {
        return new CarrierSyncPayload.Flight(carrier.getId(),
                Arrays.stream(carrier.getPathLongs()).boxed().toList(), carrier.getLaunched());
    }

    /** Launches a carrier along a routed path. */
    public Carrier launch(ServerLevel level, ItemStack items, List<BlockPos> path) {
        // nextId++ hands out the current id and then advances it.
        Carrier carrier = Carrier.launch(nextId++, items.m_41777_(), path, level.m_46467_());
        carriers.add(carrier);
        m_77762_();
        // path.get(0) needs a non-empty path. route returns an empty list when it fails, so
        // callers must check it first.
        level.m_5594_(null, path.get(0), ECSounds.BREEZE_SHOOT.get(), SoundSource.BLOCKS, 0.3f, 1.7f);
        // Sync the new carrier to players near its path.
        CarrierSyncPayload launched = new CarrierSyncPayload(List.of(flight(carrier)), List.of());
        for (ServerPlayer player : level.m_6907_()) {
            // A player gets the launch if any cell of the path lies within 96 blocks of them.
            if (path.stream().anyMatch(pos -> pos.m_203195_(player.m_20182_(), SYNC_RANGE)))
                ECPayloads.sendToPlayer(player, launched);
        }
        return carrier;
    }

    public List<Carrier> getCarriers() {
        return Collections.unmodifiableList(carriers);
    }

    /** Steps every carrier along its path, arriving or spilling as they go. */
    private void tick(ServerLevel level) {
        if (carriers.isEmpty())
            return;
        long now = level.m_46467_();
        // Loops over a copy, because the loop removes finished carriers and arrive can launch a
        // bounce-back carrier.
        for (Carrier carrier : List.copyOf(carriers)) {
            // A carrier is dropped when travel spilled it or arrive ended the journey; otherwise
            // it stays for a later tick.
            if (travel(level, carrier, now) && !arrive(level, carrier))
                continue; // still aloft
            carriers.remove(carrier);
            m_77762_();
            // The removal goes to the whole dimension, since any player there may hold the carrier
            // from a snapshot.
            ECPayloads.sendToPlayersInDimension(level,
                    new CarrierSyncPayload(List.of(), List.of(carrier.getId())));
        }
    }

    /**
     * Walks the carrier forward to the tick's position. Returns false if it
     * hit a loaded cell that is not a carrying tube and spilled there.
     */
    private boolean travel(ServerLevel level, Carrier carrier, long now) {
        // Steps one cell at a time, so a broken cell is caught even when several cells pass in one
        // tick.
        int reached = carrier.reached(now);
        while (carrier.getPassed() < reached) {
            int next = carrier.getPassed() + 1;
            BlockPos pos = carrier.at(next);
            // The last cell, the destination, is never tested as a tube. Unloaded cells are passed
            // without a check.
            if (next < carrier.lastIndex() && level.m_46749_(pos) && !isTube(level, pos)) {
                spill(level, pos, carrier.getItems());
                return false;
            }
            carrier.setPassed(next);
            m_77762_();
        }
        return true;
    }

    /**
     * Delivers a carrier that has reached its destination. Returns true when
     * the journey is over — items a station rejects bounce back down the tube
     * as a new carrier.
     */
    private boolean arrive(ServerLevel level, Carrier carrier) {
        BlockPos destination = carrier.getDestination();
        // Returning false keeps the carrier, so it retries every tick until the destination chunk
        // loads.
        if (carrier.getPassed() < carrier.lastIndex() || !level.m_46749_(destination))
            return false; // in flight, or parked against an unloaded chunk
        if (level.m_7702_(destination) instanceof TubeStationBlockEntity station) {
            ItemStack left = station.accept(carrier.getItems());
            land(level, destination);
            if (!left.m_41619_()) {
                // Leftovers fly the reversed path, back toward the end they were launched from.
                List<BlockPos> back = new ArrayList<>(carrier.getPath());
                Collections.reverse(back);
                launch(level, left, back);
            }
        } else if (level.m_7702_(destination) instanceof ReceivingStationBlockEntity receiver) {
            // Whatever the receiver can't take stays in the carrier.
            ItemStack left = receiver.accept(carrier.getItems());
            // Comparing counts avoids a save mark when the receiver took nothing.
            if (left.m_41613_() != carrier.getItems().m_41613_()) {
                carrier.setItems(left);
                m_77762_();
            }
            if (!left.m_41619_())
                return false; // waits at the receiver to retry
            land(level, destination);
        } else {
            // Neither station kind is at the destination, so the items drop there.
            spill(level, destination, carrier.getItems());
        }
        return true;
    }

    /** True if the cell is a tube member that carries items. */
    private static boolean isTube(ServerLevel level, BlockPos pos) {
        TubeMember member = TubeMemberBlock.at(level, pos, null);
        return member != null && member.carries();
    }

    private static void land(ServerLevel level, BlockPos pos) {
        level.m_5594_(null, pos, ECSounds.DECORATED_POT_INSERT.get(), SoundSource.BLOCKS, 0.8f, 0.8f);
    }

    /** Drops the carrier's items at pos. */
    private static void spill(ServerLevel level, BlockPos pos, ItemStack items) {
        level.m_5594_(null, pos, ECSounds.DECORATED_POT_INSERT_FAIL.get(), SoundSource.BLOCKS, 0.8f, 1.2f);
        // Drops at the block centre: +0.5 on each axis.
        Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, items);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Carrier carrier : carriers)
            list.add(carrier.save());
        tag.m_128365_("carriers", list);
        tag.m_128356_("next_id", nextId);
        return tag;
    }

    public static TubeCarriers load(CompoundTag tag) {
        TubeCarriers loaded = new TubeCarriers();
        loaded.nextId = tag.m_128454_("next_id");
        for (Tag carrier : tag.m_128437_("carriers", Tag.TAG_COMPOUND))
            loaded.carriers.add(Carrier.load((CompoundTag) carrier));
        return loaded;
    }
}
