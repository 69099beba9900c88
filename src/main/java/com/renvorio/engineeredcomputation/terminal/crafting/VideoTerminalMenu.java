package com.renvorio.engineeredcomputation.terminal.crafting;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;
import com.renvorio.engineeredcomputation.terminal.TerminalFeatures;
import com.renvorio.engineeredcomputation.terminal.TerminalMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.CommonHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Terminal menu with a 3x3 crafting grid and result slot backed by a
 * {@link CraftingGrid}.
 * <p>
 * <b>Normal mode</b> works like vanilla crafting; the result is computed
 * on the server and sent to the client right away.
 * <p>
 * <b>Linked mode</b> turns each grid cell into a one-item <i>reference</i>:
 * crafting takes the referenced ingredients out of the network storage
 * instead of the grid, and the grid cannot be filled or emptied by hand.
 * @see CraftingGrid
 */
public class VideoTerminalMenu extends TerminalMenu {
    /** X positions of the crafting widgets. */
    public static final int CRAFT_X = 29;
    public static final int RESULT_X = 119;
    public static final int LINK_X = 158;
    public static final int CLEAR_X = 15;

    /**
     * Must match the order the constructor adds slots. The result slot comes right after the slots
     * below it, followed by the nine grid cells.
     */
    public static final int RESULT_SLOT = 36;
    /**First crafting-grid slot; the nine 3x3 slots are contiguous from here.*/
    public static final int CRAFT_GRID_FIRST = 37;
    public static final int TOGGLE_LINKED = 0;
    public static final int CLEAR_GRID = 1;

    private final CraftingGrid grid;
    private final GridContainer craftGrid = new GridContainer();
    private final ResultContainer craftResult = new ResultContainer();

    /**Grid version the current crafting result was computed for.*/
    private int resultVersion = -1;
    /**Remaining result items a quick-craft click may take (see {@link #clicked}).*/
    private int quickCraftBudget;

