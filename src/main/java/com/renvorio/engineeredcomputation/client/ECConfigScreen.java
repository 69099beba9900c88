/*
 * Builds an editing screen for three config values: two on/off cycle buttons and a digits-only
 * text box, laid out in rows with labels painted to their left. Every widget callback goes through
 * set, which writes all three values to the in-memory config, syncs the widgets, and recomputes
 * whether undo (back to the values captured when the screen was constructed) and reset (back to
 * the spec defaults) are active. Saving to disk happens only in m_7379_, which then returns to the
 * parent screen. If the spec is not loaded, all editing and both restore buttons are disabled.
 */
package com.renvorio.engineeredcomputation.client;

import com.renvorio.engineeredcomputation.ECConfig;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Config screen listing the mod's config values with edit widgets and
 * hover tooltips, plus undo, reset-to-default and done buttons. Changes
 * apply to the in-memory config immediately; the file is saved when the
 * screen closes.
 */
public class ECConfigScreen extends Screen {
    private static final String KEY = "engineered_computation.configuration.";
    private static final int ROW_WIDTH = 310;
    private static final int VALUE_WIDTH = 150;
    private static final int BUTTON_WIDTH = 100;
    private static final int GAP = 5;
    private static final int FIRST_ROW = 32;
    private static final int ROW = 24;

    /** One editable row per config entry, in display order. */
    private static final List<String> SETTINGS = List.of(
        "tapeArchiving", "powerEnabled", "accepterCapacity");

    private final Screen parent;
    /**
     * Read once at construction, so the enabled state of the widgets does not follow a spec that
     * loads while the screen is open.
     */
    private final boolean editable = ECConfig.SPEC.isLoaded();
    /** Values when the screen opened - what "undo" restores to. */
    private final boolean originalArchiving = ECConfig.tapeArchiving();
    private final boolean originalPower = ECConfig.powerEnabled();
    private final int originalCapacity = ECConfig.accepterCapacity();
    private CycleButton<Boolean> archiving;
    private CycleButton<Boolean> power;
    private EditBox capacity;
    private Button undo;
    private Button reset;

