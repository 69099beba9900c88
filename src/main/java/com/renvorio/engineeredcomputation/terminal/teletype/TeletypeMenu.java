/*
 * Runs the teletype's menu on both sides. On the server it holds the block entity and a
 * CatalogueDesk bound to the stored outlet. Each snapshot reads the desk's view and pushes three
 * payloads: unreachable items, locked counts, and the slip with its outlets. Each is sent only
 * when it differs from what this menu last sent. Clicks on stock add lines to the slip, button ids
 * send the slip, cycle outlets, toggle hiding or change single lines, and the filter card is
 * edited through ProgramEditor. On the client the teletype and desk are null, and the screen reads
 * what the payload handlers and the data slot stored.
 */
package com.renvorio.engineeredcomputation.terminal.teletype;

import com.renvorio.engineeredcomputation.catalogue.CatalogueDesk;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.catalogue.RequestSlip;
import com.renvorio.engineeredcomputation.program.ProgramEditPayload;
import com.renvorio.engineeredcomputation.program.ProgramEditor;
import com.renvorio.engineeredcomputation.program.ProgramEntry;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.EraTerminalBlock;
import com.renvorio.engineeredcomputation.terminal.TerminalAction;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The teletype: a request desk. You read the network, put lines on a request slip
 * and send it to the chosen outlet; what could not be sent stays on the slip.
 */
public class TeletypeMenu extends TerminalMenu implements ProgramEditor {

    /**
     * Index of the card slot in this menu. It has to match the order of the addSlot calls, coming
     * after the 36 slots that quickMoveStack treats as the player's inventory.
     */
    public static final int CARD_SLOT = 36;
    // Screen x of the filter card slot.
    public static final int CARD_X = 171;

    public static final int SEND_SLIP = 2;
    public static final int NEXT_OUTLET = 3;
    public static final int PREVIOUS_OUTLET = 4;
    public static final int HIDE_LOCKED = 5;
    public static final int SLIP_REMOVE = 16;
    public static final int SLIP_LOWER = 25;

    private final @Nullable CatalogueDesk desk;
    private final @Nullable TeletypeBlockEntity teletype;

    /**
     * Server side: what this menu last sent for each payload, so snapshot can skip unchanged ones.
     * sentSlip starts null, so the first snapshot always sends a slip.
     */
    private Set<ItemKey> sentUnreachable = Set.of();
    private java.util.Map<ItemKey, Long> sentLocked = Map.of();
    private @Nullable TeletypeSlipPayload sentSlip;
    /**
     * Client side: filled by the payload handlers and read by the screen.
     */
    private Set<ItemKey> clientUnreachable = Set.of();
    private java.util.Map<ItemKey, Long> clientLocked = Map.of();
    private boolean clientHidesLocked;
    private List<RequestSlip.Line> clientSlip = List.of();
    private Component clientOutlet = Component.empty();
    private boolean clientOutletHome = true;
    private List<TeletypeSlipPayload.Outlet> clientOutlets = List.of();