    /**Client side: reads the terminal position off the buffer.*/
    public VideoTerminalMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(id, playerInventory, extraData.readBlockPos(), null);
    }

    /**
     * @param grid The crafting grid; {@code null} uses a detached grid.
     */
    public VideoTerminalMenu(int id, Inventory playerInventory, BlockPos pos, @Nullable CraftingGrid grid) {
        this(ECMenuTypes.VIDEO_TERMINAL.get(), id, playerInventory, pos, grid);
    }

    /**
     * Constructor for subclasses with their own menu type.
     */
    protected VideoTerminalMenu(MenuType<?> menuType, int id, Inventory playerInventory,
                             BlockPos pos, @Nullable CraftingGrid grid) {
        super(menuType, id, playerInventory, pos);
        this.grid = grid != null ? grid : CraftingGrid.detached();
        int craftY = getLayout().craftingY();

        // Added first so it takes index RESULT_SLOT. The grid cells follow in row-major order from
        // CRAFT_GRID_FIRST.
        addSlot(new CraftResultSlot(124, craftY + 18 + 1));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new GridSlot(col + row * 3, 30 + col * 18, craftY + 1 + row * 18));
            }
        }
        // Syncs the linked flag to the client as 0 or 1.
        addDataSlot(new DataSlot() {
            @Override public int get() { return VideoTerminalMenu.this.grid.isLinked() ? 1 : 0; }
            @Override public void set(int value) { VideoTerminalMenu.this.grid.setLinked(value != 0); }
        });
    }

    @Override
    public TerminalFeatures getFeatures() {
        return TerminalFeatures.CRAFTING;
    }

    public boolean isLinked() {
        return grid.isLinked();
    }

    public boolean isGridSlot(Slot slot) {
        return slot.container == craftGrid;
    }

    /**
     * Linked mode: whether the storage holds one item for every referenced
     * cell.
     * Server: measured against the storage. Client: the synchronized
     * contents snapshot.
     */
    public boolean hasLinkedIngredients() {
        // Duplicates add up. Three cells referencing the same item need three of it stored.
        Map<ItemKey, Long> needed = new HashMap<>();
        for (ItemStack link : grid.slots()) {
            if (!link.isEmpty()) {
                // Every linked cell is exactly one reference.
                needed.merge(ItemKey.of(link), 1L, Long::sum);
            }
        }
        // The client has no storage access and reads the synchronized snapshot instead.
        NetworkStorage available = player.level().isClientSide ? null : storage();
        for (Map.Entry<ItemKey, Long> entry : needed.entrySet()) {
            long stored = available == null ? getClientContents().getOrDefault(entry.getKey(), 0L) : available.getAmount(entry.getKey());
            if (stored < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /** Client side: the stored amount of the linked item. */
    public long storedOnClient(ItemStack link) {
        return getClientContents().getOrDefault(ItemKey.of(link), 0L);
    }

    @Override
    public void broadcastChanges() {
        // Recompute the result when the grid changed outside the
        // container callbacks.
        if (grid.version() != resultVersion) {
            updateCraftResult();
        }
        super.broadcastChanges();
    }

    // region interaction

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (player.level().isClientSide || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        if (index == RESULT_SLOT) {
            return quickCraft(player, slot);
        }
        if (index < CRAFT_GRID_FIRST) {
            return super.quickMoveStack(player, index);
        }
        // Grid cells: shift-click stores into the network first, the rest
        // goes to the player inventory.
        ItemStack stack = slot.getItem();
        // insert returns the amount stored, which is at most the stack count, so the int cast
        // fits.
        stack.shrink((int) storage().insert(ItemKey.of(stack), stack.getCount(), false));
        // Targets the slots below the result slot only.
        moveItemStackTo(stack, 0, RESULT_SLOT, false);
        // Setting the slot again fires the grid callbacks, which recompute the result.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slot, int button, ClickType clickType, Player player) {
        // In linked mode, grid pickups and shift-clicks never reach super. The client does nothing
        // and waits for the server's slot update. Other click types go to super, where GridSlot
        // refuses both place and pickup.
        if (isLinked() && slot >= CRAFT_GRID_FIRST && slot < CRAFT_GRID_FIRST + CraftingGrid.SIZE
                && (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE)) {
            if (!player.level().isClientSide) {
                // Reference cells only: a regular click with a carried
                // stack sets the cell to one of that item, anything else
                // clears the cell.
                clickLinked(slot - CRAFT_GRID_FIRST, clickType);
            }
            return;
        }
        if (slot == RESULT_SLOT && clickType == ClickType.QUICK_MOVE) {
            // The vanilla shift-click loop calls quickMoveStack again for as long as it returns a
            // matching stack. The budget caps that loop at one result stack. For example, a recipe
            // making 4 with a max stack of 64 allows 16 crafts.
            quickCraftBudget = craftResult.getItem(0).getMaxStackSize();
        }
        super.clicked(slot, button, clickType, player);
        // Reset after the click, so a quickMoveStack call that does not come through this path
        // crafts nothing from the result slot.
        quickCraftBudget = 0;
    }

    /**
     * Moves one result stack into the player inventory, limited to the
     * budget {@link #clicked} granted so a shift-click crafts at most one
     * stack's worth.
     */
    private ItemStack quickCraft(Player player, Slot slot) {
        ItemStack result = slot.getItem();
        // Once the budget can't cover a whole result, the loop stops without crafting a partial
        // one.
        if (result.getCount() > quickCraftBudget || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        quickCraftBudget -= result.getCount();
        ItemStack crafted = result.copy();
        // Runs while the stack is still in the result slot, before moveItemStackTo splits it.
        result.getItem().onCraftedBy(result, player.level(), player);
        if (!moveItemStackTo(result, 0, RESULT_SLOT, true)) {
            // No inventory room: the item stays in the result.
            return ItemStack.EMPTY;
        }
        slot.onQuickCraft(result, crafted);
        if (result.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY, crafted);
        } else {
            slot.setChanged();
        }
        // Nothing moved, so returning empty ends the shift-click loop.
        if (result.getCount() == crafted.getCount()) {
            return ItemStack.EMPTY;
        }
        // Part of the result moved. onTake consumes the ingredients, and the part that did not fit
        // is dropped at the player.
        slot.onTake(player, result);
        player.drop(result, false);
        return crafted;
    }

    /* Taking from the result directly is consumption, too. */
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Collecting by double-click must not pull from the result, which would bypass crafting,
        // or from linked reference cells.
        if (slot.container == craftResult || (isLinked() && isGridSlot(slot))) {
            return false;
        }
        return super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        switch (id) {
            case TOGGLE_LINKED -> {
                if (!player.level().isClientSide) {
                    if (isLinked()) {
                        unlink();
                    } else {
                        link(player);
                    }
                }
            }
            case CLEAR_GRID -> {
                if (!player.level().isClientSide) {
                    // Linked cells are only references, so they are just
                    // dropped.
                    if (isLinked()) {
                        // References are not real items, so nothing goes back to storage or the
                        // player.
                        grid.slots().replaceAll(stack -> ItemStack.EMPTY);
                    } else {
                        emptyCraftGrid(player);
                    }
                    grid.changed();
                    updateCraftResult();
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    // endregion

    // region crafting

    @Override
    public void slotsChanged(Container container) {
        if (container == craftGrid) {
            updateCraftResult();
        }
        super.slotsChanged(container);
    }

    /**
     * Server side: recomputes the crafting result and sends it to the
     * client.
     */
    private void updateCraftResult() {
        if (!(player.level() instanceof ServerLevel level) || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Recorded before computing, so the stored version matches the grid the result was built
        // from.
        resultVersion = grid.version();
        CraftingInput input = craftGrid.asCraftInput();
        ItemStack result = ItemStack.EMPTY;
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level);
        // No result unless setRecipeUsed accepts the recipe for this player.
        if (recipe.isPresent() && craftResult.setRecipeUsed(level, serverPlayer, recipe.get())) {
            var assembled = recipe.get().value().assemble(input, level.registryAccess());
            if (assembled.isItemEnabled(level.enabledFeatures())) {
                result = assembled;
            }
        }
        craftResult.setItem(0, result);
        // Send the result slot right away and keep the remote copy in step.
        setRemoteSlot(RESULT_SLOT, result);
        serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), RESULT_SLOT, result));
    }

    /**
     * Linked mode click: sets the cell to a one-item reference to the
     * carried item, or clears it.
     */
    private void clickLinked(int cell, ClickType clickType) {
        ItemStack carried = getCarried();
        craftGrid.setItem(cell, clickType == ClickType.PICKUP && !carried.isEmpty()
                ? carried.copyWithCount(1)
                : ItemStack.EMPTY);
    }

    private void link(Player player) {
        NetworkStorage storage = storage();
        for (int cell = 0; cell < CraftingGrid.SIZE; cell++) {
            ItemStack stack = grid.getItem(cell);
            if (!stack.isEmpty()) {
                // The cell becomes a one-item reference, while the old real stack is kept. The
                // whole old stack, including the referenced item, goes to storage. Whatever
                // storage refuses goes back to the player.
                grid.slots().set(cell, stack.copyWithCount(1));
                stack.shrink((int) storage.insert(ItemKey.of(stack), stack.getCount(), false));
                giveBack(player, stack);
            }
        }
        grid.setLinked(true);
        updateCraftResult();
    }

    /** Each reference becomes one real item taken from storage, or is cleared if none is stored. */
    private void unlink() {
        NetworkStorage storage = storage();
        for (int cell = 0; cell < CraftingGrid.SIZE; cell++) {
            ItemStack link = grid.getItem(cell);
            if (link.isEmpty()) {
                continue;
            }
            // Each reference turns back into one real item only if storage can supply it.
            // Otherwise the cell is emptied.
            grid.slots().set(cell, storage.extract(ItemKey.of(link), 1, false) > 0
                    ? link.copyWithCount(1)
                    : ItemStack.EMPTY);
        }
        grid.setLinked(false);
        updateCraftResult();
    }

    /**
     * Consumes one stored item per linked cell and returns the recipe's
     * remaining items to the network, or to the player when they don't fit.
     */
    private void takeLinkedIngredients(Player taker) {
        NetworkStorage storage = storage();
        CraftingInput input = craftGrid.asCraftInput();
        // The crafting player is set only while remaining items are computed, then reset to null.
        CommonHooks.setCraftingPlayer(taker);
        // Remaining items are computed from the references before the stored items are extracted.
        NonNullList<ItemStack> leftovers = taker.level().getRecipeManager()
                .getRemainingItemsFor(RecipeType.CRAFTING, input, taker.level());
        CommonHooks.setCraftingPlayer(null);

        for (ItemStack link : grid.slots()) {
            if (!link.isEmpty()) {
                // The extracted amount is not checked here. CraftResultSlot.mayPickup requires
                // hasLinkedIngredients before a take.
                storage.extract(ItemKey.of(link), 1, false);
            }
        }
        for (ItemStack leftover : leftovers) {
            if (!leftover.isEmpty()) {
                leftover.shrink((int) storage.insert(ItemKey.of(leftover), leftover.getCount(), false));
                giveBack(taker, leftover);
            }
        }
    }

    private void emptyCraftGrid(Player player) {
        NetworkStorage storage = storage();
        for (int cell = 0; cell < CraftingGrid.SIZE; cell++) {
            ItemStack stack = grid.slots().set(cell, ItemStack.EMPTY);
            if (!stack.isEmpty()) {
                stack.shrink((int) storage.insert(ItemKey.of(stack), stack.getCount(), false));
                giveBack(player, stack);
            }
        }
    }

    /**
     * Fills the grid from a recipe: each entry lists the accepted items for
     * one cell, and the most available one is chosen.
     * <p>
     * Normal mode first empties the grid, then takes the items from storage
     * and then the player inventory; {@code maxFill} takes as many sets as
     * are available, up to one stack. Linked mode just sets one-item
     * references.
     */
    public void fillGrid(List<List<ItemStack>> slots, boolean maxFill) {
        // A recipe with more than nine entries is ignored entirely. With fewer than nine, the
        // remaining cells stay empty.
        if (player.level().isClientSide || slots.size() > CraftingGrid.SIZE) {
            return;
        }
        NetworkStorage storage = storage();
        boolean linked = isLinked();
        if (!linked) {
            // Emptying first returns the grid's items to storage or the player, so they count as
            // available below.
            emptyCraftGrid(player);
        }
        List<ItemStack> chosen = new ArrayList<>(CraftingGrid.SIZE);
        for (int cell = 0; cell < CraftingGrid.SIZE; cell++) {
            // Linked crafting draws only from storage, so the inventory is counted only in normal
            // mode.
            chosen.add(cell < slots.size() ? mostAvailable(slots.get(cell), storage, !linked) : ItemStack.EMPTY);
        }
        int sets = linked ? 1 : maxFill ? availableSets(chosen, storage) : 1;
        for (int cell = 0; cell < CraftingGrid.SIZE; cell++) {
            ItemStack wanted = chosen.get(cell);
            grid.slots().set(cell, wanted.isEmpty() ? ItemStack.EMPTY
                    : linked ? wanted.copyWithCount(1) : take(wanted, sets, storage));
        }
        grid.changed();
        updateCraftResult();
    }

    /** Stored amount of the item, plus what the player carries if asked. */
    private long available(ItemStack stack, NetworkStorage storage, boolean withInventory) {
        long count = storage.getAmount(ItemKey.of(stack));
        if (withInventory) {
            for (ItemStack held : player.getInventory().items) {
                if (ItemStack.isSameItemSameComponents(held, stack)) {
                    count += held.getCount();
                }
            }
        }
        return count;
    }

    private ItemStack mostAvailable(List<ItemStack> options, NetworkStorage storage, boolean withInventory) {
        ItemStack best = ItemStack.EMPTY;
        // Starting at -1 means any non-empty option beats none, even when none of it is available.
        // On a tie, the earlier option wins. If every option is empty, the cell stays empty.
        long bestCount = -1L;
        for (ItemStack option : options) {
            long count = option.isEmpty() ? -1L : available(option, storage, withInventory);
            if (count > bestCount) {
                best = option;
                bestCount = count;
            }
        }
        return best;
    }

    /** How many full sets of the chosen items are available, at least one and at most a stack. */
    private int availableSets(List<ItemStack> chosen, NetworkStorage storage) {
        Map<ItemKey, Integer> uses = new HashMap<>();
        Map<ItemKey, ItemStack> stacks = new HashMap<>();
        int sets = Integer.MAX_VALUE;
        for (ItemStack stack : chosen) {
            if (!stack.isEmpty()) {
                uses.merge(ItemKey.of(stack), 1, Integer::sum);
                stacks.putIfAbsent(ItemKey.of(stack), stack);
                // One set fills each cell with one item, so the smallest max stack size among the
                // chosen items caps the sets.
                sets = Math.min(sets, stack.getMaxStackSize());
            }
        }
        for (Map.Entry<ItemKey, Integer> use : uses.entrySet()) {
            // Each item limits the sets to its available amount divided by the number of cells
            // using it. For example, 10 planks across 4 cells allow 2 sets.
            sets = (int) Math.min(sets, available(stacks.get(use.getKey()), storage, true) / use.getValue());
        }
        // At least one set is attempted even when short. take then returns fewer items, or none.
        return Math.max(1, sets);
    }

    /** Takes up to {@code count} of the item from storage, then from the player inventory. */
    private ItemStack take(ItemStack wanted, int count, NetworkStorage storage) {
        ItemKey key = ItemKey.of(wanted);
        // Storage is drained first. The inventory only covers what is still missing.
        int taken = (int) storage.extract(key, count, false);
        for (ItemStack held : player.getInventory().items) {
            if (taken >= count) {
                break;
            }
            if (ItemStack.isSameItemSameComponents(held, wanted)) {
                int moved = Math.min(count - taken, held.getCount());
                held.shrink(moved);
                taken += moved;
            }
        }
        // May hold fewer than count when both sources run short.
        return taken == 0 ? ItemStack.EMPTY : key.toStack(taken);
    }

    /** Returns the stack to the player, or drops it if the player is gone. */
    private static void giveBack(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // A dead or disconnected player gets the items dropped instead of placed in the inventory.
        if (player.isAlive()
                && (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.hasDisconnected())) {
            player.getInventory().placeItemBackInInventory(stack);
        } else {
            player.drop(stack, false);
        }
    }

    private ItemStack assemble(Level level) {
        CraftingInput input = craftGrid.asCraftInput();
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    // endregion

    /** Grid cell slot; locked while the grid is linked. */
    private final class GridSlot extends Slot {
        GridSlot(int index, int x, int y) {
            super(VideoTerminalMenu.this.craftGrid, index, x, y);
        }

        /** Linked cells are references, never bare slots. */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return !isLinked();
        }

        @Override
        public boolean mayPickup(Player player) {
            return !isLinked();
        }
    }

    private final class CraftResultSlot extends ResultSlot {
        CraftResultSlot(int x, int y) {
            super(VideoTerminalMenu.this.player, VideoTerminalMenu.this.craftGrid, VideoTerminalMenu.this.craftResult,
                    0, x, y);
        }

        /**
         * In linked mode, takeable only when the network holds every
         * referenced ingredient.
         */
        @Override
        public boolean mayPickup(Player player) {
            return !isLinked() || hasLinkedIngredients();
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            if (!isLinked()) {
                super.onTake(player, stack); // ingredients leave the grid
                return;
            }
            // Linked mode skips super.onTake, so the grid references are never consumed.
            checkTakeAchievements(stack);
            // The client only predicts the next result. The server consumes the ingredients and
            // sends the real result.
            if (player.level().isClientSide) {
                // Predict the next result only; the server consumes the
                // ingredients and sends the real result.
                craftResult.setItem(0, assemble(player.level()));
                return;
            }
            takeLinkedIngredients(player);
            updateCraftResult();
        }
    }

    /**
     * Minimal {@link CraftingContainer} over {@link CraftingGrid#slots}:
     * just enough for {@code ResultSlot} and the recipe machinery.
     */
    private final class GridContainer implements CraftingContainer {
        @Override public int getWidth() { return CraftingGrid.WIDTH; }
        @Override public int getHeight() { return CraftingGrid.WIDTH; }
        /**
         * Returns a copy, so callers cannot change the grid through this list.
         */
        @Override public List<ItemStack> getItems() { return List.copyOf(grid.slots()); }
        @Override public int getContainerSize() { return CraftingGrid.SIZE; }
        @Override public boolean isEmpty() {
            return grid.slots().stream().allMatch(ItemStack::isEmpty);
        }
        @Override public ItemStack getItem(int index) { return grid.getItem(index); }

        @Override
        public ItemStack removeItem(int index, int amount) {
            ItemStack removed = ContainerHelper.removeItem(grid.slots(), index, amount);
            if (!removed.isEmpty()) {
                changed();
            }
            return removed;
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            // Does not bump the version or recompute the result.
            return ContainerHelper.takeItem(grid.slots(), index);
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            grid.slots().set(index, stack);
            changed();
        }

        /**
         * Only bumps the version. broadcastChanges recomputes the result later.
         */
        @Override public void setChanged() { grid.changed(); }

        private void changed() {
            grid.changed();
            // Recomputes the crafting result at once through the menu's slotsChanged.
            slotsChanged(this);
        }

        @Override public boolean stillValid(Player player) { return true; }

        @Override
        public void clearContent() {
            grid.slots().replaceAll(stack -> ItemStack.EMPTY);
            grid.changed();
        }

        @Override
        public void fillStackedContents(StackedContents stackedContents) {
            for (ItemStack stack : grid.slots()) {
                stackedContents.accountSimpleStack(stack);
            }
        }
    }
}
