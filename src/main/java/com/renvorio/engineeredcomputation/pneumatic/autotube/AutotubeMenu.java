package com.renvorio.engineeredcomputation.pneumatic.autotube;

import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Autotube's screen: the item amount and whether to split. The menu has no slots.
 */
public class AutotubeMenu extends AbstractContainerMenu {

    /** The button that flips the splitting; item rates are the buttons 1 to {@link AutotubeBlockEntity#MAX_AMOUNT}. */
    public static final int TOGGLE_SPLIT = 100;

    /**
     * Slot 0 holds the amount, slot 1 the split flag as 1 or 0.
     */
    private static final int DATA = 2;

    private final BlockPos pos;
    @Nullable private final AutotubeBlockEntity autotube;
    private final ContainerData data;

    /** Where the client builds the menu before the server's state arrives. */
    public AutotubeMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // On the client there is no block entity; the data slots are filled by the server's sync.
        this(id, buf.readBlockPos(), null, new SimpleContainerData(DATA));
    }

    public AutotubeMenu(int id, BlockPos pos, @Nullable AutotubeBlockEntity autotube, ContainerData data) {
        super(ECMenuTypes.AUTOTUBE.get(), id);
        this.pos = pos;
        this.autotube = autotube;
        this.data = data;
        addDataSlots(data);
    }

    /** Opens the tube's screen for a player, its live state folded into the menu's data. */
    public static void open(ServerPlayer player, AutotubeBlockEntity autotube) {
        ContainerData data = new ContainerData() {
            @Override
            public int get(int index) {
                // Any index other than 0 reads the split flag.
                return index == 0 ? autotube.getAmount() : autotube.splits() ? 1 : 0;
            }

            @Override
            public void set(int index, int value) {
                // read-only: the values come from the autotube
            }

            @Override
            public int getCount() {
                return DATA;
            }
        };
        // The position written here is what the client constructor reads back, so the two must
        // stay in step.
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new AutotubeMenu(id, autotube.getBlockPos(), autotube, data),
                        autotube.getBlockState().getBlock().getName()),
                buf -> buf.writeBlockPos(autotube.getBlockPos()));
    }

    /** The most this tube carries at once, for its screen. */
    public int getAmount() {
        // Before the first sync the data reads 0, which is shown as 1.
        return Math.max(1, data.get(0));
    }

    /** Whether this tube splits what it sends between the nearest places that will take it. */
    public boolean splits() {
        return data.get(1) != 0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // no slots to move between
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the tube is gone or the player is more than 4 blocks out of reach.
        return player.level().getBlockEntity(pos) instanceof AutotubeBlockEntity
                && player.canInteractWithBlock(pos, 4.0);
    }

    /** Button ids 1 to {@link AutotubeBlockEntity#MAX_AMOUNT} set the amount; {@link #TOGGLE_SPLIT} flips the splitting. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == TOGGLE_SPLIT) {
            // The client-side menu has no autotube, so only the server copy changes the tube. Both
            // still report the click as handled.
            if (autotube != null) autotube.setSplit(!autotube.splits());
            return true;
        }
        // Every id other than TOGGLE_SPLIT outside 1 to MAX_AMOUNT is refused.
        if (id < 1 || id > AutotubeBlockEntity.MAX_AMOUNT) return false;
        if (autotube != null) autotube.setAmount(id);
        return true;
    }
}