    public ECConfigScreen(Screen parent) {
        super(Component.m_237115_(KEY + "section.engineered.computation.server.toml.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Right-aligns the value column inside a centred row: with a screen width of 400, 200 -
        // 155 + 310 - 150 = 205, so widgets span 205..355.
        int valueX = this.f_96543_ / 2 - ROW_WIDTH / 2 + ROW_WIDTH - VALUE_WIDTH;

        this.archiving = this.m_142416_(CycleButton.m_168916_(ECConfig.tapeArchiving())
            .m_168929_()
            .m_168936_(valueX, this.rowY(0), VALUE_WIDTH, 20,
                Component.m_237115_(KEY + "tapeArchiving"),
                (button, value) -> this.set(value, ECConfig.powerEnabled(), ECConfig.accepterCapacity())));

        this.power = this.m_142416_(CycleButton.m_168916_(ECConfig.powerEnabled())
            .m_168929_()
            .m_168936_(valueX, this.rowY(1), VALUE_WIDTH, 20,
                Component.m_237115_(KEY + "powerEnabled"),
                (button, value) -> this.set(ECConfig.tapeArchiving(), value, ECConfig.accepterCapacity())));

        this.capacity = this.m_142416_(new EditBox(this.f_96547_, valueX + 1,
            this.rowY(2) + 1, VALUE_WIDTH - 2, 18, Component.m_237115_(KEY + "accepterCapacity")));
        this.capacity.m_94144_(Integer.toString(ECConfig.accepterCapacity()));
        // Filter digits only, while typing - the range check happens on change
        this.capacity.m_94153_(text -> text.matches("\\d{0,10}"));
        this.capacity.m_94151_(text -> {
            int value = parse(text);

            // Skipping 0 leaves an empty or zero box without touching the config, and skipping the
            // current value stops set's text rewrite from re-entering this responder.
            if (value > 0 && value != ECConfig.accepterCapacity()) {
                this.set(ECConfig.tapeArchiving(), ECConfig.powerEnabled(), value);
            }
        });

        // Tooltips on every widget - the widgets are listed in the same
        // order as SETTINGS above, so index-based mapping is safe.
        List<AbstractWidget> widgets = List.of(this.archiving, this.power, this.capacity);

        for (int i = 0; i < SETTINGS.size(); i++) {
            widgets.get(i).m_257544_(Tooltip.m_257550_(Component.m_237115_(
                KEY + SETTINGS.get(i) + ".tooltip")));
            // Each widget's active flag follows editable.
            widgets.get(i).f_93623_ = this.editable;
        }

        this.capacity.m_94186_(this.editable);

        // Screen-level actions along the bottom edge.
        int left = this.f_96543_ / 2 - BUTTON_WIDTH - BUTTON_WIDTH / 2 - GAP;

        this.undo = this.m_142416_(Button.m_253074_(
            Component.m_237115_(KEY + "undo"), button -> this.set(this.originalArchiving,
                this.originalPower, this.originalCapacity))
            .m_252987_(left, this.f_96544_ - 26, BUTTON_WIDTH, 20).m_253136_());
        this.reset = this.m_142416_(Button.m_253074_(
            Component.m_237115_(KEY + "reset"), button -> this.set(
            (boolean) ECConfig.TAPE_ARCHIVING.getDefault(),
            (boolean) ECConfig.POWER.getDefault(),
            (int) ECConfig.ACCEPTER_CAPACITY.getDefault()))
            .m_252987_(left + BUTTON_WIDTH + GAP, this.f_96544_ - 26, BUTTON_WIDTH, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
            CommonComponents.f_130655_, button -> this.m_7379_())
            .m_252987_(left + (BUTTON_WIDTH + GAP) * 2, this.f_96544_ - 26, BUTTON_WIDTH, 20).m_253136_());

        // Must run after undo and reset exist, since it reads both; the widget callbacks likewise
        // assume every field above is assigned.
        this.updateButtons();
    }

    private static int rowY(int index) {
        // Row 2 sits at 32 + 2 * 24 = 80.
        return FIRST_ROW + index * ROW;
    }

    private static int parse(String text) {
        // The filter allows only digits, so the exception can only mean overflow, e.g.
        // "9999999999" yields Integer.MAX_VALUE rather than failing.
        try {
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException tooBig) {
            return Integer.MAX_VALUE;
        }
    }

    /** Applies values live to the in-memory config; file save is deferred until close. */
    private void set(boolean tapeArchiving, boolean powerEnabled, int accepterCapacity) {
        ECConfig.TAPE_ARCHIVING.set(tapeArchiving);
        ECConfig.POWER.set(powerEnabled);
        ECConfig.ACCEPTER_CAPACITY.set(accepterCapacity);
        this.archiving.m_168892_(tapeArchiving);
        this.power.m_168892_(powerEnabled);

        // Comparing parsed numbers leaves typed text such as "007" alone when it already equals 7,
        // keeping the cursor in place and avoiding a responder loop.
        if (parse(this.capacity.m_94155_()) != accepterCapacity) {
            this.capacity.m_94144_(Integer.toString(accepterCapacity));
        }

        this.updateButtons();
    }

    private void updateButtons() {
        // Undo is active only while some value differs from the snapshot taken when the screen was
        // constructed; reset likewise compares against the spec defaults.
        this.undo.f_93623_ = this.editable
            && (ECConfig.tapeArchiving() != this.originalArchiving
                || ECConfig.powerEnabled() != this.originalPower
                || ECConfig.accepterCapacity() != this.originalCapacity);
        this.reset.f_93623_ = this.editable
            && (ECConfig.tapeArchiving() != (boolean) ECConfig.TAPE_ARCHIVING.getDefault()
                || ECConfig.powerEnabled() != (boolean) ECConfig.POWER.getDefault()
                || ECConfig.accepterCapacity() != (int) ECConfig.ACCEPTER_CAPACITY.getDefault());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);

        for (int i = 0; i < SETTINGS.size(); i++) {
            // The + 6 offset roughly centres the label text vertically on each 20-pixel-high
            // widget in the same row.
            graphics.m_280430_(this.f_96547_,
                Component.m_237115_(KEY + SETTINGS.get(i)),
                this.f_96543_ / 2 - ROW_WIDTH / 2, rowY(i) + 6, 0xFFFFFF);
        }

        // Called last so the widgets paint over the background and labels drawn above.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Saving an unloaded spec is skipped; in that case the widgets were inactive, so nothing
        // was edited.
        if (ECConfig.SPEC.isLoaded()) {
            ECConfig.SPEC.save();
        }

        this.f_96541_.m_91152_(this.parent);
    }
}
