// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button that steps through a list of values; its message shows the value. */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final boolean onlyValue;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
                        Function<T, Component> valueText, boolean onlyValue, OnValueChange<T> onChange) {
        super(x, y, width, height, Component.m_237119_());
        this.name = name;
        this.values = values;
        this.valueText = valueText;
        this.onlyValue = onlyValue;
        this.onChange = onChange;
        m_168892_(value);
    }

    /** onOffBuilder: true/false shown as "options.on"/"options.off". */
    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<>(List.of(true, false), initial,
                on -> Component.m_237115_(on ? "options.on" : "options.off"));
    }

    public T getValue() {
        return value;
    }

    /** setValue; does not call the change listener. */
    public void m_168892_(T value) {
        this.value = value;
        Component shown = valueText.apply(value);
        // The name and value are joined as plain text here, where the game builds the label from a
        // translated name-and-value format.
        setMessage(onlyValue ? shown : Component.m_237119_().m_7220_(name).m_130946_(": ").m_7220_(shown));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // This always steps forward and wraps from the last value to the first; the game's cycle
        // button steps backward while shift is held, which this stub ignores.
        T next = values.get((values.indexOf(value) + 1) % values.size());
        m_168892_(next);
        onChange.m_168965_(this, next);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawCentredMessage(graphics, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final List<T> values;
        private final T initial;
        private final Function<T, Component> valueText;
        private boolean onlyValue;

        private Builder(List<T> values, T initial, Function<T, Component> valueText) {
            this.values = values;
            this.initial = initial;
            this.valueText = valueText;
        }

        /** displayOnlyValue */
        public Builder<T> m_168929_() {
            onlyValue = true;
            return this;
        }

        /** create */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name,
                                        OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, width, height, name, values, initial, valueText, onlyValue, onChange);
        }
    }
}
