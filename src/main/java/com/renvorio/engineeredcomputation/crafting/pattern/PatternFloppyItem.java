/*
 * Reads a floppy's pattern from its data component and routes player actions. Sneak-use on a
 * multiblock part hands insertion to CraftingComputerState, and a plain use opens
 * PatternFloppyMenu. The server writes the used hand into the open buffer, and the menu's client
 * constructor reads it back, so both sides edit the floppy in that same hand. The tooltip is built
 * from the same pattern: mode, output and input summaries, fuzzy flags, a validity warning and a
 * mode-specific hint.
 */
package com.renvorio.engineeredcomputation.crafting.pattern;

import com.renvorio.engineeredcomputation.crafting.computer.CraftingComputerState;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A pattern written onto a floppy: right-click opens the editing menu, sneak-use on a multiblock
 * part inserts it into a Crafting Computer's bay, hover lists what the pattern makes. The pattern
 * itself is the {@link ECDataComponents#PATTERN} data component, so it travels with the stack.
 */
public class PatternFloppyItem extends Item {

    public PatternFloppyItem(Properties properties) {
        super(properties);
    }

    /**
     * A stack without the component yields Pattern.EMPTY, so callers never get null.
     */
    public static Pattern pattern(ItemStack stack) {
        return stack.getOrDefault(ECDataComponents.PATTERN.get(), Pattern.EMPTY);
    }

    /** Whether the stack is a floppy holding a valid pattern of the given mode. */
    public static boolean holds(ItemStack stack, Pattern.Mode mode) {
        // The item type is checked first, so pattern data on a non-floppy stack never counts.
        return stack.getItem() instanceof PatternFloppyItem
                && pattern(stack).mode() == mode
                && pattern(stack).isValid();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var player = context.getPlayer();
        // Each failing condition returns PASS, so a plain right-click on a block is left to the
        // normal item use.
        if (player == null
                || !player.isSecondaryUseActive()
                || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof MultiblockPartBlockEntity part)) {
            return InteractionResult.PASS;
        }
        return CraftingComputerState.insertIntoBay(part, player, context.getHand(), context.getClickLocation());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server opens the menu; the client just reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            // The buffer writer sends the hand, which the menu's client constructor reads with
            // readEnum.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inventory, opener) -> new PatternFloppyMenu(containerId, inventory, hand),
                            player.getItemInHand(hand).getHoverName()),
                    buffer -> buffer.writeEnum(hand));
        }
        // Success on the client and consume on the server, from the same call.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        var pattern = pattern(stack);
        // An empty pattern shows only the blank line, with no mode, slots or hint.
        if (pattern.isEmpty()) {
            lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // The serialized mode name picks the translation keys, both for the mode line and for its
        // ".where" hint.
        var mode = pattern.mode().getSerializedName();
        lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy." + mode)
                .withStyle(ChatFormatting.AQUA));

        // Fixed items are merged by kind and shown by display name; tag slots are listed by tag id.
        addSlots(lines, "makes", pattern, true);
        // Outputs are listed under "makes" before inputs under "from".
        addSlots(lines, "from", pattern, false);
        if (pattern.fuzzyInputs()) {
            lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy.fuzzy_inputs")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        if (pattern.fuzzyOutputs()) {
            lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy.fuzzy_outputs")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        // The warning sits after the slot lists, so the player still sees what an invalid pattern
        // holds.
        if (!pattern.isValid()) {
            lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy.invalid")
                    .withStyle(ChatFormatting.RED));
        }
        lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy." + mode + ".where")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Collects fixed items into a LinkedHashMap keyed by ItemKey, so equal items in several slots
     * merge in first-seen order. For example, two output slots holding 4 of the same item give one
     * line "8 × name". Tag slots are not merged: each adds its own line. The heading goes first,
     * then item lines, then tag lines.
     */
    private static void addSlots(List<Component> lines, String heading, Pattern pattern, boolean outputs) {
        Map<ItemKey, Long> items = new LinkedHashMap<>();
        List<Component> tags = new ArrayList<>();
        for (int slot = 0; slot < (outputs ? Pattern.OUTPUTS : Pattern.INPUTS); slot++) {
            var stack = outputs ? pattern.output(slot) : pattern.input(slot);
            var tag = outputs ? pattern.outputTag(slot) : pattern.inputTag(slot);
            // A tag flag takes precedence over the slot's stack, but the stack's count is still
            // shown.
            if (tag.isPresent()) {
                tags.add(Component.literal("  " + stack.getCount() + " × #" + tag.get().location())
                        .withStyle(ChatFormatting.DARK_AQUA));
            } else if (!stack.isEmpty()) {
                // Counts are summed as long, so merging many full slots can't overflow an int.
                items.merge(ItemKey.of(stack), (long) stack.getCount(), Long::sum);
            }
        }
        // A side with nothing to list gets no heading at all.
        if (items.isEmpty() && tags.isEmpty()) {
            return;
        }
        lines.add(Component.translatable("tooltip.engineered_computation.pattern_floppy." + heading)
                .withStyle(ChatFormatting.GRAY));
        items.forEach((key, count) -> lines.add(
                Component.literal("  " + count + " × ")
                        .append(key.displayStack().getHoverName())
                        .withStyle(ChatFormatting.GRAY)));
        lines.addAll(tags);
    }
}
