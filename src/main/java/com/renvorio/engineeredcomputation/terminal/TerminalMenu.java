/*
 * Runs one container menu on both sides for a storage terminal. On the server it reads either the
 * network's storage or, in request mode, a catalogue desk's view on each sync, diffs that against
 * what it last sent and sends only the changes in batches. On the client it rebuilds a mirror map
 * from those payloads and bumps a version counter the screen can watch. Grid clicks arrive through
 * handleClick and change network storage directly, or go to the desk and the teletype block's slip
 * in request mode. An optional 3x3 crafting grid delegates to a shared CraftingGrid; when linked,
 * its slots hold one-item filters and crafting draws ingredients from storage. Slot indices depend
 * on the order the constructor adds slots: inventory, then result, then grid.
 */
package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.catalogue.CatalogueDesk;
import com.renvorio.engineeredcomputation.catalogue.RequestSlip;
import com.renvorio.engineeredcomputation.crafting.CraftingComputerState;
import com.renvorio.engineeredcomputation.crafting.CraftingNetwork;
import com.renvorio.engineeredcomputation.crafting.CraftingPlan;
import com.renvorio.engineeredcomputation.crafting.OrderPlanPayload;
import com.renvorio.engineeredcomputation.crafting.OrderSummary;
import com.renvorio.engineeredcomputation.crafting.PatternOffer;
import com.renvorio.engineeredcomputation.crafting.TerminalCraftingPayload;
import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.network.NetworkMemberBlock;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.power.EnergyAccepterBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.storage.CellContents;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The terminal menu. Search, a crafting grid, crafting orders and catalogue requests are optional
 * features; request mode swaps the network view for a catalogue desk and slip.
 *
 * <p>Contents and stats go out to the client as deltas; orders, crafting and requests are all
 * decided server-side.
 */
public class TerminalMenu extends AbstractContainerMenu {

    /**
     * The network grid is 9 per row.
     */
    public static final int GRID_X = 7;
    public static final int COLUMNS = 9;
    /**
     * The crafting and request panels' columns.
     */
    public static final int CRAFT_X = 29;
    public static final int RESULT_X = 119;
    public static final int LINK_X = 158;
    public static final int CLEAR_X = 15;

    /** Slots owned by the player's inventory (0-35); everything after belongs to the terminal. */
    private static final int INVENTORY_SLOTS = 36;
    /** The crafting result; the nine grid slots follow it. */
    public static final int RESULT_SLOT = 36;
    /**
     * Grid slots take menu indices 37 to 45; these indices exist only when crafting is enabled,
     * since otherwise no slots follow the inventory.
     */
    public static final int CRAFT_GRID_FIRST = 37;

    /**
     * Crafting panel button ids; they are handled only when request mode is off, because request
     * mode sends every id to the teletype handler.
     */
    public static final int TOGGLE_LINKED = 0;
    public static final int CLEAR_GRID = 1;
    /** Send the slip. Buttons 16-24 remove a line, 25-33 lower one. */
    public static final int SEND_SLIP = 2;
    /** Outlet cycling. */
    public static final int NEXT_OUTLET = 3;
    public static final int PREVIOUS_OUTLET = 4;
    public static final int SLIP_REMOVE = 16;
    public static final int SLIP_LOWER = 25;

    /** Deltas batch this many entries per packet. */
    private static final int ENTRIES_PER_PAYLOAD = 256;

    /**
     * Storage is looked up again from this position on every access, and the still-valid check
     * measures the player's reach against it.
     */
    private final BlockPos terminalPos;
    private final Player player;
    private final TerminalFeatures features;
    private final Layout layout;

    /**
     * The crafting grid, or null without crafting.
     */
    @Nullable
    private final CraftingGrid grid;
    @Nullable
    private final GridContainer craftGrid;
    private final ResultContainer craftResult = new ResultContainer();
    /**
     * Grid version the displayed result was computed from; the sync override recomputes whenever
     * the grid's version differs, which also catches edits made through the shared grid rather
     * than this menu's container.
     */
    private int resultVersion = -1;
    /**
     * How many items a shift-click on the result may still craft; one result stack at most.
     */
    private int quickCraftBudget;

    /**
     * Reassigned by storage() on every call; the methods here that read it call storage() earlier
     * in the same step.
     */
    @Nullable
    private StorageNetwork network;
    /**
     * Present in request mode on the server; requests go to it instead of to the network.
     */
    @Nullable
    private final CatalogueDesk desk;
    /**
     * The slip sits on the block; everyone with the screen open sees it change.
     */
    @Nullable
    private final TeletypeBlockEntity teletype;

    /**
     * Last unreachable set sent in request mode; a fresh one is compared against it, so a packet
     * goes out only on change.
     */
    private Set<ItemKey> sentUnreachable = Set.of();
    /**
     * Starts null, so the first slip comparison always sends.
     */
    @Nullable
    private TeletypeSlipPayload sentSlip;

    // ---- server-side delta state ----
    private Map<ItemKey, Long> sentContents = Map.of();
    private TerminalStats sentStats = TerminalStats.EMPTY;
    /**
     * False until the first contents packet, which carries the reset flag so the client clears its
     * mirror.
     */
    private boolean sentInitial;
    // Crafting state is compared whole and resent whole.
    private List<ItemKey> sentCraftables = List.of();
    private List<PatternOffer> sentOffers = List.of();
    private List<OrderSummary> sentOrders = List.of();
    /**
     * Syncs left to skip before the crafting lists are recomputed; starting at zero makes the
     * first sync compute them, and placing or cancelling an order sets it back to zero.
     */
    private int craftingCountdown;
    private static final int CRAFTING_INTERVAL = 10; // half a second of ticks

    // ---- client-side mirror, built from deltas ----
    private final Map<ItemKey, Long> clientContents = new HashMap<>();
    private Set<ItemKey> clientCraftables = Set.of();
    private List<PatternOffer> clientOffers = List.of();
    private List<OrderSummary> clientOrders = List.of();
    @Nullable
    private OrderPlanPayload clientPlan;
    private TerminalStats clientStats = TerminalStats.EMPTY;
    private Set<ItemKey> clientUnreachable = Set.of();
    private List<RequestSlip.Line> clientSlip = List.of();
    /**
     * Label of the selected outlet, empty until the first slip payload arrives.
     */
    private Component clientOutlet = Component.m_237119_();
    private boolean clientOutletHome = true;
    private List<TeletypeSlipPayload.Outlet> clientOutlets = List.of();
    /**
     * Incremented by contents, unreachable and crafting updates, but not by slip or plan updates.
     */
    private int clientVersion;

