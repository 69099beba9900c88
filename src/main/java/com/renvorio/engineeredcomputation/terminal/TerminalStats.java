package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.era.ComputerEra;
import com.renvorio.engineeredcomputation.storage.CellInventory;
import com.renvorio.engineeredcomputation.storage.NetworkStorage;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Aggregate inventory figures sent to the terminal screen, plus the power cost, stored
 * and capacity totals when power is enabled.
 *
 * <p>Flags are packed into {@link #lockBits}:</p>
 * <ul>
 * <li>bit {@code era.ordinal()}: that era is one of the conflicting eras.</li>
 * <li>bit {@code 8 + era.ordinal()}: that era is listed as having no processor.</li>
 * <li>bit 26 ({@value #UNPOWERED}): power is enabled but the computer is unpowered.</li>
 * <li>bit 27 ({@value #POWER_ON}): power is enabled.</li>
 * <li>bit 28 ({@value #NO_OUTLET}): a catalogue network has no outlet.</li>
 * <li>bit 29 ({@value #PROCESSING}): processing (or, for a catalogue, carriers are coming).</li>
 * <li>bit 30 ({@value #TOO_LARGE}): the design is too large.</li>
 * </ul>
 */
public record TerminalStats(long usedBytes, long totalBytes, long usedTypes, long totalTypes, int cells, int lockBits,
        long powerCost, long powerStored, long powerCapacity) {
    /**
     * Bit 30 is the highest flag used. Bit 31 would make lockBits negative, but the masks would
     * still work.
     */
    private static final int TOO_LARGE = 1 << 30;

    private static final int PROCESSING = 1 << 29;

    private static final int NO_OUTLET = 1 << 28;

    /** Set when the terminal's computer uses power. */
    private static final int POWER_ON = 1 << 27;

    private static final int UNPOWERED = 1 << 26;

    /**
     * Bit offset for the no-processor era flags. Conflicting eras use bits 0 to 7, so this layout
     * holds at most 8 eras. No-processor bits must stay below bit 26 (UNPOWERED).
     */
    private static final int NO_PROCESSOR = 8;

    /**
     * All zeros: no flags set, and byteFraction() returns 0.
     */
    public static final TerminalStats EMPTY = new TerminalStats(0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Reads the stats in the same order {@link #write} puts them.
     *
     * @param buf the inbound packet buffer
     * @return the decoded stats
     */
    public static TerminalStats read(FriendlyByteBuf buf) {
        // Values must be read in exactly the order write() puts them. The fifth and sixth values
        // (cells, lockBits) use a different call from the others, matching write().
        return new TerminalStats(buf.m_130258_(), buf.m_130258_(), buf.m_130258_(), buf.m_130258_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130258_(), buf.m_130258_(), buf.m_130258_());
    }

    /**
     * Writes this instance to the packet buffer in the same order {@link #read} expects.
     *
     * @param buf
     *            the outbound packet buffer
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130103_(usedBytes);
        buf.m_130103_(totalBytes);
        buf.m_130103_(usedTypes);
        buf.m_130103_(totalTypes);
        buf.m_130130_(cells);
        buf.m_130130_(lockBits);
        buf.m_130103_(powerCost);
        buf.m_130103_(powerStored);
        buf.m_130103_(powerCapacity);
    }

    /**
     * Builds the network statistics summary shown in the terminal's footer.
     *
     * @param storage          the network's aggregated storage
     * @param conflictingEras  eras to flag as conflicting
     * @param tooLarge         whether the design is too large
     * @return a {@link TerminalStats} snapshot of current usage
     */
    public static TerminalStats of(NetworkStorage storage, Set<ComputerEra> conflictingEras, boolean tooLarge) {
        // Never sets the processing flag or any no-processor era bits.
        return of(storage, conflictingEras, tooLarge, false, Set.of());
    }

    public static TerminalStats of(NetworkStorage storage, Set<ComputerEra> conflictingEras, boolean tooLarge,
            boolean processing, Set<ComputerEra> erasWithoutProcessor) {
        long usedBytes = 0;
        long totalBytes = 0;
        long usedTypes = 0;
        long totalTypes = 0;
        // An empty network leaves every total at zero.
        for (CellInventory cell : storage.getCells()) {
            usedBytes += cell.getUsedBytes();
            totalBytes += cell.getTotalBytes();
            usedTypes += cell.getContents().types();
            totalTypes += cell.getTotalTypes();
        }

        int lockBits = (tooLarge ? TOO_LARGE : 0) | (processing ? PROCESSING : 0);
        for (ComputerEra era : conflictingEras)
            lockBits |= 1 << era.ordinal();
        for (ComputerEra era : erasWithoutProcessor)
            lockBits |= 1 << (NO_PROCESSOR + era.ordinal());

        // The power fields start at zero. withPower() fills them in.
        return new TerminalStats(usedBytes, totalBytes, usedTypes, totalTypes, storage.getCells().size(), lockBits, 0, 0, 0);
    }

    /**
     * @param enabled
     *            whether the computer uses power at all; if not, both power flags are
     *            cleared and all three power totals are zeroed
     * @param powered
     *            whether the computer currently has power
     * @return a copy with the power fields set (zeros when power is not enabled)
     */
    public TerminalStats withPower(boolean enabled, boolean powered, long cost, long stored, long capacity) {
        // With power disabled, stale power flags and totals from an earlier call are dropped.
        if (!enabled)
            return new TerminalStats(usedBytes, totalBytes, usedTypes, totalTypes, cells,
                    lockBits & ~(POWER_ON | UNPOWERED), 0, 0, 0);
        // UNPOWERED is cleared before it is set again, so a powered call clears a flag left by an
        // earlier unpowered one.
        int bits = (lockBits & ~UNPOWERED) | POWER_ON | (powered ? 0 : UNPOWERED);
        return new TerminalStats(usedBytes, totalBytes, usedTypes, totalTypes, cells, bits, cost, stored,
                capacity);
    }

    public boolean powerEnabled() {
        return (lockBits & POWER_ON) != 0;
    }

    public boolean unpowered() {
        return (lockBits & UNPOWERED) != 0;
    }

    /**
     * Builds the stats for a Network Catalogue's screen. The byte fields hold the card count
     * and capacity, the type fields hold the kind count and the reachable count, and the cell
     * field holds the catalogue count.
     *
     * @param cards          cards held
     * @param capacity       card capacity
     * @param kinds          distinct item kinds
     * @param catalogues     number of catalogues
     * @param reachable      reachable count
     * @param tooLarge       sets the too-large flag
     * @param noOutlet       sets the no-outlet flag
     * @param carriersComing sets the processing flag
     * @return a {@link TerminalStats} snapshot with its flags set
     */
    public static TerminalStats ofCatalogue(int cards, int capacity, int kinds, int catalogues, int reachable,
            boolean tooLarge, boolean noOutlet, boolean carriersComing) {
        int lockBits = (tooLarge ? TOO_LARGE : 0)
                | (noOutlet ? NO_OUTLET : 0)
                | (carriersComing ? PROCESSING : 0);
        // The argument order differs from the parameter order. reachable goes into totalTypes and
        // catalogues into cells.
        return new TerminalStats(cards, capacity, kinds, reachable, catalogues, lockBits, 0, 0, 0);
    }

    /**
     * Whether the no-outlet flag is set.
     *
     * @return true if there is no outlet
     */
    public boolean noOutlet() {
        return (lockBits & NO_OUTLET) != 0;
    }

    /**
     * Fraction of bytes in use, 0..1.
     *
     * @return the byte usage ratio
     */
    public double byteFraction() {
        // The zero check returns 0 instead of NaN when there is no capacity. For example, 512 of
        // 2048 bytes gives 0.25.
        return totalBytes == 0 ? 0.0 : (double) usedBytes / (double) totalBytes;
    }

    /**
     * Whether the processing flag is set.
     *
     * @return true while processing
     */
    public boolean processing() {
        return (lockBits & PROCESSING) != 0;
    }

    /**
     * Whether the too-large flag is set.
     *
     * @return true if the design is too large
     */
    public boolean tooLarge() {
        return (lockBits & TOO_LARGE) != 0;
    }

    /**
     * The eras flagged as conflicting.
     *
     * @return a new set of conflicting eras
     */
    public Set<ComputerEra> conflictingEras() {
        return eras(0);
    }

    public Set<ComputerEra> erasWithoutProcessor() {
        return eras(NO_PROCESSOR);
    }

    private Set<ComputerEra> eras(int firstBit) {
        // Each call returns a new set, so changing it leaves this record unaffected.
        Set<ComputerEra> eras = EnumSet.noneOf(ComputerEra.class);
        // With firstBit 8, an era with ordinal 3 is tested at bit 11.
        for (ComputerEra era : ComputerEra.values())
            if ((lockBits & (1 << (firstBit + era.ordinal()))) != 0)
                eras.add(era);

        return eras;
    }
}
