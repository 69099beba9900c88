package com.renvorio.engineeredcomputation.crafting.pattern;

import com.renvorio.engineeredcomputation.registration.ECDataComponents;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

/// The pattern editor: 9 input slots, 3 output slots, the mode toggle, and the player's
/// inventory. In Direct mode dropping an item on an output slot lays out a crafting recipe for it;
/// otherwise slots are ghost-set through {@link PatternEditPayload} packets, optionally as `#tag`.
/// The floppy in the clicked hand can't be picked up; an offhand floppy's slot is parked off-screen.
///
/// Server-authoritative: slot edits through {@link PatternEditPayload} modify the held floppy
/// directly and broadcast. In Direct mode the output is re-derived from the inputs on the server
/// after every edit, so the floppy on the server decides what gets crafted.
public class PatternFloppyMenu extends AbstractContainerMenu {

    public static final int INPUTS_X = 30;
    public static final int INPUTS_Y = 20;
    public static final int OUTPUTS_X = 120;
    public static final int OUTPUTS_Y = 20;
    public static final int TAG_Y = 78;
    public static final int INVENTORY_Y = 110;

    /**
     * Far off-screen. isActive() also uses this x as the marker that a slot is parked.
     */
    private static final int HIDDEN = -10_000;

    private final Player player;
    private final InteractionHand hand;

