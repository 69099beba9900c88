// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The empty tag. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte m_7060_() {
        return TAG_END;
    }

    @Override
    public EndTag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        return "END";
    }

    @Override
    public void write(DataOutput output) {
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
