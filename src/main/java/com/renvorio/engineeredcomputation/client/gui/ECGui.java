package com.renvorio.engineeredcomputation.client.gui;

import com.renvorio.engineeredcomputation.adapter.ProgramEntry;

import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shared GUI painting and widget primitives for the mod's handcrafted
 * screens.
 */
public final class ECGui {

    private ECGui() {}

    // panel() and sunken() colours
    private static final int BLACK = 0xFF000000;
    private static final int FACE = 0xFFC6C6C6;
    private static final int HIGHLIGHT = 0xFFFFFFFF;
    private static final int SHADOW = 0xFF555555;
    private static final int SUNKEN_SHADOW = 0xFF373737;
    private static final int SUNKEN_FACE = 0xFF8B8B8B;

    /**
     * Paints a 3D panel (flat face, highlighted top-left, shadowed
     * bottom-right, beveled corners).
     */
    public static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        // right and bottom are exclusive: fill rectangles stop one pixel short of them.
        int right = x + width;
        int bottom = y + height;

        // Face
        graphics.m_280509_(x + 1, y + 2, right - 1, bottom - 2, FACE);
        graphics.m_280509_(x + 2, y + 1, right - 2, bottom - 1, FACE);

        // Highlight and shadow
        graphics.m_280509_(x + 2, y + 1, right - 3, y + 3, HIGHLIGHT);
        graphics.m_280509_(x + 1, y + 2, x + 3, bottom - 3, HIGHLIGHT);
        graphics.m_280509_(x + 3, bottom - 3, right - 2, bottom - 1, SHADOW);
        graphics.m_280509_(right - 3, y + 3, right - 1, bottom - 2, SHADOW);

        // Outline
        graphics.m_280509_(x + 2, y, right - 3, y + 1, BLACK);
        graphics.m_280509_(x, y + 2, x + 1, bottom - 3, BLACK);
        graphics.m_280509_(x + 3, bottom - 1, right - 2, bottom, BLACK);
        graphics.m_280509_(right - 1, y + 3, right, bottom - 2, BLACK);

