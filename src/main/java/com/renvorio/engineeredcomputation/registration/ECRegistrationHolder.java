package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.EngineeredComputation;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The deferred registers the registration classes share for their blocks, items and block
 * entities.
 *
 * <p>BLOCKS and ITEMS are the mod class's own registers under a second name, so every block and
 * item lands in one register of each kind, and EngineeredComputation's constructor attaches them.
 * Only BLOCK_ENTITIES belongs to this class, and {@link #register(IEventBus)} attaches it.
 */
public final class ECRegistrationHolder {
    private ECRegistrationHolder() {}

    /** The same register as {@link EngineeredComputation#BLOCKS}. */
    public static final DeferredRegister<Block> BLOCKS = EngineeredComputation.BLOCKS;

    /** The same register as {@link EngineeredComputation#ITEMS}. */
    public static final DeferredRegister<Item> ITEMS = EngineeredComputation.ITEMS;

    /**
     * Block entity types. Their suppliers resolve their blocks with get(), so they must run after
     * the blocks are registered, which the registry order guarantees.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, EngineeredComputation.MODID);

    /**
     * A plain block item under the block's own name. The block is resolved inside the supplier, so
     * it need not exist yet when this is called.
     */
    public static RegistryObject<BlockItem> simpleBlockItem(RegistryObject<? extends Block> block) {
        return ITEMS.register(block.getId().m_135815_(),
                () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /** A plain item with default properties. */
    public static RegistryObject<Item> simpleItem(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * Attaches the block entity register to the mod bus. BLOCKS and ITEMS are attached by
     * EngineeredComputation already, so they are left alone here: a register may be attached only
     * once.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
