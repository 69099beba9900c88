package com.renvorio.engineeredcomputation.storage;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveState;
import com.renvorio.engineeredcomputation.terminal.FloppyTerminalBlock;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A data cell bound to a single era, holding items by bytes and catalog types.
 */
public class EraDataCell extends Item
{
    /**
     * Priority bounds that priority() applies when reading a cell's tag.
     */
    public static final int MIN_PRIORITY = -99;
    public static final int MAX_PRIORITY = 99;

    private final ComputerEra era;
    private final int totalBytes;
    private final int bytesPerType;
    private final int totalTypes;
    private final boolean terminalDisk;

    /** A regular cell, not a terminal disk. */
    public EraDataCell(Properties properties, ComputerEra era, int totalBytes, int bytesPerType, int totalTypes)
    {
        // Regular constructor, with the terminal disk flag off.
        this(properties, era, totalBytes, bytesPerType, totalTypes, false);
    }

    /** @param terminalDisk Whether this is a terminal disk instead of a network data cell. */
    public EraDataCell(Properties properties, ComputerEra era, int totalBytes, int bytesPerType, int totalTypes, boolean terminalDisk)
    {
        super(properties.m_41487_(1));
        this.era = era;
        this.totalBytes = totalBytes;
        this.bytesPerType = bytesPerType;
        this.totalTypes = totalTypes;
        this.terminalDisk = terminalDisk;
    }

    public ComputerEra getEra()
    {
        return era;
    }

    public int getTotalBytes()
    {
        return totalBytes;
    }

    public int getBytesPerType()
    {
        return bytesPerType;
    }

    public int getTotalTypes()
    {
        return totalTypes;
    }

    public boolean isTerminalDisk()
    {
        return terminalDisk;
    }

    /** Whether {@code stack} is a data cell of {@code era} that is not a terminal disk. */
    public static boolean isCellOfEra(ItemStack stack, ComputerEra era)
    {
        // Terminal disks never count as a cell of their era, floppy included.
        return stack.m_41720_() instanceof EraDataCell cell && cell.getEra() == era && !cell.terminalDisk;
    }

    /** Whether {@code stack} is a terminal disk. */
    public static boolean isTerminalDisk(ItemStack stack)
    {
        return stack.m_41720_() instanceof EraDataCell cell && cell.terminalDisk;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Player player = context.m_43723_();
        // A use with no player passes through to other handlers.
        if (player == null || !player.m_36341_())
        {
            return InteractionResult.PASS;
        }
        // Multiblock parts take the cell into their drive bay. Anything else is offered to a
        // floppy terminal bay.
        if (context.m_43725_().m_7702_(context.m_8083_()) instanceof MultiblockPartBlockEntity part)
        {
            return EraDriveState.insertIntoBay(part, player, context.m_43724_(), context.m_43720_());
        }
        return FloppyTerminalBlock.insertIntoBay(context.m_43725_(), context.m_8083_(), player,
                context.m_43724_(), context.m_43720_());
    }

    /** Lifts one cell from the stack in {@code hand}, keeping its contents. */
    public static ItemStack takeFromHand(Player player, InteractionHand hand)
    {
        ItemStack held = player.m_21120_(hand);
        ItemStack taken = held.m_255036_(1);
        held.m_41774_(1);
        player.m_21008_(hand, held.m_41619_() ? ItemStack.f_41583_ : held.m_41777_());
        return taken;
    }

    /** Puts {@code stack} into the main hand when it is empty, otherwise back into the inventory. */
    public static void giveToHand(Player player, ItemStack stack)
    {
        if (player.m_21120_(InteractionHand.MAIN_HAND).m_41619_())
        {
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
        }
        else
        {
            player.m_150109_().m_150079_(stack);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag)
    {
        // Used/total bytes, stored/total types, the storage role and any non-zero priority.
        // No slot backs this read, so the change callback does nothing.
        CellInventory inventory = CellInventory.of(stack, () -> {});
        // Non-cell stacks add no lines.
        if (inventory == null) return;
        lines.add(Component.m_237110_("tooltip.engineered_computation.cell.bytes",
                ByteSize.format(inventory.getUsedBytes()), ByteSize.format(inventory.getTotalBytes()))
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("tooltip.engineered_computation.cell.types",
                inventory.getContents().types(), inventory.getTotalTypes()).m_130940_(ChatFormatting.GRAY));
        // Locale.ROOT keeps the translation key the same under any default locale.
        lines.add(Component.m_237115_("tooltip.engineered_computation.cell.role."
                + inventory.getRole().name().toLowerCase(Locale.ROOT))
                .m_130940_(ChatFormatting.DARK_AQUA));
        // A zero priority is left off the tooltip.
        if (inventory.getPriority() != 0)
        {
            // "%+d" always shows the sign, for example +5 or -3.
            lines.add(Component.m_237110_("tooltip.engineered_computation.cell.priority", String.format(
                    Locale.ROOT, "%+d", inventory.getPriority())).m_130940_(ChatFormatting.GOLD));
        }
    }
}
