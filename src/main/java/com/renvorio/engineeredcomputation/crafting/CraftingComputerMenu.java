package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The computer's face: a column of four pattern bays on the left, a column of four on the right, and a live display in between showing the
 * orders and a list of their components with progress. The player inventory sits underneath.
 */
public class CraftingComputerMenu extends AbstractContainerMenu {

    // The left and right bay columns.
    public static final int LEFT_X = 8, RIGHT_X = 150;
    public static final int BAYS_Y = 18, BAY_STEP = 20, COLUMN_BAYS = 4;
    // The display between the two bay columns.
    public static final int DISPLAY_X = 30, DISPLAY_Y = 17, DISPLAY_WIDTH = 116, DISPLAY_HEIGHT = 79;
    // The inventory block sits below both columns.
    public static final int INVENTORY_Y = 112;

    private static final double EXTRA_REACH = 4.0;

    private final BlockPos pos;
    @Nullable private final CraftingComputerState computer;
    private final ContainerData data;
    private final Player player;

    private List<OrderView> clientOrders = List.of();
    private List<OrderView> sentOrders;
    private int countdown;
    private static final int INTERVAL = 5; // server ticks between order snapshots

    public CraftingComputerMenu(int containerId, Inventory inventory, FriendlyByteBuf extra) {
        // Client side: there is no computer, so the bays get their own slots with a no-op change
        // callback, and the order count arrives through a one-value data slot.
        this(containerId, inventory, null, CraftingComputerState.createPatternSlots(() -> {}), extra.m_130135_(), new SimpleContainerData(1));
    }

    CraftingComputerMenu(int containerId, Inventory inventory, CraftingComputerState computer, BlockPos pos) {
        // Server side: the single data value is the computer's live order count. Writes from sync
        // are ignored.
        this(containerId, inventory, computer, computer.getPatternSlots(), pos, new ContainerData() {
            @Override public int m_6413_(int index) { return computer.getOrders().size(); }
            @Override public void m_8050_(int index, int value) {}
            @Override public int m_6499_() { return 1; }
        });
    }

    private CraftingComputerMenu(int containerId, Inventory inventory, @Nullable CraftingComputerState computer,
            IItemHandler bays, BlockPos pos, ContainerData data) {
        super(ECMenuTypes.CRAFTING_COMPUTER.get(), containerId);
        this.pos = pos;
        this.computer = computer;
        this.data = data;
        this.player = inventory.f_35978_;

        // Bay i sits in the left column, bay (i + 4) in the right column, 20 px apart.
        for (int i = 0; i < CraftingComputerState.PATTERN_SLOTS; i++) {
            // The +1 puts the item inside the frame the screen draws one pixel up and left. Bay 5
            // sits in the right column, second row: x = 151, y = 18 + 20 + 1 = 39.
            int x = (i < COLUMN_BAYS ? LEFT_X : RIGHT_X) + 1;
            int y = BAYS_Y + (i % COLUMN_BAYS) * BAY_STEP + 1;
            m_38897_(new SlotItemHandler(bays, i, x, y));
        }

        // Slots 9 to 35 are the three inventory rows. The hotbar (0 to 8) sits 58 px below their
        // top, which leaves a 4 px gap after three 18 px rows.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
        m_38884_(data);
    }

    /** Number of live orders, synced to the client through the data slot. */
    public int orders() { return data.m_6413_(0); }

    /** Client: the latest orders streamed from the server. */
    public List<OrderView> getClientOrders() { return clientOrders; }

    void applyOrders(List<OrderView> orders) { this.clientOrders = orders; }

    @Override
    public void m_38946_() {
        super.m_38946_();
        // The list is purely client-side state, so ship it ourselves, a few times per second.
        if (computer == null || !(player instanceof ServerPlayer serverPlayer) || countdown-- > 0) return;
        countdown = INTERVAL;
        List<OrderView> orders = computer.getOrders().stream().map(CraftingOrder::view).toList();
        // An unchanged list is not resent. This relies on OrderView equality.
        if (orders.equals(sentOrders)) return;
        sentOrders = orders;
        ECPayloads.sendToPlayer(serverPlayer, new CraftingComputerPayload(f_38840_, orders));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Slots 0 to 7 are bays and 8 onward are the player's. A bay stack goes to the player
        // slots, searched from the end; a player stack goes to the bays. The copy is returned only
        // when something moved.
        boolean moved = index < CraftingComputerState.PATTERN_SLOTS
                ? m_38903_(stack, CraftingComputerState.PATTERN_SLOTS, f_38839_.size(), true)
                : m_38903_(stack, 0, CraftingComputerState.PATTERN_SLOTS, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The client has no computer, so only reach is checked there. The server also requires a
        // block entity still at pos.
        return player.canReach(pos, EXTRA_REACH)
                && (computer == null || player.m_9236_().m_7702_(pos) != null);
    }
}
