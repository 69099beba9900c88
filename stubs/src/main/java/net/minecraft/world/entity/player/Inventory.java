// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory as one container: slots 0-8 the hotbar, 9-35 the rest, 36-39 armour,
 * 40 the offhand.
 */
public class Inventory implements Container, Nameable {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    /** selected: the hotbar slot in the main hand */
    public int f_35977_;
    /** player */
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected: the main-hand stack. */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getFreeSlot: the first empty main slot, or -1. */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRoomFor(ItemStack here, ItemStack stack) {
        return !here.m_41619_() && ItemStack.m_150942_(here, stack) && here.m_41753_()
                && here.m_41613_() < Math.min(here.m_41741_(), m_6893_());
    }

    /** getSlotWithRemainingSpace: the held stack, the offhand, then the main slots; -1 if none. */
    public int m_36050_(ItemStack stack) {
        if (hasRoomFor(m_8020_(f_35977_), stack)) {
            return f_35977_;
        }
        if (hasRoomFor(m_8020_(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (hasRoomFor(f_35974_.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * add: moves as much of the stack as fits into the inventory (the stack shrinks by that);
     * true when anything moved.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        while (!stack.m_41619_()) {
            int slot = m_36050_(stack);
            if (slot == -1) {
                slot = m_36062_();
            }
            if (slot == -1) {
                break;
            }
            ItemStack here = m_8020_(slot);
            if (here.m_41619_()) {
                int moved = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
                m_6836_(slot, stack.m_255036_(moved));
                stack.m_41774_(moved);
            } else {
                int moved = Math.min(stack.m_41613_(), Math.min(here.m_41741_(), m_6893_()) - here.m_41613_());
                here.m_41769_(moved);
                stack.m_41774_(moved);
            }
            // The game also gives the slot's stack a short pop animation time after each such
            // move; this stub does not.
            m_6596_();
        }
        // A creative player (instabuild) gets no special case here, unlike the game's Inventory.
        // When nothing fits, the game empties the stack and returns true for such a player. This
        // stub leaves the stack as it was and returns false.
        return stack.m_41613_() < before;
    }

    /** placeItemBackInInventory: adds the stack; the rest is dropped at the player. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) {
            f_35978_.m_36176_(stack.m_41777_(), false);
            stack.m_41764_(0);
        }
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) {
                return list;
            }
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.m_41619_()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(index);
        return list == null ? ItemStack.f_41583_ : list.get(index[0]);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(index);
        ItemStack taken = list == null ? ItemStack.f_41583_ : ContainerHelper.m_18969_(list, index[0], count);
        if (!taken.m_41619_()) {
            m_6596_();
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(index);
        return list == null ? ItemStack.f_41583_ : ContainerHelper.m_18966_(list, index[0]);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(index);
        if (list != null) {
            list.set(index[0], stack);
        }
    }

    @Override
    public void m_6596_() {
        timesChanged++;
    }

    @Override
    public boolean m_6542_(Player player) {
        return f_35978_.m_6084_() && player.m_20275_(f_35978_.m_20185_(), f_35978_.m_20186_(), f_35978_.m_20189_()) <= 64;
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public Component m_7755_() {
        return Component.m_237115_("container.inventory");
    }
}
