/*
 * Defines the storage cell item. Each instance fixes an era, a byte capacity, a per-type byte
 * cost, a type limit and whether it is a terminal disk, and it always stacks to one. Using it on a
 * block while sneaking sends it to a multiblock drive bay when the block entity is a multiblock
 * part, and otherwise to the floppy terminal's bay handler. The static takeFromHand and giveToHand
 * helpers move a stack between the hand and the inventory. Tooltips read the stack through
 * CellInventory.peek and show used and total bytes, types, role, and the priority when it is
 * nonzero.
 */
package com.renvorio.engineeredcomputation.storage.cell;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.drive.EraDriveState;
import com.renvorio.engineeredcomputation.storage.ByteSize;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalBlock;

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

public class EraDataCell extends Item {
    private final ComputerEra era;
    private final int totalBytes;
    private final int bytesPerType;
    private final int totalTypes;
    /**
     * Terminal disks fail isCellOfEra even when their era matches, so they never count as ordinary
     * era cells.
     */
    private final boolean terminalDisk;

    public EraDataCell(Properties properties, ComputerEra era, int totalBytes, int bytesPerType, int totalTypes) {
        this(properties, era, totalBytes, bytesPerType, totalTypes, false);
    }

    public EraDataCell(Properties properties, ComputerEra era, int totalBytes, int bytesPerType, int totalTypes,
                       boolean terminalDisk) {
        // stacksTo(1) is applied to whatever properties are passed, so every cell item stacks to
        // one.
        super(properties.stacksTo(1));
        this.era = era;
        this.totalBytes = totalBytes;
        this.bytesPerType = bytesPerType;
        this.totalTypes = totalTypes;
        this.terminalDisk = terminalDisk;
    }

    public ComputerEra getEra() {
        return era;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getBytesPerType() {
        return bytesPerType;
    }

    public int getTotalTypes() {
        return totalTypes;
    }

    public boolean isTerminalDisk() {
        return terminalDisk;
    }

    public static boolean isCellOfEra(ItemStack stack, ComputerEra era) {
        return stack.getItem() instanceof EraDataCell cell && cell.getEra() == era && !cell.terminalDisk;
    }

    public static boolean isTerminalDisk(ItemStack stack) {
        return stack.getItem() instanceof EraDataCell cell && cell.terminalDisk;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player, or when not sneaking, PASS lets the normal block interaction happen.
        if (player == null || !player.isSecondaryUseActive()) return InteractionResult.PASS;
        // Multiblock parts are checked first; every other block, terminal or not, goes to
        // FloppyTerminalBlock, which decides the result.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof MultiblockPartBlockEntity part)
            return EraDriveState.insertIntoBay(
                    part, player, context.getHand(), context.getClickLocation());
        return FloppyTerminalBlock.insertIntoBay(
                context.getLevel(), context.getClickedPos(), player, context.getHand(), context.getClickLocation());
    }

    /**
     * Removes one item from the player's hand and returns it as a stack of one.
     */
    public static ItemStack takeFromHand(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The single-item copy is taken before shrinking, so the returned stack is separate from
        // the one left in hand.
        ItemStack taken = held.copyWithCount(1);
        held.shrink(1);
        // Holding one item: held shrinks to 0, the hand becomes EMPTY and the returned stack has
        // count 1; otherwise the hand gets a copy of the reduced stack.
        player.setItemInHand(hand, held.isEmpty() ? ItemStack.EMPTY : held.copy());
        return taken;
    }

    /** Puts the stack into the main hand when it is empty, otherwise back into the inventory. */
    public static void giveToHand(Player player, ItemStack stack) {
        // Checks the main hand whichever hand the stack came from; otherwise the stack goes to the
        // inventory's place-back routine.
        if (player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else player.getInventory().placeItemBackInInventory(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        CellInventory inventory = CellInventory.peek(stack);
        // When peek cannot read the stack, no tooltip lines are added.
        if (inventory == null) {
            return;
        }

        lines.add(Component.translatable("tooltip.engineered_computation.cell.bytes",
                ByteSize.format(inventory.getUsedBytes()), ByteSize.format(inventory.getTotalBytes()))
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.engineered_computation.cell.types",
                inventory.getTypes(), inventory.getTotalTypes())
                .withStyle(ChatFormatting.GRAY));
        // The key suffix is the role's enum name lowercased with Locale.ROOT, so the key does not
        // depend on the system locale.
        lines.add(Component.translatable("tooltip.engineered_computation.cell.role." + inventory.getRole().name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.DARK_AQUA));

        if (inventory.getPriority() != 0) {
            // %+d always shows the sign: 5 becomes "+5" and -3 stays "-3".
            lines.add(Component.translatable("tooltip.engineered_computation.cell.priority",
                            String.format(Locale.ROOT, "%+d", inventory.getPriority()))
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Priority limits exposed for other code; nothing in this class clamps to them.
     */
    public static final int MIN_PRIORITY = -99;
    public static final int MAX_PRIORITY = 99;

}
