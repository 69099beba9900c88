// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A widget's hover text. */
public class Tooltip {
    private static final int MAX_WIDTH = 170;

    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** The message wrapped to tooltip lines. */
    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        return minecraft.f_91062_.m_92923_(message, MAX_WIDTH);
    }
}
