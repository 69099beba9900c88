package com.renvorio.engineeredcomputation.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * What a pattern floppy holds: nine input slots and three output slots, in one of two modes.
 * <p>
 * In ABSTRACT mode a non-empty slot may also name an item TAG. The tag is kept in its own
 * map, never on the stack, so every stack is a real item. DIRECT patterns keep no tags.
 */
public record Pattern(Mode mode, List<ItemStack> inputs, List<ItemStack> outputs,
                      Map<Integer, TagKey<Item>> inputTags,
                      Map<Integer, TagKey<Item>> outputTags) {

    /**
     * Every pattern is padded to these sizes, so input(0..8) and output(0..2) always resolve.
     */
    public static final int INPUTS = 9;
    public static final int OUTPUTS = 3;

    /**
     * A tagged input slot whose tag holds more items than this is flagged with a warning.
     */
    public static final int TAG_WARNING_SIZE = 8;

    /**
     * The constructor pads the empty lists, so this holds nine empty inputs and three empty
     * outputs.
     */
    public static final Pattern EMPTY = new Pattern(Mode.DIRECT, List.of(), List.of());

    /**
     * The stand-in menu that crafting grids built outside any real menu are attached to.
     */
    private static final AbstractContainerMenu NO_MENU = new AbstractContainerMenu(null, -1) {
        @Override
        public ItemStack m_7648_(final Player player, final int slot) {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(final Player player) {
            return false;
        }
    };
    /**
     * Tags are stored as one list of TagSlot under "tags". Data without that field decodes with no
     * tags. Decoding goes through of(), which splits the list back into the two maps.
     */
    public static final Codec<Pattern> CODEC = RecordCodecBuilder.create(i -> i.group(
        Mode.CODEC.fieldOf("mode").forGetter(Pattern::mode),
        ItemStack.f_41582_.listOf().fieldOf("inputs").forGetter(Pattern::inputs),
        ItemStack.f_41582_.listOf().fieldOf("outputs").forGetter(Pattern::outputs),
        TagSlot.CODEC.listOf().optionalFieldOf("tags", List.of()).forGetter(Pattern::tagSlots)
    ).apply(i, Pattern::of));

    /**
     * Padding must run before tagsOn, because tagsOn checks each tag's index against the padded
     * lists. Example: an ABSTRACT pattern with a tag at input 4 but an empty input 4 loses that
     * tag here.
     */
    public Pattern {
        inputs = padded(inputs, INPUTS);
        outputs = padded(outputs, OUTPUTS);
        inputTags = tagsOn(mode, inputTags, inputs);
        outputTags = tagsOn(mode, outputTags, outputs);
    }

    public Pattern(final Mode mode, final List<ItemStack> inputs, final List<ItemStack> outputs) {
        this(mode, inputs, outputs, Map.of(), Map.of());
    }

    /**
     * Reads in the order write sends. The tag list is capped at INPUTS + OUTPUTS (12) because each
     * slot carries at most one tag.
     */
    public static Pattern read(final FriendlyByteBuf buffer) {
        return Pattern.of(
            buffer.m_130066_(Mode.class),
            buffer.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, INPUTS), FriendlyByteBuf::m_130267_),
            buffer.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, OUTPUTS), FriendlyByteBuf::m_130267_),
            buffer.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new, INPUTS + OUTPUTS), TagSlot::read)
        );
    }

    public void write(final FriendlyByteBuf buffer) {
        buffer.m_130068_(mode);
        buffer.m_236828_(inputs, FriendlyByteBuf::m_130055_);
        buffer.m_236828_(outputs, FriendlyByteBuf::m_130055_);
        buffer.m_236828_(tagSlots(), (b, slot) -> slot.write(b));
    }

    /**
     * If the same side and index appear twice, the later entry wins. Bad indexes are dropped later
     * by tagsOn in the constructor.
     */
    private static Pattern of(
        final Mode mode,
        final List<ItemStack> inputs,
        final List<ItemStack> outputs,
        final List<TagSlot> tags
    ) {
        final Map<Integer, TagKey<Item>> inputTags = new HashMap<>();
        final Map<Integer, TagKey<Item>> outputTags = new HashMap<>();
        for (final TagSlot slot : tags) {
            (slot.output() ? outputTags : inputTags).put(slot.index(), slot.tag());
        }
        return new Pattern(mode, inputs, outputs, inputTags, outputTags);
    }

    /**
     * Input tags come first, then output tags. Order within a side is not fixed, and of() does not
     * rely on it.
     */
    private List<TagSlot> tagSlots() {
        final List<TagSlot> slots = new ArrayList<>();
        inputTags.forEach((index, tag) -> slots.add(new TagSlot(false, index, tag)));
        outputTags.forEach((index, tag) -> slots.add(new TagSlot(true, index, tag)));
        return slots;
    }

    /** Only ABSTRACT patterns keep tags, and only on slots that hold an item. */
    private static Map<Integer, TagKey<Item>> tagsOn(final Mode mode, final Map<Integer, TagKey<Item>> tags, final List<ItemStack> matched) {
        // DIRECT patterns never keep tags, whatever map is passed in.
        if (mode != Mode.ABSTRACT || tags.isEmpty()) {
            return Map.of();
        }

        // An index below 0, or at or past the list size, is dropped, as is a tag on an empty slot.
        // Example: index 9 on the inputs is discarded.
        final Map<Integer, TagKey<Item>> kept = new TreeMap<>();
        tags.forEach((slot, tag) -> {
            if (slot >= 0 && slot < matched.size() && !matched.get(slot).m_41619_()) {
                kept.put(slot, tag);
            }
        });

        // The result is immutable, and a null tag value makes copyOf throw. withSlot copies it
        // into a HashMap before editing.
        return Map.copyOf(kept);
    }

    private static List<ItemStack> padded(final List<ItemStack> stacks, final int size) {
        final List<ItemStack> padded = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Missing slots become empty stacks. Entries past size are ignored, so a list of 12
            // inputs keeps only the first nine.
            padded.add(i < stacks.size() ? stacks.get(i).m_41777_() : ItemStack.f_41583_);
        }

        return List.copyOf(padded);
    }

    /**
     * The slot must be 0 to 8; anything else throws from List.get.
     */
    public ItemStack input(final int slot) {
        return inputs.get(slot);
    }

    public ItemStack output(final int slot) {
        return outputs.get(slot);
    }

    /** The tag on an input slot, if it has one. */
    public Optional<TagKey<Item>> inputTag(final int slot) {
        return Optional.ofNullable(inputTags.get(slot));
    }

    public Optional<TagKey<Item>> outputTag(final int slot) {
        return Optional.ofNullable(outputTags.get(slot));
    }

    public boolean hasTags() {
        return !inputTags.isEmpty() || !outputTags.isEmpty();
    }

    public Pattern withMode(final Mode mode) {
        // Switching mode clears every slot and tag. Asking for the current mode returns this
        // pattern unchanged.
        return mode == this.mode ? this : new Pattern(mode, List.of(), List.of());
    }

    /**
     * Putting an empty stack in a slot always drops that slot's tag.
     */
    public Pattern withInput(final int slot, final ItemStack stack) {
        return withSlot(
            false,
            slot,
            stack,
            keepsTag(inputs.get(slot), stack) ? inputTags.get(slot) : null
        );
    }

    public Pattern withOutput(final int slot, final ItemStack stack) {
        return withSlot(
            true,
            slot,
            stack,
            keepsTag(outputs.get(slot), stack) ? outputTags.get(slot) : null
        );
    }

    /**
     * Points a slot at a tag, filling it with the tag's first item and keeping the slot's
     * count (1 if it was empty). A null tag clears the slot; a tag with no items changes
     * nothing.
     */
    public Pattern withTag(final boolean output, final int slot, @Nullable final TagKey<Item> tag) {
        if (tag == null) {
            return withSlot(output, slot, ItemStack.f_41583_, null);
        }

        final List<ItemStack> side = output ? outputs : inputs;
        final ItemStack current = side.get(slot);
        final Item first = firstOf(tag);
        // A tag with no items in the registry leaves the pattern as it is.
        if (first == null) {
            return this;
        }

        // In DIRECT mode the constructor drops the tag, so only the item lands in the slot.
        return withSlot(output, slot, new ItemStack(first, current.m_41619_() ? 1 : current.m_41613_()), tag);
    }

    /**
     * A slot keeps its tag when the new stack is the same item with the same data.
     */
    private static boolean keepsTag(final ItemStack current, final ItemStack stack) {
        return !stack.m_41619_() && ItemStack.m_150942_(current, stack);
    }

    private Pattern withSlot(
        final boolean output,
        final int slot,
        final ItemStack stack,
        @Nullable final TagKey<Item> tag
    ) {
        // The record's lists are immutable, so the edit works on a copy. A slot out of range
        // throws here.
        final List<ItemStack> side = new ArrayList<>(output ? outputs : inputs);
        side.set(slot, stack);

        final Map<Integer, TagKey<Item>> tags = new HashMap<>(output ? outputTags : inputTags);
        if (tag == null) {
            tags.remove(slot);
        } else {
            tags.put(slot, tag);
        }

        // Rebuilding through the constructor runs tagsOn again. That drops a tag on an empty stack
        // or in DIRECT mode.
        return output
            ? new Pattern(mode, inputs, side, inputTags, tags)
            : new Pattern(mode, side, outputs, tags, outputTags);
    }

    /**
     * Replaces each tagged input with the item chosen for its slot, keeping the count, and
     * drops the input tags.
     *
     * @param choices the item picked for each tagged input slot
     * @return empty if a tagged slot has no choice or the choice is not in its tag
     */
    public Optional<Pattern> resolve(final Map<Integer, Item> choices) {
        // Works on a copy, so this pattern is unchanged. Choices for untagged slots are ignored.
        final List<ItemStack> inputs = new ArrayList<>(this.inputs);
        for (final Map.Entry<Integer, TagKey<Item>> tag : inputTags.entrySet()) {
            final Item item = choices.get(tag.getKey());
            if (item == null || !item.m_204114_().m_203656_(tag.getValue())) {
                return Optional.empty();
            }

            // The count comes from the original slot. Example: a tagged slot holding 3 becomes the
            // chosen item × 3.
            inputs.set(tag.getKey(), new ItemStack(item, this.inputs.get(tag.getKey()).m_41613_()));
        }

        // Output tags are kept; only the input tags are cleared.
        return Optional.of(new Pattern(mode, inputs, outputs, Map.of(), outputTags));
    }

    /**
     * Whether a produced item meets an output slot: a tagged slot takes any item in its
     * tag, any other slot only an equal key.
     */
    public boolean outputMatches(final int slot, final ItemKey produced) {
        // A tagged slot checks only tag membership. An untagged slot compares ItemKeys.
        final TagKey<Item> tag = outputTags.get(slot);
        if (tag != null) {
            return produced.getItem().m_204114_().m_203656_(tag);
        }

        return ItemKey.of(outputs.get(slot)).equals(produced);
    }

    /** Every item in a tag, or none if the registry has no such tag. */
    public static List<Item> itemsOf(final TagKey<Item> tag) {
        return BuiltInRegistries.f_257033_.m_203431_(tag)
            .map(set -> set.m_203614_().map(Holder::m_203334_).toList())
            .orElse(List.of());
    }

    @Nullable
    private static Item firstOf(final TagKey<Item> tag) {
        final List<Item> all = itemsOf(tag);
        // "First" is whatever order the registry's tag set yields.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Whether a tagged input slot spans more than {@link #TAG_WARNING_SIZE} items. */
    public boolean warnsAt(final int slot) {
        final TagKey<Item> tag = inputTags.get(slot);
        // The check is strictly greater: a tag of 9 items warns, one of 8 does not.
        return tag != null && itemsOf(tag).size() > TAG_WARNING_SIZE;
    }

    /**
     * A copy of this pattern whose only output is what the input grid crafts, or empty when
     * the inputs form no recipe. Tags are not carried over.
     */
    public Pattern withCraftedOutput(final Level level) {
        // With no recipe the only output is empty, so the result fails isValid. Mode is kept. The
        // three-argument constructor drops all tags.
        final ItemStack result = recipe(level)
            .map(recipe -> recipe.m_5874_(craftingInput(), level.m_9598_()))
            .orElse(ItemStack.f_41583_);

        return new Pattern(mode, inputs, List.of(result));
    }

    /** The recipe the input grid forms, if there is one. */
    public Optional<CraftingRecipe> recipe(final Level level) {
        // The grid holds one item per slot, so the counts in the pattern do not affect which
        // recipe matches.
        return level.m_7465_().m_44015_(RecipeType.f_44107_, craftingInput(), level);
    }

    /**
     * The inputs as a 3x3 crafting grid, one item per slot.
     */
    public CraftingContainer craftingInput() {
        final List<ItemStack> taken = new ArrayList<>(9);
        for (final ItemStack input : inputs) {
            taken.add(input.m_41619_() ? ItemStack.f_41583_ : input.m_255036_(1));
        }

        return craftingGrid(3, 3, taken);
    }

    /** A grid declared at {@code width} x {@code height}, filled in slot order. */
    public static CraftingContainer craftingGrid(final int width, final int height, final List<ItemStack> stacks) {
        final TransientCraftingContainer grid = new TransientCraftingContainer(NO_MENU, width, height);
        // Stacks past width * height are ignored. If there are fewer stacks, the rest of the grid
        // is left as built.
        for (int slot = 0; slot < Math.min(stacks.size(), width * height); slot++) {
            grid.m_6836_(slot, stacks.get(slot));
        }

        return grid;
    }

    /** A pattern needs at least one input and at least one output. */
    public boolean isValid() {
        // A pattern can be neither valid nor empty, for example one with inputs but no outputs.
        return outputs.stream().anyMatch(stack -> !stack.m_41619_())
            && inputs.stream().anyMatch(stack -> !stack.m_41619_());
    }

    public boolean isEmpty() {
        return inputs.stream().allMatch(ItemStack::m_41619_) && outputs.stream().allMatch(ItemStack::m_41619_);
    }

    /** Input counts per item, merged across slots. */
    public Map<ItemKey, Long> inputTotals() {
        return totals(inputs);
    }

    /** Output counts per item, merged across slots. */
    public Map<ItemKey, Long> outputTotals() {
        return totals(outputs);
    }

    /**
     * The first non-empty output, or an empty stack when there is none.
     */
    public ItemStack primaryOutput() {
        final int index = primaryIndex();
        return index < 0 ? ItemStack.f_41583_ : outputs.get(index);
    }

    /** The slot of the first non-empty output, or -1. */
    public int primaryIndex() {
        for (int slot = 0; slot < outputs.size(); slot++) {
            if (!outputs.get(slot).m_41619_()) {
                return slot;
            }
        }

        return -1;
    }

    private static Map<ItemKey, Long> totals(final List<ItemStack> stacks) {
        final Map<ItemKey, Long> totals = new LinkedHashMap<>();
        for (final ItemStack stack : stacks) {
            if (!stack.m_41619_()) {
                // Sums are long, so totals merged over many slots cannot overflow an int.
                totals.merge(ItemKey.of(stack), (long) stack.m_41613_(), Long::sum);
            }
        }

        return totals;
    }

    /**
     * Compares stacks slot by slot, by item, count and tag data, along with mode and tags;
     * {@link ItemStack} has no value equality of its own.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof final Pattern pattern)) {
            return false;
        }

        return mode == pattern.mode
            && listMatches(inputs, pattern.inputs)
            && listMatches(outputs, pattern.outputs)
            && inputTags.equals(pattern.inputTags)
            && outputTags.equals(pattern.outputTags);
    }

    @Override
    public int hashCode() {
        // This must stay consistent with equals: anything hashed here has to be something equals
        // compares.
        return 31 * (31 * (31 * mode.hashCode() + hashStackList(inputs)) + hashStackList(outputs))
            + inputTags.hashCode() + outputTags.hashCode();
    }

    private static boolean listMatches(final List<ItemStack> a, final List<ItemStack> b) {
        if (a.size() != b.size()) {
            return false;
        }

        for (int i = 0; i < a.size(); i++) {
            // Compared slot by slot, so the same stacks in a different order are not equal.
            if (!ItemStack.m_41728_(a.get(i), b.get(i))) {
                return false;
            }
        }

        return true;
    }

    private static int hashStackList(final List<ItemStack> stacks) {
        int result = 0;
        for (final ItemStack stack : stacks) {
            result = result * 31 + 31 * (31 + stack.m_41720_().hashCode())
                + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode());
        }

        return result;
    }

    /**
     * One tagged slot, in the form it is saved and sent.
     */
    private record TagSlot(boolean output, int index, TagKey<Item> tag) {
        /**
         * These field names are part of the saved data. Renaming one leaves existing floppies
         * unreadable, and pattern() then returns EMPTY.
         */
        static final Codec<TagSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("output").forGetter(TagSlot::output),
            Codec.INT.fieldOf("index").forGetter(TagSlot::index),
            TagKey.m_203877_(Registries.f_256913_).fieldOf("tag").forGetter(TagSlot::tag)
        ).apply(i, TagSlot::new));

        static TagSlot read(final FriendlyByteBuf buffer) {
            // Reads in the order write sends.
            return new TagSlot(
                buffer.readBoolean(),
                buffer.m_130242_(),
                TagKey.m_203882_(Registries.f_256913_, buffer.m_130281_())
            );
        }

        void write(final FriendlyByteBuf buffer) {
            buffer.writeBoolean(output);
            buffer.m_130130_(index);
            buffer.m_130085_(tag.f_203868_());
        }
    }

    public enum Mode implements StringRepresentable {
        /**
         * The string names are what CODEC saves. Changing one breaks patterns already stored.
         */
        DIRECT("direct"),
        ABSTRACT("abstract");

        public static final Codec<Mode> CODEC = StringRepresentable.m_216439_(Mode::values);

        private final String name;

        Mode(final String name) {
            this.name = name;
        }

        @Override
        public String m_7912_() {
            return name;
        }
    }
}
