/*
 * Keeps the level's in-flight carriers and a queue of outgoing item batches, saved with the level.
 * On each server level tick, dispatch turns queued batches into carriers once their origin's
 * cooldown has passed; then each carrier's path index is worked out from its launch tick, every
 * newly passed interior block is checked to still be a tube, and at the last index the items go to
 * a station, autotube or receiver. Leftovers from a station or autotube bounce back along the
 * reversed path once, while receiver leftovers keep the carrier waiting. Launch packets go to
 * players near the path, removal packets to the whole dimension.
 */
package com.renvorio.engineeredcomputation.pneumatic.carrier;

import com.renvorio.engineeredcomputation.pneumatic.TubeMember;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.pneumatic.autotube.AutotubeBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.pressurizer.Pressure;
import com.renvorio.engineeredcomputation.pneumatic.station.ReceivingStationBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.station.TubeStationBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Level-wide in-flight carrier capsules. Carrier positions come from time math on each carrier's
 * launch tick, so nothing moves per tick - the tick method dispatches queued items, checks the
 * route ahead of each carrier and whether it has reached the far end of its path. Clients hear
 * about flights via sync packets.
 */
public final class TubeCarriers extends SavedData {
    /**
     * Key under which the level's data storage keeps this data; carriers saved under another key
     * are not found.
     */
    private static final String NAME = "engineered_computation_tube_carriers";
    /**
     * Uses the constructor when nothing is saved yet and load when data exists; no data-fixer type
     * is given.
     */
    private static final Factory<TubeCarriers> FACTORY =
            new Factory<>(TubeCarriers::new, TubeCarriers::load, null);
    /**
     * A player gets a launch packet only if within this distance of the center of at least one
     * block on the path.
     */
    private static final double SYNC_RANGE = 96.0;

    /**
     * Carriers still travelling, plus carriers sitting at a receiver that could not take all their
     * items.
     */
    private final List<Carrier> carriers = new ArrayList<>();
    /**
     * Queued batches not yet fully shot; a batch stays here until its stack has been split down to
     * empty.
     */
    private final List<Outgoing> outgoing = new ArrayList<>();
    /**
     * Keyed by packed origin position: the earliest game tick the next carrier may leave. It is
     * not saved, so after a reload every gateway may fire at once.
     */
    private final Map<Long, Long> nextLaunch = new HashMap<>();
    /**
     * Saved in next_id so ids stay unique across reloads; clients key their flights by this id.
     */
    private long nextId;

    public static TubeCarriers of(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * Login and dimension change send the full list, because the client only learns about flights
     * from these packets.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            if (event.getLevel() instanceof ServerLevel level) {
                of(level).tick(level);
            }
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class,
                event -> syncAll(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerChangedDimensionEvent.class,
                event -> syncAll(event.getEntity()));
    }

    /**
     * Sends every carrier of the player's current level as a launched flight, with no removals.
     */
    private static void syncAll(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        List<CarrierSyncPayload.Flight> flights = of(serverPlayer.serverLevel()).carriers.stream()
                .map(TubeCarriers::flight)
                .toList();
        PacketDistributor.sendToPlayer(serverPlayer, new CarrierSyncPayload(flights, List.of()));
    }

    private static CarrierSyncPayload.Flight flight(Carrier carrier) {
        return new CarrierSyncPayload.Flight(carrier.getId(),
                Arrays.stream(carrier.getPathLongs()).boxed().toList(), carrier.getLaunched());
    }

    /**
     * The launch tick is time zero for position math: with TICKS_PER_BLOCK at 2, a carrier
     * launched at tick 100 reaches index 3 at tick 106. Items are copied, and the path must have
     * at least one block because its first block gets the sound. The carrier is returned so
     * sendBack can mark it returning.
     */
    public Carrier launch(ServerLevel level, ItemStack items, List<BlockPos> path) {
        Carrier carrier = Carrier.launch(nextId++, items.copy(), path, level.getGameTime());
        carriers.add(carrier);
        setDirty();
        level.playSound(null, path.get(0), SoundEvents.BREEZE_SHOOT, SoundSource.BLOCKS, 0.3f, 1.7f);
        CarrierSyncPayload launched = new CarrierSyncPayload(List.of(flight(carrier)), List.of());
        for (ServerPlayer player : level.players()) {
            if (path.stream().anyMatch(pos -> pos.closerToCenterThan(player.position(), SYNC_RANGE))) {
                PacketDistributor.sendToPlayer(player, launched);
            }
        }
        return carrier;
    }

