/*
 * Registers the network cable family: a bare cable with its item, and two covered variants that
 * differ by a boolean flag and their properties. It also registers one block entity type tied to
 * just the two covered blocks. Registration happens during class initialization through
 * ECRegistrationHolder, with each get() call deferred into a supplier. register() also subscribes
 * the covered cables' right-click handler on the Forge game bus, not on the mod bus it receives.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.network.CoveredCableBlock;
import com.renvorio.engineeredcomputation.network.CoveredCableBlockEntity;
import com.renvorio.engineeredcomputation.network.NetworkCableBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/**
 * The cable blocks: the bare {@link NetworkCableBlock} and its item, the opaque and the clear
 * {@link CoveredCableBlock}, and the block entity the covered cables share.
 */
public final class ECCables {
    private ECCables() {}

    /**
     * Only the bare cable block uses this instance.
     */
    private static final BlockBehaviour.Properties PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283750_).m_60978_(0.6F).m_60918_(SoundType.f_154663_).m_60955_();

    private static final RegistryObject<NetworkCableBlock> BLOCK =
            ECRegistrationHolder.BLOCKS.register("network_cable", () -> new NetworkCableBlock(PROPERTIES));
    private static final RegistryObject<BlockItem> ITEM =
            ECRegistrationHolder.ITEMS.register("network_cable",
                    () -> new BlockItem(BLOCK.get(), new Item.Properties()));

    /**
     * Covered cables share the bare cable's strength and sound. The clear one is see-through and
     * never blocks view, conducts redstone, suffocates or allows spawns.
     */
    private static final BlockBehaviour.Properties COVERED_PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283947_).m_60978_(0.6F).m_60918_(SoundType.f_154663_);
    /**
     * The four predicates ignore their arguments and return false for every state and position.
     */
    private static final BlockBehaviour.Properties CLEAR_COVERED_PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283808_).m_60978_(0.6F).m_60918_(SoundType.f_154663_).m_60955_()
            .m_60971_((state, level, pos) -> false)
            .m_60924_((state, level, pos) -> false)
            .m_60960_((state, level, pos) -> false)
            .m_60922_((state, level, pos, entity) -> false);

    /**
     * The boolean passed to CoveredCableBlock is false here and true for the clear variant, and
     * each is paired with its matching properties.
     */
    private static final RegistryObject<CoveredCableBlock> COVERED =
            ECRegistrationHolder.BLOCKS.register("covered_network_cable",
                    () -> new CoveredCableBlock(false, COVERED_PROPERTIES));
    private static final RegistryObject<CoveredCableBlock> CLEAR_COVERED =
            ECRegistrationHolder.BLOCKS.register("clear_covered_network_cable",
                    () -> new CoveredCableBlock(true, CLEAR_COVERED_PROPERTIES));

    /**
     * Only the two covered blocks are valid for this type; the bare network_cable block is not
     * among them. Both get() calls run inside the supplier, once the blocks exist.
     */
    public static final RegistryObject<BlockEntityType<CoveredCableBlockEntity>> COVERED_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("covered_network_cable", () ->
                    BlockEntityType.Builder.m_155273_(CoveredCableBlockEntity::new, COVERED.get(), CLEAR_COVERED.get())
                            .m_58966_(null));

    public static RegistryObject<NetworkCableBlock> block() {
        return BLOCK;
    }

    public static RegistryObject<BlockItem> item() {
        return ITEM;
    }

    public static RegistryObject<CoveredCableBlock> covered() {
        return COVERED;
    }

    public static RegistryObject<CoveredCableBlock> clearCovered() {
        return CLEAR_COVERED;
    }

    /**
     * Calling this forces class initialization, which performs the register calls above.
     */
    public static void init() {}

    /** Hooks the covered cables' right-click handler onto the game bus. */
    public static void register(IEventBus modEventBus) {
        // The listener is added to MinecraftForge.EVENT_BUS, so the modEventBus parameter is not
        // used here.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS
                .addListener(CoveredCableBlock::onRightClickBlock);
    }
}