    public TeletypeMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(id, playerInventory, buf.readBlockPos());
    }

    public TeletypeMenu(int id, Inventory playerInventory, BlockPos terminalPos) {
        super(ECMenuTypes.TELETYPE.get(), id, playerInventory, terminalPos);
        // teletype and desk exist only on the server. On the client both stay null, and
        // hidesLocked uses that to pick where it reads from.
        boolean server = !player.level().isClientSide;
        this.teletype = server && player.level().getBlockEntity(terminalPos) instanceof TeletypeBlockEntity block
                ? block : null;
        // The desk gets a supplier rather than a position, so each call it makes reads the outlet
        // stored at that moment.
        this.desk = server
                ? new CatalogueDesk(player.level(), terminalPos, () -> teletype == null ? null : teletype.getOutlet())
                : null;
        // Syncs the hide-locked toggle to the client.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Encodes the flag as 1 or 0, read from the block entity on the server.
                return hidesLocked() ? 1 : 0;
            }

            @Override
            public void set(int value) {
                clientHidesLocked = value != 0;
            }
        });
        // The filter card slot; the client side gets a throwaway container.
        addSlot(new net.minecraft.world.inventory.Slot(
                teletype != null ? teletype.cardContainer() : new net.minecraft.world.SimpleContainer(1),
                0, CARD_X + 1, getLayout().inventoryY() + 1) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only filter cards may be placed, and only one at a time because of
                // getMaxStackSize.
                return stack.getItem() instanceof com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
    }

    @Override
    public TerminalFeatures getFeatures() {
        return TerminalFeatures.REQUESTS;
    }

    @Override
    public void edit(int index, ProgramEditPayload.Action action, String data, ItemStack held) {
        // Entry 0, the card's filter, is the only one, and editing needs a filter card in the
        // slot. Otherwise the edit is ignored, as it always is on a client menu, which has no
        // teletype.
        if (teletype == null || index != 0 || !(teletype.getCard().getItem() instanceof com.renvorio.engineeredcomputation.catalogue.FilterCardItem)) {
            return;
        }
        // When nothing is passed as held, the cursor stack is used. A null entry means the action
        // produced no filter, and nothing changes.
        ProgramEntry entry = ProgramEditor.entry(action, data, held.isEmpty() ? getCarried() : held);
        if (entry == null) {
            return;
        }
        FilterCardItem.setFilter(teletype.getCard(), entry);
        // The card stack is changed in place, so the container's setChanged is called by hand; its
        // override marks the block entity dirty, and broadcastChanges sends the updated card.
        teletype.cardContainer().setChanged();
        broadcastChanges();
    }

    public ProgramEntry cardFilter() {
        // Reads the slot rather than the block entity, so it also works on the client, where the
        // slot holds the synced card.
        return FilterCardItem.filter(getSlot(CARD_SLOT).getItem());
    }

    @Override
    protected Snapshot snapshot(ServerPlayer serverPlayer) {
        // The view is rebuilt on every snapshot, and each payload is compared with the last one
        // sent, so an unchanged state costs no packet.
        CatalogueDesk.View view = desk.view();
        if (!view.unreachable().equals(sentUnreachable)) {
            this.sentUnreachable = view.unreachable();
            PacketDistributor.sendToPlayer(serverPlayer,
                    new TeletypeUnreachablePayload(containerId, List.copyOf(sentUnreachable)));
        }
        if (!view.locked().equals(sentLocked)) {
            // The locked map is copied so that later changes to the view's map cannot shift the
            // baseline the next comparison uses.
            this.sentLocked = java.util.Map.copyOf(view.locked());
            PacketDistributor.sendToPlayer(serverPlayer, new TeletypeLockedPayload(containerId,
                    sentLocked.entrySet().stream().map(e -> new TeletypeLockedPayload.Entry(e.getKey(), e.getValue())).toList()));
        }

        // The outlets the desk offers, labelled, with the current one marked.
        List<TeletypeSlipPayload.Outlet> outlets = view.outlets().stream()
                .map(outlet -> new TeletypeSlipPayload.Outlet(
                        outlet, desk.label(outlet), outlet.equals(view.outlet())))
                .toList();
        // home is true when there is no outlet or the outlet equals the desk's home; the label is
        // empty when there is no outlet. Record equality then decides whether to resend.
        TeletypeSlipPayload slipNow = new TeletypeSlipPayload(containerId,
                teletype == null ? List.of() : List.copyOf(teletype.getSlip().lines()),
                view.outlet() == null ? Component.empty() : desk.label(view.outlet()),
                view.outlet() == null || view.outlet().equals(view.home()), outlets);
        if (!slipNow.equals(sentSlip)) {
            this.sentSlip = slipNow;
            PacketDistributor.sendToPlayer(serverPlayer, slipNow);
        }
        // The grid contents and stats are returned for the base menu to handle.
        return new Snapshot(view.contents(), view.stats());
    }

    @Override
    protected void click(@Nullable ItemKey key, TerminalAction action) {
        // Insert actions deposit from the cursor, either all of it or one item. For example,
        // carrying 64 with INSERT_ONE splits off 1 and leaves 63; if the desk returns that 1 as
        // overflow, it is grown back to 64.
        if (action == TerminalAction.INSERT_ALL || action == TerminalAction.INSERT_ONE) {
            ItemStack carried = getCarried();
            if (carried.isEmpty()) return;
            int amount = action == TerminalAction.INSERT_ALL ? carried.getCount() : 1;
            ItemStack overflow = desk.deposit(carried.split(amount));
            carried.grow(overflow.getCount());
            // If the cursor stack ended up empty while overflow remains, the overflow stack itself
            // becomes the carried stack.
            setCarried(carried.isEmpty() && !overflow.isEmpty() ? overflow : carried);
            return;
        }
        // Other actions need a clicked item and a server-side teletype, and they add to the slip
        // instead of taking items directly.
        if (key == null || teletype == null) return;
        // The slip is told how much the network currently holds of the item.
        int inStock = (int) Math.min(Integer.MAX_VALUE, desk.view().contents().getOrDefault(key, 0L));
        // TAKE_HALF adds one item; any other action adds a full stack of the item's max size, for
        // example 64.
        teletype.getSlip().add(key, action == TerminalAction.TAKE_HALF ? 1 : key.getMaxStackSize(), inStock);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Accepted ids are 2 to 5 and 16 to 33, and anything else returns false. For accepted ids
        // the client returns true without acting, and the server does the work.
        if (id < SEND_SLIP
                || id > HIDE_LOCKED && (id < SLIP_REMOVE || id >= SLIP_LOWER + 9)) {
            return false;
        }
        if (player.level().isClientSide || teletype == null) return true;
        if (id == SEND_SLIP) sendSlip();
        else if (id == NEXT_OUTLET || id == PREVIOUS_OUTLET) cycleOutlet(id == NEXT_OUTLET ? 1 : -1);
        else if (id == HIDE_LOCKED) teletype.setHidesLocked(!teletype.hidesLocked());
        else if (id < SLIP_REMOVE + 9 && id < SLIP_LOWER) teletype.getSlip().remove(id - SLIP_REMOVE);
        // The remaining ids lower a slip line by one.
        else teletype.getSlip().lower(id - SLIP_LOWER, 1);
        return true;
    }

    /** Requests every line of the slip. Not all-or-nothing: the slip shrinks to what couldn't be sent. */
    private void sendSlip() {
        // An empty slip is left alone, so no request is made and no sound plays.
        if (teletype.getSlip().isEmpty()) return;

        List<RequestSlip.Line> shortfall = new ArrayList<>();
        for (RequestSlip.Line line : teletype.getSlip().lines()) {
            // Each line is requested on its own, and dispatched is what the desk actually sent.
            // For example, a line of 64 with 40 dispatched leaves a line of 24.
            int dispatched = desk.request(line.key(), line.amount());
            if (dispatched < line.amount()) {
                shortfall.add(new RequestSlip.Line(line.key(), line.amount() - dispatched));
            }
        }
        // What could not be requested stays on the slip.
        teletype.getSlip().set(shortfall);
        // A null player plays the sound to everyone nearby, and it plays even when nothing was
        // dispatched.
        player.level().playSound(null, terminalPos, SoundEvents.VILLAGER_WORK_LIBRARIAN, SoundSource.BLOCKS, 0.7f, 1.3f);
    }

    /**
     * Picks the outlet the client chose. Validated against the desk's outlets because the
     * position came over the wire.
     */
    public void chooseOutlet(BlockPos chosen) {
        // Only the server has a teletype, so a client menu ignores the choice.
        if (teletype == null) return;
        List<BlockPos> outlets = desk.outlets();
        if (!outlets.contains(chosen)) return;
        // The first outlet is the default and is stored as null.
        teletype.setOutlet(chosen.equals(outlets.get(0)) ? null : chosen);
        desk.view();
    }

    /** Steps through the desk's outlets; the list is read fresh on every click. */
    private void cycleOutlet(int direction) {
        List<BlockPos> outlets = desk.outlets();
        if (outlets.isEmpty()) return;
        BlockPos current = desk.view().outlet();
        // A current outlet that is not in the list counts as index 0. floorMod wraps in both
        // directions: with three outlets, stepping back from index 0 gives index 2.
        int at = Math.max(0, outlets.indexOf(current));
        BlockPos next = outlets.get(Math.floorMod(at + direction, outlets.size()));
        // Landing on the first outlet stores null, the same default form chooseOutlet uses.
        teletype.setOutlet(next.equals(outlets.get(0)) ? null : next);
        desk.view();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var slot = slots.get(index);
        // Items move only on the server; the client sees the result through broadcastChanges.
        if (player.level().isClientSide || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();

        if (index == CARD_SLOT) {
            // The card goes back to the player's inventory.
            moveItemStackTo(stack, 0, 36, true);
        } else if (stack.getItem() instanceof FilterCardItem && !getSlot(CARD_SLOT).hasItem()) {
            // A card belongs in its slot, not in the storage grid.
            moveItemStackTo(stack, CARD_SLOT, CARD_SLOT + 1, false);
        } else {
            // Any other stack goes into the network, and whatever the desk cannot take stays in
            // the slot.
            slot.set(desk.deposit(stack));
        }

        slot.setChanged();
        broadcastChanges();
        // Returning EMPTY ends the vanilla shift-click loop after this one move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        BlockPos pos = terminalPos;
        // The menu closes once the block is no longer a terminal or the player is beyond their
        // interaction range plus a 4.0 margin.
        return player.level().getBlockState(pos).getBlock() instanceof EraTerminalBlock
                && player.canInteractWithBlock(pos, 4.0d);
    }

    // -- client -----------------------------------------------------------------------

    void applyLocked(TeletypeLockedPayload payload) {
        // The list becomes a fresh map, so each payload replaces the previous state whole instead
        // of merging with it.
        var locked = new java.util.HashMap<ItemKey, Long>();
        payload.locked().forEach(entry -> locked.put(entry.key(), entry.count()));
        this.clientLocked = locked;
        clientChanged();
    }

    void applyUnreachable(TeletypeUnreachablePayload payload) {
        this.clientUnreachable = Set.copyOf(payload.unreachable());
        clientChanged();
    }

    void applySlip(TeletypeSlipPayload payload) {
        // Replaces the slip and outlet fields with the server's copy; the screen reads them
        // through the getters below.
        this.clientSlip = payload.lines();
        this.clientOutlet = payload.outlet();
        this.clientOutletHome = payload.home();
        this.clientOutlets = payload.outlets();
    }

    public boolean hidesLocked() {
        // The server reads the block entity; the client reads the value the data slot last set.
        return teletype != null ? teletype.hidesLocked() : clientHidesLocked;
    }

    public java.util.Map<ItemKey, Long> getClientLocked() {
        return clientLocked;
    }

    public boolean isUnreachableOnClient(ItemKey item) {
        return clientUnreachable.contains(item);
    }

    /** The outlets to choose from. Server-validated on the way back. */
    public List<TeletypeSlipPayload.Outlet> getClientOutlets() {
        return clientOutlets;
    }

    public List<RequestSlip.Line> getClientSlip() {
        return clientSlip;
    }

    /** The label of the current outlet, for the button to name. */
    public net.minecraft.network.chat.Component getClientOutlet() {
        return clientOutlet;
    }

    public boolean isClientOutletHome() {
        return clientOutletHome;
    }
}
