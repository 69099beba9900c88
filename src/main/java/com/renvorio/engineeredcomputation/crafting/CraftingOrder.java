/*
 * Carries one crafting request from a CraftingPlan through to delivery. `of` copies the plan's
 * steps and fills the buffer with the ingredients planned from storage, and `tick` is then called
 * again and again. Each tick crafts grid steps here from the buffer, within a crafting budget
 * shared across orders, and hands processor steps' inputs to a DataProcessorState, collecting what
 * it has finished. The buffer is the shared state: every craft, hand-off, collection and delivery
 * adds to or removes from it, and target items go on to NetworkStorage as soon as they appear.
 * `view`, `expectFrom`, `empty` and `save`/`load` read or drain that same state.
 */
package com.renvorio.engineeredcomputation.crafting;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A crafting order in progress. Status: {@link StatusCode#PROCESSING} while
 * the order works, {@link StatusCode#INSUFFICIENT_STORAGE} once the order is
 * fully crafted but still has items in its buffer that storage can't take.
 * Storage-only steps are crafted here; abstract steps instead run on a
 * processor connected to this network.
 */
public final class CraftingOrder {

    private final int id;
    private final ItemKey target;
    @Nullable
    private final TagKey<Item> targetTag;
    private final long amount;
    private final List<Step> steps;
    /** Items held by this order. */
    private final Map<ItemKey, Long> buffer = new LinkedHashMap<>();
    /**
     * Reset to PROCESSING at the start of every tick, so an error status describes only the latest
     * tick; it is not saved, so a loaded order starts as PROCESSING.
     */
    private StatusCode status = StatusCode.PROCESSING;
    /**
     * Only set here and read through isCancelled; `save` does not write it.
     */
    private boolean cancelled;

    private CraftingOrder(int id, ItemKey target, @Nullable TagKey<Item> targetTag, long amount, List<Step> steps) {
        this.id = id;
        this.target = target;
        this.targetTag = targetTag;
        this.amount = amount;
        this.steps = steps;
    }

    /**
     * A plan step with no processor becomes a grid step crafted by this order; a step with a
     * processor position is run on that processor.
     */
    static CraftingOrder of(int id, CraftingPlan plan) {
        List<Step> steps = new ArrayList<>();
        for (CraftingPlan.Step step : plan.steps())
            steps.add(new Step(step.provided().pattern(), step.provided().processor(), step.provided().choices(), step.runs()));
        CraftingOrder order = new CraftingOrder(id, plan.target(), plan.targetTag().orElse(null), plan.amount(), steps);
        // The ingredients planned from storage are held by the order.
        order.buffer.putAll(plan.fromStorage());
        return order;
    }

    /** The id echoed to the requester. */
    public int id() {
        return id;
    }

    public ItemKey target() {
        return target;
    }

    /** The target in the form the screen shows it: what was asked for. */
    public OrderTarget shownTarget() {
        return new OrderTarget(target, Optional.ofNullable(targetTag));
    }

    private boolean isTarget(ItemKey key) {
        // The tag branch makes any member of the requested tag count as a target, not only the
        // exact item key.
        return key.equals(target) || (targetTag != null && key.getItem().m_204114_().m_203656_(targetTag));
    }

    public long amount() {
        return amount;
    }

    public StatusCode status() {
        return status;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        cancelled = true;
    }

    /** Share of the order's scheduled runs completed, 0 to 1. */
    public float progress() {
        // Weights each step by its run count: a 4-run step with 2 done and a 1-run step with 1
        // done give 3 of 5, so 0.6. An order with no runs at all reports 1, not a division by
        // zero.
        double done = 0, total = 0;
        for (Step step : steps) {
            total += step.runs;
            done += step.runsDone();
        }
        return total == 0 ? 1 : (float) (done / total);
    }

    /** This order as one entry of an order set. */
    OrderView view() {
        List<OrderView.Node> nodes = new ArrayList<>();
        // The root is the first step that outputs the target; without one the view has no nodes.
        Step root = maker(target, List.of());
        if (root != null) addNode(nodes, root, target, 0, new ArrayList<>());
        return new OrderView(shownTarget(), amount, status, progress(), nodes);
    }

    /**
     * Adds the tree under an item, item first. Steps already on the path above
     * are not used again, so cycles end; the tree stops at 64 nodes.
     */
    private void addNode(List<OrderView.Node> nodes, Step step, ItemKey item, int level, List<Step> path) {
        if (nodes.size() >= OrderView.MAX_NODES) return;
        // The node amount is runs times this item's per-run output, so 3 runs making 4 each show
        // 12.
        long perRun = step.resolved.outputTotals().getOrDefault(item, 1L);
        nodes.add(new OrderView.Node(level, item, step.runs * perRun, true, step.processor != null,
                (float) (step.runsDone() / step.runs)));
        // The path holds only the ancestors of the current node, and the step is popped again
        // below, so sibling subtrees may still show the same step.
        path.add(step);
        step.resolved.inputTotals().forEach((input, perRunAmount) -> {
            Step below = maker(input, path);
            if (below != null) addNode(nodes, below, input, level + 1, path);
            else if (nodes.size() < OrderView.MAX_NODES)
                nodes.add(new OrderView.Node(level + 1, input, perRunAmount * step.runs, false, false, 1f));
        });
        path.remove(path.size() - 1);
    }

    @Nullable
    private Step maker(ItemKey item, List<Step> path) {
        // The first matching step in list order wins, so when several steps output an item only
        // the earliest appears in the tree.
        for (Step step : steps)
            if (!path.contains(step) && step.resolved.outputTotals().containsKey(item)) return step;
        return null;
    }

    /**
     * Does one tick of work. Returns whether the order is complete, everything
     * delivered and nothing left in the buffer.
     *
     * @param budget grid crafts still allowed this tick, shared between orders
     */
    boolean tick(ServerLevel level, NetworkStorage storage, int[] budget) {
        status = StatusCode.PROCESSING;
        boolean complete = true;
        // Steps run in list order. A step whose inputs are not all in the buffer yet crafts
        // nothing this tick and is tried again on the next one.
        for (Step step : steps) {
            if (step.isComplete()) continue;
            if (step.processor == null) {
                while (budget[0] > 0 && step.done < step.runs && craft(step, level)) budget[0]--;
            } else runAbstract(step, level, storage);
            complete &= step.isComplete();
        }
        // Target items go to storage as soon as they appear.
        for (Map.Entry<ItemKey, Long> entry : List.copyOf(buffer.entrySet()))
            if (isTarget(entry.getKey())) deliver(entry.getKey(), entry.getValue(), storage);
        // Non-target items stay held until every step is complete, since later steps may still
        // consume them.
        if (!complete) return false;
        // Once all steps are done, everything left is offered to storage. Whatever storage refuses
        // keeps the order alive with INSUFFICIENT_STORAGE, and later ticks retry it.
        for (Map.Entry<ItemKey, Long> entry : List.copyOf(buffer.entrySet()))
            deliver(entry.getKey(), entry.getValue(), storage);
        if (!buffer.isEmpty()) status = StatusCode.INSUFFICIENT_STORAGE;
        return buffer.isEmpty();
    }

    /** One single run, when the whole step's inputs are already here. */
    private boolean craft(Step step, ServerLevel level) {
        Map<ItemKey, Long> inputs = step.resolved.inputTotals();
        // The whole run's inputs are checked before anything is removed, so a failed craft leaves
        // the buffer untouched.
        if (!hasAll(inputs)) return false;
        Optional<CraftingRecipe> recipe = step.resolved.recipe(level);
        CraftingContainer grid = step.resolved.craftingInput();
        // A missing recipe gives the empty stack, which then fails the comparison below.
        ItemStack out = recipe.map(r -> r.m_5874_(grid, level.m_9598_())).orElse(ItemStack.f_41583_);
        if (!ItemStack.m_150942_(out, step.resolved.primaryOutput())
                || out.m_41613_() != step.resolved.primaryOutput().m_41613_()) {
            // The recipe no longer exists, or no longer produces this.
            status = StatusCode.NOT_FOUND;
            return false;
        }
        // The full per-run input totals are removed, and the result and the recipe's remainders
        // are added back into the buffer.
        inputs.forEach(this::remove);
        add(out);
        NonNullList<ItemStack> remainders = recipe.get().m_7457_(grid);
        for (ItemStack remainder : remainders) add(remainder);
        step.done++;
        return true;
    }

    /**
     * Hands a step's inputs to its processor and takes back what it has
     * finished.
     */
    private void runAbstract(Step step, ServerLevel level, NetworkStorage storage) {
        // The processor is looked up at the step's position on every tick, so a processor that is
        // removed or changed shows up at once as SERVICE_UNAVAILABLE.
        DataProcessorState processor = DataProcessorState.at(level, step.processor);
        IItemHandler target = processor != null && processor.runs(step.pattern) ? processor.target() : null;
        if (target == null) {
            // No processor there, or it doesn't run this pattern.
            status = StatusCode.SERVICE_UNAVAILABLE;
            return;
        }
        processor.markProcessing();
        Map<ItemKey, Long> inputs = step.resolved.inputTotals();
        // The item count of one run, capped at int: inputs of 3 of one item and 2 of another give
        // 5.
        int runSize = (int) Math.min(Integer.MAX_VALUE, inputs.values().stream().mapToLong(Long::longValue).sum());
        // The processor limits how many items may be moved to it.
        long budget = step.done < step.runs ? processor.takeMove(runSize) : 0;
        // A run is handed over only when all its inputs are held and the whole run fits the
        // processor together.
        while (step.done < step.runs && budget >= runSize && hasAll(inputs) && fits(target, inputs)) {
            inputs.forEach((key, amount) -> {
                remove(key, amount);
                // Whatever doesn't fit stays in the order.
                add(key, insert(target, key, amount, false));
            });
            step.done++;
            budget -= runSize;
        }
        // Collection also happens when nothing was handed over, so earlier runs' products keep
        // arriving.
        collect(step, processor, storage);
    }

    private static boolean fits(IItemHandler target, Map<ItemKey, Long> inputs) {
        // The first pass tries each input alone without inserting, to turn away runs that cannot
        // fit at all.
        for (Map.Entry<ItemKey, Long> input : inputs.entrySet())
            if (insert(target, input.getKey(), input.getValue(), true) > 0) return false;
        // The whole run then goes into a copy together, so its stacks and inputs share the slots.
        IItemHandler copy = copyOf(target);
        for (Map.Entry<ItemKey, Long> input : inputs.entrySet())
            if (insert(copy, input.getKey(), input.getValue(), false) > 0) return false;
        return true;
    }

    private static IItemHandler copyOf(IItemHandler target) {
        // The copy reports the target's slot limits and validity rules, so it accepts only what
        // the target would.
        ItemStackHandler copy = new ItemStackHandler(target.getSlots()) {
            @Override
            public int getSlotLimit(int slot) {
                return target.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return target.isItemValid(slot, stack);
            }
        };
        for (int slot = 0; slot < target.getSlots(); slot++)
            copy.setStackInSlot(slot, target.getStackInSlot(slot).m_41777_());
        return copy;
    }

    /** @return the leftover that did not fit */
    private static long insert(IItemHandler target, ItemKey key, long amount, boolean simulate) {
        // The amount is inserted in chunks of at most one stack. For 150 items with a stack size
        // of 64, the chunks are 64, 64 and 22; if the second chunk leaves 10 behind, the loop
        // stops and returns 32.
        long left = amount;
        while (left > 0) {
            int size = (int) Math.min(left, key.getMaxStackSize());
            int rest = ItemHandlerHelper.insertItem(target, key.toStack(size), simulate).m_41613_();
            left -= size - rest;
            // Stops at the first partial fit, because the remaining chunks would fit no better.
            if (rest > 0) break;
        }
        return left;
    }

    private void collect(Step step, DataProcessorState processor, NetworkStorage storage) {
        for (int slot = 0; slot < Pattern.OUTPUTS; slot++) {
            // Only what the processor owes is taken, so items the processor holds for other steps
            // or orders are not claimed.
            long owed = step.owed(slot);
            if (owed <= 0) continue;
            int output = slot;
            processor.take(key -> step.resolved.outputMatches(output, key), owed).forEach((key, amount) -> {
                add(key, amount);
                // `received` drives both completion and progress of abstract steps, and it counts
                // items even when they are delivered straight on.
                step.received[output] += amount;
                // Target items go straight on to storage.
                if (isTarget(key)) deliver(key, amount, storage);
            });
        }
    }

    private void deliver(ItemKey key, long amount, NetworkStorage storage) {
        // Only what storage accepted leaves the buffer; the rest stays held for a later attempt.
        if (amount <= 0) return;
        long stored = storage.insert(key, amount, false);
        if (stored > 0) remove(key, stored);
    }

    /** What this order still expects from the processor it was handed to. */
    void expectFrom(BlockPos processor, BiConsumer<Predicate<ItemKey>, Long> into) {
        for (Step step : steps) {
            if (!processor.equals(step.processor)) continue;
            for (int slot = 0; slot < Pattern.OUTPUTS; slot++) {
                // The consumer gets one matcher and one owed amount for each output slot that
                // still has something outstanding.
                long owed = step.owed(slot);
                int output = slot;
                if (owed > 0) into.accept(key -> step.resolved.outputMatches(output, key), owed);
            }
        }
    }

    /** Puts the held items back into storage and returns what didn't fit. */
    List<ItemStack> empty(NetworkStorage storage) {
        List<ItemStack> left = new ArrayList<>();
        buffer.forEach((key, amount) -> {
            // What storage refuses is split into stacks of at most the item's stack size: 130 with
            // a stack size of 64 gives 64, 64 and 2.
            long rest = amount - storage.insert(key, amount, false);
            while (rest > 0) {
                int size = (int) Math.min(rest, key.getMaxStackSize());
                left.add(key.toStack(size));
                rest -= size;
            }
        });
        // The buffer is cleared whether or not storage took everything; what did not fit exists
        // only in the returned list.
        buffer.clear();
        return left;
    }

    private boolean hasAll(Map<ItemKey, Long> amounts) {
        for (Map.Entry<ItemKey, Long> entry : amounts.entrySet())
            if (buffer.getOrDefault(entry.getKey(), 0L) < entry.getValue()) return false;
        return true;
    }

    private void add(ItemStack stack) {
        if (!stack.m_41619_()) add(ItemKey.of(stack), stack.m_41613_());
    }

    private void add(ItemKey key, long amount) {
        if (amount > 0) buffer.merge(key, amount, Long::sum);
    }

    private void remove(ItemKey key, long amount) {
        long left = buffer.getOrDefault(key, 0L) - amount;
        // Removing more than is held drops the entry instead of going negative.
        if (left > 0) buffer.put(key, left);
        else buffer.remove(key);
    }

    /** A pattern scheduled for a number of runs. */
    private static final class Step {
        final Pattern pattern;
        /**
         * `pattern` is kept for saving, and `resolved` has tag inputs filled from the choices.
         * When resolution fails, `resolved` falls back to the raw pattern, and all crafting,
         * matching and counting use `resolved`.
         */
        final Pattern resolved;
        @Nullable
        final BlockPos processor;
        final Map<Integer, Item> choices;
        final long runs;
        long done;
        /**
         * Items collected per output slot, counted apart from `done`, which counts runs handed
         * over or crafted.
         */
        final long[] received = new long[Pattern.OUTPUTS];

        Step(Pattern pattern, @Nullable BlockPos processor, Map<Integer, Item> choices, long runs) {
            this.pattern = pattern;
            this.choices = choices;
            this.resolved = pattern.inputTags().isEmpty() ? pattern : pattern.resolve(choices).orElse(pattern);
            this.processor = processor;
            this.runs = runs;
        }

        /** What a slot still expects, produced but not yet in hand. */
        long owed(int slot) {
            ItemStack output = resolved.output(slot);
            // Produced minus collected: 3 runs handed over at 2 per run with 4 received owe 2. An
            // empty output slot owes nothing.
            return output.m_41619_() ? 0 : done * output.m_41613_() - received[slot];
        }

        boolean isComplete() {
            // A grid step is complete on its run count; an abstract step is complete only once
            // every output slot has received `runs` times its per-run count.
            if (processor == null) return done >= runs;
            for (int slot = 0; slot < Pattern.OUTPUTS; slot++)
                if (received[slot] < runs * resolved.output(slot).m_41613_()) return false;
            return true;
        }

        /** Fractional: whole runs for grid recipes, products delivered for abstract ones. */
        double runsDone() {
            if (processor == null) return done;
            // The least complete non-empty slot decides: 6 received at 2 per run gives 3, and 2
            // received at 1 per run gives 2, so the result is 2. The result is capped at `runs`.
            double result = Double.MAX_VALUE;
            for (int slot = 0; slot < Pattern.OUTPUTS; slot++)
                if (!resolved.output(slot).m_41619_())
                    result = Math.min(result, (double) received[slot] / resolved.output(slot).m_41613_());
            return Math.min(runs, result);
        }
    }

    // Saving and loading.

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128365_("target", encode(ItemKey.CODEC, target));
        if (targetTag != null) tag.m_128359_("target_tag", targetTag.f_203868_().toString());
        tag.m_128356_("amount", amount);
        ListTag stepTags = new ListTag();
        for (Step step : steps) {
            CompoundTag stepTag = new CompoundTag();
            stepTag.m_128365_("pattern", encode(Pattern.CODEC, step.pattern));
            // Written only when present; `load` checks for the key to rebuild a null processor.
            if (step.processor != null) stepTag.m_128365_("processor", NbtUtils.m_129224_(step.processor));
            CompoundTag choiceTag = new CompoundTag();
            // Choices are stored as slot number strings mapped to item registry ids.
            step.choices.forEach((slot, item) ->
                    choiceTag.m_128359_(slot.toString(), BuiltInRegistries.f_257033_.m_7981_(item).toString()));
            stepTag.m_128365_("choices", choiceTag);
            stepTag.m_128356_("runs", step.runs);
            stepTag.m_128356_("done", step.done);
            stepTag.m_128388_("received", step.received);
            stepTags.add(stepTag);
        }
        tag.m_128365_("steps", stepTags);
        tag.m_128365_("buffer", saveCounts(buffer));
        return tag;
    }

    static CraftingOrder load(CompoundTag tag) {
        List<Step> steps = new ArrayList<>();
        for (Tag raw : tag.m_128437_("steps", 10)) {
            CompoundTag stepTag = (CompoundTag) raw;
            Map<Integer, Item> choices = new HashMap<>();
            CompoundTag choiceTag = stepTag.m_128469_("choices");
            // A choice whose item id is no longer registered is dropped, so the rebuilt step may
            // resolve differently or fall back to the raw pattern.
            for (String slot : choiceTag.m_128431_())
                BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.parse(choiceTag.m_128461_(slot)))
                        .ifPresent(item -> choices.put(Integer.parseInt(slot), item));
            Step step = new Step(decode(Pattern.CODEC, stepTag.m_128423_("pattern")),
                    stepTag.m_128441_("processor") ? NbtUtils.m_129239_(stepTag.m_128469_("processor")) : null,
                    choices, stepTag.m_128454_("runs"));
            // Progress is restored after construction. The copy takes at most Pattern.OUTPUTS
            // entries, so a saved array of a different length neither overflows nor shifts slots.
            step.done = stepTag.m_128454_("done");
            long[] received = stepTag.m_128467_("received");
            System.arraycopy(received, 0, step.received, 0, Math.min(received.length, step.received.length));
            steps.add(step);
        }
        TagKey<Item> targetTag = tag.m_128441_("target_tag")
                ? TagKey.m_203882_(Registries.f_256913_, ResourceLocation.parse(tag.m_128461_("target_tag"))) : null;
        CraftingOrder order = new CraftingOrder(tag.m_128451_("id"), decode(ItemKey.CODEC, tag.m_128423_("target")),
                targetTag, tag.m_128454_("amount"), steps);
        // The buffer comes back as saved, so ingredients and products held at save time are not
        // lost.
        loadCounts(tag.m_128437_("buffer", 10), order.buffer);
        return order;
    }

    private static ListTag saveCounts(Map<ItemKey, Long> counts) {
        ListTag list = new ListTag();
        counts.forEach((key, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("item", encode(ItemKey.CODEC, key));
            entry.m_128356_("count", amount);
            list.add(entry);
        });
        return list;
    }

    private static void loadCounts(ListTag list, Map<ItemKey, Long> into) {
        for (Tag raw : list) {
            CompoundTag entry = (CompoundTag) raw;
            into.put(decode(ItemKey.CODEC, entry.m_128423_("item")), entry.m_128454_("count"));
        }
    }

    private static <T> Tag encode(Codec<T> codec, T value) {
        // `getOrThrow(false, ...)` throws when encoding fails, and the empty consumer discards the
        // error message.
        return codec.encodeStart(NbtOps.f_128958_, value).getOrThrow(false, msg -> { });
    }

    private static <T> T decode(Codec<T> codec, Tag tag) {
        // Decoding fails the same way, so one unreadable pattern or item in the saved data fails
        // the whole `load`.
        return codec.parse(NbtOps.f_128958_, tag).getOrThrow(false, msg -> { });
    }
}
