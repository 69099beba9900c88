/*
 * Draws the energy accepter's screen from the values the menu decodes. The background pass paints
 * a panel and a dark status box, whose title, detail and colour come from the enabled and powered
 * flags. It then draws a gauge filled by the ratio of this accepter's stored energy to its
 * capacity. The label pass writes the title and three lines: stored energy, network cost and
 * network stored energy. number formats each count with grouping commas.
 */
package com.renvorio.engineeredcomputation.power;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.StatusCode;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class EnergyAccepterScreen extends AbstractContainerScreen<EnergyAccepterMenu> {

    /**
     * Prefix for translation keys; suffixes such as "disabled", "stored" and "network" are added
     * to it.
     */
    private static final String KEY="gui.engineered_computation.power.";

    private static final int STATUS_Y=18;

    private static final int STATUS_HEIGHT=24;

    private static final int GAUGE_Y=48;

    private static final int TEXT_Y=60;

    private static final int LINE=11;

    private static final int DISABLED=0x9AA8A0;

    private static final int ENERGY=0xFFE0B040;

    public EnergyAccepterScreen(EnergyAccepterMenu menu, Inventory inventory, Component title){
        super(menu, inventory, title);
        f_97726_=176;
        f_97727_=97;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick){
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY){
        int x = f_97735_;
        int y = f_97736_;

        ECGui.panel(graphics, x, y, f_97726_, f_97727_);

        // Leaves an 8-pixel margin on each side. The status box fills x+8 to x+8+width, and its
        // sunken frame reaches one pixel further out on every side.
        int width = f_97726_ - 16;
        ECGui.sunken(graphics, x + 7, y + STATUS_Y - 1, width + 2, STATUS_HEIGHT + 2);
        graphics.m_280509_(x + 8, y + STATUS_Y, x + 8 + width, y + STATUS_Y + STATUS_HEIGHT, 0xFF101814);

        Component title;
        Component detail;
        int colour;

        // A disabled state takes precedence, so the powered flag is not shown when power is off.
        if(!f_97732_.isEnabled()){
            title = Component.m_237115_(KEY + "disabled");
            detail = Component.m_237115_(KEY + "disabled.detail");
            colour = DISABLED;
        } else {
            // The powered flag picks both the status code and its detail key, "ok.detail" or
            // "payment_required.detail".
            StatusCode code = f_97732_.isPowered() ? StatusCode.OK : StatusCode.PAYMENT_REQUIRED;
            title = code.title();
            detail = Component.m_237115_(KEY + (f_97732_.isPowered() ? "ok" : "payment_required") + ".detail");
            colour = code.colour();
        }

        // Text starts at x+12 and is fitted to width-8, so it ends 4 pixels inside the box's right
        // edge.
        graphics.m_280649_(f_96547_, ECGui.fit(f_96547_, title, width - 8), x + 12, y + STATUS_Y + 3, colour, false);
        graphics.m_280649_(f_96547_, ECGui.fit(f_96547_, detail, width - 8), x + 12, y + STATUS_Y + 13, 0xA0B8A8, false);

        // A capacity of 0 gives an empty gauge instead of dividing by zero; 2500 of 10000 fills a
        // quarter.
        ECGui.gauge(graphics, x + 8, y + GAUGE_Y, width, 8,
                f_97732_.getCapacity() == 0 ? 0 : (double) f_97732_.getStored() / f_97732_.getCapacity(), ENERGY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY){
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);

        int width = f_97726_ - 16;
        // Label coordinates are relative to the screen's origin; the three lines sit LINE apart,
        // at y 60, 71 and 82.
        graphics.m_280649_(f_96547_, ECGui.fit(f_96547_,
                Component.m_237110_(KEY + "stored", number(f_97732_.getStored()), number(f_97732_.getCapacity())), width),
                8, TEXT_Y, 0x404040, false);
        graphics.m_280649_(f_96547_, ECGui.fit(f_96547_,
                Component.m_237110_(KEY + "network", number(f_97732_.getCost())), width),
                8, TEXT_Y + LINE, 0x404040, false);
        graphics.m_280649_(f_96547_, ECGui.fit(f_96547_,
                Component.m_237110_(KEY + "network_stored", number(f_97732_.getNetworkStored()), number(f_97732_.getNetworkCapacity())), width),
                8, TEXT_Y + 2*LINE, 0x404040, false);
    }

    static String number(long value){
        // Locale.ROOT keeps comma grouping whatever the user's locale, so 1234567 becomes
        // "1,234,567".
        return String.format(Locale.ROOT, "%,d", value);
    }
}
