/*
 * Registers the storage bridge block and a BlockItem for it under the same name, and hands both
 * out through getters.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.network.StorageBridgeBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/** The {@code storage_bridge} block and its item. */
public final class ECBridges {
    private ECBridges() {}

    /**
     * Uses the same builder calls as the adapter properties, minus m_60955_ and the per-state
     * lambda.
     */
    private static final BlockBehaviour.Properties PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(2.2F, 11.0F).m_60918_(SoundType.f_56743_).m_60999_();

    private static final RegistryObject<StorageBridgeBlock> BLOCK =
            ECRegistrationHolder.BLOCKS.register("storage_bridge", () -> new StorageBridgeBlock(PROPERTIES));
    /**
     * BLOCK.get() is deferred into the supplier, so the item is built only once the block registry
     * has produced the block.
     */
    private static final RegistryObject<BlockItem> ITEM =
            ECRegistrationHolder.ITEMS.register("storage_bridge",
                    () -> new BlockItem(BLOCK.get(), new Item.Properties()));

    public static RegistryObject<StorageBridgeBlock> block() {
        return BLOCK;
    }

    public static RegistryObject<BlockItem> item() {
        return ITEM;
    }

    /**
     * Calling this forces class initialization, which performs both register calls above.
     */
    public static void init() {}

    /**
     * Registers nothing on the bus it is given, since both entries use ECRegistrationHolder's
     * registers.
     */
    public static void register(IEventBus modEventBus) {}
}
