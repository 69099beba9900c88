package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.registration.ECPneumatics;
import com.renvorio.engineeredcomputation.storage.CellContents;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * A tube station: the requests waiting for their items to come off the
 * attached inventory, dispatched one at a time.
 */
public class TubeStationBlockEntity extends BlockEntity {

    /** Gap between consecutive launches of one station. */
    public static final int DISPATCH_TICKS = 10;

    /** Longest name a station can hold. */
    public static final int MAX_NAME = 32;

    /**
     * Served strictly head first: tickServer only peeks and polls, so later requests wait until
     * the head is finished or dropped.
     */
    private final Deque<Request> requests = new ArrayDeque<>();

    /**
     * Set to DISPATCH_TICKS after each launch and counted down once per tickServer call, so
     * launches come 11 calls apart: 10 calls only count down, and the 11th launches.
     */
    private int cooldown;

    /** The player-given label. */
    private String name = "";

    private boolean takesNewItems;

    /** The station's one-slot socket holding the filter card, if any. */
    private final SimpleContainer filterCard = new SimpleContainer(1) {
        // Forwards the socket's m_6596_ to the station, so a card put in or taken out through a
        // menu slot reaches the station the same way the setters here do.
        @Override
        public void m_6596_() {
            super.m_6596_();
            TubeStationBlockEntity.this.m_6596_();
        }
    };

    /** Whether the filter rejects the card's items rather than accepting only them. */
    private boolean blocking;

    public TubeStationBlockEntity(BlockPos pos, BlockState state) {
        super(ECPneumatics.TUBE_STATION_ENTITY.get(), pos, state);
    }

    /**
     * Queues a request for another station's items.
     *
     * @return {@code false} when there is no level, the amount is not positive,
     * the receiver is not a {@link ReceivingStationBlockEntity}, or the network
     * has no route.
     */
    public boolean request(ItemKey item, int amount, BlockPos receiver) {
        // Zero and negative amounts are refused here, so every queued request starts with a
        // positive remaining.
        if (f_58857_ == null || amount <= 0) {
            return false;
        }
        if (!(f_58857_.m_7702_(receiver) instanceof ReceivingStationBlockEntity)) {
            return false;
        }
        // The route is checked when queuing and again on every dispatch, because the network can
        // change in between.
        if (TubeNetwork.of(f_58857_, f_58858_).route(f_58858_, receiver).isEmpty()) {
            return false;
        }
        requests.add(new Request(item, amount, receiver.m_7949_()));
        m_6596_();
        return true;
    }

    /** How many requests are still queued. */
    public int getPendingRequests() {
        return requests.size();
    }

