package com.renvorio.engineeredcomputation.crafting.pattern;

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
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.codec.NeoForgeStreamCodecs;

import org.jetbrains.annotations.Nullable;

/**
 * A programmed crafting recipe, colloquially a "pattern": nine input slots, three output
 * slots, a mode, optional per-slot item tags and fuzzy matching flags.
 * <p>
 * Tags are only kept on non-empty slots of non-DIRECT patterns; fuzzy matching only applies
 * to DIRECT patterns. SEND patterns have no outputs. Patterns without inputs, or without
 * outputs outside SEND mode, are invalid (see {@link #isValid()}).
 */
public record Pattern(
        Pattern.Mode mode,
        List<ItemStack> inputs,
        List<ItemStack> outputs,
        Map<Integer, TagKey<Item>> inputTags,
        Map<Integer, TagKey<Item>> outputTags,
        boolean fuzzyInputs,
        boolean fuzzyOutputs
) {
    /**
     * The saved form uses the serialized names below, so renaming one stops stored patterns from
     * decoding. The network form uses the enum codec.
     */
    public enum Mode implements StringRepresentable {
        DIRECT("direct"),
        ABSTRACT("abstract"),
        SEND("send");

        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final int INPUTS = 9;
    public static final int OUTPUTS = 3;
    /**
     * warnsAt() flags tagged inputs with more members than this.
     */
    public static final int TAG_WARNING_SIZE = 8;

    /**
     * Padded like every pattern: nine and three empty stacks.
     */
    public static final Pattern EMPTY = new Pattern(Mode.DIRECT, List.of(), List.of());

    private record TagSlot(boolean output, int index, TagKey<Item> tag) {
        static final Codec<TagSlot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.fieldOf("output").forGetter(TagSlot::output),
                Codec.INT.fieldOf("index").forGetter(TagSlot::index),
                TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(TagSlot::tag)
        ).apply(instance, TagSlot::new));

        /**
         * The tag travels as its resource location and is rebuilt as an item tag on arrival.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, TagSlot> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, TagSlot::output,
                ByteBufCodecs.VAR_INT, TagSlot::index,
                ResourceLocation.STREAM_CODEC.map(
                        id -> TagKey.create(Registries.ITEM, id),
                        TagKey::location
                ), TagSlot::tag,
                TagSlot::new
        );
    }

    /**
     * Tags and fuzzy flags are optional, so data without them decodes as untagged and non-fuzzy.
     * Decoding goes through of() and the canonical constructor, so out-of-range tag slots and tags
     * on DIRECT patterns are dropped.
     */
    public static final Codec<Pattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Mode.CODEC.fieldOf("mode").forGetter(Pattern::mode),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("inputs").forGetter(Pattern::inputs),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("outputs").forGetter(Pattern::outputs),
            TagSlot.CODEC.listOf().optionalFieldOf("tags", List.of()).forGetter(Pattern::tagSlots),
            Codec.BOOL.optionalFieldOf("fuzzy_inputs", false).forGetter(Pattern::fuzzyInputs),
            Codec.BOOL.optionalFieldOf("fuzzy_outputs", false).forGetter(Pattern::fuzzyOutputs)
    ).apply(instance, Pattern::of));

    /**
     * The list limits cap decoded lengths: nine inputs, three outputs, and at most one tag per
     * slot (twelve).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Pattern> STREAM_CODEC = StreamCodec.composite(
            NeoForgeStreamCodecs.enumCodec(Mode.class), Pattern::mode,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(INPUTS)), Pattern::inputs,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(OUTPUTS)), Pattern::outputs,
            TagSlot.STREAM_CODEC.apply(ByteBufCodecs.list(INPUTS + OUTPUTS)), Pattern::tagSlots,
            ByteBufCodecs.BOOL, Pattern::fuzzyInputs,
            ByteBufCodecs.BOOL, Pattern::fuzzyOutputs,
            Pattern::of
    );

    /** Canonicalizes any list shape into the two fixed-size lists; stacks are never shared. */
    public Pattern {
        // Longer lists are cut to size and shorter ones are filled with EMPTY. For example, two
        // inputs become copies of those two plus seven empty slots.
        inputs = padded(inputs, INPUTS);
        outputs = padded(outputs, OUTPUTS);
        // Any outputs given for SEND are discarded.
        if (mode == Mode.SEND) {
            outputs = padded(List.of(), OUTPUTS);
        }
        // Tags survive only on non-empty slots of non-DIRECT patterns.
        inputTags = tagsOn(mode, inputTags, inputs);
        outputTags = tagsOn(mode, outputTags, outputs);
        // Fuzzy matching applies to DIRECT patterns only.
        fuzzyInputs &= mode == Mode.DIRECT;
        fuzzyOutputs &= mode == Mode.DIRECT;
    }

    /** Builds a pattern without fuzzy slots; lists may be any shape and are padded to size. */
    public Pattern(Mode mode, List<ItemStack> inputs, List<ItemStack> outputs,
                   Map<Integer, TagKey<Item>> inputTags, Map<Integer, TagKey<Item>> outputTags) {
        this(mode, inputs, outputs, inputTags, outputTags, false, false);
    }

    /** Builds a pattern without tags or fuzzy slots; lists may be any shape and are padded to size. */
    public Pattern(Mode mode, List<ItemStack> inputs, List<ItemStack> outputs) {
        this(mode, inputs, outputs, Map.of(), Map.of());
    }

    /** The serialized shape: tag slots travel as one list, split back by their flag. */
    private static Pattern of(Mode mode, List<ItemStack> inputs, List<ItemStack> outputs,
                               List<TagSlot> slots, boolean fuzzyInputs, boolean fuzzyOutputs) {
        // If a slot index repeats in the list, the later entry wins.
        Map<Integer, TagKey<Item>> inputTags = new HashMap<>();
        Map<Integer, TagKey<Item>> outputTags = new HashMap<>();
        for (TagSlot slot : slots) {
            (slot.output() ? outputTags : inputTags).put(slot.index(), slot.tag());
        }
        return new Pattern(mode, inputs, outputs, inputTags, outputTags, fuzzyInputs, fuzzyOutputs);
    }

    private List<TagSlot> tagSlots() {
        List<TagSlot> slots = new ArrayList<>();
        inputTags.forEach((index, tag) -> slots.add(new TagSlot(false, index, tag)));
        outputTags.forEach((index, tag) -> slots.add(new TagSlot(true, index, tag)));
        return slots;
    }

    private static Map<Integer, TagKey<Item>> tagsOn(Mode mode, Map<Integer, TagKey<Item>> tags, List<ItemStack> slots) {
        // DIRECT patterns keep no tags; other modes keep those on valid, non-empty slots.
        if (mode == Mode.DIRECT || tags.isEmpty()) return Map.of();
        Map<Integer, TagKey<Item>> kept = new TreeMap<>(); // ordered: a stable stored form
        tags.forEach((index, tag) -> {
            // Out-of-range indices are dropped instead of failing.
            if (index >= 0 && index < slots.size() && !slots.get(index).isEmpty()) {
                kept.put(index, tag);
            }
        });
        return Map.copyOf(kept);
    }

    private static List<ItemStack> padded(List<ItemStack> stacks, int size) {
        List<ItemStack> padded = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each stack is copied, so callers mutating their stacks cannot change a pattern or
            // its hash.
            padded.add(i < stacks.size() ? stacks.get(i).copy() : ItemStack.EMPTY);
        }
        return List.copyOf(padded);
    }

    /**
     * Throws outside 0 to 8.
     */
    public ItemStack input(int index) {
        return inputs.get(index);
    }

    public ItemStack output(int index) {
        return outputs.get(index);
    }

    public Optional<TagKey<Item>> inputTag(int index) {
        return Optional.ofNullable(inputTags.get(index));
    }

    public Optional<TagKey<Item>> outputTag(int index) {
        return Optional.ofNullable(outputTags.get(index));
    }

    public boolean hasTags() {
        return !inputTags.isEmpty() || !outputTags.isEmpty();
    }

    /**
     * This pattern under another mode. Switching to a different mode starts from an empty
     * pattern; the same mode returns this pattern unchanged.
     */
    public Pattern withMode(Mode mode) {
        // Switching mode drops inputs, outputs, tags and fuzzy flags.
        return mode == this.mode ? this : new Pattern(mode, List.of(), List.of());
    }

    /**
     * This pattern with its fuzzy-inputs flag (when {@code inputs} is true) or its
     * fuzzy-outputs flag set to {@code fuzzy}.
     */
    public Pattern withFuzzy(boolean inputs, boolean fuzzy) {
        // Built through the constructor, so the flags stay false on non-DIRECT patterns.
        return new Pattern(mode, this.inputs, outputs, inputTags, outputTags,
                inputs ? fuzzy : fuzzyInputs, inputs ? fuzzyOutputs : fuzzy);
    }

    /**
     * This pattern with an input slot replaced. The slot's tag is kept only when the new
     * stack is the same item as before.
     */
    public Pattern withInput(int index, ItemStack stack) {
        return withSlot(false, index, stack, keepsTag(inputs.get(index), stack) ? inputTags.get(index) : null);
    }

    /**
     * This pattern with an output slot replaced. The slot's tag is kept only when the new
     * stack is the same item as before.
     */
    public Pattern withOutput(int index, ItemStack stack) {
        return withSlot(true, index, stack, keepsTag(outputs.get(index), stack) ? outputTags.get(index) : null);
    }

    /**
     * This pattern with an input or output slot tagged. The tag's first member becomes the
     * slot's stack; a null tag empties the slot, and a tag without members changes nothing.
     */
    public Pattern withTag(boolean output, int index, @Nullable TagKey<Item> tag) {
        if (tag == null) return withSlot(output, index, ItemStack.EMPTY, null);
        ItemStack current = (output ? outputs : inputs).get(index);
        Item first = firstOf(tag);
        if (first == null) return this;
        // The count comes from the current stack, or 1 for an empty slot. The first member follows
        // the registry's tag order.
        return withSlot(output, index, new ItemStack(first, current.isEmpty() ? 1 : current.getCount()), tag);
    }

    /** Whether a slot keeps its tag: the new stack is non-empty and matches the current one. */
    private static boolean keepsTag(ItemStack current, ItemStack next) {
        // Counts are ignored, so changing only a slot's count keeps its tag.
        return !next.isEmpty() && ItemStack.isSameItemSameComponents(current, next);
    }

    /** The one source of slot updates: a null tag clears the slot's tag alongside its stack. */
    private Pattern withSlot(boolean output, int index, ItemStack stack, @Nullable TagKey<Item> tag) {
        // The constructor re-pads and copies this list. It also drops tags left on slots that are
        // now empty.
        List<ItemStack> changed = new ArrayList<>(output ? outputs : inputs);
        changed.set(index, stack);
        Map<Integer, TagKey<Item>> tags = new HashMap<>(output ? outputTags : inputTags);
        if (tag == null) tags.remove(index);
        else tags.put(index, tag);
        return output
                ? new Pattern(mode, inputs, changed, inputTags, tags, fuzzyInputs, fuzzyOutputs)
                : new Pattern(mode, changed, outputs, tags, outputTags, fuzzyInputs, fuzzyOutputs);
    }

    /**
     * This pattern with each tagged input slot reduced to exactly one concrete item, or empty
     * when a choice is missing or not in its tag. The result has no input tags.
     */
    public Optional<Pattern> resolve(Map<Integer, Item> choices) {
        List<ItemStack> resolved = new ArrayList<>(inputs);
        for (var entry : inputTags.entrySet()) {
            Item chosen = choices.get(entry.getKey());
            // Every tagged slot needs a valid choice. Choices for untagged slots are ignored.
            if (chosen == null || !chosen.builtInRegistryHolder().is(entry.getValue())) {
                return Optional.empty();
            }
            // Keep the slot's count.
            resolved.set(entry.getKey(), new ItemStack(chosen, inputs.get(entry.getKey()).getCount()));
        }
        // Output tags are kept; only the input tags are resolved away.
        return Optional.of(new Pattern(mode, resolved, outputs, Map.of(), outputTags, fuzzyInputs, fuzzyOutputs));
    }

    /**
     * Whether a produced key fills this output slot: a tagged output is satisfied by any
     * member of its tag, an untagged one only by its exact item.
     */
    public boolean outputMatches(int index, ItemKey key) {
        TagKey<Item> tag = outputTags.get(index);
        return tag != null ? key.getItem().builtInRegistryHolder().is(tag) : ItemKey.of(outputs.get(index)).equals(key);
    }

    public static List<Item> itemsOf(TagKey<Item> tag) {
        // A tag not bound in the registry yields an empty list.
        return BuiltInRegistries.ITEM.getTag(tag)
                .map(set -> set.stream().map(Holder::value).toList())
                .orElse(List.of());
    }

    /** The first member of a tag, or null when the tag has no members. */
    private static @Nullable Item firstOf(TagKey<Item> tag) {
        List<Item> items = itemsOf(tag);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Whether a tagged input has more than {@link #TAG_WARNING_SIZE} members. */
    public boolean warnsAt(int index) {
        TagKey<Item> tag = inputTags.get(index);
        return tag != null && itemsOf(tag).size() > TAG_WARNING_SIZE;
    }

    /**
     * The pattern with its outputs replaced by the vanilla crafting result of its inputs and
     * its tags dropped. A non-recipe yields the empty stack.
     */
    public Pattern withCraftedOutput(Level level) {
        ItemStack result = recipe(level)
                .map(recipe -> recipe.value().assemble(craftingInput(), level.registryAccess()))
                .orElse(ItemStack.EMPTY);
        // The single result becomes output slot 0. For SEND patterns the constructor discards it
        // again.
        return new Pattern(mode, inputs, List.of(result), Map.of(), Map.of(), fuzzyInputs, fuzzyOutputs);
    }

    /** The vanilla crafting recipe this pattern's grid defines, if any. */
    public Optional<RecipeHolder<CraftingRecipe>> recipe(Level level) {
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, craftingInput(), level);
    }

    public CraftingInput craftingInput() {
        List<ItemStack> grid = new ArrayList<>(INPUTS);
        for (ItemStack input : inputs) {
            // Recipe lookup sees one item per cell whatever the slot count. A slot of four matches
            // the same recipe as a slot of one.
            grid.add(input.isEmpty() ? ItemStack.EMPTY : input.copyWithCount(1));
        }
        // 3 by 3, row by row: slot i sits at row i / 3, column i % 3.
        return CraftingInput.of(3, 3, grid);
    }

    /** A pattern needs at least one input, and an output unless it is a SEND pattern. */
    public boolean isValid() {
        return inputs.stream().anyMatch(stack -> !stack.isEmpty())
                && (mode == Mode.SEND || outputs.stream().anyMatch(stack -> !stack.isEmpty()));
    }

    /** Whether this is a SEND pattern with at least one input. */
    public boolean sendsOnly() {
        return mode == Mode.SEND && firstInput() >= 0;
    }

    /** The index of the first non-empty input slot, or -1 when every slot is empty. */
    public int firstInput() {
        for (int i = 0; i < inputs.size(); i++) {
            if (!inputs.get(i).isEmpty()) return i;
        }
        return -1;
    }

    public boolean isEmpty() {
        return inputs.stream().allMatch(ItemStack::isEmpty)
                && outputs.stream().allMatch(ItemStack::isEmpty);
    }

    /** Aggregate item requirements: identical stacks collapse into one entry. */
    public Map<ItemKey, Long> inputTotals() {
        return totals(inputs);
    }

    /** Aggregate item yields: identical stacks collapse into one entry. */
    public Map<ItemKey, Long> outputTotals() {
        return totals(outputs);
    }

    /** The first non-empty output, or empty when every output slot is empty. */
    public ItemStack primaryOutput() {
        int index = primaryIndex();
        return index < 0 ? ItemStack.EMPTY : outputs.get(index);
    }

    /** The index of the primary output slot, or -1 when every slot is empty. */
    public int primaryIndex() {
        for (int i = 0; i < outputs.size(); i++) {
            if (!outputs.get(i).isEmpty()) return i;
        }
        return -1;
    }

    private static Map<ItemKey, Long> totals(List<ItemStack> stacks) {
        Map<ItemKey, Long> totals = new LinkedHashMap<>();
        for (ItemStack stack : stacks) {
            // Counts of identical stacks add up. For example, slots of 2 and 3 of one key give 5.
            // A long keeps the sums from overflowing.
            if (!stack.isEmpty()) totals.merge(ItemKey.of(stack), (long) stack.getCount(), Long::sum);
        }
        return totals;
    }

    // ItemStack does not override equals, so record equality would use reference identity.
    // The explicit overrides give patterns value equality and a stable hash, which the
    // caches keyed on patterns rely on.
    @Override
    public boolean equals(Object object) {
        return object instanceof Pattern other
                && mode == other.mode
                && ItemStack.listMatches(inputs, other.inputs)
                && ItemStack.listMatches(outputs, other.outputs)
                && inputTags.equals(other.inputTags)
                && outputTags.equals(other.outputTags)
                && fuzzyInputs == other.fuzzyInputs
                && fuzzyOutputs == other.fuzzyOutputs;
    }

    @Override
    public int hashCode() {
        // This must stay consistent with equals(): both compare stacks by item and components. The
        // fuzzy flags are weighted 1 and 2, so swapping them changes the hash.
        int hash = mode.hashCode();
        hash = 31 * hash + ItemStack.hashStackList(inputs);
        hash = 31 * hash + ItemStack.hashStackList(outputs);
        hash = 31 * hash + inputTags.hashCode() + outputTags.hashCode()
                + (fuzzyInputs ? 1 : 0) + (fuzzyOutputs ? 2 : 0);
        return hash;
    }
}
