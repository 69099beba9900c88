package com.renvorio.engineeredcomputation.adapter;

import com.renvorio.engineeredcomputation.era.ComputerEra;

import net.minecraft.world.item.ItemStack;

/**
 * What the filter slot asks of an adapter move: nothing, a single item, or a
 * program to recognise (floppy tier only). "Blocking" inverts the match.
 */
public record AdapterFilter(ItemStack held, boolean blocking) {

    /** Whether {@code stack} is a program floppy. */
    public static boolean isProgram(ItemStack stack) {
        return stack.m_41720_() instanceof ProgramFloppyItem;
    }

    /** Whether {@code era} can remember a program at all. */
    public static boolean takesPrograms(ComputerEra era) {
        return era == ComputerEra.FLOPPY;
    }

    /** Whether {@code floppy} is a program the filter slot can take on {@code era}. */
    public static boolean accepts(ItemStack floppy, ComputerEra era) {
        return isProgram(floppy) && takesPrograms(era);
    }

    /** Nothing to compare against: no item, or a program with nothing in it. */
    public boolean isEmpty() {
        // && binds tighter than ||, so the empty-program check only applies when the held item is
        // a program.
        return held.m_41619_() || isProgram(held) && program().isEmpty();
    }

    /** Whether {@code stack} passes: a match, inverted when blocking. */
    public boolean allows(ItemStack stack) {
        // Unequal test flips the result when blocking: a match passes normally and is refused in
        // blocking mode, and a non-match the reverse.
        return matches(stack) != blocking;
    }

    private boolean matches(ItemStack stack) {
        // An empty filter matches nothing, so it lets everything through in blocking mode and
        // nothing otherwise.
        if (held.m_41619_()) return false;
        return isProgram(held) ? program().matches(stack) : stack.m_150930_(held.m_41720_());
    }

    private Program program() {
        return ProgramFloppyItem.program(held);
    }
}
