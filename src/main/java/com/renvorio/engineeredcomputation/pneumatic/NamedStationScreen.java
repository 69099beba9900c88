/*
 * Draws the panel for a menu that is also a NamedStationMenu: a framed name field near the top,
 * plus toggle rows that subclasses place below it. Every edit of the field is sent to the server
 * at once as a StationNamePayload carrying the menu's f_38840_. While the field has focus it takes
 * every key except escape. Enter or a click outside the field drops focus. Subclasses draw a row
 * with renderSwitch and handle its clicks with clickSwitch, passing the same rowY to both so the
 * drawn button and its hit area line up.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.network.ECPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.lwjgl.glfw.GLFW;

/// Screen for the player-configured station blocks.
public abstract class NamedStationScreen<M extends AbstractContainerMenu & NamedStationMenu>
        extends AbstractContainerScreen<M>
{
    /// Vertical position of the name field.
    protected static final int NAME_Y = 18;

    /**
     * Height of the grey frame drawn at NAME_Y; the edit box itself sits 3 pixels lower and is 10
     * high, so it fits inside the frame.
     */
    private static final int NAME_HEIGHT = 13;
    /**
     * Shared by renderSwitch and isOverSwitch, so the drawn button and its clickable area stay the
     * same size.
     */
    private static final int SWITCH_WIDTH = 24;
    private static final int SWITCH_HEIGHT = 14;

    private EditBox nameField;

    protected NamedStationScreen(final M menu, final Inventory inventory, final Component title)
    {
        super(menu, inventory, title);
        // f_97726_ is fixed at 176, and the field width, the frame and the switch column are all
        // worked out from it; for example, the switch starts at 176 - 8 - 24 = 144.
        f_97726_ = 176;
    }

    /// Placeholder shown in the field when the station is unnamed.
    protected abstract Component unnamed();

    @Override
    protected void m_7856_()
    {
        super.m_7856_();
        // Inset 11 from the left, with width f_97726_ - 22 = 154, so the field ends 3 pixels
        // inside the frame that m_7286_ draws from +8 to +168.
        nameField = new EditBox(f_96547_, f_97735_ + 11, f_97736_ + NAME_Y + 3, f_97726_ - 22, 10,
                Component.m_237115_("gui.engineered_computation.station.name"));
        nameField.m_94182_(false);
        // 32 is the same cap that ReceivingStationBlockEntity.setName puts on stored names.
        nameField.m_94199_(32);
        nameField.m_94202_(0xffffff);
        // The placeholder is a copy of unnamed(), greyed with 0x707070 so it looks different from
        // typed text, which is white (0xffffff).
        nameField.m_257771_(unnamed().m_6881_().m_130938_(style -> style.m_178520_(0x707070)));
        // The field is filled before the responder on the next line is attached, so loading the
        // existing name does not send a payload.
        nameField.m_94144_(f_97732_.getName());
        // Sends the whole current value after every change, not only the last keystroke.
        nameField.m_94151_(value -> ECPayloads.sendToServer(new StationNamePayload(f_97732_.f_38840_, value)));
        m_142416_(nameField);
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick)
    {
        m_280273_(graphics);
        // m_280273_ runs before super, so whatever it paints lies under the container contents.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY)
    {
        ECGui.panel(graphics, f_97735_, f_97736_, f_97726_, f_97727_);
        final int x = f_97735_ + 8;
        // Two filled rectangles: the black one is inset one pixel on each side, which leaves a
        // one-pixel 0xffa0a0a0 border around the name field.
        graphics.m_280509_(x, f_97736_ + NAME_Y, x + f_97726_ - 16, f_97736_ + NAME_Y + NAME_HEIGHT, 0xffa0a0a0);
        graphics.m_280509_(x + 1, f_97736_ + NAME_Y + 1, x + f_97726_ - 17, f_97736_ + NAME_Y + NAME_HEIGHT - 1,
                0xff000000);
    }

    @Override
    protected void m_280003_(final GuiGraphics graphics, final int mouseX, final int mouseY)
    {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
    }

    /// Draws a toggle row with its label and an on/off button.
    protected void renderSwitch(final GuiGraphics graphics, final int rowY, final Component label, final boolean on,
                                final int mouseX, final int mouseY)
    {
        // The label sits 8 pixels in from the left edge, 3 pixels down inside the 14-pixel row.
        graphics.m_280614_(f_96547_, label, f_97735_ + 8, f_97736_ + rowY + 3, 0x404040, false);

        final int x = f_97735_ + switchX();
        ECGui.button(graphics, x, f_97736_ + rowY, SWITCH_WIDTH, SWITCH_HEIGHT, isOverSwitch(rowY, mouseX, mouseY));
        // The on/off text is centred one pixel right of the button's middle (x + 13), green when
        // on and red when off.
        graphics.m_280653_(f_96547_, Component.m_237115_(on ? "gui.engineered_computation.adapter.on"
                        : "gui.engineered_computation.adapter.off"),
                x + SWITCH_WIDTH / 2 + 1, f_97736_ + rowY + 3,
                on ? 0x6cff7c : 0xff6a5a);
    }

    private int switchX()
    {
        return f_97726_ - 8 - SWITCH_WIDTH;
    }

    protected boolean isOverSwitch(final int rowY, final double mouseX, final double mouseY)
    {
        // Pointer position relative to the switch's top-left corner. The ranges are half-open, so
        // x = 24 or y = 14 already count as outside.
        final double x = mouseX - f_97735_ - switchX();
        final double y = mouseY - f_97736_ - rowY;
        return x >= 0 && x < SWITCH_WIDTH && y >= 0 && y < SWITCH_HEIGHT;
    }

    /// Sends the button click to the server and plays the click sound.
    protected boolean clickSwitch(final int rowY, final double mouseX, final double mouseY, final int button)
    {
        // A miss returns false, so the caller can pass the click on to other targets.
        if (!isOverSwitch(rowY, mouseX, mouseY))
        {
            return false;
        }
        // The caller's button argument is sent unchanged, together with the menu's f_38840_.
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, button);
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1f));
        return true;
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers)
    {
        // Escape is left out so the screen can still close while typing. Every other key is
        // consumed here and never reaches super.
        if (nameField.m_93696_() && keyCode != GLFW.GLFW_KEY_ESCAPE)
        {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
            {
                // Enter only removes focus. There is nothing to submit, because the responder has
                // already sent each edit.
                nameField.m_93692_(false);
            }
            else
            {
                nameField.m_7933_(keyCode, scanCode, modifiers);
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button)
    {
        // Clicking anywhere outside the field clears its focus; the click then goes to super as
        // usual.
        if (!nameField.m_5953_(mouseX, mouseY))
        {
            nameField.m_93692_(false);
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
