package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.multiblock.core.MultiblockPartBlockEntity;
import com.renvorio.engineeredcomputation.multiblock.era.EraDriveState;
import com.renvorio.engineeredcomputation.pneumatic.TubeNetwork;
import com.renvorio.engineeredcomputation.pneumatic.TubeStationBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Card Catalogue logic: finding the catalogues (punchcard-era Era Drives) on a tube network,
 * and retallying the station cards loaded into them.
 */
public final class Catalogue {

    /**
     * Retally interval, in ticks.
     */
    public static final int RETALLY_TICKS = 20;

    private Catalogue() {
    }

    /**
     * Re-tallies every station card in the card decks held by {@code drive}, reading each
     * card's tube station ({@link #station}) where it can be resolved.
     * <p>
     * Only {@code drive}'s own deck slots are touched; cards whose station can't be resolved
     * are left as they were.
     *
     * @return {@code true} if the drive's contents changed; the caller persists it
     */
    public static boolean retally(Level level, BlockPos computer, IItemHandler drive) {
        TubeNetwork tubes = TubeNetwork.of(level, computer);
        long now = level.m_46467_();
        boolean changed = false;
        for (int s = 0; s < drive.getSlots(); s++) {
            ItemStack deck = drive.getStackInSlot(s);
            if (!(deck.m_41720_() instanceof CardDeckItem)) {
                continue;
            }
            CardDeck cards = CardDeckItem.deck(deck);
            // Each replacement reads the unchanged card from cards, and retallied keeps the same
            // indices, so the two line up.
            CardDeck retallied = cards;
            for (int i = 0; i < cards.size(); i++) {
                TubeStationBlockEntity station = station(level, tubes, cards.cards().get(i));
                if (station != null) {
                    // Only the label, tally and time are replaced. The station pointer is kept.
                    retallied = retallied.with(i, cards.cards().get(i)
                        .withReport(station.label(), station.tally(), now));
                }
            }
            // Identity check: any resolved station produces a new deck, so this reports a change
            // whenever at least one card resolved, even if its figures match.
            if (retallied != cards) {
                CardDeckItem.setDeck(deck, retallied);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The station a card points at, resolved fresh: it must be in this dimension, at an end of
     * {@code tubes}, and in a loaded chunk; otherwise null.
     */
    @Nullable
    public static TubeStationBlockEntity station(Level level, TubeNetwork tubes, CatalogueCard card) {
        BlockPos end = card.station().m_122646_();
        // Dimension first, then network membership, then chunk loaded. The loaded check comes
        // before the block-entity lookup so resolving never reaches into an unloaded chunk.
        if (!card.station().m_122640_().equals(level.m_46472_())
            || !tubes.getEnds().contains(end)
            || !level.m_46749_(end)) {
            return null;
        }
        return level.m_7702_(end) instanceof TubeStationBlockEntity station ? station : null;
    }

    /**
     * The catalogues on one tube network: every punchcard-era Era Drive with a part at one of
     * the network's ends, each listed once.
     */
    public static List<EraDriveState> on(Level level, TubeNetwork tubes) {
        // Several parts of one multiblock can sit at network ends and share one drive state. The
        // identity set lists that drive once.
        Set<EraDriveState> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<EraDriveState> catalogues = new ArrayList<>();
        for (BlockPos end : tubes.getEnds()) {
            if (level.m_7702_(end) instanceof MultiblockPartBlockEntity part
                && part.getMaster() != null
                && part.getMaster().getState() instanceof EraDriveState drive
                && drive.getEra() == ComputerEra.PUNCHCARD
                && seen.add(drive)) {
                catalogues.add(drive);
            }
        }
        return catalogues;
    }

    /** Every station card loaded into one catalogue's deck bays, in slot-then-feed order. */
    public static List<CatalogueCard> cards(EraDriveState catalogue) {
        List<CatalogueCard> cards = new ArrayList<>();
        IItemHandler bays = catalogue.getCellSlots();
        for (int s = 0; s < bays.getSlots(); s++) {
            // A bay without a card deck reads as EMPTY and adds nothing.
            cards.addAll(CardDeckItem.deck(bays.getStackInSlot(s)).cards());
        }
        return cards;
    }

    /** The total capacity of one catalogue: the sum of its card decks' capacities. */
    public static int capacity(EraDriveState catalogue) {
        int capacity = 0;
        IItemHandler bays = catalogue.getCellSlots();
        for (int s = 0; s < bays.getSlots(); s++) {
            if (bays.getStackInSlot(s).m_41720_() instanceof CardDeckItem deck) {
                // Capacity counts decks, not cards, so empty decks still add their full capacity.
                capacity += deck.getCapacity();
            }
        }
        return capacity;
    }
}