    /** Whether anything queued here is bound for this receiver. */
    public boolean hasRequestsFor(BlockPos receiver) {
        for (Request request : requests) {
            if (request.receiver.equals(receiver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The attached inventory's stock as a {@link CellContents}.
     * Empty when nothing is attached.
     */
    public CellContents tally() {
        IItemHandler source = getSource();
        if (source == null) {
            return CellContents.EMPTY;
        }
        // Insertion order keeps keys in first-seen slot order; counts for one key are summed as
        // long across slots, e.g. slots of 64 and 10 give 74.
        Map<ItemKey, Long> amounts = new LinkedHashMap<>();
        for (int slot = 0; slot < source.getSlots(); slot++) {
            ItemStack stack = source.getStackInSlot(slot);
            if (!stack.m_41619_()) {
                amounts.merge(ItemKey.of(stack), (long) stack.m_41613_(), Long::sum);
            }
        }
        return CellContents.of(amounts);
    }

    /** The player-given label, empty when none was ever set. */
    public String getName() {
        return name;
    }

    /** Sets the label, trimmed and clipped to {@link #MAX_NAME}. */
    public void setName(String name) {
        // Strips first, then keeps at most the first 32 characters; "  abc  " becomes "abc". A
        // null name throws here.
        this.name = name.strip().substring(0, Math.min(MAX_NAME, name.strip().length()));
        m_6596_();
    }

    public boolean takesNewItems() {
        return takesNewItems;
    }

    public void setTakesNewItems(boolean takesNewItems) {
        this.takesNewItems = takesNewItems;
        m_6596_();
    }

    /** Whether this station has the filter socket at all. */
    public boolean filters() {
        // False whenever the block is not a TubeStationBlock.
        return m_58900_().m_60734_() instanceof TubeStationBlock block && block.filters();
    }

    /** The filter card socket, a one-slot container the menu exposes. */
    public SimpleContainer filterContainer() {
        return filterCard;
    }

    /** The socketed filter card, empty when none is fitted. */
    public ItemStack getFilterCard() {
        return filterCard.m_8020_(0);
    }

    /** Sockets a filter card, or pulls the current one out with an empty stack. */
    public void setFilterCard(ItemStack card) {
        filterCard.m_6836_(0, card);
    }

    /** Whether the filter rejects the card's items rather than accepting only them. */
    public boolean isBlocking() {
        return blocking;
    }

    /** Sets whether the filter rejects the card's items rather than accepting only them. */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
        m_6596_();
    }

    /** The live filter, {@code null} when this station filters nothing. */
    @Nullable
    public StationFilter filter() {
        // Built anew on each call from the current card and mode; a null result lets accept take
        // any stack.
        return filters() ? StationFilter.of(getFilterCard(), blocking) : null;
    }

    /**
     * The station's own name. Falls back to {@link #inventoryName} for a station
     * nobody has named.
     */
    public Component label() {
        return name.isEmpty() ? inventoryName() : Component.m_237113_(name);
    }

    /** The display name of the block in front of the station when it has a custom one, else its block name. */
    public Component inventoryName() {
        if (f_58857_ == null) {
            return Component.m_237119_();
        }
        Direction facing = m_58900_().m_61143_(TubeStationBlock.f_52588_);
        BlockPos front = f_58858_.m_121945_(facing);
        if (f_58857_.m_7702_(front) instanceof Nameable named && named.m_8077_()) {
            return named.m_5446_();
        }
        return f_58857_.m_8055_(front).m_60734_().m_49954_();
    }

    /**
     * Accepts arriving stock into the attached inventory.
     *
     * @return leftover that did not fit - the whole stack when nothing is
     * attached or the filter refuses it
     */
    public ItemStack accept(ItemStack items) {
        IItemHandler source = getSource();
        StationFilter filter = filter();
        // An absent inventory or a refusing filter hands the whole stack back untouched.
        if (source == null || (filter != null && !filter.allows(items))) {
            return items;
        }
        return ItemHandlerHelper.insertItemStacked(source, items.m_41777_(), false);
    }

    /** How much of a stack the attached inventory would take, without taking it. */
    public int room(ItemStack items) {
        // Only inventory space counts here; the filter is not consulted.
        IItemHandler source = getSource();
        if (source == null) {
            return 0;
        }
        // Simulated insert, so nothing moves; 64 offered with 40 left over gives 24.
        ItemStack left = ItemHandlerHelper.insertItemStacked(source, items.m_41777_(), true);
        return items.m_41613_() - left.m_41613_();
    }

    /**
     * The item handler of the block in front of the station - the thing this
     * station pulls items from.
     */
    @Nullable
    public IItemHandler getSource() {
        if (f_58857_ == null) {
            return null;
        }
        Direction facing = m_58900_().m_61143_(TubeStationBlock.f_52588_);
        BlockEntity target = f_58857_.m_7702_(f_58858_.m_121945_(facing));
        // Null when no block entity stands in front or it exposes no item handler on that side.
        return target == null
                ? null
                : target.getCapability(ForgeCapabilities.ITEM_HANDLER, facing.m_122424_()).orElse(null);
    }

    void tickServer() {
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        Request request = requests.peek();
        // Nothing happens with an empty queue or off a ServerLevel, and the cooldown stays at
        // zero.
        if (request == null || !(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        // Recomputed on every launch, since tubes may have changed since the request was queued.
        List<BlockPos> route = TubeNetwork.of(f_58857_, f_58858_).route(f_58858_, request.receiver);
        // One launch carries at most one stack: 100 remaining of a 64-stack item goes as 64, then
        // 36.
        ItemStack stack = route.isEmpty()
                ? ItemStack.f_41583_
                : take(request.key, Math.min(request.remaining, request.key.getMaxStackSize()));

        if (stack.m_41619_()) {
            // Cargo unreachable: nothing in the attached inventory, or no
            // route. Drop the request rather than wedging the queue.
            requests.poll();
            m_6596_();
            return;
        }

        TubeCarriers.of(serverLevel).launch(serverLevel, stack, route);
        // Drops by what was actually taken, so a short take keeps the request at the head for the
        // next dispatch.
        request.remaining -= stack.m_41613_();
        if (request.remaining <= 0) {
            requests.poll();
        }
        // Only a launch sets the cooldown; after a dropped request the next head tries on the
        // following call.
        cooldown = DISPATCH_TICKS;
        m_6596_();
    }

    /** Pulls up to {@code amount} of {@code key} out of the attached inventory. */
    private ItemStack take(ItemKey key, int amount) {
        IItemHandler source = getSource();
        ItemStack taken = ItemStack.f_41583_;
        if (source == null) {
            return taken;
        }
        // Walks slots in order and stops once amount is reached or the slots run out.
        for (int slot = 0; slot < source.getSlots() && taken.m_41613_() < amount; slot++) {
            if (!key.matches(source.getStackInSlot(slot))) {
                continue;
            }
            // Asks only for the shortfall, so the total never exceeds amount.
            ItemStack got = source.extractItem(slot, amount - taken.m_41613_(), false);
            // An empty extraction leaves taken empty, so a later slot can still supply the first
            // stack; later ones only add their count.
            if (taken.m_41619_()) {
                taken = got;
            } else {
                taken.m_41769_(got.m_41613_());
            }
        }
        return taken;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        ListTag list = new ListTag();
        for (Request request : requests) {
            CompoundTag entry = new CompoundTag();
            // An ItemKey that fails to encode throws here instead of being skipped.
            entry.m_128365_("item", ItemKey.CODEC.encodeStart(NbtOps.f_128958_, request.key)
                    .getOrThrow(false, error -> {}));
            entry.m_128405_("remaining", request.remaining);
            entry.m_128356_("receiver", request.receiver.m_121878_());
            list.add(entry);
        }
        tag.m_128365_("requests", list);
        tag.m_128405_("cooldown", cooldown);
        // An empty name writes no key; a missing key reads back as the empty name on load.
        if (!name.isEmpty()) {
            tag.m_128359_("name", name);
        }
        tag.m_128379_("takes_new_items", takesNewItems);
        // Saved only when a card is socketed; load puts back an empty stack when the key is
        // absent.
        if (!getFilterCard().m_41619_()) {
            tag.m_128365_("filter_card", getFilterCard().m_41739_(new CompoundTag()));
        }
        tag.m_128379_("blocking", blocking);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // Cleared first so loading replaces the queue instead of appending to it.
        requests.clear();
        // Selects compound-tag entries, the only kind written above.
        for (Tag item : tag.m_128437_("requests", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) item;
            // Entries whose item fails to parse are dropped silently; the rest keep their order.
            ItemKey.CODEC.parse(NbtOps.f_128958_, entry.m_128423_("item"))
                    .result()
                    .ifPresent(key -> requests.add(new Request(
                            key, entry.m_128451_("remaining"),
                            BlockPos.m_122022_(entry.m_128454_("receiver")))));
        }
        // Restored so a reload does not skip a pending wait.
        cooldown = tag.m_128451_("cooldown");
        name = tag.m_128461_("name");
        takesNewItems = tag.m_128471_("takes_new_items");
        filterCard.m_6836_(0, tag.m_128441_("filter_card")
                ? ItemStack.m_41712_(tag.m_128469_("filter_card"))
                : ItemStack.f_41583_);
        blocking = tag.m_128471_("blocking");
    }

    /** One queued retrieval; {@code remaining} counts down as cargo is launched. */
    private static final class Request {

        final ItemKey key;
        /**
         * A loaded remaining of zero or less takes nothing and is dropped on its first dispatch.
         */
        int remaining;
        final BlockPos receiver;

        Request(ItemKey key, int remaining, BlockPos receiver) {
            this.key = key;
            this.remaining = remaining;
            this.receiver = receiver;
        }
    }
}