    /**
     * Queue items to be shot through the tube along path (origin gateway first). Dispatch
     * happens when the gateway allows it - pressurized networks push faster.
     */
    public void send(ItemStack items, List<BlockPos> path) {
        // A route needs at least two blocks; an empty stack or a shorter path is dropped without
        // queueing.
        if (items.isEmpty() || path.size() < 2) {
            return;
        }
        outgoing.add(new Outgoing(items.copy(), path.stream().mapToLong(BlockPos::asLong).toArray()));
        setDirty();
    }

    /** Items waiting to be shot out of the gateway at origin (for player feedback). */
    public int waitingAt(BlockPos origin) {
        // Batches are matched by the packed first path entry, and counts from several batches at
        // the same origin are added up.
        return outgoing.stream().filter(out -> out.path[0] == origin.asLong())
                .mapToInt(out -> out.items.getCount()).sum();
    }

    private void dispatch(ServerLevel level, long now) {
        // Iterates a copy because finished batches are removed inside the loop; nextLaunch is
        // written before the next batch is checked, so a later batch from the same origin sees the
        // new cooldown.
        for (Outgoing out : List.copyOf(outgoing)) {
            long origin = out.path[0];
            // An origin with no entry defaults to Long.MIN_VALUE and is always ready; an unloaded
            // origin keeps its batch queued.
            if (nextLaunch.getOrDefault(origin, Long.MIN_VALUE) > now
                    || !level.isLoaded(BlockPos.of(origin))) {
                continue;
            }
            TubeNetwork network = TubeNetwork.of(level, BlockPos.of(origin));
            boolean high = Pressure.high(level, network);
            // split takes up to the per-carrier amount off the queued stack in place; if that
            // amount were 16, a queued 40 would leave as 16, 16 and then 8.
            ItemStack carried = out.items.split(Pressure.carrierItems(high, out.items.getMaxStackSize()));
            // Pressure is drawn only for carriers that went out at high pressure.
            if (high) {
                Pressure.draw(level, network);
            }
            launch(level, carried,
                    Arrays.stream(out.path).mapToObj(BlockPos::of).toList());
            // The cooldown length depends on whether this shot was at high pressure.
            nextLaunch.put(origin, now + Pressure.carrierTicks(high));
            if (out.items.isEmpty()) {
                outgoing.remove(out);
            }
            setDirty();
        }
    }

    private record Outgoing(ItemStack items, long[] path) {}

    public List<Carrier> getCarriers() {
        return Collections.unmodifiableList(carriers);
    }

    private void tick(ServerLevel level) {
        long now = level.getGameTime();
        if (!outgoing.isEmpty()) {
            dispatch(level, now);
        }
        if (carriers.isEmpty()) {
            return;
        }
        // Iterates a copy since finished carriers are removed inside the loop. Because of the
        // short-circuit, a carrier that spilled in travel never reaches arrive and is removed at
        // once.
        for (Carrier carrier : List.copyOf(carriers)) {
            if (travel(level, carrier, now) && !arrive(level, carrier)) {
                continue; // still in flight, or waiting for the receiver to take the rest
            }
            carriers.remove(carrier);
            setDirty();
            // Removal goes to every player in the dimension, not only those in SYNC_RANGE, so any
            // client that heard of the launch drops it.
            PacketDistributor.sendToPlayersInDimension(level,
                    new CarrierSyncPayload(List.of(), List.of(carrier.getId())));
        }
    }

    /** Advance along the path; spills and kills the carrier if the route broke ahead of it. */
    private boolean travel(ServerLevel level, Carrier carrier, long now) {
        // Steps one index at a time from passed up to reached, so a jump of several blocks in one
        // tick still checks each one: passed 2 and reached 5 checks indices 3, 4 and 5.
        int reached = carrier.reached(now);
        while (carrier.getPassed() < reached) {
            int next = carrier.getPassed() + 1;
            BlockPos pos = carrier.at(next);
            // The last index is the destination, not a tube, so it is exempt; an unloaded block
            // counts as intact. At the first broken block all items are dropped there.
            if (next < carrier.lastIndex() && level.isLoaded(pos) && !isTube(level, pos)) {
                spill(level, pos, carrier.getItems());
                return false;
            }
            carrier.setPassed(next);
            setDirty();
        }
        // True only means the carrier is still whole; arrive decides whether it has reached the
        // end.
        return true;
    }

