package com.renvorio.engineeredcomputation.pneumatic.station;

import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.pneumatic.carrier.TubeCarriers;
import com.renvorio.engineeredcomputation.pneumatic.pressurizer.Pressure;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.cell.CellContents;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Nameable;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * A tube station in front of an inventory. It queues item requests and ships
 * them through the tube network to receiving stations, one carrier at a time.
 */
public class TubeStationBlockEntity extends BlockEntity {

    /**
     * Names are cut to this many characters after surrounding whitespace is stripped.
     */
    public static final int MAX_NAME = 32;

    /**
     * Worked from the head only: each launch serves the oldest request, and a request leaves the
     * queue once fully shipped or once it cannot be served.
     */
    private final Deque<Request> requests = new ArrayDeque<>();
    /**
     * Ticks left before the next carrier may leave; while above zero, the queue is not touched.
     */
    private int cooldown;
    /** What this station is called on a computer's screen; blank uses the connected inventory's name. */
    private String name = "";
    private boolean takesNewItems;
    /** The filter card slot; changes to it mark this station as changed. */
    private final SimpleContainer filterCard = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            TubeStationBlockEntity.this.setChanged();
        }
    };
    /**
     * Passed to the filter as its mode; it only has an effect on stations that filter.
     */
    private boolean blocking;
    /** On filtered stations, refuses all outgoing requests. */
    private boolean insertOnly;

    public TubeStationBlockEntity(BlockPos pos, BlockState state) {
        super(ECPneumatics.TUBE_STATION_ENTITY.get(), pos, state);
    }

    /** Queues a request for delivery to the station at {@code receiver}; refuses without a route. */
    public boolean request(ItemKey key, int count, BlockPos receiver) {
        // Also refuses without a world, for a count below one, while insert-only, and when the
        // receiver is not a receiving station.
        if (level == null || count <= 0 || isInsertOnly()
                || !(level.getBlockEntity(receiver) instanceof ReceivingStationBlockEntity)
                || TubeNetwork.of(level, worldPosition).route(worldPosition, receiver).isEmpty())
            return false;
        // Kept immutable so a mutable position the caller reuses cannot move a queued request.
        requests.add(new Request(key, count, receiver.immutable()));
        setChanged();
        return true;
    }

    public int getPendingRequests() {
        return requests.size();
    }

    /** Whether this station still owes a delivery to the station at {@code receiver}. */
    public boolean hasRequestsFor(BlockPos receiver) {
        // Looks at every queued request, not just the one being shipped.
        return requests.stream().anyMatch(r -> r.receiver.equals(receiver));
    }

    /** What this station's inventory holds right now, counted by scanning its slots. */
    public CellContents tally() {
        IItemHandler source = getSource();
        if (source == null)
            return CellContents.EMPTY;
        // Counts from all slots holding the same item are summed as longs, e.g. two stacks of 64
        // give 128, in first-seen slot order.
        Map<ItemKey, Long> tallied = new LinkedHashMap<>();
        for (int slot = 0; slot < source.getSlots(); slot++) {
            ItemStack stack = source.getStackInSlot(slot);
            if (!stack.isEmpty())
                tallied.merge(ItemKey.of(stack), (long) stack.getCount(), Long::sum);
        }
        return CellContents.of(tallied);
    }

    public String getName() {
        return name;
    }

    /** Trims and clamps what a player calls this station; blank falls back to the inventory's name. */
    public void setName(String name) {
        // e.g. "  Ore  " becomes "Ore"; a 40-character name keeps its first 32. A blank name ends
        // up empty, which label() treats as "use the inventory's name".
        this.name = name.strip().substring(0, Math.min(MAX_NAME, name.strip().length()));
        setChanged();
    }

    public boolean takesNewItems() {
        return takesNewItems;
    }

    public void setTakesNewItems(boolean value) {
        takesNewItems = value;
        setChanged();
    }

    /** Whether this kind of station has a slot for a filter card. */
    public boolean filters() {
        return getBlockState().getBlock() instanceof TubeStationBlock block && block.filters();
    }

    /** The filter card slot as a container, for the station's menu. */
    public SimpleContainer filterContainer() {
        return filterCard;
    }

    public ItemStack getFilterCard() {
        return filterCard.getItem(0);
    }

    public void setFilterCard(ItemStack card) {
        filterCard.setItem(0, card);
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isInsertOnly() {
        // The stored flag survives on stations without a filter slot but only counts on those that
        // have one.
        return insertOnly && filters();
    }

    public void setInsertOnly(boolean value) {
        insertOnly = value;
        setChanged();
    }

    public void setBlocking(boolean value) {
        blocking = value;
        setChanged();
    }

    /** The rules on the card, or no rules at all on a station that cannot hold one. */
    @Nullable
    public StationFilter filter() {
        // A null filter lets everything in; accept() relies on this.
        return filters() ? StationFilter.of(getFilterCard(), blocking) : null;
    }

    /** What to call this station when listing it on a computer's screen. */
    public Component label() {
        return name.isEmpty() ? inventoryName() : Component.literal(name);
    }

    /** The name of the block in front of this station, preferring its custom name. */
    public Component inventoryName() {
        if (level == null)
            return Component.empty();
        Direction facing = getBlockState().getValue(TubeStationBlock.FACING);
        BlockPos connected = worldPosition.relative(facing);
        // Only a block entity with a custom name overrides the block's own name.
        if (level.getBlockEntity(connected) instanceof Nameable nameable && nameable.hasCustomName())
            return nameable.getDisplayName();
        return level.getBlockState(connected).getBlock().getName();
    }

    /** Puts whatever the station's inventory and filter will take into it, returning the rest. */
    public ItemStack accept(ItemStack stack) {
        IItemHandler source = getSource();
        StationFilter filter = filter();
        // A refused stack comes back whole, as the same instance.
        if (source == null || (filter != null && !filter.allows(stack)))
            return stack;
        // Inserts a copy, so the caller's stack is left as it was; the returned stack is the
        // leftover.
        return ItemHandlerHelper.insertItemStacked(source, stack.copy(), false);
    }

    /** How many of {@code stack} the station's inventory will still take. */
    public int room(ItemStack stack) {
        IItemHandler source = getSource();
        if (source == null)
            return 0;
        // Simulated insert: offering 64 with 10 left over gives 54. Unlike accept(), this does not
        // consult the filter.
        return stack.getCount()
                - ItemHandlerHelper.insertItemStacked(source, stack.copy(), true).getCount();
    }

    /** The position of the inventory this station faces. */
    public BlockPos inventoryPos() {
        Direction facing = getBlockState().getValue(TubeStationBlock.FACING);
        return worldPosition.relative(facing);
    }

    /** The item handler of the inventory this station faces, if there is one. */
    @Nullable
    public IItemHandler getSource() {
        if (level == null)
            return null;
        Direction facing = getBlockState().getValue(TubeStationBlock.FACING);
        // The capability is asked for on the side that faces back toward this station.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.relative(facing),
                facing.getOpposite());
    }

    /**
     * Launches at most one carrier per call, then waits out the cooldown set for that launch.
     */
    void tickServer() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        Request request = requests.peek();
        if (request == null || !(level instanceof ServerLevel serverLevel))
            return;
        TubeNetwork network = TubeNetwork.of(level, worldPosition);
        // The route is looked up again for every carrier, so a broken network ends the request
        // here.
        List<BlockPos> route = network.route(worldPosition, request.receiver);
        boolean boosted = Pressure.high(level, network);
        // One carrier takes the smaller of what is still owed and what a carrier may hold at this
        // pressure; if a carrier holds 64, a request for 100 ships 64 and then 36.
        ItemStack rack = route.isEmpty() ? ItemStack.EMPTY
                : take(request.key,
                        Math.min(request.remaining, Pressure.carrierItems(boosted, request.key.getMaxStackSize())));
        if (rack.isEmpty()) {
            // No route left or nothing matching to take: drop the request.
            requests.poll();
            setChanged();
            return;
        }
        // Pressure is drawn only once items were actually taken and a carrier will launch.
        if (boosted)
            Pressure.draw(level, network);
        TubeCarriers.of(serverLevel).launch(serverLevel, rack, route);
        // Counted by what was really taken, which can be less than asked; the request then stays
        // at the head for the next carrier.
        request.remaining -= rack.getCount();
        if (request.remaining <= 0)
            requests.poll();
        cooldown = Pressure.carrierTicks(boosted);
        setChanged();
    }

    /**
     * Walks slots in order, really extracting up to count items across all matching slots; the
     * first non-empty extraction becomes the rack and later ones only add to its count.
     */
    private ItemStack take(ItemKey key, int count) {
        IItemHandler source = getSource();
        ItemStack rack = ItemStack.EMPTY;
        if (source == null)
            return rack;
        for (int slot = 0; slot < source.getSlots() && rack.getCount() < count; slot++) {
            if (key.matches(source.getStackInSlot(slot))) {
                ItemStack taken = source.extractItem(slot, count - rack.getCount(), false);
                if (rack.isEmpty())
                    rack = taken;
                else
                    rack.grow(taken.getCount());
            }
        }
        return rack;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag queue = new ListTag();
        for (Request request : requests) {
            CompoundTag entry = new CompoundTag();
            // Throws if the key cannot be encoded, rather than saving a request with no item.
            entry.put("item", ItemKey.CODEC
                    .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), request.key)
                    .getOrThrow());
            entry.putInt("remaining", request.remaining);
            entry.putLong("receiver", request.receiver.asLong());
            queue.add(entry);
        }
        tag.put("requests", queue);
        tag.putInt("cooldown", cooldown);
        // Left out when empty; loading reads a missing name back as "".
        if (!name.isEmpty())
            tag.putString("name", name);
        tag.putBoolean("takes_new_items", takesNewItems);
        if (!getFilterCard().isEmpty())
            tag.put("filter_card", getFilterCard().save(registries));
        tag.putBoolean("blocking", blocking);
        tag.putBoolean("insert_only", insertOnly);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first so a reload replaces the queue instead of appending to it.
        requests.clear();
        for (Tag entry : tag.getList("requests", Tag.TAG_COMPOUND)) {
            CompoundTag request = (CompoundTag) entry;
            // A request whose item no longer parses is skipped; the rest keep their order.
            ItemKey.CODEC
                    .parse(registries.createSerializationContext(NbtOps.INSTANCE), request.get("item"))
                    .result()
                    .ifPresent(key -> requests.add(
                            new Request(key, request.getInt("remaining"), BlockPos.of(request.getLong("receiver")))));
        }
        cooldown = tag.getInt("cooldown");
        name = tag.getString("name");
        takesNewItems = tag.getBoolean("takes_new_items");
        // Goes through the slot, so the container's override also marks this station changed.
        filterCard.setItem(0, tag.contains("filter_card")
                ? ItemStack.parseOptional(registries, tag.getCompound("filter_card"))
                : ItemStack.EMPTY);
        blocking = tag.getBoolean("blocking");
        insertOnly = tag.getBoolean("insert_only");
    }

    /**
     * One queued delivery; remaining counts down as carriers leave.
     */
    private static final class Request {
        final ItemKey key;
        int remaining;
        final BlockPos receiver;

        Request(ItemKey key, int remaining, BlockPos receiver) {
            this.key = key;
            this.remaining = remaining;
            this.receiver = receiver;
        }
    }
}