    /// Client-side constructor (from the menu-open buffer).
    public PatternFloppyMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, buffer.readEnum(InteractionHand.class));
    }

    public PatternFloppyMenu(int containerId, Inventory inventory, InteractionHand hand) {
        super(ECMenuTypes.PATTERN_FLOPPY.get(), containerId);
        this.player = inventory.player;
        this.hand = hand;
        // Inventory index 40 is the offhand.
        int heldSlot = hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35 sit in rows 18 px apart, and the hotbar (0 to 8)
                // is drawn 58 px below INVENTORY_Y.
                addSlot(slot(inventory, 9 + column + row * 9, 8 + column * 18, INVENTORY_Y + row * 18, heldSlot));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(slot(inventory, column, 8 + column * 18, INVENTORY_Y + 58, heldSlot));
        }
        // The offhand slot is parked off-screen and inactive, so it can't be clicked.
        addSlot(slot(inventory, Inventory.SLOT_OFFHAND, HIDDEN, HIDDEN, heldSlot));
    }

    /// A player-inventory slot; the one at `heldSlot` can't be picked up, and one parked at
    /// {@link #HIDDEN} is inactive.
    private static Slot slot(Inventory inventory, int inventoryIndex, int x, int y, int heldSlot) {
        return new Slot(inventory, inventoryIndex, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                // The slot holding the floppy being edited can't be picked up, so the stack every
                // edit writes to stays in the hand.
                return getContainerSlot() != heldSlot;
            }

            @Override
            public boolean isActive() {
                return this.x != HIDDEN;
            }
        };
    }

    public ItemStack floppy() {
        // Re-read on every call, so edits always hit the stack currently in the hand.
        return player.getItemInHand(hand);
    }

    public Pattern pattern() {
        return PatternFloppyItem.pattern(floppy());
    }

    /// Apply one slot edit to the floppy (handler of {@link PatternEditPayload}, server side).
    public void edit(PatternEditPayload.Action action, int slot, int amount) {
        edit(action, slot, amount, "");
    }

    /// Apply one slot edit to the floppy (handler of {@link PatternEditPayload}, server side;
    /// `tag` only matters for {@link PatternEditPayload.Action#SET_TAG}). Output slots of Direct-mode
    /// floppies only take recipe drops, those of SEND-mode floppies take no edits; Direct-mode
    /// output is re-derived from the inputs after every edit.
    public void edit(PatternEditPayload.Action action, int slot, int amount, String tag) {
        if (!(floppy().getItem() instanceof PatternFloppyItem)) {
            return;
        }

        var current = pattern();
        var direct = current.mode() == Pattern.Mode.DIRECT;
        // Slots 0 to 8 are inputs and 9 to 11 are outputs. Any other number is invalid and leaves
        // the pattern as it is. Output slots are never settable in Direct or SEND mode.
        var output = slot >= Pattern.INPUTS;
        var slotIndex = output ? slot - Pattern.INPUTS : slot;
        var validSlot = slot >= 0 && slotIndex < (output ? Pattern.OUTPUTS : Pattern.INPUTS);
        var settable = validSlot
                && !((direct || current.mode() == Pattern.Mode.SEND) && output);

        var updated = switch (action) {
            case SET -> {
                var wanted = getCarried();
                // A recipe drop is checked before `settable`, because Direct output slots are
                // otherwise not settable.
                if (direct && output && validSlot && !wanted.isEmpty()) {
                    // Dropping an item on a Direct-mode output slot lays out a crafting recipe for it.
                    yield recipeFor(current, wanted);
                }
                if (settable && !wanted.isEmpty()) {
                    // Direct-mode input slots hold exactly one item; otherwise a positive amount
                    // caps the count at the carried stack's size, and the whole stack is taken else.
                    var count = direct ? 1
                            : amount > 0 ? Math.min(amount, wanted.getCount()) : wanted.getCount();
                    yield set(current, output, slotIndex, wanted.copyWithCount(count));
                }
                yield current;
            }
            case ADJUST -> {
                // Grow or shrink the slot's amount by `amount`, clamped to the stack size and
                // emptied at 0. Direct-mode slots are set-only.
                var existing = output ? current.output(slotIndex) : current.input(slotIndex);
                if (!settable || direct || existing.isEmpty()) {
                    yield current;
                }
                // For example, 60 plus 10 with a max of 64 gives 64, and 2 minus 5 clamps to 0,
                // which empties the slot.
                int clamped = Mth.clamp(
                        existing.getCount() + amount, 0, existing.getMaxStackSize());
                yield set(current, output, slotIndex,
                        clamped == 0 ? ItemStack.EMPTY : existing.copyWithCount(clamped));
            }
            case CLEAR -> settable ? set(current, output, slotIndex, ItemStack.EMPTY) : current;
            case SET_TAG -> {
                // The id may come with or without a leading `#`; tags are not set in Direct mode.
                var id = net.minecraft.resources.ResourceLocation.tryParse(tag.trim().replaceFirst("^#", ""));
                yield settable && !direct && id != null
                        ? current.withTag(output, slotIndex,
                        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, id))
                        : current;
            }
            // Steps through the Mode values in declaration order, wrapping from the last back to
            // the first.
            case TOGGLE_MODE ->
                    current.withMode(Pattern.Mode.values()[(current.mode().ordinal() + 1) % Pattern.Mode.values().length]);
            // Keeps only the mode.
            case CLEAR_ALL -> new Pattern(current.mode(), List.of(), List.of());
            case TOGGLE_FUZZY_INPUTS -> current.withFuzzy(true, !current.fuzzyInputs());
            case TOGGLE_FUZZY_OUTPUTS -> current.withFuzzy(false, !current.fuzzyOutputs());
        };

        // This runs after every action, including a toggle into Direct, so the outputs are
        // rewritten right away.
        if (updated.mode() == Pattern.Mode.DIRECT) {
            // Direct patterns always derive their output from crafting their inputs.
            updated = updated.withCraftedOutput(player.level());
        }
        floppy().set(ECDataComponents.PATTERN.get(), updated);
        // Sends the rewritten floppy to the client.
        broadcastChanges();
    }

    /// Replace the floppy content with a pattern sent by the client (handler of
    /// {@link PatternFillPayload}).
    public void fill(Pattern pattern) {
        if (!(floppy().getItem() instanceof PatternFloppyItem)) {
            return;
        }
        // A Direct fill with no inputs but a primary output is treated as an output request, and
        // goes through the same recipe cycling as a drop.
        if (pattern.mode() == Pattern.Mode.DIRECT && pattern.firstInput() < 0 && pattern.primaryIndex() >= 0) {
            // Only an output given: lay out a real recipe that makes it.
            floppy().set(ECDataComponents.PATTERN.get(), recipeFor(pattern(), pattern.primaryOutput()));
            broadcastChanges();
            return;
        }
        // A Direct fill sets every input to count 1, drops the sent outputs and crafts them anew.
        // Every other mode is stored as ABSTRACT, keeping its tags, with counts clamped to 1 up to
        // the max stack size.
        var filled = pattern.mode() == Pattern.Mode.DIRECT
                ? new Pattern(
                        Pattern.Mode.DIRECT, counted(pattern.inputs(), 1), List.of()).withCraftedOutput(player.level())
                : new Pattern(
                        Pattern.Mode.ABSTRACT,
                        counted(pattern.inputs(), 0),
                        counted(pattern.outputs(), 0),
                        pattern.inputTags(),
                        pattern.outputTags());
        floppy().set(ECDataComponents.PATTERN.get(), filled);
        broadcastChanges();
    }

    /// Direct-mode recipe resolution for the output slot: among the crafting recipes that make
    /// `wanted` (sorted by id), the one AFTER the currently displayed recipe — repeated drops
    /// cycle through the variants.
    private Pattern recipeFor(Pattern current, ItemStack wanted) {
        var level = player.level();
        var candidates = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING).stream()
                .filter(holder -> net.minecraft.world.item.ItemStack.isSameItem(
                        holder.value().getResultItem(level.registryAccess()), wanted))
                .sorted(java.util.Comparator.comparing(holder -> holder.id().toString()))
                .toList();
        // The position of the shown recipe among the candidates, or -1 when none is shown, so the
        // loop below starts at candidate 0. With 3 candidates and the current one at 1, the tries
        // go 2, 0, 1.
        int at = current.mode() == Pattern.Mode.DIRECT ? current.recipe(level).stream()
                        .mapToInt(candidates::indexOf)
                        .findFirst()
                        .orElse(-1)
                : -1;
        // Each candidate is tried once. A candidate is taken only if crafting its laid-out grid,
        // using the first alternatives, really yields `wanted`. With no candidates the loop is
        // skipped.
        for (int offset = 1; offset <= candidates.size(); offset++) {
            var candidate = candidates.get((at + offset) % candidates.size());
            var laid = new Pattern(
                            Pattern.Mode.DIRECT,
                            laidOut(candidate.value()),
                            List.of(),
                            java.util.Map.of(),
                            java.util.Map.of(),
                            current.fuzzyInputs(),
                            current.fuzzyOutputs())
                    .withCraftedOutput(level);
            if (net.minecraft.world.item.ItemStack.isSameItem(
                    laid.primaryOutput(), wanted)) {
                return laid;
            }
        }
        return current; // no laid-out recipe makes `wanted`
    }

    /// The recipe's ingredients as a 3×3 grid: shaped keeps its layout, shapeless packs into the
    /// first slots. First alternative per ingredient.
    private static java.util.List<ItemStack> laidOut(net.minecraft.world.item.crafting.CraftingRecipe recipe) {
        var inputs = new java.util.ArrayList<ItemStack>(
                java.util.Collections.nCopies(Pattern.INPUTS, ItemStack.EMPTY));
        var ingredients = recipe.getIngredients();
        if (recipe instanceof net.minecraft.world.item.crafting.ShapedRecipe shaped) {
            // Shaped ingredients are row-major at the recipe's width. In a 2-wide recipe, row 1
            // column 0 is ingredient 2 and goes to grid slot 3. Anything beyond 3×3 is cut off.
            for (int row = 0; row < shaped.getHeight() && row < 3; row++) {
                for (int column = 0; column < shaped.getWidth() && column < 3; column++) {
                    inputs.set(
                            row * 3 + column,
                            first(ingredients.get(row * shaped.getWidth() + column)));
                }
            }
        } else {
            for (int i = 0; i < ingredients.size() && i < Pattern.INPUTS; i++) {
                inputs.set(i, first(ingredients.get(i)));
            }
        }
        return inputs;
    }

    private static ItemStack first(net.minecraft.world.item.crafting.Ingredient ingredient) {
        var items = ingredient.getItems();
        // Always one item. An ingredient with no items leaves the slot empty.
        return items.length == 0 ? ItemStack.EMPTY : items[0].copyWithCount(1);
    }

    /**
     * A positive `fallback` forces that count on every non-empty stack. With 0, the count is kept
     * but clamped to 1 up to the max stack size, so 200 of a 64-stack item becomes 64. Empty
     * stacks stay empty.
     */
    private static java.util.List<ItemStack> counted(java.util.List<ItemStack> stacks, int fallback) {
        return stacks.stream()
                .map(stack -> stack.isEmpty()
                        ? ItemStack.EMPTY
                        : stack.copyWithCount(fallback > 0
                                ? fallback
                                : net.minecraft.util.Mth.clamp(
                                        stack.getCount(), 1, stack.getMaxStackSize())))
                .toList();
    }

    private static Pattern set(Pattern pattern, boolean output, int slot, ItemStack stack) {
        return output ? pattern.withOutput(slot, stack) : pattern.withInput(slot, stack);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the hand no longer holds a pattern floppy.
        return floppy().getItem() instanceof PatternFloppyItem;
    }
}
