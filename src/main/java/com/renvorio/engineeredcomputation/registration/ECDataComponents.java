/*
 * Declares the mod's item data component types on one deferred register: cell state, priority,
 * programs, crafting patterns and punch-card data. Each type pairs a persistent Codec, used when
 * the stack is saved, with a stream codec, used to sync the stack to clients. The holders below
 * are only bound once register(modEventBus) has attached the register to the mod bus and the
 * registry event has run. Code that reads a holder before then finds it unbound. The component id
 * of each type is the register's namespace joined with the name given to registerComponentType.
 */
package com.renvorio.engineeredcomputation.registration;

import com.mojang.serialization.Codec;
import com.renvorio.engineeredcomputation.catalogue.CatalogueCard;
import com.renvorio.engineeredcomputation.catalogue.deck.CardDeck;
import com.renvorio.engineeredcomputation.catalogue.deck.FilterDeck;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.program.Program;
import com.renvorio.engineeredcomputation.storage.cell.CellContents;
import com.renvorio.engineeredcomputation.storage.cell.CellSummary;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's data components. All are persistent and synchronized to the client.
 */
public final class ECDataComponents {

    /**
     * Six types (contents, program, pattern, catalogue card, card deck and filter deck) call
     * cacheEncoding, so their encoded form is cached by value; the UUID, summary and priority
     * types do not. PRIORITY's range is checked only by its save codec, Codec.intRange(-99, 99).
     * Its network side is VAR_INT, which carries any int, so a value outside the range syncs but
     * does not save.
     */
    public static final DeferredRegister.DataComponents REGISTER =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "engineered_computation");

    /** The cell's full contents. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CellContents>> CELL_CONTENTS =
            REGISTER.registerComponentType("cell_contents", builder -> builder
                    .persistent(CellContents.CODEC)
                    .networkSynchronized(CellContents.STREAM_CODEC)
                    .cacheEncoding());

    /** The cell's identity. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> CELL_UUID =
            REGISTER.registerComponentType("cell_uuid", builder -> builder
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC));

    /** A summary of the cell, readable from the stack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CellSummary>> CELL_SUMMARY =
            REGISTER.registerComponentType("cell_summary", builder -> builder
                    .persistent(CellSummary.CODEC)
                    .networkSynchronized(CellSummary.STREAM_CODEC));

    /** Priority, -99..99. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PRIORITY =
            REGISTER.registerComponentType("priority", builder -> builder
                    .persistent(Codec.intRange(-99, 99))
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** A stored program. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Program>> PROGRAM =
            REGISTER.registerComponentType("program", builder -> builder
                    .persistent(Program.CODEC)
                    .networkSynchronized(Program.STREAM_CODEC)
                    .cacheEncoding());

    /** An encoded crafting pattern. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Pattern>> PATTERN =
            REGISTER.registerComponentType("pattern", builder -> builder
                    .persistent(Pattern.CODEC)
                    .networkSynchronized(Pattern.STREAM_CODEC)
                    .cacheEncoding());

    /** A catalogue (punch) card. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CatalogueCard>> CATALOGUE_CARD =
            REGISTER.registerComponentType("catalogue_card", builder -> builder
                    .persistent(CatalogueCard.CODEC)
                    .networkSynchronized(CatalogueCard.STREAM_CODEC)
                    .cacheEncoding());

    /** A deck of punch cards. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CardDeck>> CARD_DECK =
            REGISTER.registerComponentType("card_deck", builder -> builder
                    .persistent(CardDeck.CODEC)
                    .networkSynchronized(CardDeck.STREAM_CODEC)
                    .cacheEncoding());

    /** A filter deck. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FilterDeck>> FILTER_DECK =
            REGISTER.registerComponentType("filter_deck", builder -> builder
                    .persistent(FilterDeck.CODEC)
                    .networkSynchronized(FilterDeck.STREAM_CODEC)
                    .cacheEncoding());

    /**
     * No instances are made; the class only holds static holders.
     */
    private ECDataComponents() {}

    /**
     * This must be called once with the mod event bus during mod construction. Without it none of
     * the component types is registered, and any stack that sets one has no type behind the
     * holder.
     */
    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
