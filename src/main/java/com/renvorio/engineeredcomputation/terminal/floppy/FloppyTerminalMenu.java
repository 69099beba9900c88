/*
 * Runs the floppy terminal's ordering screen on both sides of the connection. On the server, each
 * snapshot also calls sendCrafting, which is throttled by a countdown. Every eleventh call it
 * rebuilds the craftable keys, pattern offers, orders and remote stock, and sends a payload only
 * for the groups that differ from what was last sent. handleOrderRequest plans, and can place, an
 * order, offer order or remote request, then replies with an OrderPlanPayload. On the client, the
 * apply methods store those payloads in mirror fields that the screen reads back through the
 * getters.
 */
package com.renvorio.engineeredcomputation.terminal.floppy;

import com.renvorio.engineeredcomputation.crafting.CraftingNetwork;
import com.renvorio.engineeredcomputation.crafting.CraftingPlan;
import com.renvorio.engineeredcomputation.crafting.computer.CraftingComputerState;
import com.renvorio.engineeredcomputation.crafting.order.OrderPlanPayload;
import com.renvorio.engineeredcomputation.crafting.order.OrderSummary;
import com.renvorio.engineeredcomputation.crafting.order.TerminalCraftingPayload;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternOffer;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.remote.RemoteStock;
import com.renvorio.engineeredcomputation.remote.TerminalRemotePayload;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;
import com.renvorio.engineeredcomputation.terminal.crafting.CraftingGrid;
import com.renvorio.engineeredcomputation.terminal.crafting.VideoTerminalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** The floppy-drive terminal's crafting screen. */
public class FloppyTerminalMenu extends VideoTerminalMenu
{
    /** How often the item and pattern catalogs are re-sent. */
    private static final int CRAFTING_INTERVAL = 10;

    // Server-side sync state.
    private List<ItemKey> sentCraftables = List.of();
    /**
     * The sent* lists keep the full server lists from the last send, not the truncated payload
     * copies. Change detection compares against them.
     */
    private List<PatternOffer> sentOffers = List.of();
    private List<OrderSummary> sentOrders = List.of();
    private List<RemoteStock.Stock> sentRemote = List.of();
    /**
     * Starts at 0, so the first snapshot sends the catalogs at once.
     */
    private int craftingCountdown;

    // Client-side mirror of the server's catalogs.
    private Set<ItemKey> clientCraftables = Set.of();
    private List<PatternOffer> clientOffers = List.of();
    private List<OrderSummary> clientOrders = List.of();
    private Map<ItemKey, RemoteStock.Stock> clientRemote = Map.of();
    /**
     * Set by applyPlan and cleared only by clearClientPlan.
     */
    private @Nullable OrderPlanPayload clientPlan;

