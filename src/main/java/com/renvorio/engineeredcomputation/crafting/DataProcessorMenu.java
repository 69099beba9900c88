package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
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
 * The processor's face: its abstract pattern floppies in a 3x3 block of slots, a status line
 * below them, and the player inventory underneath.
 */
public class DataProcessorMenu extends AbstractContainerMenu {

    /** The pattern block, three slots wide and three high. */
    public static final int PATTERNS_X = 62, PATTERNS_Y = 17, PATTERN_COLUMNS = 3;
    /** The inventory block sits below the status line. */
    public static final int INVENTORY_Y = 105;

    private static final double EXTRA_REACH = 4.0;

    private final BlockPos pos;
    @Nullable private final DataProcessorState processor;
    /** One value: the status ordinal plus one, 0 while none is known. */
    private final ContainerData data;

    public DataProcessorMenu(int containerId, Inventory inventory, FriendlyByteBuf extra) {
        // Client side: there is no processor, so the slots get their own handler with a no-op
        // change callback, and the status arrives through a one-value data slot.
        this(containerId, inventory, null, DataProcessorState.createPatternSlots(() -> {}), extra.m_130135_(),
                new SimpleContainerData(1));
    }

    DataProcessorMenu(int containerId, Inventory inventory, DataProcessorState processor, BlockPos pos) {
        // Server side: the single data value is the processor's live status. Writes from sync are
        // ignored.
        this(containerId, inventory, processor, processor.getPatternSlots(), pos, new ContainerData() {
            @Override public int m_6413_(int index) { return processor.status().ordinal() + 1; }
            @Override public void m_8050_(int index, int value) {}
            @Override public int m_6499_() { return 1; }
        });
    }

    private DataProcessorMenu(int containerId, Inventory inventory, @Nullable DataProcessorState processor,
                              IItemHandler patterns, BlockPos pos, ContainerData data) {
        super(ECMenuTypes.DATA_PROCESSOR.get(), containerId);
        this.pos = pos;
        this.processor = processor;
        this.data = data;

        // Slots 0 to PATTERN_SLOTS - 1 are the patterns, laid out row by row; the screen relies on
        // them coming first.
        for (int i = 0; i < DataProcessorState.PATTERN_SLOTS; i++) {
            m_38897_(new SlotItemHandler(patterns, i, PATTERNS_X + 1 + (i % PATTERN_COLUMNS) * 18,
                    PATTERNS_Y + 1 + (i / PATTERN_COLUMNS) * 18));
        }

        // The three inventory rows, then the hotbar 58 px below their top.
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

    /** The processor's status as last synced, or null before the first sync. */
    @Nullable
    public StatusCode status() {
        int value = data.m_6413_(0);
        StatusCode[] codes = StatusCode.values();
        return value <= 0 || value > codes.length ? null : codes[value - 1];
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        int patterns = DataProcessorState.PATTERN_SLOTS;
        // A pattern goes to the player slots, searched from the end; a player stack goes into the
        // pattern slots, which take only abstract pattern floppies.
        boolean moved = index < patterns
                ? m_38903_(stack, patterns, f_38839_.size(), true)
                : m_38903_(stack, 0, patterns, false);
        if (!moved) return ItemStack.f_41583_;
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The client has no processor, so only reach is checked there. The server also requires a
        // block entity still at the master position.
        return player.canReach(pos, EXTRA_REACH)
                && (processor == null || player.m_9236_().m_7702_(pos) != null);
    }
}