    /**
     * True when the carrier is done (lands, spills or is sent back as a new carrier); false while it
     * has not arrived yet or the receiver could not take all of its items.
     */
    private boolean arrive(ServerLevel level, Carrier carrier) {
        BlockPos destination = carrier.getDestination();
        // Before the last index, or while the destination is unloaded, the carrier simply stays in
        // the list.
        if (carrier.getPassed() < carrier.lastIndex() || !level.isLoaded(destination)) {
            return false;
        }
        // For a station or autotube, accept returns what it could not take, and that leftover is
        // bounced.
        if (level.getBlockEntity(destination) instanceof TubeStationBlockEntity station) {
            sendBack(level, carrier, station.accept(carrier.getItems()));
        } else if (level.getBlockEntity(destination) instanceof AutotubeBlockEntity autotube) {
            sendBack(level, carrier, autotube.accept(carrier.getItems()));
        } else if (level.getBlockEntity(destination) instanceof ReceivingStationBlockEntity receiver) {
            // Whatever the Receiver can't take stays in the carrier, which waits at the destination.
            ItemStack left = receiver.accept(carrier.getItems());
            // Only writes back when the count changed, so a full receiver does not mark the data
            // dirty every tick.
            if (left.getCount() != carrier.getItems().getCount()) {
                carrier.setItems(left);
                setDirty();
            }
            if (left.isEmpty()) {
                land(level, destination);
            }
            // False keeps the carrier in the list, and the receiver is offered the rest again next
            // tick.
            return left.isEmpty();
        } else {
            // Any other block at the destination gets the whole stack dropped on it.
            spill(level, destination, carrier.getItems());
        }
        return true;
    }

    /**
     * The landing sound plays even when everything bounces. The bounce is a new carrier with a new
     * id, launched now from the destination; the old one is removed by tick.
     */
    private void sendBack(ServerLevel level, Carrier carrier, ItemStack left) {
        BlockPos destination = carrier.getDestination();
        land(level, destination);
        if (left.isEmpty()) {
            return;
        }
        if (carrier.isReturning()) {
            // A returning carrier is never bounced again, so items cannot shuttle back and forth
            // without end.
            spill(level, destination, left); // already on its way back, so it is not bounced again
            return;
        }
        List<BlockPos> back = new ArrayList<>(carrier.getPath());
        Collections.reverse(back);
        launch(level, left, back).setReturning(true);
    }

    /**
     * A block counts as tube only if it exposes the tube member capability and carries() is true.
     */
    private static boolean isTube(ServerLevel level, BlockPos pos) {
        TubeMember member = level.getCapability(ECCapabilities.TUBE_MEMBER, pos, null);
        return member != null && member.carries();
    }

    private static void land(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.DECORATED_POT_INSERT, SoundSource.BLOCKS, 0.8f, 0.8f);
    }

    private static void spill(ServerLevel level, BlockPos pos, ItemStack items) {
        level.playSound(null, pos, SoundEvents.DECORATED_POT_INSERT_FAIL, SoundSource.BLOCKS, 0.8f, 1.2f);
        // The stack is dropped at the block's center.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, items);
    }

    /**
     * Only carriers, queued batches and next_id are written; the returning flag is saved by each
     * Carrier.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Carrier carrier : carriers) {
            list.add(carrier.save(registries));
        }
        tag.put("carriers", list);
        ListTag waiting = new ListTag();
        for (Outgoing out : outgoing) {
            CompoundTag entry = new CompoundTag();
            entry.put("items", out.items.saveOptional(registries));
            entry.putLongArray("path", out.path);
            waiting.add(entry);
        }
        tag.put("outgoing", waiting);
        tag.putLong("next_id", nextId);
        return tag;
    }

    public static TubeCarriers load(CompoundTag tag, HolderLookup.Provider registries) {
        TubeCarriers loaded = new TubeCarriers();
        // A missing next_id reads as 0, the same start as a fresh instance.
        loaded.nextId = tag.getLong("next_id");
        // Entries of any type other than compound are skipped.
        for (Tag carrier : tag.getList("carriers", Tag.TAG_COMPOUND)) {
            loaded.carriers.add(Carrier.load((CompoundTag) carrier, registries));
        }
        for (Tag entry : tag.getList("outgoing", Tag.TAG_COMPOUND)) {
            CompoundTag out = (CompoundTag) entry;
            ItemStack items = ItemStack.parseOptional(registries, out.getCompound("items"));
            // Queued batches whose stack loads as empty are discarded.
            if (!items.isEmpty()) {
                loaded.outgoing.add(new Outgoing(items, out.getLongArray("path")));
            }
        }
        return loaded;
    }
}