    /**
     * The client-side constructor reads the terminal position from the opening buffer and has no
     * crafting grid.
     */
    public FloppyTerminalMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buffer)
    {
        this(id, playerInventory, buffer.readBlockPos(), null);
    }

    public FloppyTerminalMenu(int id, Inventory playerInventory, BlockPos terminalPos,
                              @Nullable CraftingGrid grid)
    {
        super(ECMenuTypes.FLOPPY_TERMINAL.get(), id, playerInventory, terminalPos, grid);
    }

    @Override
    public TerminalFeatures getFeatures()
    {
        return TerminalFeatures.ORDERING;
    }

    @Override
    protected TerminalMenu.Snapshot snapshot(ServerPlayer serverPlayer)
    {
        // The base snapshot is built first, then the crafting catalogs may be sent alongside it.
        TerminalMenu.Snapshot snapshot = super.snapshot(serverPlayer);
        sendCrafting(serverPlayer);
        return snapshot;
    }

    /** Re-sends the craftable catalogs when they or their throttle say so. */
    private void sendCrafting(ServerPlayer serverPlayer)
    {
        // Post-decrement: after a reset to 10, the calls see 10 down to 1 and return, and the
        // eleventh sees 0 and runs. Setting the countdown to 0 makes the next call run.
        if (craftingCountdown-- > 0)
            return;
        craftingCountdown = CRAFTING_INTERVAL;
        // The copy is an immutable list, so sentCraftables cannot change after it is compared and
        // stored.
        List<ItemKey> craftables = List.copyOf(CraftingNetwork.craftables(player.level(), network));
        List<PatternOffer> offers = CraftingNetwork.offers(player.level(), network);
        List<OrderSummary> orders = CraftingNetwork.orders(network);
        // All three lists go in one payload, so a change in any one resends all of them, each cut
        // to TerminalCraftingPayload.MAX entries.
        if (!craftables.equals(sentCraftables) || !offers.equals(sentOffers) || !orders.equals(sentOrders))
        {
            sentCraftables = craftables;
            sentOffers = offers;
            sentOrders = orders;
            PacketDistributor.sendToPlayer(serverPlayer, new TerminalCraftingPayload(containerId,
                craftables.subList(0, Math.min(craftables.size(), TerminalCraftingPayload.MAX)),
                offers.subList(0, Math.min(offers.size(), TerminalCraftingPayload.MAX)),
                orders.subList(0, Math.min(orders.size(), TerminalCraftingPayload.MAX))));
        }
        // Remote stock is checked in the same throttled pass but sent on its own, only when it
        // differs from sentRemote.
        List<RemoteStock.Stock> remote = RemoteStock.of(player.level(), network);
        if (!remote.equals(sentRemote))
        {
            sentRemote = remote;
            PacketDistributor.sendToPlayer(serverPlayer, new TerminalRemotePayload(containerId,
                remote.subList(0, Math.min(remote.size(), TerminalRemotePayload.MAX))));
        }
    }

    /** Plans an order or a request and, if asked and possible, places it. */
    public void handleOrderRequest(ItemKey target, long amount, boolean place,
                                   Optional<PatternOffer.Choice> offer, boolean request)
    {
        // Only the server can plan, so calls on the client do nothing.
        if (!(player instanceof ServerPlayer serverPlayer))
            return;
        // The client's key is passed through ItemKey.resolve against the stock keys already sent,
        // then the craftables. Remote keys are added only for requests.
        target = ItemKey.resolve(target, sentKeys(), player.registryAccess());
        target = ItemKey.resolve(target, sentCraftables, player.registryAccess());
        if (request) // resolve the key against the remote catalog too
            target = ItemKey.resolve(target,
                sentRemote.stream().map(RemoteStock.Stock::key).toList(),
                player.registryAccess());
        NetworkStorage storage = storage();
        Level level = player.level();
        // A request uses planRequest. A chosen offer uses planOffer, where an empty result becomes
        // null. Otherwise a normal plan is made for the target.
        CraftingPlan plan = request ? CraftingNetwork.planRequest(level, network, target, amount)
            : offer.isPresent() ? CraftingNetwork.planOffer(level, network, storage, offer.get(), amount).orElse(null)
            : CraftingNetwork.plan(level, network, storage, target, amount);
        // With no plan, the reply echoes the asked target and amount with no lines, NOT_FOUND and
        // not placed.
        if (plan == null)
        {
            PacketDistributor.sendToPlayer(serverPlayer, new OrderPlanPayload(containerId,
                target, amount, List.of(), StatusCode.NOT_FOUND, false));
            return;
        }
        StatusCode status;
        // Status is checked in this order: no crafting computer, then no computer with room, then
        // whether the plan is possible. Only OK allows placing.
        if (network.getCraftingComputers().isEmpty())
            status = StatusCode.FAILED_DEPENDENCY; // no crafting computer on the network
        else if (network.getCraftingComputers().stream().noneMatch(CraftingComputerState::hasRoom))
            status = StatusCode.INSUFFICIENT_STORAGE; // no computer has room
        else
            status = plan.isPossible() ? StatusCode.OK : StatusCode.NOT_FOUND;

        // The same three-way choice places the order, and the order counts as placed only when the
        // call's result is empty.
        boolean placed = place && status == StatusCode.OK
            && (request ? CraftingNetwork.request(level, network, storage, target, amount)
                : offer.isPresent() ? CraftingNetwork.orderOffer(level, network, storage, offer.get(), amount)
                : CraftingNetwork.order(level, network, storage, target, amount)).isEmpty();
        if (placed)
            craftingCountdown = 0; // push fresh catalogs on the next snapshot
        // The reply uses the plan's own target and amount, which may differ from the resolved
        // request.
        PacketDistributor.sendToPlayer(serverPlayer, new OrderPlanPayload(containerId,
            plan.target(), plan.amount(), planLines(plan), status, placed));
    }

    /** The plan as payload lines, at most 64. */
    private static List<OrderPlanPayload.Line> planLines(CraftingPlan plan)
    {
        // The insertion-ordered set removes duplicates and keeps the target first, then missing,
        // to-craft, from-storage and requested items. For example, target A crafted from stored B,
        // with C missing, gives lines A, C, B.
        Set<ItemKey> items = new LinkedHashSet<>();
        items.add(plan.target());
        items.addAll(plan.missing().keySet());
        items.addAll(plan.toCraft().keySet());
        items.addAll(plan.fromStorage().keySet());
        Map<ItemKey, Long> requested = plan.requested();
        items.addAll(requested.keySet());
        List<OrderPlanPayload.Line> lines = new ArrayList<>();
        for (ItemKey item : items)
        {
            // Items past OrderPlanPayload.MAX_LINES are left out.
            if (lines.size() >= OrderPlanPayload.MAX_LINES)
                break;
            // Each line lists the item's four quantities, with 0 where a map has no entry.
            lines.add(new OrderPlanPayload.Line(item,
                plan.fromStorage().getOrDefault(item, 0L),
                plan.toCraft().getOrDefault(item, 0L),
                plan.missing().getOrDefault(item, 0L),
                requested.getOrDefault(item, 0L)));
        }
        return lines;
    }

    /** Cancels an order on one of the network's crafting computers. */
    public void cancelOrder(BlockPos computer, int id)
    {
        storage();
        // The countdown is reset only when the cancel succeeds.
        if (CraftingNetwork.cancel(network, computer, id))
            craftingCountdown = 0; // push fresh catalogs on the next snapshot
    }

    /** Client intake of craftable keys, pattern offers, and jobs. */
    public void applyCrafting(TerminalCraftingPayload payload)
    {
        // Copying into a LinkedHashSet keeps the server's order and gives quick lookups.
        clientCraftables = new LinkedHashSet<>(payload.craftables());
        clientOffers = payload.offers();
        clientOrders = payload.orders();
        // clientChanged is called after both catalog and remote updates. applyPlan does not call
        // it.
        clientChanged();
    }

    /** Client intake of remote-storage stock. */
    public void applyRemote(TerminalRemotePayload payload)
    {
        // Entries are keyed by stock key. If a key repeats, the later stock replaces the earlier
        // one but keeps the first one's position.
        Map<ItemKey, RemoteStock.Stock> remote = new LinkedHashMap<>();
        payload.stock().forEach(stock -> remote.put(stock.key(), stock));
        clientRemote = remote;
        clientChanged();
    }

    /** The remote catalog, by key. */
    public Map<ItemKey, RemoteStock.Stock> getClientRemote()
    {
        // The view wraps the map held at call time. applyRemote swaps in a new map, so a view
        // taken earlier keeps the old contents.
        return Collections.unmodifiableMap(clientRemote);
    }

    /** Client intake of a planned order. */
    public void applyPlan(OrderPlanPayload payload)
    {
        clientPlan = payload;
    }

    /** The keys that can currently be auto-crafted. */
    public Set<ItemKey> getClientCraftables()
    {
        return Collections.unmodifiableSet(clientCraftables);
    }

    /** The pattern offers known to the network. */
    public List<PatternOffer> getClientOffers()
    {
        // This returns the payload's list as received.
        return clientOffers;
    }

    /** The network's crafting orders. */
    public List<OrderSummary> getClientOrders()
    {
        return clientOrders;
    }

    /** The most recent plan, or null if there is none. */
    public @Nullable OrderPlanPayload getClientPlan()
    {
        return clientPlan;
    }

    public void clearClientPlan()
    {
        clientPlan = null;
    }
}
