package com.renvorio.engineeredcomputation.pneumatic.autotube;

import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.pneumatic.carrier.TubeCarriers;
import com.renvorio.engineeredcomputation.pneumatic.station.ReceivingStationBlockEntity;
import com.renvorio.engineeredcomputation.pneumatic.station.StationFilter;
import com.renvorio.engineeredcomputation.pneumatic.station.TubeStationBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCapabilities;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * A tube block facing an inventory. Every {@link #WATCH_TICKS} watch calls it looks at that
 * inventory and, when the contents have changed, sends up to {@link #amount} items of one kind
 * through the tube network or into the autotubes and inventories beside it; with
 * {@link #split} set it shares them between several destinations.
 *
 * The sides left {@link #cut} are closed to neighbours.
 */
public class AutotubeBlockEntity extends BlockEntity {

    public static final int MAX_AMOUNT = 64;
    public static final int WATCH_TICKS = 4;

    private int amount = 1;
    private boolean split;
    /** The destination last filled, and how far away it stood: the round-robin moves past it. */
    @Nullable private BlockPos lastSent;
    private int lastDistance;
    /** Calls until the tube looks again. */
    private int watchCountdown;
    private int cut;
    /** A fingerprint of the inventory last seen: a change triggers a send. */
    @Nullable private Long seen;

    public AutotubeBlockEntity(BlockPos pos, BlockState state) {
        super(ECPneumatics.AUTOTUBE_ENTITY.get(), pos, state);
    }

    /** Whether the given side is closed to neighbours. */
    public boolean isCut(Direction side) {
        // One bit per Direction ordinal: DOWN is bit 0 and EAST bit 5, so cut = 4 closes only
        // NORTH.
        return (cut & 1 << side.ordinal()) != 0;
    }

    public void setCut(Direction side, boolean cut) {
        this.cut = cut ? this.cut | 1 << side.ordinal() : this.cut & ~(1 << side.ordinal());
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** Whether sends are split between several destinations. */
    public boolean splits() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
        setChanged();
    }

    /** The most items sent at once, between 1 and {@link #MAX_AMOUNT}. */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = Mth.clamp(amount, 1, MAX_AMOUNT);
        setChanged();
    }

    // ═══════════════════════════ THE ITEMS ═══════════════════════════

    /** The inventory the tube faces, or null when there is none. */
    @Nullable
    public IItemHandler getInventory() {
        if (level == null) return null;
        Direction facing = getBlockState().getValue(AutotubeBlock.FACING);
        return level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.relative(facing), facing.getOpposite());
    }

    /**
     * Inserts items into the faced inventory.
     *
     * @return what it could not take, empty when it took it all
     */
    public ItemStack accept(ItemStack items) {
        IItemHandler into = getInventory();
        return into == null ? items : ItemHandlerHelper.insertItemStacked(into, items.copy(), false);
    }

    /** How many of the items the faced inventory would take, without putting them in. */
    public int room(ItemStack items) {
        return room(getInventory(), items);
    }

    // ═══════════════════════════ THE WATCH ═══════════════════════════

    /**
     * Every {@link #WATCH_TICKS} calls, checks whether the faced inventory has changed since
     * the last look and fires if it has.
     */
    void watch() {
        // Post-decrement: the look happens only when the countdown has already reached 0, then it
        // restarts at WATCH_TICKS. So a fresh tube looks on its first call and then once every
        // WATCH_TICKS + 1 calls, which is every 5 calls with 4.
        if (watchCountdown-- > 0) return;
        watchCountdown = WATCH_TICKS;

        IItemHandler inventory = getInventory();
        if (inventory == null) {
            // Forgetting the fingerprint means a newly faced inventory is only recorded on its
            // first look, not fired at.
            seen = null;
            return;
        }
        long now = contents(inventory);
        // a send changes the contents again, so look afresh after one
        if (seen != null && seen != now && fire())
            now = contents(inventory);
        seen = now;
    }

    /** An order-sensitive fingerprint of the inventory, for spotting a change of contents. */
    private static long contents(IItemHandler inventory) {
        // Seeding with the slot count keeps inventories of different sizes apart. Empty slots add
        // 0, and each stack mixes its kind and its count.
        long hash = inventory.getSlots();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            hash = hash * 31 + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack) * 65
                    + stack.getCount());
        }
        return hash;
    }

    /**
     * Sends the first kind of item in the faced inventory that has somewhere to go: to one
     * destination, or shared between several when splitting. Items are only taken for the
     * sends that actually happen.
     *
     * @return whether anything was sent
     */
    public boolean fire() {
        IItemHandler inventory = getInventory();
        if (!(level instanceof ServerLevel level) || inventory == null) return false;

        TubeNetwork network = TubeNetwork.of(level, worldPosition);
        // Maps each place to the place before it on the way from here. This block is its own
        // parent, which is where pathTo stops.
        Map<BlockPos, BlockPos> tree = new LinkedHashMap<>();
        tree.put(worldPosition, worldPosition);
        Set<BlockPos> beside = beside();
        // Neighbours go in before the network tree, so putIfAbsent keeps this block as their
        // parent and they are reached directly. The insertion order is the order places, split and
        // the rotation see.
        beside.forEach(pos -> tree.put(pos, worldPosition));
        network.tree(worldPosition).forEach(tree::putIfAbsent);

        // A kind spread over several slots is tried only once.
        Set<ItemKey> tried = new HashSet<>();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            // one pass over every kind of item held: the first that finds a way is sent
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            ItemKey key = ItemKey.of(stack);
            if (!tried.add(key)) continue;

            // Splitting shares everything held of the kind, up to amount. A single send is capped
            // at one stack, so with amount 64 it sends at most 16 of an item that stacks to 16.
            int sending = split? Math.min(amount, held(inventory, key)) : Math.min(amount, stack.getMaxStackSize());
            Places possible = places(network, tree, beside, stack.copyWithCount(sending));
            if (possible == null) continue;

            List<Send> sends = split? split(tree, possible, sending) : List.of(next(tree, possible, sending));
            boolean sent = false;
            for (Send send : sends) {
                // Items leave the source only here, per send. An empty take means the source ran
                // dry, so the remaining sends are dropped.
                ItemStack taken = take(inventory, key, send.count());
                if (taken.isEmpty()) break;
                BlockPos to = send.path().get(send.path().size() - 1);
                if (beside.contains(to)) {
                    pushBeside(inventory, to, taken);
                } else {
                    while (!taken.isEmpty()) {
                        // A split share can exceed one stack, so it is launched as one carrier per
                        // full stack. split() shrinks taken until it is empty.
                        TubeCarriers.of(level).launch(level, taken.split(taken.getMaxStackSize()), send.path());
                    }
                }
                sent = true;
            }
            if (sent) {
                // Only single sends move the rotation on; a split always starts from the first
                // places again.
                if (!split) {
                    lastSent = sends.get(0).path().get(sends.get(0).path().size() - 1);
                    lastDistance = sends.get(0).path().size() - 1;
                }
                setChanged();
                // At most one kind of item is sent per fire.
                return true;
            }
        }
        return false;
    }

    /** The destinations the items could go to, with the room each has; null when there are none. */
    @Nullable
    private Places places(TubeNetwork network, Map<BlockPos, BlockPos> tree, Set<BlockPos> beside,
                          ItemStack items) {
        List<BlockPos> asking = new ArrayList<>();
        List<BlockPos> taking = new ArrayList<>();
        List<BlockPos> others = new ArrayList<>();
        Map<BlockPos, Integer> rooms = new HashMap<>();
        for (BlockPos end : tree.keySet()) {
            // Only ends count as destinations: this block and plain network tubes are skipped.
            if (end.equals(worldPosition) || network.getTubes().contains(end)) continue;
            BlockEntity at = level.getBlockEntity(end);
            int room;
            if (at instanceof TubeStationBlockEntity station) {
                StationFilter filter = station.filter();
                if (filter != null && !filter.allows(items))
                    room = 0;
                else room = station.room(items);
                // A station whose filter refuses the item is treated as having no room and
                // skipped.
                if (room <= 0) continue;
                // Unfiltered or blocking-filter stations are "taking"; a non-blocking filter that
                // allows the item makes the station "asking". An unfiltered station that takes no
                // new items counts only if its source already holds this item.
                if (filter == null || filter.blocking()) {
                    if (filter == null && !station.takesNewItems() && !holds(station, items))
                        continue;
                    taking.add(end);
                } else {
                    asking.add(end);
                }
            } else {
                room = at instanceof ReceivingStationBlockEntity receiving
                        ? receiving.room(items)
                : at instanceof AutotubeBlockEntity beneath ? beneath.room(items)
                : beside.contains(end) ? room(besideInventory(end), items) : 0;
                if (room <= 0) continue;
                others.add(end);
            }
            rooms.put(end, room);
        }
        // stations whose filter asks for the item come first, then stations taking it,
        // then anything else with room
        List<BlockPos> places = !asking.isEmpty() ? asking : !taking.isEmpty() ? taking : others;
        return places.isEmpty() ? null : new Places(places, rooms);
    }

    /** A single send to the next destination in the rotation, capped at its room. */
    private Send next(Map<BlockPos, BlockPos> tree, Places possible, int sending) {
        BlockPos end = next(tree, possible.places());
        // Every listed place has an entry in rooms, so the lookup is never null.
        return new Send(pathTo(tree, end), Math.min(sending, possible.rooms().get(end)));
    }

    /** Divides the total between the nearest destinations, each share capped at its room. */
    private List<Send> split(Map<BlockPos, BlockPos> tree, Places possible, int sending) {
        // At most sending places are used, so each gets at least one item before its room cap.
        List<BlockPos> nearest = possible.places().subList(0,
                Math.min(possible.places().size(), sending));
        List<Send> sends = new ArrayList<>();
        for (int i = 0; i < nearest.size(); i++) {
            BlockPos end = nearest.get(i);
            // Remainders go to the first places: 10 over 3 places gives 4, 3, 3. What a room cap
            // cuts off is not passed on, so the total sent can fall short of sending.
            int share = Math.min(sending / nearest.size()
                    + (i < sending % nearest.size() ? 1 : 0), possible.rooms().get(end));
            if (share > 0) sends.add(new Send(pathTo(tree, end), share));
        }
        return sends;
    }

    /** How much of one kind of item the inventory holds. */
    private static int held(IItemHandler inventory, ItemKey key) {
        int held = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++)
            if (key.matches(inventory.getStackInSlot(slot))) held += inventory.getStackInSlot(slot).getCount();
        return held;
    }

    /**
     * The destination after the one last sent to; failing that, the first farther away than
     * it was, else the first.
     */
    private BlockPos next(Map<BlockPos, BlockPos> tree, List<BlockPos> places) {
        int last = lastSent == null ? -1 : places.indexOf(lastSent);
        // Wraps from the last place back to the first.
        if (last >= 0) return places.get((last + 1) % places.size());
        if (lastSent != null) {
            for (BlockPos end : places)
                if (pathTo(tree, end).size() - 1 > lastDistance) return end;
        }
        return places.get(0);
    }

    /**
     * Neighbouring autotubes and inventories, on the loaded sides that are neither faced nor
     * cut.
     */
    private Set<BlockPos> beside() {
        Set<BlockPos> beside = new LinkedHashSet<>();
        Direction facing = getBlockState().getValue(AutotubeBlock.FACING);
        for (Direction side : Direction.values()) {
            BlockPos neighbour = worldPosition.relative(side);
            if (side == facing || isCut(side) || !level.isLoaded(neighbour)) continue;
            // Tube members other than autotubes are reached through the network instead.
            if (level.getCapability(ECCapabilities.TUBE_MEMBER, neighbour, side.getOpposite()) != null) {
                // of the tube members, only another autotube counts
                if (level.getBlockEntity(neighbour) instanceof AutotubeBlockEntity)
                    beside.add(neighbour);
            } else if (AutotubeBlock.isInventory(level, neighbour, side)) {
                beside.add(neighbour);
            }
        }
        return beside;
    }

    /** The inventory of a neighbour, on its side facing this block. */
    @Nullable
    private IItemHandler besideInventory(BlockPos neighbour) {
        // Returns an inventory only for a position adjacent to this block.
        for (Direction side : Direction.values()) {
            if (worldPosition.relative(side).equals(neighbour))
                return level.getCapability(Capabilities.ItemHandler.BLOCK, neighbour, side.getOpposite());
        }
        return null;
    }

    /** The most of {@code items} that {@code into} would take, without taking it. */
    private static int room(@Nullable IItemHandler into, ItemStack items) {
        // Simulates on a copy, so neither the stack nor the inventory changes.
        return into == null ? 0 : items.getCount()
                - ItemHandlerHelper.insertItemStacked(into, items.copy(), true).getCount();
    }

    /**
     * Pushes items into a neighbour: into its faced inventory when it is an autotube,
     * otherwise into its own inventory. Whatever it will not take goes back to the source
     * inventory, or is dropped.
     */
    private void pushBeside(IItemHandler from, BlockPos to, ItemStack items) {
        ItemStack left = level.getBlockEntity(to) instanceof AutotubeBlockEntity beneath
                ? beneath.accept(items)
                : besideInventory(to) == null ? items
                        : ItemHandlerHelper.insertItemStacked(besideInventory(to), items, false);
        // Leftovers go back to the source, and whatever that will not hold is dropped at this
        // block's centre.
        if (!left.isEmpty()) left = ItemHandlerHelper.insertItemStacked(from, left, false);
        if (!left.isEmpty())
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5, left);
        level.playSound(null, worldPosition, SoundEvents.DECORATED_POT_INSERT, SoundSource.BLOCKS,
                0.6f, 1.1f);
    }

    /** Whether the station's source already holds one of these items. */
    private static boolean holds(TubeStationBlockEntity station, ItemStack items) {
        IItemHandler source = station.getSource();
        if (source == null) return false;
        for (int i = 0; i < source.getSlots(); i++)
            if (ItemStack.isSameItemSameComponents(source.getStackInSlot(i), items)) return true;
        return false;
    }

    /** The run from this block to the place, the way the spanning tree found it. */
    private List<BlockPos> pathTo(Map<BlockPos, BlockPos> tree, BlockPos end) {
        List<BlockPos> path = new ArrayList<>();
        // end must be a key of tree whose parent chain reaches this block; otherwise tree.get
        // returns null and the walk fails.
        for (BlockPos pos = end; !pos.equals(worldPosition); pos = tree.get(pos))
            path.add(pos);
        path.add(worldPosition);
        Collections.reverse(path);
        return path;
    }

    /** Extracts up to {@code amount} of one kind of item from the inventory. */
    private static ItemStack take(IItemHandler inventory, ItemKey key, int amount) {
        ItemStack taken = ItemStack.EMPTY;
        // Stops once amount is reached, so later matching slots are left alone.
        for (int slot = 0; slot < inventory.getSlots() && taken.getCount() < amount; slot++) {
            if (!key.matches(inventory.getStackInSlot(slot))) continue;
            ItemStack got = inventory.extractItem(slot, amount - taken.getCount(), false);
            if (taken.isEmpty()) taken = got;
            else taken.grow(got.getCount());
        }
        return taken;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag update = super.getUpdateTag(registries);
        // Only the cut sides are sent to clients.
        update.putInt("cut", cut);
        return update;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private record Places(List<BlockPos> places, Map<BlockPos, Integer> rooms) {}

    private record Send(List<BlockPos> path, int count) {}

    // ═══════════════════════════ PERSISTENCE ═══════════════════════════

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("amount", amount);
        tag.putInt("cut", cut);
        tag.putBoolean("split", split);
        if (lastSent != null) {
            tag.putLong("last_sent", lastSent.asLong());
            tag.putInt("last_distance", lastDistance);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing amount loads as 1, and stored values are clamped to 1 to MAX_AMOUNT.
        amount = tag.contains("amount") ? Mth.clamp(tag.getInt("amount"), 1, MAX_AMOUNT) : 1;
        // Missing keys read as 0 or false: no sides cut, no splitting.
        cut = tag.getInt("cut");
        split = tag.getBoolean("split");
        lastSent = tag.contains("last_sent") ? BlockPos.of(tag.getLong("last_sent")) : null;
        lastDistance = tag.getInt("last_distance");
    }
}