        // Rounded corners
        graphics.m_280509_(x + 1, y + 1, x + 2, y + 2, BLACK);
        graphics.m_280509_(right - 3, y + 1, right - 2, y + 2, BLACK);
        graphics.m_280509_(right - 2, y + 2, right - 1, y + 3, BLACK);
        graphics.m_280509_(x + 1, bottom - 3, x + 2, bottom - 2, BLACK);
        graphics.m_280509_(x + 2, bottom - 2, x + 3, bottom - 1, BLACK);
        graphics.m_280509_(right - 2, bottom - 2, right - 1, bottom - 1, BLACK);
    }

    /**
     * Paints a sunken field ({@link #panel}'s shading reversed:
     * shadowed top-left, highlighted bottom-right) at {@code x,y,
     * width,height} - a text box, a slot strip, anything that should
     * read as recessed into the panel.
     */
    public static void sunken(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, SUNKEN_FACE);
        // The shadow stops one pixel short of the right and bottom edges, where the highlight
        // takes over.
        graphics.m_280509_(x, y, x + w - 1, y + 1, SUNKEN_SHADOW);
        graphics.m_280509_(x, y, x + 1, y + h - 1, SUNKEN_SHADOW);
        graphics.m_280509_(x + 1, y + h - 1, x + w, y + h, HIGHLIGHT);
        graphics.m_280509_(x + w - 1, y + 1, x + w, y + h, HIGHLIGHT);
    }

    /**
     * Paints one vanilla widget button frame at {@code x,y}, nine-sliced
     * to {@code w,h}, normal or hovered.
     */
    public static void button(GuiGraphics graphics, int x, int y, int w, int h, boolean hovered) {
        ResourceLocation widgets = ResourceLocation.withDefaultNamespace("textures/gui/widgets.png");

        graphics.m_280027_(widgets, x, y, w, h, 20, 4, 200, 20, 0, hovered ? 86 : 66);
    }

    /** Paints the vanilla creative-tabs scroll handle (12x15), enabled or disabled. */
    public static void scroller(GuiGraphics graphics, int x, int y, boolean enabled) {
        ResourceLocation tabs = ResourceLocation.withDefaultNamespace(
                "textures/gui/container/creative_inventory/tabs.png");

        graphics.m_280218_(tabs, x, y, enabled ? 232 : 244, 0, 12, 15);
    }

    /** Handle height for {@link #scroller}, so callers can do drag math. */
    public static final int SCROLLER_HEIGHT = 15;

    /** The dark label text colour. */
    public static final int LABEL = 0x404040;

    /**
     * The 5x5 glyph is drawn at an offset of 3, and with its 1-pixel shadow it reaches 9 pixels,
     * so it fits inside this size.
     */
    public static final int FILTER_MODE_SIZE = 11;

    // 5x5 mini glyphs: "allow" is a check, "block" a no-entry sign
    private static final String[] ALLOW_ICON = {"....#", "...##", "#.##.", "###..", ".#..."};
    private static final String[] BLOCK_ICON = {".###.", "#..##", "#.#.#", "##..#", ".###."};

    /**
     * Paints one icon-only filter mode button (11x11, vanilla-button
     * style) with a green check ("allow") or red no-entry ("block")
     * glyph.
     */
    public static void filterMode(GuiGraphics graphics, int x, int y, boolean block, boolean hovered) {
        button(graphics, x, y, FILTER_MODE_SIZE, FILTER_MODE_SIZE, hovered);
        icon(graphics, x + 3, y + 3, block ? BLOCK_ICON : ALLOW_ICON,
                block ? 0xFFFF6A5A : 0xFF6CFF7C);
    }

    /**
     * Draws one of the mini-glyph icons: '#' cells in {@code color}
     * over a dark drop shadow offset by one pixel.
     */
    public static void icon(GuiGraphics graphics, int x, int y, String[] rows, int color) {
        // Pass 0 draws the shadow one pixel down and right. Pass 1 draws the colour on top, so the
        // shadow shows only along the lower-right edges.
        for (int pass = 0; pass < 2; pass++)
            for (int row = 0; row < rows.length; row++)
                for (int col = 0; col < rows[row].length(); col++) {
                    if (rows[row].charAt(col) != '#') continue;

                    int px = x + col + (pass == 0 ? 1 : 0);
                    int py = y + row + (pass == 0 ? 1 : 0);

                    graphics.m_280509_(px, py, px + 1, py + 1, pass == 0 ? 0xFF3F3F3F : color);
                }
    }

    /** How long a tag icon shows each of its members before moving to the next. */
    private static final int CYCLE_MILLIS = 1000;

    /**
     * An entry's representative icon: its own item, or for a tag one of
     * the tag's members cycling once a second, or a barrier for a tag
     * with no members.
     */
    public static ItemStack entryIcon(ProgramEntry entry) {
        // An entry's own item takes precedence over any tag.
        if (entry.item().isPresent()) return new ItemStack(entry.item().get());

        // Empty when the entry has no tag or the lookup finds no set for it.
        Optional<HolderSet.Named<Item>> members = entry.tag().flatMap(BuiltInRegistries.f_257033_::m_203431_);

        if (members.isEmpty() || members.get().m_203632_() == 0) {
            // A tag that resolves to nothing still gets a visible placeholder. An entry with
            // neither an item nor a tag gets the empty stack.
            return entry.tag().isPresent() ? new ItemStack(Items.f_42127_) : ItemStack.f_41583_;
        }

        // Uses wall-clock seconds, so every icon for the same tag shows the same member at once.
        // At 12,345 ms with 5 members, cycle 12 picks index 2.
        long cycle = Util.m_137550_() / CYCLE_MILLIS;

        // The remainder is always below the member count, so the int cast cannot overflow.
        return new ItemStack(members.get().m_203662_((int) (cycle % members.get().m_203632_())));
    }

    /**
     * Label text that cannot outgrow {@code width}: past it, the
     * component is cut to the largest prefix that fits with an ellipsis.
     */
    public static FormattedCharSequence fit(Font font, Component text, int width) {
        // Text that fits is returned whole, with no ellipsis.
        if (font.m_92852_(text) <= width) return text.m_7532_();

        // Reserves the ellipsis width first: for width 100 and an ellipsis 6 wide, the prefix may
        // use 94.
        FormattedText clipped = font.m_92854_(text, width - font.m_92895_("…"));

        return Language.m_128107_().m_5536_(FormattedText.m_130773_(clipped, FormattedText.m_130775_("…")));
    }

    /** Marks an entry's icon as a tag with a "#" drawn above the item. */
    public static void tagBadge(GuiGraphics graphics, Font font, int x, int y) {
        // The pose is pushed and popped so the depth offset does not leak into later drawing.
        graphics.m_280168_().m_85836_();
        // Raised in depth so the "#" lands over an item drawn at the same spot.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
        graphics.m_280056_(font, "#", x + 1, y, 0x55FFFF, true);
        graphics.m_280168_().m_85849_();
    }

    private static final ResourceLocation CONTAINER =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    /** The vanilla 18x18 slot frame at {@code x,y}, taken from {@code generic_54.png}. */
    public static void slot(GuiGraphics graphics, int x, int y) {
        graphics.m_280218_(CONTAINER, x, y, 7, 17, 18, 18);
    }

    /**
     * A sunken horizontal fill gauge, with the interior colour supplied
     * by the caller. The overload without a colour derives a continuous
     * green-to-red scale from the fraction, so any value reads without
     * the caller choosing thresholds.
     */
    public static void gauge(GuiGraphics graphics, int x, int y, int w, int h, double fraction, int color) {
        sunken(graphics, x, y, w, h);
        // The fraction is clamped to 0..1 and fills the interior, which is w - 2 wide: w = 52 at
        // 0.25 gives round(12.5) = 13 pixels.
        int fill = (int) Math.round((w - 2) * Math.max(0, Math.min(1, fraction)));

        // A fill of 0 paints nothing, leaving just the empty field.
        if (fill > 0) graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + h - 1, color);
    }

    /** @see #gauge(GuiGraphics, int, int, int, int, double, int) */
    public static void gauge(GuiGraphics graphics, int x, int y, int w, int h, double fraction) {
        sunken(graphics, x, y, w, h);
        double f = Math.max(0, Math.min(1, fraction));
        int fill = (int) Math.round((w - 2) * f);

        if (fill > 0) graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + h - 1, gaugeColour(f));
    }

    /** Red rises to full by 70 %, then green fades out toward 100 %. */
    private static int gaugeColour(double f) {
        // At 0.35 this gives red 127 and green 200; at 0.85 it gives red 255 and green 100.
        int r = f < 0.70 ? (int) (255 * f / 0.70) : 255;
        int g = f < 0.70 ? 200 : (int) (200 * (1.0 - (f - 0.70) / 0.30));

        // Always opaque, with a fixed blue of 0x28. Green is floored at 0 as a guard against going
        // negative.
        return 0xFF000000 | (r << 16) | (Math.max(0, g) << 8) | 0x28;
    }
}
