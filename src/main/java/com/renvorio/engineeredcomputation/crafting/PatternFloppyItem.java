/*
 * Keeps a Pattern in a stack's NBT under one key, converting it with Pattern.CODEC in both
 * directions. pattern and setPattern are the only code here that touch that key, and a missing or
 * unreadable entry reads back as Pattern.EMPTY. holds and the tooltip both build on pattern. Using
 * the item opens the editor menu, while a sneaking use on a multiblock part hands the floppy to
 * CraftingComputerState.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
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
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A floppy that stores a {@link Pattern} in its NBT.
 * <p>
 * Using it opens the pattern editor. Sneak-using it on a multiblock part hands it to
 * {@link CraftingComputerState} to insert into a bay.
 */
public class PatternFloppyItem extends Item {

    /**
     * pattern and setPattern must use the same key, or the floppy reads back as blank.
     */
    private static final String PATTERN = "pattern";

    public PatternFloppyItem(final Properties properties) {
        super(properties);
    }

    /**
     * What a floppy holds: {@link Pattern#EMPTY} when the stack has no pattern or it
     * cannot be read.
     */
    public static Pattern pattern(final ItemStack stack) {
        final CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(PATTERN)) {
            return Pattern.EMPTY;
        }

        // A parse error gives an empty result() and falls back to EMPTY instead of throwing, so a
        // corrupt entry looks the same as a blank floppy.
        return Pattern.CODEC.parse(NbtOps.f_128958_, tag.m_128423_(PATTERN)).result().orElse(Pattern.EMPTY);
    }

    public static void setPattern(final ItemStack stack, final Pattern pattern) {
        // If encoding fails, nothing is written and the stack keeps whatever pattern it already
        // had.
        Pattern.CODEC.encodeStart(NbtOps.f_128958_, pattern).result()
            .ifPresent(encoded -> stack.m_41784_().m_128365_(PATTERN, encoded));
    }

    /**
     * Whether the stack is a floppy holding a valid pattern of the given mode.
     */
    public static boolean holds(final ItemStack stack, final Pattern.Mode mode) {
        // The NBT is decoded twice here. A blank or unreadable floppy decodes to EMPTY, whose
        // slots are all empty, so it fails isValid and holds is false for either mode.
        return stack.m_41720_() instanceof PatternFloppyItem
            && pattern(stack).mode() == mode
            && pattern(stack).isValid();
    }

    /**
     * Sneak-using on a multiblock part inserts the floppy into a bay.
     */
    @Override
    public InteractionResult m_6225_(final UseOnContext context) {
        final Player player = context.m_43723_();
        // Returning PASS leaves the interaction to other handlers, which is how a plain use
        // reaches the editor.
        if (player == null || !player.m_36341_()) {
            return InteractionResult.PASS;
        }

        // Only a multiblock part's block entity is accepted; any other block entity, or none,
        // passes.
        if (!(context.m_43725_().m_7702_(context.m_8083_()) instanceof final MultiblockPartBlockEntity part)) {
            return InteractionResult.PASS;
        }

        // The result of insertIntoBay is returned unchanged, so that method decides whether the
        // click counts.
        return CraftingComputerState.insertIntoBay(part, player, context.m_43724_(), context.m_43720_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
        // The screen is opened only for a server player. The hand is written into the opening
        // buffer, so whatever reads that buffer gets the hand the server menu was built with.
        if (player instanceof final ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(
                serverPlayer,
                new SimpleMenuProvider(
                    (id, inventory, p) -> new PatternFloppyMenu(id, inventory, hand),
                    player.m_21120_(hand).m_41786_()
                ),
                buffer -> buffer.m_130068_(hand)
            );
        }

        // The held stack is returned unchanged; using the floppy never consumes or alters it.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(
        final ItemStack stack,
        @Nullable final Level level,
        final List<Component> lines,
        final TooltipFlag advanced
    ) {
        final Pattern pattern = pattern(stack);
        // A pattern with every slot empty on both sides shows only the blank line.
        if (pattern.isEmpty()) {
            lines.add(Component.m_237115_("tooltip.engineered_computation.pattern_floppy.blank")
                .m_130940_(ChatFormatting.GRAY));
            return;
        }

        // The mode's serialized name picks both this heading key and the closing .where key, so
        // each mode needs both translations.
        final String mode = pattern.mode().m_7912_();
        lines.add(Component.m_237115_("tooltip.engineered_computation.pattern_floppy." + mode)
            .m_130940_(ChatFormatting.AQUA));

        addSlots(lines, "makes", pattern, true);
        addSlots(lines, "from", pattern, false);

        // A pattern can have items and still be invalid. For example, outputs filled but all nine
        // inputs empty still shows this warning.
        if (!pattern.isValid()) {
            lines.add(Component.m_237115_("tooltip.engineered_computation.pattern_floppy.invalid")
                .m_130940_(ChatFormatting.RED));
        }

        lines.add(Component.m_237115_("tooltip.engineered_computation.pattern_floppy." + mode + ".where")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * One side of the pattern under a heading: plain items merged by kind, then one line
     * per tagged slot.
     */
    private static void addSlots(final List<Component> lines, final String label, final Pattern pattern, final boolean output) {
        // Insertion order is kept, so if slot 0 holds 2 iron and slot 3 holds 1 iron, a single "3
        // × iron" line appears where iron first showed up.
        final Map<ItemKey, Long> items = new LinkedHashMap<>();
        final List<Component> tags = new ArrayList<>();

        for (int slot = 0; slot < (output ? Pattern.OUTPUTS : Pattern.INPUTS); slot++) {
            final ItemStack stack = output ? pattern.output(slot) : pattern.input(slot);
            final Optional<TagKey<Item>> tag = output ? pattern.outputTag(slot) : pattern.inputTag(slot);

            // A tagged slot is never merged; each one gets its own line with its count and the tag
            // id.
            if (tag.isPresent()) {
                tags.add(Component.m_237113_("  " + stack.m_41613_() + " × #" + tag.get().f_203868_())
                    .m_130940_(ChatFormatting.DARK_AQUA));
            } else if (!stack.m_41619_()) {
                items.merge(ItemKey.of(stack), (long) stack.m_41613_(), Long::sum);
            }
        }

        // A side with no items and no tags prints no heading at all.
        if (items.isEmpty() && tags.isEmpty()) {
            return;
        }

        lines.add(Component.m_237115_("tooltip.engineered_computation.pattern_floppy." + label)
            .m_130940_(ChatFormatting.GRAY));

        // Each line reads "count × item".
        items.forEach((key, count) -> lines.add(Component.m_237113_("  " + count + " × ")
            .m_7220_(key.displayStack().m_41786_())
            .m_130940_(ChatFormatting.GRAY)));

        // Tag lines always come after every plain item line, whatever slots they sit in.
        lines.addAll(tags);
    }
}