    /**
     * Client-side constructor: reads the position, then four flags in the order open() writes them
     * (search, crafting, orders, requests); changing the order on either side breaks the other. No
     * grid is passed, so a crafting client always uses a detached grid.
     */
    public TerminalMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, buf.m_130135_(),
                new TerminalFeatures(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                        buf.readBoolean()));
    }

    /**
     * Defaults to search only, with no crafting grid.
     */
    public TerminalMenu(int containerId, Inventory inventory, BlockPos terminalPos) {
        this(containerId, inventory, terminalPos, TerminalFeatures.SEARCH);
    }

    public TerminalMenu(int containerId, Inventory inventory, BlockPos terminalPos,
                        TerminalFeatures features) {
        this(containerId, inventory, terminalPos, features, null);
    }

    /**
     * Builds the menu on both sides. The teletype and desk exist only on the server in request
     * mode, and slots are added in a fixed order that yields inventory 0 to 35, result 36 and grid
     * 37 to 45.
     */
    public TerminalMenu(int containerId, Inventory inventory, BlockPos terminalPos,
                        TerminalFeatures features, @Nullable CraftingGrid grid) {
        super(ECMenuTypes.TERMINAL.get(), containerId);
        this.terminalPos = terminalPos;
        this.player = inventory.f_35978_;
        this.features = features;
        this.layout = Layout.of(features);
        // Server side only; the client gets everything it needs by packet.
        this.teletype = features.requests() && !player.m_9236_().f_46443_
                && player.m_9236_().m_7702_(terminalPos) instanceof TeletypeBlockEntity tt
                ? tt : null;
        // The desk reads the outlet through a supplier each time it needs it, so outlet changes on
        // the teletype reach it without a rebuild; with no teletype the supplier gives null.
        this.desk = features.requests() && !player.m_9236_().f_46443_
                ? new CatalogueDesk(player.m_9236_(), terminalPos, () -> teletype == null ? null : teletype.getOutlet())
                : null;
        // Main inventory rows use inventory indices 9 to 35 and are added first, so they become
        // menu slots 0 to 26; the hotbar, inventory 0 to 8, follows as menu slots 27 to 35.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                // Slots are 18 pixels apart; e.g. row 1, column 2 sits at x 44 and y inventoryY
                // plus 19.
                m_38897_(new Slot(inventory, x + y * 9 + 9, 8 + x * 18, layout.inventoryY() + 1 + y * 18));
            }
        }
        for (int x = 0; x < 9; x++) {
            m_38897_(new Slot(inventory, x, 8 + x * 18, layout.hotbarY() + 1));
        }
        if (features.crafting()) {
            // Without a grid from the caller, a detached one is used.
            this.grid = grid != null ? grid : CraftingGrid.detached();
            this.craftGrid = new GridContainer();
            // Added before the grid so it gets menu index 36, RESULT_SLOT.
            m_38897_(new CraftResultSlot(124, layout.craftingY() + 19));
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    // The slot at column x, row y uses container index x + 3y and menu index 37
                    // plus that, e.g. the centre is container 4, menu 41.
                    m_38897_(new GridSlot(x + y * 3, 30 + x * 18, layout.craftingY() + 1 + y * 18));
                }
            }
            // Syncs the grid's linked state to the client.
            m_38895_(new DataSlot() {
                @Override
                public int m_6501_() {
                    // The server reads the grid's linked flag; the client writes the received
                    // value into its own grid, so isLinked() on the client follows the server.
                    return TerminalMenu.this.grid.isLinked() ? 1 : 0;
                }

                @Override
                public void m_6422_(int value) {
                    TerminalMenu.this.grid.setLinked(value != 0);
                }
            });
        } else {
            this.grid = null;
            this.craftGrid = null;
        }
    }

    /**
     * The provider builds the server menu with the caller's grid, while the buffer carries only
     * the position and the four flags.
     */
    public static void open(ServerPlayer player, BlockPos terminalPos, Component title,
                            TerminalFeatures features, @Nullable CraftingGrid grid) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                        (id, inv, p) -> new TerminalMenu(id, inv, terminalPos, features, grid), title),
                buf -> {
                    buf.m_130064_(terminalPos);
                    buf.writeBoolean(features.search());
                    buf.writeBoolean(features.crafting());
                    buf.writeBoolean(features.orders());
                    buf.writeBoolean(features.requests());
                });
    }

    public TerminalFeatures getFeatures() {
        return features;
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * False without crafting, so every linked-only path is skipped then.
     */
    public boolean isLinked() {
        return grid != null && grid.isLinked();
    }

    /**
     * Compares the slot's container by identity with this menu's grid container.
     */
    public boolean isGridSlot(Slot slot) {
        return craftGrid != null && slot.f_40218_ == craftGrid;
    }

    /**
     * Whether storage holds one of each linked ingredient. The client checks against its mirror
     * of the network's contents.
     */
    public boolean hasLinkedIngredients() {
        // Counts each filter item across slots, e.g. three planks filters need at least 3 planks
        // stored. Assumes crafting is enabled, since it reads the grid directly.
        Map<ItemKey, Long> needed = new HashMap<>();
        for (ItemStack link : grid.slots()) {
            if (!link.m_41619_()) {
                needed.merge(ItemKey.of(link), 1L, Long::sum);
            }
        }
        // On the client storage stays null and the mirror is read instead of live storage.
        NetworkStorage storage = player.m_9236_().f_46443_ ? null : storage();
        return needed.entrySet().stream().allMatch(n -> {
            long stored = storage == null
                    ? clientContents.getOrDefault(n.getKey(), 0L) : storage.getAmount(n.getKey());
            return stored >= n.getValue();
        });
    }

    /**
     * How many of the item the client believes the network holds.
     */
    public long storedOnClient(ItemStack link) {
        // Returns 0 for items missing from the mirror.
        return clientContents.getOrDefault(ItemKey.of(link), 0L);
    }

    /**
     * Resolves the network from the terminal position on every call and caches it, so later reads
     * of network in the same step see the current one.
     */
    private NetworkStorage storage() {
        network = StorageNetwork.of(player.m_9236_(), terminalPos);
        return network.getUsableStorage(player.m_9236_());
    }

    @Override
    public void m_38946_() {
        // The result is recomputed before the slot sync below, so the fresh result goes out with
        // this sync.
        if (grid != null && grid.version() != resultVersion) {
            updateCraftResult();
        }
        super.m_38946_();
        // Only the server has content deltas to send.
        if (player instanceof ServerPlayer sp) {
            sendContentChanges(sp);
        }
    }

    /**
     * Sends only what changed since the last packet. The first packet carries everything under the
     * reset flag; after that only changed entries.
     */
    private void sendContentChanges(ServerPlayer sp) {
        Map<ItemKey, Long> contents;
        TerminalStats stats;
        // Request mode shows what the desk sees instead of the network, plus the unreachable set
        // and the slip; each of those two is sent only when it changed.
        if (desk != null) {
            CatalogueDesk.View view = desk.view();
            contents = view.contents();
            stats = view.stats();
            if (!view.unreachable().equals(sentUnreachable)) {
                sentUnreachable = view.unreachable();
                ECPayloads.sendToPlayer(sp, new TerminalUnreachablePayload(f_38840_,
                        List.copyOf(sentUnreachable)));
            }
            // Each outlet carries its label and whether it is the selected one.
            List<TeletypeSlipPayload.Outlet> outlets = view.outlets().stream()
                    .map(outlet -> new TeletypeSlipPayload.Outlet(outlet, desk.label(outlet),
                            outlet.equals(view.outlet())))
                    .toList();
            // The home flag is true when no outlet is chosen or the chosen one is home; without a
            // teletype the slip is sent with no lines.
            TeletypeSlipPayload slip = new TeletypeSlipPayload(f_38840_,
                    teletype == null ? List.of() : List.copyOf(teletype.getSlip().lines()),
                    view.outlet() == null ? Component.m_237119_() : desk.label(view.outlet()),
                    view.outlet() == null || view.outlet().equals(view.home()), outlets);
            if (!slip.equals(sentSlip)) {
                sentSlip = slip;
                ECPayloads.sendToPlayer(sp, slip);
            }
        } else {
            // Network mode gathers every stored item into a fresh map and builds stats including
            // power; capacity is the accepter count times the per-accepter capacity, e.g. 3
            // accepters at 10000 each give 30000.
            NetworkStorage storage = storage();
            contents = new HashMap<>();
            storage.collect(contents);
            List<EnergyAccepterBlockEntity> accepters = EnergyAccepterBlockEntity.accepters(player.m_9236_(), network);
            stats = TerminalStats.of(storage, network.getConflictingEras(), network.isTooLarge(),
                    CraftingNetwork.isProcessing(network), network.getErasWithoutProcessor())
                    .withPower(ECConfig.powerEnabled(), network.isPowered(player.m_9236_()),
                            network.getPowerCost(player.m_9236_()),
                            EnergyAccepterBlockEntity.stored(accepters),
                            (long) accepters.size() * EnergyAccepterBlockEntity.capacity());
        }
        // Crafting lists go out from here, throttled by their own countdown.
        if (features.orders()) {
            sendCrafting(sp);
        }

        // Builds the delta: entries whose count differs from the last sent map, plus keys that
        // disappeared, sent with count 0, which the client treats as removal.
        List<CellContents.Entry> changed = new ArrayList<>();
        for (var entry : contents.entrySet()) {
            if (!Objects.equals(sentContents.get(entry.getKey()), entry.getValue())) {
                changed.add(new CellContents.Entry(entry.getKey(), entry.getValue()));
            }
        }
        for (ItemKey key : sentContents.keySet()) {
            if (!contents.containsKey(key)) {
                changed.add(new CellContents.Entry(key, 0));
            }
        }
        // Nothing is sent once the first packet has gone out and neither contents nor stats
        // changed.
        if (sentInitial && changed.isEmpty() && stats.equals(sentStats)) {
            return;
        }

        boolean reset = !sentInitial;
        // At least one packet goes out even with no changed entries, so a stats-only change or an
        // empty first sync still reaches the client; e.g. 600 changes go out as slices of 256, 256
        // and 88, only the first flagged reset and each carrying the stats.
        for (int start = 0; start < Math.max(1, changed.size()); start += ENTRIES_PER_PAYLOAD) {
            List<CellContents.Entry> slice = changed.subList(start, Math.min(changed.size(), start + ENTRIES_PER_PAYLOAD));
            ECPayloads.sendToPlayer(sp, new TerminalContentsPayload(f_38840_, reset && start == 0, slice, stats));
        }
        // The new map replaces the record whole, so the next delta compares against exactly what
        // was just sent.
        sentContents = contents;
        sentStats = stats;
        sentInitial = true;
    }

    private void sendCrafting(ServerPlayer sp) {
        // Skips while the countdown is positive, decrementing it; with CRAFTING_INTERVAL 10 the
        // lists are recomputed on every eleventh sync.
        if (craftingCountdown-- > 0) {
            return;
        }
        craftingCountdown = CRAFTING_INTERVAL;
        // Copied into a list so it can be compared and sliced.
        List<ItemKey> craftables = List.copyOf(CraftingNetwork.craftables(player.m_9236_(), network));
        List<PatternOffer> offers = CraftingNetwork.offers(player.m_9236_(), network);
        List<OrderSummary> orders = CraftingNetwork.orders(network);
        if (craftables.equals(sentCraftables) && offers.equals(sentOffers)
                && orders.equals(sentOrders)) {
            return;
        }
        sentCraftables = craftables;
        sentOffers = offers;
        sentOrders = orders;
        // Each list is cut to TerminalCraftingPayload.MAX for the packet, but the full lists are
        // kept as sent state, so a change past the cut still triggers a resend.
        ECPayloads.sendToPlayer(sp, new TerminalCraftingPayload(f_38840_,
                craftables.subList(0, Math.min(craftables.size(), TerminalCraftingPayload.MAX)),
                offers.subList(0, Math.min(offers.size(), TerminalCraftingPayload.MAX)),
                orders.subList(0, Math.min(orders.size(), TerminalCraftingPayload.MAX))));
    }

    /**
     * A crafting request from the screen. The plan is worked out here; without placing it, this is
     * only a preview, and with it the order is placed when the status is OK.
     */
    public void handleOrderRequest(ItemKey target, long amount, boolean place,
                                   Optional<PatternOffer.Choice> offer) {
        // Orders exist only on the server and only with the orders feature on.
        if (!features.orders() || !(player instanceof ServerPlayer sp)) {
            return;
        }
        // Snaps the target onto a key the client was shown, first from the sent contents and then
        // from the sent craftables.
        target = ItemKey.resolve(ItemKey.resolve(target, sentContents.keySet()), sentCraftables);
        NetworkStorage storage = storage();
        Level level = player.m_9236_();
        // With an offer, plans that specific pattern choice, and an empty result from it counts as
        // not found.
        CraftingPlan plan = offer.isPresent()
                ? CraftingNetwork.planOffer(level, network, storage, offer.get(), amount).orElse(null)
                : CraftingNetwork.plan(level, network, storage, target, amount);
        if (plan == null) {
            ECPayloads.sendToPlayer(sp, new OrderPlanPayload(f_38840_, target, amount, List.of(),
                    StatusCode.NOT_FOUND, false));
            return;
        }
        // Status order: no crafting computers at all, then none with room, then whether the plan
        // is possible.
        StatusCode status;
        if (network.getCraftingComputers().isEmpty()) {
            status = StatusCode.FAILED_DEPENDENCY;
        } else if (network.getCraftingComputers().stream()
                .noneMatch(CraftingComputerState::hasRoom)) {
            status = StatusCode.INSUFFICIENT_STORAGE;
        } else {
            status = plan.isPossible() ? StatusCode.OK : StatusCode.NOT_FOUND;
        }
        // Placing runs only for an OK status; an empty return from the order call counts as
        // success, and that call is given the request, not this plan.
        boolean placed = place && status == StatusCode.OK
                && (offer.isPresent()
                ? CraftingNetwork.orderOffer(level, network, storage, offer.get(), amount)
                : CraftingNetwork.order(level, network, storage, target, amount)).isEmpty();
        // Resend the crafting state on the next sync so the new order shows up at once.
        if (placed) {
            craftingCountdown = 0;
        }
        // The reply echoes the plan's own target and amount, which may differ from the request.
        ECPayloads.sendToPlayer(sp, new OrderPlanPayload(f_38840_, plan.target(), plan.amount(),
                planLines(plan), status, placed));
    }

    /**
     * The per-item breakdown sent with a plan.
     */
    private static List<OrderPlanPayload.Line> planLines(CraftingPlan plan) {
        // Insertion order puts the target first, then missing, to-craft and storage items; a
        // repeated key keeps its first position, and the list stops at OrderPlanPayload.MAX_LINES.
        Set<ItemKey> keys = new LinkedHashSet<>();
        keys.add(plan.target());
        keys.addAll(plan.missing().keySet());
        keys.addAll(plan.toCraft().keySet());
        keys.addAll(plan.fromStorage().keySet());
        List<OrderPlanPayload.Line> lines = new ArrayList<>();
        for (ItemKey key : keys) {
            if (lines.size() >= OrderPlanPayload.MAX_LINES) {
                break;
            }
            // Each line gives the item's count in all three maps, 0 where absent.
            lines.add(new OrderPlanPayload.Line(key,
                    plan.fromStorage().getOrDefault(key, 0L),
                    plan.toCraft().getOrDefault(key, 0L),
                    plan.missing().getOrDefault(key, 0L)));
        }
        return lines;
    }

    /**
     * Refreshes network through storage() before cancelling; a successful cancel zeroes the
     * countdown so the next sync resends the order list.
     */
    public void cancelOrder(BlockPos computerPos, int orderId) {
        if (!features.orders()) {
            return;
        }
        storage();
        if (CraftingNetwork.cancel(network, computerPos, orderId)) {
            craftingCountdown = 0;
        }
    }

    /**
     * Handles a click on the network grid; in request mode it goes to the catalogue desk instead.
     * The carried stack stays in the menu the whole time.
     */
    void handleClick(@Nullable ItemKey key, TerminalAction action) {
        // Snap the key onto one the client was sent.
        if (key != null) {
            key = ItemKey.resolve(key, sentContents.keySet());
        }
        if (desk != null) {
            request(key, action);
            return;
        }
        NetworkStorage storage = storage();
        ItemStack carried = m_142621_();
        switch (action) {
            case INSERT_ALL, INSERT_ONE -> {
                if (carried.m_41619_()) {
                    return;
                }
                // INSERT_ALL offers the whole carried stack and INSERT_ONE a single item; the
                // stack shrinks by what storage accepted and stays on the cursor.
                long amount = action == TerminalAction.INSERT_ALL ? carried.m_41613_() : 1;
                int accepted = (int) storage.insert(ItemKey.of(carried), amount, false);
                carried.m_41774_(accepted);
                m_142503_(carried);
            }
            case TAKE_STACK, TAKE_HALF -> {
                // Taking needs an empty cursor and a target item.
                if (!carried.m_41619_() || key == null) {
                    return;
                }
                // Capped by the stack size and the stored amount; TAKE_HALF rounds up, e.g. 5
                // stored gives 3 and 64 stored gives 32.
                int max = (int) Math.min(key.getMaxStackSize(), storage.getAmount(key));
                int amount = action == TerminalAction.TAKE_STACK ? max : (max + 1) / 2;
                int taken = (int) storage.extract(key, amount, false);
                if (taken > 0) {
                    m_142503_(key.toStack(taken));
                }
            }
            case QUICK_MOVE -> {
                if (key == null) {
                    return;
                }
                // Moves at most one stack into the inventory.
                int amount = (int) Math.min(key.getMaxStackSize(), storage.getAmount(key));
                int extracted = (int) storage.extract(key, amount, false);
                ItemStack stack = key.toStack(extracted);
                // Whatever does not fit goes back to storage, then to the floor.
                player.m_150109_().m_36054_(stack);
                if (!stack.m_41619_()) {
                    stack.m_41774_((int) storage.insert(key, stack.m_41613_(), false));
                    if (!stack.m_41619_()) {
                        player.m_36176_(stack, false);
                    }
                }
            }
            default -> {
            }
        }
        // Syncs at once so the client sees the click's outcome without waiting for the next tick.
        m_38946_();
    }

    /**
     * Request mode: INSERT_* deposits the carried stack at the catalogue desk, any other action
     * puts the item on the slip. The slip is the block's; its changes reach the screen with the
     * next sync.
     */
    private void request(@Nullable ItemKey key, TerminalAction action) {
        switch (action) {
            case INSERT_ALL, INSERT_ONE -> {
                ItemStack carried = m_142621_();
                if (carried.m_41619_()) {
                    return;
                }
                // Splits the amount off the carried stack, and the desk's refused items are added
                // back to it, so a full refusal restores the original count.
                int amount = action == TerminalAction.INSERT_ALL ? carried.m_41613_() : 1;
                ItemStack leftover = desk.deposit(carried.m_41620_(amount));
                carried.m_41769_(leftover.m_41613_());
                m_142503_(carried.m_41619_() && !leftover.m_41619_() ? leftover : carried);
            }
            default -> {
                // Needs an item and a teletype; TAKE_HALF puts one item on the slip, any other
                // action one full stack, and the desk's tally for the item goes with it, clamped
                // to the int range.
                if (key != null && teletype != null) {
                    int tallied = (int) Math.min(Integer.MAX_VALUE,
                            desk.view().contents().getOrDefault(key, 0L));
                    teletype.getSlip().add(key,
                            action == TerminalAction.TAKE_HALF ? 1 : key.getMaxStackSize(), tallied);
                }
            }
        }
        m_38946_();
    }

    /**
     * Id 2 sends the slip, 3-4 cycle the outlet, 16-24 remove line i, 25-33 lower it by one.
     */
    private boolean clickTeletypeButton(Player player, int id) {
        // Accepts ids 2 to 4 and 16 up to 24 plus RequestSlip.SIZE; everything else, including 0,
        // 1 and 5 to 15, returns false.
        if (id < SEND_SLIP || id > PREVIOUS_OUTLET && (id < SLIP_REMOVE || id >= SLIP_LOWER + RequestSlip.SIZE)) {
            return false;
        }
        // The client reports the id as handled without acting; the server does the work, and
        // without a teletype it is still reported handled.
        if (player.m_9236_().f_46443_ || teletype == null) {
            return true;
        }
        if (id == SEND_SLIP) {
            sendSlip();
        } else if (id == NEXT_OUTLET || id == PREVIOUS_OUTLET) {
            cycleOutlet(id == NEXT_OUTLET ? 1 : -1);
        } else if (id < SLIP_LOWER) {
            // Ids below SLIP_LOWER remove line id minus 16; the rest lower line id minus 25 by
            // one.
            teletype.getSlip().remove(id - SLIP_REMOVE);
        } else {
            teletype.getSlip().lower(id - SLIP_LOWER, 1);
        }
        return true;
    }

    /**
     * Requests every line from the desk; whatever it could not supply stays on the slip.
     */
    private void sendSlip() {
        if (teletype == null || teletype.getSlip().isEmpty()) {
            return;
        }
        List<RequestSlip.Line> pending = new ArrayList<>();
        // Each line is requested in turn; a partly served line stays with the shortfall, e.g. 64
        // asked and 40 dispatched leaves 24.
        for (RequestSlip.Line line : teletype.getSlip().lines()) {
            int dispatched = desk.request(line.key(), line.amount());
            if (dispatched < line.amount()) {
                pending.add(new RequestSlip.Line(line.key(), line.amount() - dispatched));
            }
        }
        // Replaces the slip with only the unmet lines, so a fully served slip ends empty.
        teletype.getSlip().set(pending);
        // The sound plays after every send, even when nothing was dispatched.
        player.m_9236_().m_5594_(null, terminalPos, SoundEvents.f_12571_,
                SoundSource.BLOCKS, 0.7F, 1.3F);
    }

    /**
     * Selects an outlet; the first one is home and is stored as null.
     */
    public void chooseOutlet(BlockPos outlet) {
        // A non-null teletype implies a desk, since both need request mode on the server;
        // positions the desk does not list are ignored.
        if (teletype == null) {
            return;
        }
        List<BlockPos> outlets = desk.outlets();
        if (!outlets.contains(outlet)) {
            return;
        }
        teletype.setOutlet(outlet.equals(outlets.get(0)) ? null : outlet);
        // Refreshes the desk so its view reflects the new outlet.
        desk.refresh();
    }

    /**
     * Steps through the outlets; the first one is home and is stored as null.
     */
    private void cycleOutlet(int direction) {
        if (teletype == null) {
            return;
        }
        List<BlockPos> outlets = desk.outlets();
        if (outlets.isEmpty()) {
            return;
        }
        BlockPos current = desk.view().outlet();
        // An outlet not in the list, index -1, counts as index 0.
        int index = Math.max(0, outlets.indexOf(current));
        // floorMod wraps in both directions, e.g. with 3 outlets stepping back from index 0 gives
        // 2.
        BlockPos next = outlets.get(Math.floorMod(index + direction, outlets.size()));
        teletype.setOutlet(next.equals(outlets.get(0)) ? null : next);
        // Refresh the desk's view for the new outlet.
        desk.refresh();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        // Only the server moves anything; the client and empty slots get an empty return, which
        // also ends the base menu's repeated shift-click loop.
        if (player.m_9236_().f_46443_ || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        if (desk != null) {
            // Inventory stacks go to the catalogue desk; what it hands back stays in the slot.
            if (index < INVENTORY_SLOTS) {
                // The desk's leftover replaces the slot's content.
                slot.m_5852_(desk.deposit(slot.m_7993_()));
                m_38946_();
            }
            return ItemStack.f_41583_;
        }
        // Shift-clicking the result crafts instead of storing.
        if (craftGrid != null && index == RESULT_SLOT) {
            return quickCraft(player, slot);
        }
        ItemStack stack = slot.m_7993_();
        // Any other stack goes to storage first and shrinks by what storage took.
        int moved = (int) storage().insert(ItemKey.of(stack), stack.m_41613_(), false);
        stack.m_41774_(moved);
        // Grid leftovers then try the inventory and stay in the grid slot if that fails too;
        // inventory slots keep their shrunken stack and are only marked changed.
        if (index >= CRAFT_GRID_FIRST) {
            m_38903_(stack, 0, INVENTORY_SLOTS, false);
            slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        } else {
            slot.m_6654_();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (isLinked() && slotId >= CRAFT_GRID_FIRST && slotId < CRAFT_GRID_FIRST + CraftingGrid.SIZE
                && (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE)) {
            // Linked slots hold filters: a click with a stack sets one from the cursor without
            // taking it, anything else clears it.
            if (!player.m_9236_().f_46443_) {
                clickLinked(slotId - CRAFT_GRID_FIRST, button, type);
            }
            return;
        }
        // The budget is one result stack's max size while the base click runs, and it returns to
        // zero afterwards, so quickCraft outside this path does nothing.
        if (craftGrid != null && slotId == RESULT_SLOT && type == ClickType.QUICK_MOVE) {
            quickCraftBudget = craftResult.m_8020_(0).m_41741_();
        }
        super.m_150399_(slotId, button, type, player);
        quickCraftBudget = 0;
    }

    /**
     * Shift-click on the result: moves one craft into the inventory while the budget lasts.
     */
    private ItemStack quickCraft(Player player, Slot resultSlot) {
        ItemStack result = resultSlot.m_7993_();
        // Stops once the next craft would exceed the budget or the slot refuses the take; e.g. a
        // budget of 64 with 4 torches per craft allows 16 rounds.
        if (result.m_41613_() > quickCraftBudget || !resultSlot.m_8010_(player)) {
            return ItemStack.f_41583_;
        }
        quickCraftBudget -= result.m_41613_();
        // A full copy kept for the return value and for the quick-craft callback.
        ItemStack all = result.m_41777_();
        // Lets the item run its on-crafted hook before the move.
        result.m_41720_().m_7836_(result, player.m_9236_(), player);
        // Fills inventory slots from the end backward; if nothing moves, the empty return ends the
        // loop.
        if (!m_38903_(result, 0, INVENTORY_SLOTS, true)) {
            return ItemStack.f_41583_;
        }
        resultSlot.m_40234_(result, all);
        if (result.m_41619_()) {
            resultSlot.m_269060_(ItemStack.f_41583_);
        } else {
            resultSlot.m_6654_();
        }
        if (result.m_41613_() == all.m_41613_()) {
            return ItemStack.f_41583_;
        }
        // Taking consumes the ingredients, and anything left in the result after the move is
        // dropped at the player; returning the full copy tells the base loop to call again.
        resultSlot.m_142406_(player, result);
        player.m_36176_(result, false);
        return all;
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // Double-click collecting never pulls from the result, nor from grid slots while they hold
        // filters.
        return slot.f_40218_ != craftResult && (!isLinked() || !isGridSlot(slot))
                && super.m_5882_(stack, slot);
    }

    /**
     * Button 0 toggles linking, button 1 clears the grid: to storage when linked, to storage and
     * then the inventory otherwise. Request mode has its own buttons.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        // In request mode every id goes to the teletype handler, crafting ids included.
        if (features.requests()) {
            return clickTeletypeButton(player, id);
        }
        if (craftGrid == null) {
            return false;
        }
        switch (id) {
            case TOGGLE_LINKED -> {
                // The client only reports the button as handled; the server toggles.
                if (!player.m_9236_().f_46443_) {
                    if (isLinked()) {
                        unlink();
                    } else {
                        link(player);
                    }
                }
            }
            case CLEAR_GRID -> {
                if (!player.m_9236_().f_46443_) {
                    if (isLinked()) {
                        // Clearing filters only empties the slots; no items move.
                        grid.slots().replaceAll(s -> ItemStack.f_41583_);
                    } else {
                        emptyCraftGrid(player);
                    }
                    // Bumps the grid version and recomputes, so the empty result is sent at once.
                    grid.changed();
                    updateCraftResult();
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_6199_(Container container) {
        // Only the grid container triggers a recompute; changes to the result container do not.
        if (container == craftGrid) {
            updateCraftResult();
        }
        super.m_6199_(container);
    }

    private void updateCraftResult() {
        // Server only; the client gets the result through the slot packet below.
        if (!(player.m_9236_() instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) {
            return;
        }
        // Records the version first so the next sync does not recompute again.
        resultVersion = grid.version();
        var recipe = sl.m_7654_().m_129894_().m_44015_(RecipeType.f_44107_, craftGrid, sl);
        ItemStack result = ItemStack.f_41583_;
        // The result container can veto the recipe for this player, and the assembled item must be
        // enabled in the level's feature flags; otherwise the result is empty.
        if (recipe.isPresent() && craftResult.m_40135_(sl, sp, recipe.get())) {
            ItemStack assembled = recipe.get().m_5874_(craftGrid, sl.m_9598_());
            if (assembled.m_246617_(sl.m_246046_())) {
                result = assembled;
            }
        }
        // Stores the result, updates the menu's remote copy and sends the slot packet directly
        // with a new state id, so the client sees it without waiting for the next slot sync.
        craftResult.m_6836_(0, result);
        m_150404_(RESULT_SLOT, result);
        sp.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(f_38840_, m_182425_(), RESULT_SLOT, result));
    }

    /**
     * A click with a stack sets the filter to one of it, leaving the cursor alone; anything else
     * clears the filter.
     */
    private void clickLinked(int index, int button, ClickType type) {
        ItemStack carried = m_142621_();
        // A PICKUP with a stack stores a one-item copy; QUICK_MOVE or an empty cursor clears the
        // slot, and the cursor itself never changes.
        craftGrid.m_6836_(index,
                type == ClickType.PICKUP && !carried.m_41619_() ? carried.m_255036_(1) : ItemStack.f_41583_);
    }

    /**
     * Turns every grid stack into a one-item filter and moves the stack into storage; whatever
     * storage refuses goes back to the player.
     */
    private void link(Player player) {
        NetworkStorage storage = storage();
        for (int i = 0; i < CraftingGrid.SIZE; i++) {
            ItemStack stack = grid.getItem(i);
            if (stack.m_41619_()) {
                continue;
            }
            // The slot now holds a one-item filter copy while the original stack goes to storage;
            // e.g. 10 planks with storage accepting 6 leave a planks filter and return 4 to the
            // player.
            grid.slots().set(i, stack.m_255036_(1));
            stack.m_41774_((int) storage.insert(ItemKey.of(stack), stack.m_41613_(), false));
            giveBack(player, stack);
        }
        grid.setLinked(true);
        updateCraftResult();
    }

    private void unlink() {
        NetworkStorage storage = storage();
        for (int i = 0; i < CraftingGrid.SIZE; i++) {
            ItemStack link = grid.getItem(i);
            if (link.m_41619_()) {
                continue;
            }
            // Each filter becomes one real item only if storage hands one over; otherwise the slot
            // ends empty.
            grid.slots().set(i, storage.extract(ItemKey.of(link), 1, false) > 0 ? link.m_255036_(1) : ItemStack.f_41583_);
        }
        grid.setLinked(false);
        updateCraftResult();
    }

    /**
     * Taking a linked crafting result: takes one item per filter from storage, then puts the
     * recipe's remaining items into storage, or back to the player.
     */
    private void takeLinkedIngredients(Player taker) {
        NetworkStorage storage = storage();
        CraftingContainer input = craftGrid;
        // The crafting player is set around the remaining-items query so hooks that look it up see
        // the taker, then cleared.
        ForgeHooks.setCraftingPlayer(taker);
        NonNullList<ItemStack> leftovers = taker.m_9236_().m_7465_()
                .m_44069_(RecipeType.f_44107_, input, taker.m_9236_());
        ForgeHooks.setCraftingPlayer(null);
        // Extracts one item per non-empty filter.
        for (ItemStack link : grid.slots()) {
            if (!link.m_41619_()) {
                storage.extract(ItemKey.of(link), 1, false);
            }
        }
        // Leftovers such as returned containers go to storage first, the rest to the player.
        for (ItemStack leftover : leftovers) {
            if (!leftover.m_41619_()) {
                leftover.m_41774_((int) storage.insert(ItemKey.of(leftover), leftover.m_41613_(), false));
                giveBack(taker, leftover);
            }
        }
    }

    private void emptyCraftGrid(Player player) {
        NetworkStorage storage = storage();
        for (int i = 0; i < CraftingGrid.SIZE; i++) {
            // List.set returns the old stack, so each slot is emptied and its content handled in
            // one step.
            ItemStack stack = grid.slots().set(i, ItemStack.f_41583_);
            if (stack.m_41619_()) {
                continue;
            }
            stack.m_41774_((int) storage.insert(ItemKey.of(stack), stack.m_41613_(), false));
            giveBack(player, stack);
        }
    }

    // ---- one-shot recipe look-up ----

    /**
     * Sets the whole grid from a recipe's per-slot options. Each slot takes its option with the
     * most available (inventory included unless linked). Asking for the maximum takes as many sets
     * as the ingredients allow; a linked grid only gets one-item filters.
     */
    public void fillGrid(List<List<ItemStack>> options, boolean maximum) {
        // Ignored without crafting, on the client, or when given more options than the grid has
        // slots.
        if (craftGrid == null || player.m_9236_().f_46443_ || options.size() > CraftingGrid.SIZE) {
            return;
        }
        NetworkStorage storage = storage();
        boolean linked = isLinked();
        if (!linked) {
            emptyCraftGrid(player); // existing ingredients go back, resetting the grid
        }
        List<ItemStack> chosen = new ArrayList<>(CraftingGrid.SIZE);
        for (int i = 0; i < CraftingGrid.SIZE; i++) {
            // Slots past the given options stay empty; inventory counts only when unlinked, since
            // a linked grid draws from storage alone.
            chosen.add(i < options.size() ? mostAvailable(options.get(i), storage, !linked)
                    : ItemStack.f_41583_);
        }
        // A linked grid holds one-item filters, so only an unlinked one takes more than one set.
        int requested = linked ? 1 : maximum ? availableSets(chosen, storage) : 1;
        for (int i = 0; i < CraftingGrid.SIZE; i++) {
            ItemStack option = chosen.get(i);
            // Unlinked slots get real items taken from storage and then the inventory, so a short
            // supply leaves a slot short or empty.
            grid.slots().set(i, option.m_41619_() ? ItemStack.f_41583_
                    : linked ? option.m_255036_(1) : take(option, requested, storage));
        }
        grid.changed();
        updateCraftResult();
    }

    /**
     * Network, plus the inventory when asked: both are this player's ingredients.
     */
    private long available(ItemStack option, NetworkStorage storage, boolean withInventory) {
        // Inventory stacks count only when they are the same item with the same tags as the
        // option.
        long count = storage.getAmount(ItemKey.of(option));
        if (withInventory) {
            for (ItemStack held : player.m_150109_().f_35974_) {
                if (ItemStack.m_150942_(held, option)) {
                    count += held.m_41613_();
                }
            }
        }
        return count;
    }

    private ItemStack mostAvailable(List<ItemStack> options, NetworkStorage storage, boolean withInventory) {
        ItemStack best = ItemStack.f_41583_;
        // Starting at -1 lets the first non-empty option win even at zero available; ties keep the
        // earlier option, and an all-empty list yields the empty stack.
        long bestAmount = -1;
        for (ItemStack option : options) {
            long amount = option.m_41619_() ? -1 : available(option, storage, withInventory);
            if (amount > bestAmount) {
                best = option;
                bestAmount = amount;
            }
        }
        return best;
    }

    /**
     * How many sets of the chosen ingredients storage and inventory can supply, counted across
     * slots sharing an item, capped at the smallest stack size and at least one.
     */
    private int availableSets(List<ItemStack> options, NetworkStorage storage) {
        Map<ItemKey, Integer> needed = new HashMap<>();
        Map<ItemKey, ItemStack> samples = new HashMap<>();
        // Starts from the smallest max stack size among chosen items, then divides each item's
        // supply by the number of slots using it; e.g. planks in 3 slots with 20 available allows
        // 6 sets.
        int sets = Integer.MAX_VALUE;
        for (ItemStack option : options) {
            if (!option.m_41619_()) {
                needed.merge(ItemKey.of(option), 1, Integer::sum);
                samples.putIfAbsent(ItemKey.of(option), option);
                sets = Math.min(sets, option.m_41741_());
            }
        }
        for (var n : needed.entrySet()) {
            sets = (int) Math.min(sets, available(samples.get(n.getKey()), storage, true) / n.getValue());
        }
        // At least 1 even when supply is short, so the grid still gets one attempt.
        return Math.max(1, sets);
    }

    /**
     * Takes up to the wanted count, from storage first and then from the inventory.
     */
    private ItemStack take(ItemStack option, int want, NetworkStorage storage) {
        ItemKey key = ItemKey.of(option);
        // Storage first, then inventory stacks in order, each shrunk in place until want is
        // reached; e.g. want 8, storage 5 and an inventory stack of 2 give a stack of 7.
        int taken = (int) storage.extract(key, want, false);
        for (ItemStack held : player.m_150109_().f_35974_) {
            if (taken >= want) {
                break;
            }
            if (ItemStack.m_150942_(held, option)) {
                int move = Math.min(want - taken, held.m_41613_());
                held.m_41774_(move);
                taken += move;
            }
        }
        return taken == 0 ? ItemStack.f_41583_ : key.toStack(taken);
    }

    /**
     * Returns a stack to the player's inventory, or drops it when the player is dead or has
     * disconnected.
     */
    private static void giveBack(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        // Adds to the inventory while the player is alive and, for a server player, still
        // connected; otherwise the stack is dropped at the player.
        if (player.m_6084_() && (!(player instanceof ServerPlayer sp) || !sp.m_9232_())) {
            player.m_150109_().m_150079_(stack);
        } else {
            player.m_36176_(stack, false);
        }
    }

    /**
     * A crafting grid slot; while linked it is only changed through clicks on filters.
     */
    private final class GridSlot extends Slot {
        GridSlot(int index, int x, int y) {
            super(TerminalMenu.this.craftGrid, index, x, y);
        }

        /**
         * Placing and taking are both blocked while linked; filter edits go through clickLinked
         * instead.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            return !isLinked();
        }

        @Override
        public boolean m_8010_(Player player) {
            return !isLinked();
        }
    }

    /**
     * The crafting result; when linked, taking it uses the ingredients from storage.
     */
    private final class CraftResultSlot extends ResultSlot {
        CraftResultSlot(int x, int y) {
            super(TerminalMenu.this.player, TerminalMenu.this.craftGrid, TerminalMenu.this.craftResult, 0, x, y);
        }

        @Override
        public boolean m_8010_(Player player) {
            // Unlinked it behaves as a plain result slot; linked, it can be taken only when
            // storage holds every filter item.
            return !isLinked() || hasLinkedIngredients();
        }

        @Override
        public void m_142406_(Player taker, ItemStack stack) {
            if (!isLinked()) {
                super.m_142406_(taker, stack);
                return;
            }
            // Runs the slot's take bookkeeping for the stack instead of the base ingredient
            // removal, since the grid holds only filters.
            m_5845_(stack);
            if (taker.m_9236_().f_46443_) {
                // Predict the next result on the client until the server's update arrives.
                craftResult.m_6836_(0, assemble(taker.m_9236_()));
                return;
            }
            // The server pulls the ingredients from storage, then recomputes.
            takeLinkedIngredients(taker);
            updateCraftResult(); // the next result
        }
    }

    /**
     * Client-side guess of the next result from the grid; empty when no recipe matches.
     */
    private ItemStack assemble(Level level) {
        CraftingContainer input = craftGrid;
        return level.m_7465_().m_44015_(RecipeType.f_44107_, input, level)
                .map(recipe -> recipe.m_5874_(input, level.m_9598_()))
                .orElse(ItemStack.f_41583_);
    }

    /**
     * The player-facing grid as a {@link CraftingContainer}: slots delegate to the shared grid.
     */
    private final class GridContainer implements CraftingContainer {
        @Override
        public int m_39347_() {
            // Width and height both use WIDTH, so the grid is square.
            return CraftingGrid.WIDTH;
        }

        @Override
        public int m_39346_() {
            return CraftingGrid.WIDTH;
        }

        @Override
        public List<ItemStack> m_280657_() {
            // A snapshot; the shared list changes in place.
            return List.copyOf(grid.slots());
        }

        @Override
        public int m_6643_() {
            return CraftingGrid.SIZE;
        }

        @Override
        public boolean m_7983_() {
            return grid.slots().stream().allMatch(ItemStack::m_41619_);
        }

        @Override
        public ItemStack m_8020_(int pos) {
            return grid.getItem(pos);
        }

        @Override
        public ItemStack m_7407_(int pos, int count) {
            // Reports a change only when something came out, which bumps the version and
            // recomputes the result.
            ItemStack split = ContainerHelper.m_18969_(grid.slots(), pos, count);
            if (!split.m_41619_()) {
                changed();
            }
            return split;
        }

        @Override
        public ItemStack m_8016_(int pos) {
            return ContainerHelper.m_18966_(grid.slots(), pos);
        }

        @Override
        public void m_6836_(int pos, ItemStack stack) {
            // Every set bumps the version and triggers a recompute through the menu's
            // container-changed hook.
            grid.slots().set(pos, stack);
            changed();
        }

        @Override
        public void m_6596_() {
            // Only bumps the version; the sync override then recomputes.
            grid.changed();
        }

        private void changed() {
            grid.changed();
            TerminalMenu.this.m_6199_(this);
        }

        @Override
        public boolean m_6542_(Player player) {
            return true;
        }

        @Override
        public void m_6211_() {
            grid.slots().replaceAll(s -> ItemStack.f_41583_);
            grid.changed();
        }

        @Override
        public void m_5809_(StackedContents contents) {
            // Feeds every grid stack to the recipe helper's counts.
            for (ItemStack stack : grid.slots()) {
                contents.m_36466_(stack);
            }
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Request mode needs an era terminal block at the position; otherwise any network member
        // block counts, and either way the player must be within reach distance 4.
        boolean there = features.requests()
                ? player.m_9236_().m_8055_(terminalPos).m_60734_() instanceof EraTerminalBlock
                : NetworkMemberBlock.at(player.m_9236_(), terminalPos, null) != null;
        return there && player.canReach(terminalPos, 4.0D);
    }

    void applyUpdate(TerminalContentsPayload payload) {
        // A reset payload clears the mirror before applying entries; only the first slice of the
        // initial sync carries it.
        if (payload.reset()) {
            clientContents.clear();
        }
        for (CellContents.Entry entry : payload.entries()) {
            // Counts of zero or less remove the key, matching the zero entries the server sends
            // for vanished items.
            if (entry.count() > 0) {
                clientContents.put(entry.key(), entry.count());
            } else {
                clientContents.remove(entry.key());
            }
        }
        clientStats = payload.stats();
        clientVersion++;
    }

    void applyUnreachable(TerminalUnreachablePayload payload) {
        clientUnreachable = Set.copyOf(payload.unreachable());
        clientVersion++;
    }

    public boolean isUnreachableOnClient(ItemKey key) {
        return clientUnreachable.contains(key);
    }

    void applySlip(TeletypeSlipPayload payload) {
        // Unlike the other updates, this leaves clientVersion unchanged.
        clientSlip = payload.lines();
        clientOutlet = payload.outlet();
        clientOutletHome = payload.home();
        clientOutlets = payload.outlets();
    }

    public List<TeletypeSlipPayload.Outlet> getClientOutlets() {
        return clientOutlets;
    }

    public BlockPos getTerminalPos() {
        return terminalPos;
    }

    public List<RequestSlip.Line> getClientSlip() {
        return clientSlip;
    }

    public Component getClientOutlet() {
        return clientOutlet;
    }

    public boolean isClientOutletHome() {
        return clientOutletHome;
    }

    public void applyCrafting(TerminalCraftingPayload payload) {
        // Copied into an insertion-ordered set, keeping the server's order while allowing lookups.
        clientCraftables = new LinkedHashSet<>(payload.craftables());
        clientOffers = payload.offers();
        clientOrders = payload.orders();
        clientVersion++;
    }

    public void applyPlan(OrderPlanPayload payload) {
        clientPlan = payload;
    }

    public Set<ItemKey> getClientCraftables() {
        return Collections.unmodifiableSet(clientCraftables);
    }

    public List<PatternOffer> getClientOffers() {
        return clientOffers;
    }

    public List<OrderSummary> getClientOrders() {
        return clientOrders;
    }

    @Nullable
    public OrderPlanPayload getClientPlan() {
        return clientPlan;
    }

    public void clearClientPlan() {
        clientPlan = null;
    }

    public Map<ItemKey, Long> getClientContents() {
        // A read-only view that changes as updates arrive.
        return Collections.unmodifiableMap(clientContents);
    }

    public TerminalStats getClientStats() {
        return clientStats;
    }

    /**
     * Bumped whenever the client mirror changes.
     */
    public int getClientVersion() {
        return clientVersion;
    }

    /**
     * Vertical pixel positions for the screen and its slots, derived from the enabled features.
     */
    public record Layout(int gridY, int rows, int craftingY, int inventoryY, int hotbarY, int height) {
        /**
         * The network grid starts at 33 with search, 17 without; it has 3 rows with crafting, 5 with
         * requests and 6 otherwise. The crafting or request panel follows, then the inventory.
         */
        public static Layout of(TerminalFeatures features) {
            // E.g. search with crafting gives gridY 33, rows 3, gridBottom 87, craftingY 100,
            // inventoryY 168, hotbarY 226 and height 251.
            int gridY = features.search() ? 33 : 17;
            int rows = features.crafting() ? 3 : features.requests() ? 5 : 6;
            int gridBottom = gridY + rows * 18;
            int craftingY = gridBottom + 13;
            // Crafting leaves the 54-pixel grid panel plus 14, requests one 18-pixel row plus 14,
            // and otherwise 22 below the grid; e.g. requests without search give inventoryY 152.
            int inventoryY = features.crafting() ? craftingY + 54 + 14
                    : features.requests() ? craftingY + 18 + 14 : gridBottom + 22;
            return new Layout(gridY, rows, craftingY, inventoryY, inventoryY + 58, inventoryY + 58 + 25);
        }
    }
}
