/*
 * Holds a nine-slot tray. accept() fills it only with stacks that fit whole, and it empties
 * through players, through neighbours using a take-only item handler, or by ejection. While
 * ejecting is on, tickServer moves the contents of one slot per attempt, every EJECT_TICKS ticks.
 * That slot goes into the item handler in front, or is dropped as an item entity when no handler
 * is there. The name, the eject flag and the tray persist in NBT.
 */
package com.renvorio.engineeredcomputation.pneumatic.station;

import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Received items land in this station's tray, waiting to be taken
 * or ejected out of its front.
 */
public class ReceivingStationBlockEntity extends BlockEntity {

    public static final int SLOTS = 9;
    /**
     * Ticks between eject attempts. The cooldown resets on every attempt, whether or not anything
     * moved.
     */
    public static final int EJECT_TICKS = 4;

    public static final Component TITLE =
            Component.translatable("container.engineered_computation.receiving_station");

    /**
     * setChanged forwards to the block entity so tray edits are saved. stillValid ties open menus
     * to this block entity still existing and the player staying in range.
     */
    private final SimpleContainer tray = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            ReceivingStationBlockEntity.this.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            return Container.stillValidBlockEntity(ReceivingStationBlockEntity.this, player);
        }
    };

    /**
     * Handed to neighbouring blocks. Insertion always returns the stack untouched and isItemValid
     * is false, so other blocks can only extract. Extraction goes straight to the tray.
     */
    private final IItemHandler output = new InvWrapper(tray) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    /**
     * Empty means unnamed, and label() then falls back to the block's name.
     */
    private String name = "";
    private boolean ejecting;
    private int ejectCooldown;

    public ReceivingStationBlockEntity(BlockPos pos, BlockState state) {
        super(ECPneumatics.RECEIVING_STATION_ENTITY.get(), pos, state);
    }

    public SimpleContainer getTray() {
        return tray;
    }

    public IItemHandler getOutput() {
        return output;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The name must not be null. Surrounding whitespace is trimmed and at most 32 characters
        // are kept; for example "  Dock  " becomes "Dock".
        String stripped = name.strip();
        this.name = stripped.substring(0, Math.min(32, stripped.length()));
        setChanged();
    }

    public Component label() {
        return name.isEmpty()
                ? getBlockState().getBlock().getName()
                : Component.literal(name);
    }

    public boolean isEjecting() {
        return ejecting;
    }

    public void setEjecting(boolean ejecting) {
        this.ejecting = ejecting;
        setChanged();
    }

    void tickServer() {
        // The cooldown only counts down on ticks that could eject. From 0 the first such tick
        // gives -1 and ejects at once. After the reset to 4, three ticks return and the fourth
        // ejects.
        if (!ejecting || tray.isEmpty() || --ejectCooldown > 0 || level == null) return;
        ejectCooldown = EJECT_TICKS;
        Direction front = getBlockState().getValue(ReceivingStationBlock.FACING);
        // Asks the block in front for its item handler on the side that faces this station.
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.relative(front), front.getOpposite());
        for (int slot = 0; slot < tray.getContainerSize(); slot++) {
            ItemStack stack = tray.getItem(slot);
            if (stack.isEmpty()) continue;
            if (target != null) {
                // Inserts a copy so the tray's stack stays intact if the target refuses. When
                // nothing went in, the loop tries the next slot, so one refused item type does not
                // stall the others.
                ItemStack left = ItemHandlerHelper.insertItemStacked(target, stack.copy(), false);
                if (left.getCount() == stack.getCount()) continue;
                tray.setItem(slot, left);
            } else {
                // 0.7 blocks from the centre toward the front, just past the block face.
                Vec3 mouth = Vec3.atCenterOf(worldPosition).add(
                        front.getStepX() * 0.7, 0, front.getStepZ() * 0.7);
                DefaultDispenseItemBehavior.spawnItem(
                        level, tray.removeItemNoUpdate(slot), 6, front, mouth);
                // removeItemNoUpdate does not mark the container changed, so this call does.
                tray.setChanged();
                level.levelEvent(2000, worldPosition, front.get3DDataValue());
            }
            level.levelEvent(1000, worldPosition, 0);
            // At most one slot moves per attempt.
            return;
        }
    }

    /**
     * Takes the whole stack if it fits, otherwise nothing; returns what was not taken.
     */
    public ItemStack accept(ItemStack items) {
        // The stack is taken only whole. Example: with room for 10 of an item, a stack of 16 comes
        // back unchanged. addItem receives a copy, so the caller's stack is not altered.
        return fits(items) ? tray.addItem(items.copy()) : items;
    }

    private boolean fits(ItemStack items) {
        return room(items) >= items.getCount();
    }

    public int room(ItemStack items) {
        // Empty slots add a full stack's room and matching partial stacks add their free space.
        // The loop stops once enough is found. Example at max 64: a slot holding 60 plus an empty
        // slot gives 4 + 64 = 68 for 16 items, which is capped to 16.
        int room = 0;
        for (int slot = 0; slot < tray.getContainerSize() && room < items.getCount(); slot++) {
            ItemStack held = tray.getItem(slot);
            if (held.isEmpty()) {
                room += items.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(held, items)) {
                room += Math.max(0, held.getMaxStackSize() - held.getCount());
            }
        }
        return Math.min(room, items.getCount());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("tray", tray.createTag(registries));
        // getString returns "" for a missing key, so skipping an empty name round-trips.
        if (!name.isEmpty()) tag.putString("name", name);
        tag.putBoolean("ejecting", ejecting);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // fromTag re-adds the saved stacks through addItem, so after loading they fill the tray
        // from the first slot with gaps closed.
        tray.fromTag(tag.getList("tray", Tag.TAG_COMPOUND), registries);
        name = tag.getString("name");
        ejecting = tag.getBoolean("ejecting");
    }
}
