/*
 * Registers, for every ComputerEra, a casing block with its block item, a component item and a
 * GuideItem bound to that era. Each entry is recorded in an era-keyed map that the getters read.
 * After the loop it registers a processor casing with its item, and the assembly wrench. All
 * registration happens during class initialization, so init() or another access must run before
 * these entries exist.
 */
package com.renvorio.engineeredcomputation.registration;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.item.AssemblyWrenchItem;
import com.renvorio.engineeredcomputation.item.GuideItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.RegistryObject;

/**
 * Per-era casings, components and guides, plus the processor casing and the assembly wrench.
 */
public final class ECContent {
    private ECContent() {}

    /**
     * One Properties instance is shared by every era casing and by the processor casing.
     */
    private static final BlockBehaviour.Properties CASING_PROPERTIES = BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_).m_60999_();

    /**
     * These maps sit above the static block, which fills them. Each era gets an entry in all four
     * maps, so the getters return a value for any ComputerEra constant.
     */
    private static final Map<ComputerEra, RegistryObject<Block>> CASINGS = new EnumMap<>(ComputerEra.class);
    private static final Map<ComputerEra, RegistryObject<BlockItem>> CASING_ITEMS = new EnumMap<>(ComputerEra.class);
    private static final Map<ComputerEra, RegistryObject<Item>> COMPONENTS = new EnumMap<>(ComputerEra.class);
    private static final Map<ComputerEra, RegistryObject<GuideItem>> GUIDES = new EnumMap<>(ComputerEra.class);

    static {
        for (ComputerEra era : ComputerEra.values()) {
            // Names come from the era's casingName(), componentName() and guideName(), so two eras
            // yielding the same name would collide in the registry.
            RegistryObject<Block> casing = ECRegistrationHolder.BLOCKS.register(era.casingName(),
                    () -> new Block(CASING_PROPERTIES));
            CASINGS.put(era, casing);
            CASING_ITEMS.put(era, ECRegistrationHolder.simpleBlockItem(casing));
            COMPONENTS.put(era, ECRegistrationHolder.simpleItem(era.componentName()));
            // The loop variable era is captured by the supplier, so each guide is built later with
            // its own era.
            GUIDES.put(era, ECRegistrationHolder.ITEMS.register(era.guideName(),
                    () -> new GuideItem(era, new Item.Properties().m_41487_(1))));
        }
    }

    public static RegistryObject<Block> casing(ComputerEra era) {
        return CASINGS.get(era);
    }

    public static RegistryObject<BlockItem> casingItem(ComputerEra era) {
        return CASING_ITEMS.get(era);
    }

    public static RegistryObject<Item> component(ComputerEra era) {
        return COMPONENTS.get(era);
    }

    public static RegistryObject<GuideItem> guide(ComputerEra era) {
        return GUIDES.get(era);
    }

    /**
     * Static initializers run in source order, so these fields register only after the static
     * block has registered every era's entries.
     */
    public static final RegistryObject<Block> PROCESSOR_CASING =
            ECRegistrationHolder.BLOCKS.register("processor_casing", () -> new Block(CASING_PROPERTIES));
    public static final RegistryObject<BlockItem> PROCESSOR_CASING_ITEM =
            ECRegistrationHolder.simpleBlockItem(PROCESSOR_CASING);

    public static final RegistryObject<AssemblyWrenchItem> ASSEMBLY_WRENCH =
            ECRegistrationHolder.ITEMS.register("assembly_wrench",
                    () -> new AssemblyWrenchItem(new Item.Properties().m_41487_(1)));

    /**
     * Calling this forces class initialization, which performs every register call in this class.
     */
    public static void init() {}
}
