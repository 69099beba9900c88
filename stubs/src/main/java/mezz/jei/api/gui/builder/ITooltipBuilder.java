// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.FormattedText;

public interface ITooltipBuilder {
    void add(FormattedText line);
}
