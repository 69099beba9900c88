/*
 * Registers the energy accepter's block, block item and block entity type, all three under the
 * same name in their separate registries. Each supplier calls BLOCK.get() only when its registry
 * fires, so the block must already be registered when the item and the block-entity type are
 * built.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.power.EnergyAccepterBlock;
import com.renvorio.engineeredcomputation.power.EnergyAccepterBlockEntity;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

public final class ECPower {

    /**
     * The same hardness, sound and setup as the station properties in ECPneumatics, differing only
     * in map colour.
     */
    private static final BlockBehaviour.Properties PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(2.2F, 11.0F)
            .m_60918_(SoundType.f_56743_)
            .m_60999_();

    public static final RegistryObject<EnergyAccepterBlock> BLOCK =
            ECRegistrationHolder.BLOCKS.register("energy_accepter", () -> new EnergyAccepterBlock(PROPERTIES));

    public static final RegistryObject<BlockItem> ITEM =
            ECRegistrationHolder.ITEMS.register("energy_accepter", () -> new BlockItem(BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<BlockEntityType<EnergyAccepterBlockEntity>> BLOCK_ENTITY =
            ECRegistrationHolder.BLOCK_ENTITIES.register("energy_accepter", () -> BlockEntityType.Builder.m_155273_(
                    com.renvorio.engineeredcomputation.power.EnergyAccepterBlockEntity::new, BLOCK.get()).m_58966_(null));

    private ECPower() {
    }

    public static void init() {
    }

    public static void register(IEventBus modEventBus) {
    }
}
