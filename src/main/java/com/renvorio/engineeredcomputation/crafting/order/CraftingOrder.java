/*
 * Tracks one crafting order built from a CraftingPlan. It holds a list of steps, which are grid
 * crafts or runs fed to a data processor at a position, a list of requests to storage analyzers,
 * and a buffer of item counts the order holds. Each tick crafts from the buffer, feeds processors
 * and collects what they owe, and pulls delivered items from analyzers. Matching target items go
 * to network storage as they appear, and once every step and request is complete the whole buffer
 * is delivered. view and progress report state, save and load round-trip the order through NBT,
 * and release and empty hand back outstanding requests and held items.
 */
package com.renvorio.engineeredcomputation.crafting.order;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.crafting.CraftingPlan;
import com.renvorio.engineeredcomputation.crafting.pattern.FuzzyPatterns;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.crafting.processor.DataProcessorState;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.remote.StorageAnalyzerBlockEntity;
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
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * A plan in progress: the steps to run, the requests to make, and the items actually held,
 * with its progress saved so the order survives a restart.
 *
 * <p>The buffer is where items wait between a machine giving them up and a destination taking
 * them. When the order ends, {@link #empty} returns whatever storage would not take.
 */
public final class CraftingOrder {

    /**
     * Order id, written to the view and to NBT.
     */
    private final int id;
    private final ItemKey target;
    /**
     * When set, any item in this tag counts as a target in isTarget, not only the exact target
     * key.
     */
    @Nullable private final TagKey<Item> targetTag;
    private final long amount;
    private final List<Step> steps;
    private final List<Request> requests;

    /**
     * Counts stay positive: add ignores counts of zero or less and remove drops a key once it
     * reaches zero. Insertion order decides the order of delivery and saving.
     */
    private final Map<ItemKey, Long> buffer = new LinkedHashMap<>();

    /**
     * Reset to PROCESSING at the start of every tick; a later problem in that tick overwrites it,
     * so the last problem seen is what is shown.
     */
    private StatusCode status = StatusCode.PROCESSING;
    private boolean cancelled;
    /**
     * Incremented by grow; view reports gameTime - age as the tick the order started.
     */
    private long age;

    private CraftingOrder(final int id, final ItemKey target, @Nullable final TagKey<Item> targetTag,
                          final long amount, final List<Step> steps, final List<Request> requests) {
        this.id = id;
        this.target = target;
        this.targetTag = targetTag;
        this.amount = amount;
        this.steps = steps;
        this.requests = requests;
    }

    /**
     * Copies the plan's steps and requests into records that carry progress. The buffer starts
     * with the items the plan already took from storage.
     */
    public static CraftingOrder of(final int id, final CraftingPlan plan) {
        final List<Step> steps = new ArrayList<>();
        for (final CraftingPlan.Step step : plan.steps()) {
            steps.add(new Step(step.provided().pattern(), step.provided().processor(), step.provided().choices(), step.runs()));
        }
        final List<Request> requests = new ArrayList<>();
        for (final CraftingPlan.Request request : plan.requests()) {
            requests.add(new Request(request.analyzer(), request.key(), request.amount()));
        }
        final CraftingOrder order = new CraftingOrder(id, plan.target(), plan.targetTag().orElse(null),
                plan.amount(), steps, requests);
        order.buffer.putAll(plan.fromStorage());
        return order;
    }

    public int id() {
        return id;
    }

    public ItemKey target() {
        return target;
    }

    public OrderTarget shownTarget() {
        return new OrderTarget(target, Optional.ofNullable(targetTag));
    }

    /**
     * Whether an item goes straight on to storage: the target, or an item in the target tag,
     * that a step makes or a request brings in. A send-out keeps everything.
     */
    private boolean isTarget(final ItemKey key) {
        if (sends()) {
            return false;
        }
        // A key matches as the exact target or, for a tag order, as a member of the tag.
        final boolean matches = key.equals(target)
                || (targetTag != null && key.getItem().builtInRegistryHolder().is(targetTag));
        // A matching key is also passed straight on only if some step or request produces it, or
        // the order targets a tag; otherwise an exact target that is merely held stays in the
        // buffer until the order completes.
        return matches
                && (steps.stream().anyMatch(step -> step.resolved.outputTotals().containsKey(key))
                || requests.stream().anyMatch(request -> request.key.equals(key))
                || targetTag != null);
    }

    /** Whether any step only sends items out: a send-out order. */
    private boolean sends() {
        // One send-only step makes the whole order a send-out, which turns off early delivery and
        // drawing from the root.
        return steps.stream().anyMatch(step -> step.resolved.sendsOnly());
    }

    public long amount() {
        return amount;
    }

    public StatusCode status() {
        return status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Marks the order as cancelled. */
    public void cancel() {
        cancelled = true;
    }

    /** How many ticks the order has run. */
    public long age() {
        return age;
    }

    public void grow() {
        age++;
    }

    /** Progress across every step and request: what share of the tree is done. */
    public float progress() {
        // Each step weighs its run count and each request weighs 1. For example, a step of 4 runs
        // with 2 done plus a request half received gives (2 + 0.5) / 5 = 0.5. An order with
        // nothing to do reports 1.0.
        double done = 0;
        double total = 0;
        for (final Step step : steps) {
            total += step.runs;
            done += step.runsDone();
        }
        for (final Request request : requests) {
            total += 1;
            done += Math.min(1.0, (double) request.received / request.amount);
        }
        return total == 0 ? 1.0F : (float) (done / total);
    }

    /**
     * The order as a tree: the root product, then every step that feeds it, down to the
     * stock it reaches for, followed by the requests. At most 64 lines.
     */
    public OrderView view(final long gameTime) {
        final List<OrderView.Node> view = new ArrayList<>();
        // A send-out has no root item worth drawing: its tree is drawn from the moving items.
        final Step root = sends() ? null : maker(target, List.of());
        if (root != null) {
            addNode(view, root, target, 0, new ArrayList<>());
        }
        for (final Step step : steps) {
            if (step.resolved.sendsOnly()) {
                // A send-only step has no output to name, so its line is labelled with its first
                // input.
                addNode(view, step, ItemKey.of(step.resolved.input(step.resolved.firstInput())), 0, new ArrayList<>());
            }
        }
        for (final Request request : requests) {
            if (view.size() < OrderView.MAX_NODES) {
                // Requests sit at depth 0 when nothing else was drawn, otherwise one level under
                // the tree. Each counts only as far as received over amount, capped at 1.
                view.add(new OrderView.Node(view.isEmpty() ? 0 : 1, request.key, request.amount,
                        true, true, (float) Math.min(1.0, (double) request.received / request.amount)));
            }
        }
        return new OrderView(id, shownTarget(), amount, status, progress(), gameTime - age, view);
    }

    /**
     * A step's line, then the lines that feed it, by searching the plan for whatever makes
     * each input. The ancestor chain stops a loop between two recipes from drawing forever.
     */
    private void addNode(final List<OrderView.Node> view, final Step step, final ItemKey key,
                         final int depth, final List<Step> ancestors) {
        if (view.size() >= OrderView.MAX_NODES) {
            return;
        }
        // Quantity shown is runs times the per-run count of this key, from inputs for a send-only
        // step and outputs otherwise, or 1 per run if the key is absent; for example 3 runs making
        // 4 each show 12.
        final long made = step.runs * (step.resolved.sendsOnly() ? step.resolved.inputTotals() : step.resolved.outputTotals())
                .getOrDefault(key, 1L);
        // The fourth flag marks whether a processor runs the step; the fraction is runsDone over
        // runs.
        view.add(new OrderView.Node(depth, key, made, true, step.processor != null,
                (float) (step.runsDone() / step.runs)));
        // The same ancestor list is shared down the recursion, so each push is undone by the
        // remove below before sibling inputs are searched.
        ancestors.add(step);
        step.resolved.inputTotals().forEach((input, each) -> {
            final Step maker = maker(input, ancestors);
            if (maker != null) {
                addNode(view, maker, input, depth + 1, ancestors);
            } else if (view.size() < OrderView.MAX_NODES) {
                // An input no step makes is drawn as a finished leaf: stock needed, per-run count
                // times runs.
                view.add(new OrderView.Node(depth + 1, input, each * step.runs, false, false, 1.0F));
            }
        });
        ancestors.remove(ancestors.size() - 1);
    }

    /** The first step that makes {@code key} and is not already in this chain. */
    @Nullable
    private Step maker(final ItemKey key, final List<Step> ancestors) {
        // Steps are searched in plan order, so when two steps make the same key the earlier one is
        // drawn.
        for (final Step step : steps) {
            if (!ancestors.contains(step) && step.resolved.outputTotals().containsKey(key)) {
                return step;
            }
        }
        return null;
    }

    /**
     * Move what can move: craft, feed processors and collect what they finished, fill requests,
     * and hand the target over. Returns whether the order is finished.
     *
     * <p>Each crafting run spends one from {@code budget[0]}.
     */
    public boolean tick(final ServerLevel level, final NetworkStorage storage, final int[] budget) {
        // complete starts true and is ANDed with every unfinished step and request, so any one
        // left open keeps the order running.
        status = StatusCode.PROCESSING;
        boolean complete = true;
        for (final Step step : steps) {
            if (step.isComplete()) {
                continue;
            }
            if (step.processor == null) {
                // The budget is an array so each decrement is seen by the caller and shared across
                // orders ticked with it. The loop stops on an empty budget, on all runs done, or
                // when a craft cannot be made.
                while (budget[0] > 0 && step.done < step.runs && craft(step, level)) {
                    budget[0]--;
                }
            } else {
                // Processor steps spend no budget.
                runAbstract(step, level, storage);
            }
            complete &= step.isComplete();
        }
        for (final Request request : requests) {
            if (request.isComplete()) {
                continue;
            }
            runRequest(request, level);
            complete &= request.isComplete();
        }
        // Entries are copied first because deliver removes from the buffer while it is walked.
        for (final Map.Entry<ItemKey, Long> entry : List.copyOf(buffer.entrySet())) {
            if (isTarget(entry.getKey())) {
                deliver(entry.getKey(), entry.getValue(), storage);
            }
        }
        if (!complete) {
            return false;
        }
        // Once everything is done, every held item, not just targets, is sent to storage.
        for (final Map.Entry<ItemKey, Long> entry : List.copyOf(buffer.entrySet())) {
            deliver(entry.getKey(), entry.getValue(), storage);
        }
        // Items storage refused stay held; the order reports INSUFFICIENT_STORAGE and returns
        // false, so a later tick tries again.
        if (!buffer.isEmpty()) {
            status = StatusCode.INSUFFICIENT_STORAGE;
        }
        return buffer.isEmpty();
    }

    /** One crafting run from the buffer: bind fuzzy inputs, craft, and keep the result and leftovers. */
    private boolean craft(final Step step, final ServerLevel level) {
        // fill returns null when the buffer cannot cover one run, which ends the craft loop for
        // this tick.
        final Pattern grid = fill(step.resolved, FuzzyPatterns.accepted(level, step.resolved));
        if (grid == null) {
            return false;
        }
        final Map<ItemKey, Long> inputs = grid.inputTotals();
        final Optional<RecipeHolder<CraftingRecipe>> recipe = grid.recipe(level);
        final CraftingInput input = grid.craftingInput();
        final ItemStack result = recipe.map(holder -> holder.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
        // The assembled result must equal the step's primary output in item, components and count;
        // otherwise the status becomes NOT_FOUND and nothing is consumed.
        if (!ItemStack.isSameItemSameComponents(result, step.resolved.primaryOutput())
                || result.getCount() != step.resolved.primaryOutput().getCount()) {
            status = StatusCode.NOT_FOUND;
            return false;
        }
        // Inputs are removed only after the result is checked, so a failed craft leaves the buffer
        // untouched.
        inputs.forEach(this::remove);
        add(result);
        // Remaining items the recipe gives back, such as containers, go into the buffer with the
        // result.
        final NonNullList<ItemStack> leftovers = recipe.get().value().getRemainingItems(input);
        for (final ItemStack leftover : leftovers) {
            add(leftover);
        }
        step.done++;
        return true;
    }

    /** {@code pattern} with fuzzy ingredients bound to copies this order holds. */
    @Nullable
    private Pattern fill(final Pattern pattern, final Map<ItemKey, List<ItemKey>> accepted) {
        // With no fuzzy ingredients the pattern is used as is, provided the buffer holds all its
        // inputs.
        if (accepted.isEmpty()) {
            return hasAll(pattern.inputTotals()) ? pattern : null;
        }
        final Map<ItemKey, Long> using = new HashMap<>();
        final List<ItemStack> grid = new ArrayList<>();
        for (final ItemStack stack : pattern.inputs()) {
            if (stack.isEmpty()) {
                grid.add(ItemStack.EMPTY);
                continue;
            }
            final ItemKey wanted = ItemKey.of(stack);
            ItemKey chosen = null;
            // Candidates are tried in the order given, and the first with enough unreserved count
            // wins. using reserves what earlier slots took: with 3 of an item held and two slots
            // of 2 each, the second slot sees 3 - 2 = 1 and moves on to the next candidate.
            for (final ItemKey candidate : accepted.getOrDefault(wanted, List.of(wanted))) {
                if (buffer.getOrDefault(candidate, 0L) - using.getOrDefault(candidate, 0L) >= stack.getCount()) {
                    chosen = candidate;
                    break;
                }
            }
            if (chosen == null) {
                return null;
            }
            using.merge(chosen, (long) stack.getCount(), Long::sum);
            grid.add(chosen.toStack(stack.getCount()));
        }
        // A DIRECT pattern over the bound grid, with the original outputs.
        return new Pattern(Pattern.Mode.DIRECT, grid, pattern.outputs());
    }

    /** One step on an abstract processor: feed it batches, keep whatever it hands back. */
    private void runAbstract(final Step step, final ServerLevel level, final NetworkStorage storage) {
        final DataProcessorState processor = DataProcessorState.at(level, step.processor);
        // No target means the processor is missing or does not run this pattern; the step waits
        // and the status is SERVICE_UNAVAILABLE.
        final IItemHandler target = processor != null && processor.runs(step.pattern) ? processor.target() : null;
        if (target == null) {
            status = StatusCode.SERVICE_UNAVAILABLE;
            return;
        }
        processor.markProcessing();
        final Map<ItemKey, Long> inputs = step.resolved.inputTotals();
        // One run's size is the sum of all its input counts, capped at Integer.MAX_VALUE.
        final int runSize = (int) Math.min(Integer.MAX_VALUE, inputs.values().stream().mapToLong(Long::longValue).sum());
        // left is what processor.takeMove returns for this run size, asked only while runs remain.
        // Each run fed below spends runSize of it.
        long left = step.done < step.runs ? processor.takeMove(runSize) : 0L;
        // Only whole runs are fed: every input must be held and must fit the target in full by a
        // simulated insert before anything moves.
        while (step.done < step.runs && left >= runSize && hasAll(inputs) && fits(target, inputs)) {
            inputs.forEach((key, count) -> {
                remove(key, count);
                // insert returns what did not go in, and that part is put back in the buffer.
                add(key, insert(target, key, count, false));
            });
            left -= runSize;
            step.done++;
        }
        // Outputs are collected every tick, even when no new run was fed.
        collect(step, processor, storage);
    }

    /**
     * Ask the storage analyzer for the requested items, then collect what it delivered.
     * A request that stops delivering is counted back as not asked, so it is asked again.
     */
    private void runRequest(final Request request, final ServerLevel level) {
        final StorageAnalyzerBlockEntity analyzer = StorageAnalyzerBlockEntity.at(level, request.analyzer);
        if (analyzer == null || !analyzer.canRequest()) {
            status = StatusCode.SERVICE_UNAVAILABLE;
            return;
        }
        // The cooldown is decremented on every call and starts at 0, so a new request asks at once
        // and then at most once per ASK_TICKS calls.
        if (request.asked < request.amount && request.cooldown-- <= 0) {
            request.cooldown = Request.ASK_TICKS;
            // asked grows by what the analyzer accepted, which may be less than the open amount.
            request.asked += analyzer.request(request.key, (int) Math.min(Integer.MAX_VALUE, request.amount - request.asked));
        }
        // Collects at most what is outstanding, asked minus received.
        final long got = analyzer.collect(request.key, request.asked - request.received);
        if (got > 0) {
            add(request.key, got);
            request.received += got;
            request.stalled = 0;
        } else if (request.asked > request.received && ++request.stalled >= Request.STALL_TICKS) {
            // What was asked for never came: forget it so the next ask covers it again.
            request.asked = request.received;
            request.stalled = 0;
        }
        // Nothing outstanding yet not complete means the analyzer accepted less than was needed,
        // so the status becomes NOT_FOUND.
        if (request.asked == request.received && !request.isComplete()) {
            status = StatusCode.NOT_FOUND;
        }
    }

    /** Hands each analyzer back what was asked for but never received. */
    public void release(final Level level) {
        for (final Request request : requests) {
            final StorageAnalyzerBlockEntity analyzer = StorageAnalyzerBlockEntity.at(level, request.analyzer);
            if (analyzer != null) {
                // Passes the outstanding amount, asked minus received, to the analyzer's adopt.
                analyzer.adopt(request.key, request.asked - request.received);
            }
        }
    }

    /** Whether every input can go in whole. */
    private static boolean fits(final IItemHandler handler, final Map<ItemKey, Long> items) {
        for (final Map.Entry<ItemKey, Long> entry : items.entrySet()) {
            if (insert(handler, entry.getKey(), entry.getValue(), true) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts in chunks of at most one max stack and stops at the first chunk not taken in full;
     * returns the count left over. For example, 100 of a 64-stack item goes as 64, then 36.
     */
    private static long insert(final IItemHandler handler, final ItemKey key, final long count, final boolean simulate) {
        long left = count;
        while (left > 0) {
            final int stack = (int) Math.min(left, key.getMaxStackSize());
            final int rest = ItemHandlerHelper.insertItem(handler, key.toStack(stack), simulate).getCount();
            left -= stack - rest;
            if (rest > 0) {
                break;
            }
        }
        return left;
    }

    private void collect(final Step step, final DataProcessorState processor, final NetworkStorage storage) {
        for (int index = 0; index < Pattern.OUTPUTS; index++) {
            // owed is done times the output's per-run count minus what was already received; empty
            // output slots owe nothing.
            final long wanted = step.owed(index);
            if (wanted <= 0) {
                continue;
            }
            final int output = index;
            // Takes from the processor items matching this output slot, up to the owed count.
            processor.take(key -> step.resolved.outputMatches(output, key), wanted)
                    .forEach((key, count) -> {
                        add(key, count);
                        step.received[output] += count;
                        // Target items are passed on at once instead of waiting for the order to
                        // finish.
                        if (isTarget(key)) {
                            deliver(key, count, storage);
                        }
                    });
        }
    }

    private void deliver(final ItemKey key, final long count, final NetworkStorage storage) {
        if (count <= 0) {
            return;
        }
        // The returned count is what storage took, and only that much leaves the buffer.
        final long stored = storage.insert(key, count, false);
        if (stored > 0) {
            remove(key, stored);
        }
    }

    /** What a port may still hand this machine: what its open runs owe it. */
    public void expectFrom(final BlockPos processor, final BiConsumer<Predicate<ItemKey>, Long> into) {
        // For each step run at this position, reports each output slot that is still owed, as a
        // predicate and a count.
        for (final Step step : steps) {
            if (processor.equals(step.processor)) {
                for (int index = 0; index < Pattern.OUTPUTS; index++) {
                    final long owed = step.owed(index);
                    final int output = index;
                    if (owed > 0) {
                        into.accept(key -> step.resolved.outputMatches(output, key), owed);
                    }
                }
            }
        }
    }

    /**
     * Everything still held goes back to the storage; what will not fit is returned as stacks.
     */
    public List<ItemStack> empty(final NetworkStorage storage) {
        final List<ItemStack> left = new ArrayList<>();
        buffer.forEach((key, count) -> {
            // Whatever storage refuses is split into stacks no larger than the item's max stack
            // size.
            long rest = count - storage.insert(key, count, false);
            while (rest > 0) {
                final int stack = (int) Math.min(rest, key.getMaxStackSize());
                left.add(key.toStack(stack));
                rest -= stack;
            }
        });
        // The buffer is cleared whether or not everything fit, so the returned stacks become the
        // caller's.
        buffer.clear();
        return left;
    }

    private boolean hasAll(final Map<ItemKey, Long> items) {
        for (final Map.Entry<ItemKey, Long> entry : items.entrySet()) {
            if (buffer.getOrDefault(entry.getKey(), 0L) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    private void add(final ItemStack stack) {
        if (!stack.isEmpty()) {
            add(ItemKey.of(stack), stack.getCount());
        }
    }

    private void add(final ItemKey key, final long count) {
        if (count > 0) {
            buffer.merge(key, count, Long::sum);
        }
    }

    private void remove(final ItemKey key, final long count) {
        // Removing more than is held just drops the key; counts never go negative.
        final long left = buffer.getOrDefault(key, 0L) - count;
        if (left > 0) {
            buffer.put(key, left);
        } else {
            buffer.remove(key);
        }
    }

    /**
     * Progress of one plan step: the grid or processor pattern, its run count, and how far it has
     * got.
     */
    private static final class Step {
        final Pattern pattern;
        /** {@code pattern} with fuzzy ingredients bound to the chosen items. */
        final Pattern resolved;
        @Nullable final BlockPos processor;
        /**
         * Chosen items keyed by slot; saved so the same fuzzy binding is rebuilt on load.
         */
        final Map<Integer, Item> choices;
        final long runs;
        long done;
        /**
         * Items collected back per output slot; this decides completion for processor steps.
         */
        final long[] received = new long[Pattern.OUTPUTS];

        Step(final Pattern pattern, @Nullable final BlockPos processor, final Map<Integer, Item> choices, final long runs) {
            this.pattern = pattern;
            this.choices = choices;
            // Patterns without input tags are used unchanged; if resolve yields nothing, the
            // unresolved pattern is kept.
            this.resolved = pattern.inputTags().isEmpty() ? pattern : pattern.resolve(choices).orElse(pattern);
            this.processor = processor;
            this.runs = runs;
        }

        long owed(final int index) {
            final ItemStack output = resolved.output(index);
            return output.isEmpty() ? 0 : done * output.getCount() - received[index];
        }

        boolean isComplete() {
            // Grid and send-only steps finish by runs done. Processor steps finish only when every
            // output slot has received its full runs times count.
            if (processor == null || resolved.sendsOnly()) {
                return done >= runs;
            }
            for (int index = 0; index < Pattern.OUTPUTS; index++) {
                if (received[index] < runs * resolved.output(index).getCount()) {
                    return false;
                }
            }
            return true;
        }

        /** Runs finished, counted by what came back: a whole run is every output it makes. */
        double runsDone() {
            if (processor == null || resolved.sendsOnly()) {
                return done;
            }
            // The slowest output decides. For example, outputs of 2 and 1 per run with 5 and 2
            // received give min(2.5, 2) = 2. With no output slots, MAX_VALUE is capped to runs.
            double fraction = Double.MAX_VALUE;
            for (int index = 0; index < Pattern.OUTPUTS; index++) {
                if (!resolved.output(index).isEmpty()) {
                    fraction = Math.min(fraction, (double) received[index] / resolved.output(index).getCount());
                }
            }
            return Math.min(runs, fraction);
        }
    }

    /** Writes the order, its progress and its held items to NBT. */
    public CompoundTag save(final HolderLookup.Provider registries) {
        final CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.put("target", encode(registries, ItemKey.CODEC, target));
        // The tag is written by its location only and rebuilt as an item tag on load.
        if (targetTag != null) {
            tag.putString("target_tag", targetTag.location().toString());
        }
        tag.putLong("amount", amount);
        tag.putLong("age", age);

        final ListTag steps = new ListTag();
        for (final Step step : this.steps) {
            final CompoundTag entry = new CompoundTag();
            entry.put("pattern", encode(registries, Pattern.CODEC, step.pattern));
            if (step.processor != null) {
                entry.put("processor", net.minecraft.nbt.NbtUtils.writeBlockPos(step.processor));
            }
            final CompoundTag choices = new CompoundTag();
            // Choices are written with the slot number as the key and the item's registry name as
            // the value.
            step.choices.forEach((slot, item) -> choices.putString(slot.toString(),
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString()));
            entry.put("choices", choices);
            entry.putLong("runs", step.runs);
            entry.putLong("done", step.done);
            entry.putLongArray("received", step.received);
            steps.add(entry);
        }
        tag.put("steps", steps);

        final ListTag requests = new ListTag();
        for (final Request request : this.requests) {
            final CompoundTag entry = new CompoundTag();
            entry.put("analyzer", net.minecraft.nbt.NbtUtils.writeBlockPos(request.analyzer));
            entry.put("item", encode(registries, ItemKey.CODEC, request.key));
            entry.putLong("amount", request.amount);
            entry.putLong("asked", request.asked);
            entry.putLong("received", request.received);
            requests.add(entry);
        }
        // The list is written only when there are requests; load reads a missing list as empty.
        if (!requests.isEmpty()) {
            tag.put("requests", requests);
        }
        tag.put("buffer", saveCounts(registries, buffer));
        return tag;
    }

    public static CraftingOrder load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final List<Step> steps = new ArrayList<>();
        // cooldown and stalled are not saved, so after load a request asks at once and its stall
        // count starts over.
        for (final net.minecraft.nbt.Tag raw : tag.getList("steps", Tag.TAG_COMPOUND)) {
            final CompoundTag entry = (CompoundTag) raw;
            final Map<Integer, Item> choices = new HashMap<>();
            final CompoundTag recorded = entry.getCompound("choices");
            for (final String slot : recorded.getAllKeys()) {
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(
                                net.minecraft.resources.ResourceLocation.parse(recorded.getString(slot)))
                        .ifPresent(item -> choices.put(Integer.parseInt(slot), item));
            }
            final Step step = new Step(decode(registries, Pattern.CODEC, entry.get("pattern")),
                    net.minecraft.nbt.NbtUtils.readBlockPos(entry, "processor").orElse(null),
                    choices, entry.getLong("runs"));
            step.done = entry.getLong("done");
            final long[] received = entry.getLongArray("received");
            // Copies only as many received counts as both arrays hold, so a saved array of a
            // different length does not throw.
            System.arraycopy(received, 0, step.received, 0, Math.min(received.length, step.received.length));
            steps.add(step);
        }

        final List<Request> requests = new ArrayList<>();
        for (final net.minecraft.nbt.Tag raw : tag.getList("requests", Tag.TAG_COMPOUND)) {
            final CompoundTag entry = (CompoundTag) raw;
            // A request saved without an analyzer position loads at BlockPos.ZERO.
            final Request request = new Request(net.minecraft.nbt.NbtUtils.readBlockPos(entry, "analyzer").orElse(BlockPos.ZERO),
                    decode(registries, ItemKey.CODEC, entry.get("item")), entry.getLong("amount"));
            request.asked = entry.getLong("asked");
            request.received = entry.getLong("received");
            requests.add(request);
        }

        final TagKey<Item> targetTag = tag.contains("target_tag")
                ? TagKey.create(Registries.ITEM, net.minecraft.resources.ResourceLocation.parse(tag.getString("target_tag")))
                : null;
        final CraftingOrder order = new CraftingOrder(tag.getInt("id"),
                decode(registries, ItemKey.CODEC, tag.get("target")), targetTag, tag.getLong("amount"), steps, requests);
        loadCounts(registries, tag.getList("buffer", Tag.TAG_COMPOUND), order.buffer);
        order.age = tag.getLong("age");
        return order;
    }

    private static ListTag saveCounts(final HolderLookup.Provider registries, final Map<ItemKey, Long> counts) {
        final ListTag list = new ListTag();
        counts.forEach((key, count) -> {
            final CompoundTag entry = new CompoundTag();
            entry.put("item", encode(registries, ItemKey.CODEC, key));
            entry.putLong("count", count);
            list.add(entry);
        });
        return list;
    }

    private static void loadCounts(final HolderLookup.Provider registries, final ListTag list, final Map<ItemKey, Long> into) {
        for (final net.minecraft.nbt.Tag raw : list) {
            final CompoundTag entry = (CompoundTag) raw;
            into.put(decode(registries, ItemKey.CODEC, entry.get("item")), entry.getLong("count"));
        }
    }

    private static <T> Tag encode(final HolderLookup.Provider registries, final Codec<T> codec, final T value) {
        // getOrThrow throws if the codec cannot encode the value, which fails the whole save.
        return codec.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), value).getOrThrow();
    }

    private static <T> T decode(final HolderLookup.Provider registries, final Codec<T> codec, final Tag tag) {
        return codec.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
    }

    private static final class Request {

        /** How long a request waits with nothing arriving before its open amount is asked again. */
        static final int STALL_TICKS = 600;
        /** How often a request asks again. */
        static final int ASK_TICKS = 20;

        /**
         * Analyzer position, looked up again on each tick and on release.
         */
        final BlockPos analyzer;
        final ItemKey key;
        final long amount;
        /**
         * asked counts items the analyzer accepted and received counts items collected;
         * outstanding is asked minus received.
         */
        long asked;
        long received;
        /**
         * Calls left before the next ask; stalled counts calls in a row with items outstanding and
         * none collected.
         */
        int cooldown;
        int stalled;

        Request(final BlockPos analyzer, final ItemKey key, final long amount) {
            this.analyzer = analyzer;
            this.key = key;
            this.amount = amount;
        }

        boolean isComplete() {
            return received >= amount;
        }
    }
}
