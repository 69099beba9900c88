/*
 * Keeps one slot of fuel and a charge counter of carriers still owed by fuel already burnt. draw()
 * spends one unit of charge and, when the charge is at zero, burns one fuel item to refill it from
 * the config. hasPressure() counts a waiting fuel item as pressure even before it burns, so it
 * agrees with what draw() can deliver. Every change to the slot or the charge marks the entity
 * dirty and re-checks the block's LIT property on the server. Both the slot and the charge persist
 * in NBT.
 */
package com.renvorio.engineeredcomputation.pneumatic.pressurizer;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pressurizer holds one slot of fuel and burns one item of it for a
 * configured number of carriers, keeping its block lit while it has pressure.
 */
public class PressurizerBlockEntity extends BlockEntity {

    /**
     * canPlaceItem refuses anything outside the configured fuel tag. setChanged also marks the
     * block entity dirty and refreshes LIT, so any edit made through this container keeps saving
     * and the block's look in step.
     */
    private final SimpleContainer fuel = new SimpleContainer(1) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return isFuel(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            PressurizerBlockEntity.this.setChanged();
            updateLit();
        }
    };

    private int charge;

    public PressurizerBlockEntity(BlockPos pos, BlockState state) {
        super(ECPneumatics.PRESSURIZER_ENTITY.get(), pos, state);
    }

    public static TagKey<Item> fuelTag() {
        // The tag is rebuilt on each call, so a config change applies at the next check. The coal
        // tag is used only when the configured string does not parse as a resource location.
        ResourceLocation id = ResourceLocation.tryParse(ECConfig.pressurizerFuel());
        return id == null
                ? ItemTags.COALS
                : TagKey.create(Registries.ITEM, id);
    }

    public static boolean isFuel(ItemStack stack) {
        return stack.is(fuelTag());
    }

    public SimpleContainer fuelContainer() {
        return fuel;
    }

    /** Carriers the fuel already burnt can still launch. */
    public int getCharge() {
        return charge;
    }

    public boolean hasPressure() {
        // A fuel item with zero charge still counts, because draw() would burn it on demand.
        return charge > 0 || isFuel(fuel.getItem(0));
    }

    /**
     * Spends one carrier's worth of fuel, consuming another item of fuel when the charge runs out.
     *
     * @return true when there was pressure to spend
     */
    public boolean draw() {
        // Example with carriersPerFuel at 8: the first draw burns one item, sets the charge to 8
        // and leaves 7. Seven more draws bring it to 0, and the next draw burns another item.
        if (charge <= 0) {
            ItemStack stack = fuel.getItem(0);
            if (!isFuel(stack)) return false;
            stack.shrink(1);
            charge = ECConfig.carriersPerFuel();
            // shrink changes the stack in place without telling the container, so this call is
            // what triggers saving and the LIT refresh for the slot.
            fuel.setChanged();
        }
        charge--;
        setChanged();
        // Runs again after the decrement because the charge reaching zero with an empty slot must
        // turn LIT off.
        updateLit();
        return true;
    }

    private void updateLit() {
        // Skips on the client and before the entity has a level, as during loading.
        if (level == null || level.isClientSide) return;
        BlockState state = getBlockState();
        boolean lit = hasPressure();
        // Writes the block only when LIT actually differs, and never on a state that lacks the
        // property.
        if (state.hasProperty(PressurizerBlock.LIT)
                && state.getValue(PressurizerBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(PressurizerBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty slot is written as a missing key rather than saved as a stack. loadAdditional
        // reads a missing key back as empty.
        if (!fuel.getItem(0).isEmpty()) {
            tag.put("fuel", fuel.getItem(0).save(registries));
        }
        tag.putInt("charge", charge);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fuel.setItem(0, tag.contains("fuel")
                ? ItemStack.parseOptional(registries, tag.getCompound("fuel"))
                : ItemStack.EMPTY);
        // A missing key reads as 0.
        charge = tag.getInt("charge");
    }
}
