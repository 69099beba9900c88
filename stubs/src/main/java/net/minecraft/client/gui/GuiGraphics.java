// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ItemDecoratorHandler;

import org.joml.Vector4f;

/**
 * What screens draw through. Nothing is rendered: fills, textures and scissors do nothing. The
 * text drawn (strings, tooltips, item counts) and the items drawn are recorded, at the position
 * the current pose puts them, so a screen's content can be printed.
 */
public class GuiGraphics {
    /** One piece of text drawn at (x, y) in screen pixels. */
    public record DrawnText(String text, int x, int y, int colour) {}

    /** One item drawn at (x, y) in screen pixels. */
    public record DrawnItem(ItemStack stack, int x, int y) {}

    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();

    public GuiGraphics() {
    }

    /** The text drawn so far, in drawing order. */
    public List<DrawnText> drawnText() {
        return Collections.unmodifiableList(texts);
    }

    /** Just the strings drawn so far, in drawing order. */
    public List<String> drawnStrings() {
        return texts.stream().map(DrawnText::text).toList();
    }

    /** The items drawn so far, in drawing order. */
    public List<DrawnItem> drawnItems() {
        return Collections.unmodifiableList(items);
    }

    private int record(String text, int x, int y, int colour) {
        Vector4f at = new Vector4f(x, y, 0, 1).mul(pose.m_85850_().m_252922_());
        texts.add(new DrawnText(text, Math.round(at.x()), Math.round(at.y()), colour));
        return x + Font.CHAR_WIDTH * text.codePointCount(0, text.length());
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** bufferSource */
    public MultiBufferSource.BufferSource m_280091_() {
        return buffers;
    }

    /** flush; no-op */
    public void m_280262_() {
    }

    /** enableScissor; no-op */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor; no-op */
    public void m_280618_() {
    }

    /** fill; no-op */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
    }

    /** fill at a depth; no-op */
    public void m_280046_(int x1, int y1, int x2, int y2, int z, int colour) {
    }

    /** fill in a render layer; no-op */
    public void m_285944_(RenderType type, int x1, int y1, int x2, int y2, int colour) {
    }

    /** renderOutline; no-op */
    public void m_280637_(int x, int y, int width, int height, int colour) {
    }

    /** blit; no-op */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blitNineSliced; no-op */
    public void m_280027_(ResourceLocation texture, int x, int y, int width, int height, int sliceWidth,
                          int sliceHeight, int uWidth, int vHeight, int u, int v) {
    }

    /** drawString (String), returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        return record(text, x, y, colour);
    }

    /** drawString (Component), returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return record(Font.plain(text), x, y, colour);
    }

    /** drawString (Component, with shadow), returns the x after the text. */
    public int m_280430_(Font font, Component text, int x, int y, int colour) {
        return m_280614_(font, text, x, y, colour, true);
    }

    /** drawString (laid-out text), returns the x after the text. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return record(Font.plain(text), x, y, colour);
    }

    /** drawCenteredString (String) */
    public void m_280137_(Font font, String text, int x, int y, int colour) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, colour, true);
    }

    /** drawCenteredString (Component) */
    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, colour, true);
    }

    /** drawCenteredString (laid-out text) */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int colour) {
        m_280649_(font, text, x - font.m_92724_(text) / 2, y, colour, true);
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        Vector4f at = new Vector4f(x, y, 0, 1).mul(pose.m_85850_().m_252922_());
        items.add(new DrawnItem(stack.m_41777_(), Math.round(at.x()), Math.round(at.y())));
    }

    /** renderItemDecorations: the count when it is not 1, then the Forge item decorators. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        m_280302_(font, stack, x, y, null);
    }

    /** renderItemDecorations with the count text given (null: the stack's count when not 1). */
    public void m_280302_(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack.m_41619_()) return;
        String count = countText != null ? countText
                : stack.m_41613_() != 1 ? String.valueOf(stack.m_41613_()) : "";
        if (!count.isEmpty()) {
            m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFF, true);
        }
        ItemDecoratorHandler.render(this, font, stack, x, y);
    }

    /** renderTooltip of an item: its tooltip lines. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280666_(font, Screen.m_280152_(Minecraft.m_91087_(), stack), x, y);
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            record(Font.plain(lines.get(i)), x + 12, y - 12 + i * 10, 0xFFFFFF);
        }
    }

    /** renderTooltip of laid-out lines */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            record(Font.plain(lines.get(i)), x + 12, y - 12 + i * 10, 0xFFFFFF);
        }
    }

    /** Forge's item tooltip: the lines (the image part is not drawn). */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image,
                              ItemStack stack, int x, int y) {
        m_280666_(font, lines, x, y);
    }
}
