/*
 * Shows a station's 3×3 tray as take-only slots above the player's inventory and hotbar, and
 * mirrors its eject flag through one synchronized data slot. On the server, open builds the menu
 * with the live block entity, its tray container and a data slot that reads the flag live. The
 * client constructor rebuilds it from the position and name written into the open packet, with an
 * empty local tray and a plain data slot filled by sync. Renames and the eject button act only on
 * the server, where receiver is set.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The receiving station panel: a 3×3 tray of take-only slots above the
 * player's inventory. The synchronized data slot carries the eject toggle.
 */
public class ReceivingStationMenu extends AbstractContainerMenu implements NamedStationMenu {
    /** Button id that toggles whether the station is ejecting. */
    public static final int TOGGLE_EJECT = 0;
    /**
     * Tray origin; each slot sits one pixel inside it, 18 pixels apart.
     */
    public static final int TRAY_X = 62;
    public static final int TRAY_Y = 54;
    /** Player-inventory top. */
    public static final int INVENTORY_Y = 124;
    /** 3×3 — the tray's slot count. */
    private static final int TRAY_SLOTS = ReceivingStationBlockEntity.SLOTS;

    private final BlockPos pos;
    /** Server-side live block entity; null on the client. */
    @Nullable
    private final ReceivingStationBlockEntity receiver;
    private final String name;
    private final ContainerData data;

    public ReceivingStationMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Reads position, then name, matching the order open writes them.
        this(id, inventory, buf.m_130135_(), null, new SimpleContainer(TRAY_SLOTS), buf.m_130277_(),
                new SimpleContainerData(1));
    }

    private ReceivingStationMenu(int id, Inventory inventory, BlockPos pos,
                                 @Nullable ReceivingStationBlockEntity receiver, Container tray, String name,
                                 ContainerData data) {
        super(ECMenuTypes.RECEIVING_STATION.get(), id);
        this.pos = pos;
        this.receiver = receiver;
        this.name = name;
        this.data = data;

        // Tray over the inventory.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                m_38897_(new Slot(tray, col + row * 3, TRAY_X + 1 + col * 18, TRAY_Y + 1 + row * 18) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return false; // take-only
                    }
                });

        // Player inventory and hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
        // Hotbar uses inventory indices 0–8, drawn 58 below INVENTORY_Y: three 18-pixel rows plus
        // a 4-pixel gap.
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));

        // Registers the data slot for syncing; isEjecting reads index 0.
        m_38884_(data);
    }

    /** Opens the station panel for the player, server side. */
    public static void open(ServerPlayer player, ReceivingStationBlockEntity receiver) {
        // Reads the block entity on every query, so a toggle shows up at the next sync; writes are
        // ignored because toggling goes through the button.
        ContainerData data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                return receiver.isEjecting() ? 1 : 0;
            }

            @Override
            public void m_8050_(int index, int value) {
            }

            @Override
            public int m_6499_() {
                return 1;
            }
        };
        // The buffer writer must keep the order the client constructor reads.
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inventory, p) -> new ReceivingStationMenu(id, inventory,
                        receiver.m_58899_(), receiver, receiver.getTray(), receiver.getName(), data),
                        ReceivingStationBlockEntity.TITLE),
                buf -> {
                    buf.m_130064_(receiver.m_58899_());
                    buf.m_130070_(receiver.getName());
                });
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Any nonzero synced value counts as ejecting; the server sends 1 or 0.
     */
    public boolean isEjecting() {
        return data.m_6413_(0) != 0;
    }

    @Override
    public void rename(String name) {
        // On the client receiver is null, so nothing happens, and the cached name field is never
        // updated here.
        if (receiver != null)
            receiver.setName(name);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only TOGGLE_EJECT is accepted; it returns true on both sides but flips the flag only on
        // the server.
        if (id != TOGGLE_EJECT)
            return false;
        if (receiver != null)
            receiver.setEjecting(!receiver.isEjecting());
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Tray slots come first because they were added first, so indices below TRAY_SLOTS are
        // tray slots.
        Slot slot = f_38839_.get(index);
        if (index < TRAY_SLOTS && slot.m_6657_()) {
            // Tray → inventory only: the tray never accepts player items.
            ItemStack stack = slot.m_7993_();
            ItemStack original = stack.m_41777_();
            // Tries to move the stack into the player slots, from TRAY_SLOTS to the end; if none
            // moves, empty tells the caller to stop.
            if (!m_38903_(stack, TRAY_SLOTS, f_38839_.size(), true))
                return ItemStack.f_41583_;
            if (stack.m_41619_())
                slot.m_269060_(ItemStack.f_41583_);
            else
                slot.m_6654_();
            slot.m_142406_(player, stack);
            // Returns the pre-move copy, e.g. 16 items with room for 10 returns 16 while the slot
            // keeps 6.
            return original;
        }
        // Shift-clicks from player slots move nothing, since the tray takes no items.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Stays valid only while pos holds a receiving station and the player is within reach
        // distance 4.
        return player.m_9236_().m_7702_(pos) instanceof ReceivingStationBlockEntity
                && player.canReach(pos, 4);
    }
}
