// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A menu: slots over containers, synced numbers, and the stack carried on the cursor. Clicks
 * pick up, place, split, swap, shift-move, throw and collect as the game does; a server menu
 * sends what changed to its synchronizer on broadcastChanges.
 */
public abstract class AbstractContainerMenu {
    /** Slot id for a click outside the menu. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;
    private final NonNullList<ItemStack> lastSlots = NonNullList.m_122779_();
    private final NonNullList<ItemStack> remoteSlots = NonNullList.m_122779_();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack remoteCarried = ItemStack.f_41583_;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    /** addSlot: the slot gets the next index. */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        remoteSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** addDataSlot */
    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    /** addDataSlots: one data slot per value of the container data. */
    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) {
            m_38895_(DataSlot.m_39403_(data, i));
        }
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** setSynchronizer: the menu now reports to it, starting with everything. */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        m_38951_();
    }

    /** sendAllDataToRemote */
    public void m_38951_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            remoteSlots.set(i, f_38839_.get(i).m_7993_().m_41777_());
        }
        remoteCarried = carried.m_41777_();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < dataSlots.size(); i++) {
            data[i] = dataSlots.get(i).m_6501_();
            remoteDataSlots.set(i, data[i]);
        }
        if (synchronizer != null) {
            synchronizer.m_142589_(this, List.copyOf(remoteSlots), remoteCarried.m_41777_(), data);
        }
    }

    /** broadcastChanges: sends every slot, the carried stack and each number that changed. */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack stack = f_38839_.get(i).m_7993_();
            // The game also tells each registered container listener when a slot differs from its
            // last value; this stub keeps no listeners, so here only lastSlots is updated.
            if (!ItemStack.m_41728_(lastSlots.get(i), stack)) {
                lastSlots.set(i, stack.m_41777_());
            }
            if (!ItemStack.m_41728_(remoteSlots.get(i), stack)) {
                ItemStack copy = stack.m_41777_();
                remoteSlots.set(i, copy);
                // The game skips this send while remote updates are suppressed during a click from
                // the client; this stub has no such switch and always sends when a synchronizer is
                // set.
                if (synchronizer != null) {
                    synchronizer.m_142074_(this, i, copy);
                }
            }
        }
        if (!ItemStack.m_41728_(carried, remoteCarried)) {
            remoteCarried = carried.m_41777_();
            if (synchronizer != null) {
                synchronizer.m_142529_(this, remoteCarried.m_41777_());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot dataSlot = dataSlots.get(i);
            int value = dataSlot.m_6501_();
            // The changed flag is dropped here; in the game a true result notifies the menu's
            // container listeners, which this stub does not have.
            dataSlot.m_39409_();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (synchronizer != null) {
                    synchronizer.m_142145_(this, i, value);
                }
            }
        }
    }

    /** setRemoteSlot: records what the client already has for a slot. */
    public void m_150404_(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.m_41777_());
    }

    /** incrementStateId */
    public int m_182425_() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    /** setItem: a slot's contents as the server sent them (client side). */
    public void m_182406_(int slot, int stateId, ItemStack stack) {
        m_38853_(slot).m_5852_(stack);
        this.stateId = stateId;
    }

    /** setData: a synced number as the server sent it (client side). */
    public void m_7511_(int id, int value) {
        dataSlots.get(id).m_6422_(value);
    }

    /** getCarried */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** clickMenuButton: a button of the screen; false when the menu has none with this id. */
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** quickMoveStack: what shift-clicking the slot moves; EMPTY when nothing more can move. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** removed: the carried stack goes back to the player. */
    public void m_6877_(Player player) {
        // This stub returns the carried stack for any player, client-side players included; the
        // game does this only for a ServerPlayer and otherwise leaves the carried stack as it is.
        if (!carried.m_41619_()) {
            if (player.m_6084_() && !(player instanceof ServerPlayer serverPlayer && serverPlayer.m_9232_())) {
                player.m_150109_().m_150079_(carried);
            } else {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /** slotsChanged */
    public void m_6199_(net.minecraft.world.Container container) {
        m_38946_();
    }

    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return true;
    }

    /** clicked: a click on a slot (button 0 left, 1 right; for SWAP the hotbar slot). */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Exceptions from the click reach the caller unchanged; the game catches them here and
        // rethrows them as a crash report that describes the click.
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.m_150109_();
        // Drag clicks do nothing in this stub, and it keeps no drag state, unlike the game, which
        // uses them to spread the carried stack over the dragged slots and resets an unfinished
        // drag when any other click type arrives.
        if (clickType == ClickType.QUICK_CRAFT) {
            return;
        }
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.m_41619_()) {
                    if (action == ClickAction.PRIMARY) {
                        player.m_36176_(carried, true);
                        carried = ItemStack.f_41583_;
                    } else {
                        player.m_36176_(carried.m_41620_(1), true);
                    }
                }
                return;
            }
            if (slotId < 0) {
                return;
            }
            if (clickType == ClickType.QUICK_MOVE) {
                Slot slot = f_38839_.get(slotId);
                if (!slot.m_8010_(player)) {
                    return;
                }
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                    moved = m_7648_(player, slotId);
                }
                return;
            }
            pickup(f_38839_.get(slotId), action, player);
        } else if (clickType == ClickType.SWAP && slotId >= 0) {
            swap(f_38839_.get(slotId), button, inventory, player);
        } else if (clickType == ClickType.CLONE && player.m_150110_().f_35937_ && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (slot.m_6657_()) {
                ItemStack stack = slot.m_7993_();
                carried = stack.m_255036_(stack.m_41741_());
            }
        } else if (clickType == ClickType.THROW && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            int count = button == 0 ? 1 : slot.m_7993_().m_41613_();
            ItemStack thrown = slot.m_150647_(count, Integer.MAX_VALUE, player);
            player.m_36176_(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (!carried.m_41619_() && (!slot.m_6657_() || !slot.m_8010_(player))) {
                int start = button == 0 ? 0 : f_38839_.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < f_38839_.size() && carried.m_41613_() < carried.m_41741_(); i += step) {
                        Slot other = f_38839_.get(i);
                        if (other.m_6657_() && m_38899_(other, carried, true) && other.m_8010_(player)
                                && m_5882_(carried, other)) {
                            ItemStack there = other.m_7993_();
                            if (pass != 0 || there.m_41613_() != there.m_41741_()) {
                                ItemStack taken = other.m_150647_(there.m_41613_(),
                                        carried.m_41741_() - carried.m_41613_(), player);
                                carried.m_41769_(taken.m_41613_());
                            }
                        }
                    }
                }
            }
        }
    }

    private void pickup(Slot slot, ClickAction action, Player player) {
        ItemStack inSlot = slot.m_7993_();
        ItemStack held = carried;
        if (!tryItemClickBehaviourOverride(player, action, slot, inSlot, held)) {
            if (inSlot.m_41619_()) {
                if (!held.m_41619_()) {
                    int count = action == ClickAction.PRIMARY ? held.m_41613_() : 1;
                    carried = slot.m_150656_(held, count);
                }
            } else if (slot.m_8010_(player)) {
                if (held.m_41619_()) {
                    int count = action == ClickAction.PRIMARY ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                    Optional<ItemStack> taken = slot.m_150641_(count, Integer.MAX_VALUE, player);
                    taken.ifPresent(stack -> {
                        carried = stack;
                        slot.m_142406_(player, stack);
                    });
                } else if (slot.m_5857_(held)) {
                    if (ItemStack.m_150942_(inSlot, held)) {
                        int count = action == ClickAction.PRIMARY ? held.m_41613_() : 1;
                        carried = slot.m_150656_(held, count);
                    } else if (held.m_41613_() <= slot.m_5866_(held)) {
                        carried = inSlot;
                        slot.m_269060_(held);
                    }
                } else if (ItemStack.m_150942_(inSlot, held)) {
                    Optional<ItemStack> taken = slot.m_150641_(inSlot.m_41613_(),
                            held.m_41741_() - held.m_41613_(), player);
                    taken.ifPresent(stack -> {
                        held.m_41769_(stack.m_41613_());
                        slot.m_142406_(player, stack);
                    });
                }
            }
            slot.m_6654_();
        }
    }

    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack inSlot,
            ItemStack held) {
        if (!held.m_41619_() && held.m_41720_().m_142207_(held, slot, action, player)) {
            return true;
        }
        return !inSlot.m_41619_() && inSlot.m_41720_().m_142305_(inSlot, held, slot, action, player, carriedSlotAccess());
    }

    private SlotAccess carriedSlotAccess() {
        return SlotAccess.of(this::m_142621_, this::m_142503_);
    }

    private void swap(Slot slot, int button, Inventory inventory, Player player) {
        ItemStack inInventory = inventory.m_8020_(button);
        ItemStack inSlot = slot.m_7993_();
        if (inInventory.m_41619_() && inSlot.m_41619_()) {
            return;
        }
        if (inInventory.m_41619_()) {
            if (slot.m_8010_(player)) {
                inventory.m_6836_(button, inSlot);
                slot.m_6405_(inSlot.m_41613_());
                slot.m_269060_(ItemStack.f_41583_);
                slot.m_142406_(player, inSlot);
            }
        } else if (inSlot.m_41619_()) {
            if (slot.m_5857_(inInventory)) {
                int max = slot.m_5866_(inInventory);
                if (inInventory.m_41613_() > max) {
                    slot.m_269060_(inInventory.m_41620_(max));
                } else {
                    inventory.m_6836_(button, ItemStack.f_41583_);
                    slot.m_269060_(inInventory);
                }
            }
        } else if (slot.m_8010_(player) && slot.m_5857_(inInventory)) {
            int max = slot.m_5866_(inInventory);
            if (inInventory.m_41613_() > max) {
                slot.m_269060_(inInventory.m_41620_(max));
                slot.m_142406_(player, inSlot);
                if (!inventory.m_36054_(inSlot)) {
                    player.m_36176_(inSlot, true);
                }
            } else {
                inventory.m_6836_(button, inSlot);
                slot.m_269060_(inInventory);
                slot.m_142406_(player, inSlot);
            }
        }
    }

    /** canItemQuickReplace: the slot is empty or holds the same item with room (or any count). */
    public static boolean m_38899_(@Nullable Slot slot, ItemStack stack, boolean ignoreCount) {
        boolean empty = slot == null || !slot.m_6657_();
        if (!empty && ItemStack.m_150942_(stack, slot.m_7993_())) {
            return slot.m_7993_().m_41613_() + (ignoreCount ? 0 : stack.m_41613_()) <= stack.m_41741_();
        }
        return empty;
    }

    /**
     * moveItemStackTo: merges the stack into slots start..end-1 (backwards when reverse), first into
     * matching stacks, then into the first empty slot that takes it; true when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            int i = reverse ? end - 1 : start;
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                    int total = here.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(here);
                    if (total <= max) {
                        stack.m_41764_(0);
                        here.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (here.m_41613_() < max) {
                        stack.m_41774_(max - here.m_41613_());
                        here.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
