package com.renvorio.engineeredcomputation.catalogue;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.renvorio.engineeredcomputation.storage.CellContents;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;

/**
 * A Catalogue card: names a tube station and carries a snapshot of it. The data travels with
 * the item, so a card in a player's inventory, a chest, or a deck is self-describing.
 * <p>
 * {@code station} is the pointer to the pneumatic tube station whose contents it names.
 * {@code label} and {@code tally} are a copy taken at {@code talliedAt}, refreshed on retally.
 */
public record CatalogueCard(GlobalPos station, Component label, CellContents tally, long talliedAt) {

    /** {@code talliedAt} when the card has never been tallied. */
    public static final long NEVER = -1;

    /**
     * These field names are the stored NBT keys. Renaming one makes existing cards fail to parse
     * and read as blank.
     */
    public static final Codec<CatalogueCard> CODEC = RecordCodecBuilder.create(i -> i.group(
        GlobalPos.f_122633_.fieldOf("station").forGetter(CatalogueCard::station),
        ExtraCodecs.f_252442_.fieldOf("label").forGetter(CatalogueCard::label),
        CellContents.CODEC.fieldOf("tally").forGetter(CatalogueCard::tally),
        Codec.LONG.fieldOf("tallied_at").forGetter(CatalogueCard::talliedAt)
    ).apply(i, CatalogueCard::new));

    /** Synced by value: the label text and the tally rows ride the network intact. */
    public static CatalogueCard read(FriendlyByteBuf buf) {
        // Reads in the same order that write emits: station, label, tally, then time.
        return new CatalogueCard(buf.m_236872_(), buf.m_130238_(),
                                 CellContents.read(buf), buf.m_130258_());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_236814_(station);
        buf.m_130083_(label);
        tally.write(buf);
        buf.m_130103_(talliedAt);
    }

    /** The same pointer with fresh tally figures and the time they were read off the station. */
    public CatalogueCard withTally(CellContents tally, long talliedAt) {
        // Keeps the card's existing label.
        return new CatalogueCard(station, label, tally, talliedAt);
    }

    /** As {@link #withTally}, but with the station's own name alongside its contents. */
    public CatalogueCard withReport(Component label, CellContents tally, long talliedAt) {
        // Unlike withTally, this replaces the label with the station's current one.
        return new CatalogueCard(station, label, tally, talliedAt);
    }
}
