package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.ECClientConfig;
import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.client.gui.GuiIcon;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternOffer;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The floppy terminal client screen: craftables, pattern offers and remote stock in the grid, plus an order roster
 * opened from the corner button.
 */
public class FloppyTerminalScreen extends VideoTerminalScreen<FloppyTerminalMenu> {

    /** The count colour remote stock entries are drawn with. */
    private static final int REMOTE_COUNT = 0x9FCBFF;

    /** The pattern offer behind each offer entry, keyed by IDENTITY on the grid's own entry - an item can be offered by
     * several patterns, so the item alone cannot say which one was clicked. */
    private final Map<Map.Entry<ItemKey, Long>, PatternOffer> offerEntries = new IdentityHashMap<>();

    /** The entries drawn as REMOTE STOCK - grid placement follows {@link #placement}, and clicking one opens a request
     * rather than taking it. */
    private final Set<Map.Entry<ItemKey, Long>> remoteEntries = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The open order or request popup, if any. */
    @Nullable
    private OrderPopup orderPopup;

    // —– Status widgets —–

    /** The order roster, opened from the corner button; lists every job by target, progress, status, and cancel. */
    @Nullable
    private JobsPanel jobs;

    public FloppyTerminalScreen(FloppyTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Ticks the open popup first and drops it once it reports closed, so the screen never forwards
     * input to a finished popup.
     */
    @Override
    protected void containerTick() {
        if (orderPopup != null) {
            orderPopup.tick();
            if (orderPopup.isClosed()) {
                orderPopup = null;
            }
        }
        super.containerTick();
    }

    // ——— Craftables and remote stock in the grid ———

    @Override
    protected boolean filtersCraftables() {
        return true;
    }

    @Override
    protected boolean listsRemote() {
        return true;
    }

    @Override
    protected void collectEntries(List<Map.Entry<ItemKey, Long>> view, String query) {
        super.collectEntries(view, query);
        // Both lookups are keyed by entry identity, and the entries are rebuilt on every collect,
        // so stale ones must go or they would never match again.
        offerEntries.clear();
        remoteEntries.clear();

        // Craftables follow the craftable filter; remote stock is listed unless that filter shows craftables only or
        // remote placement is hidden.
        final var craftable = ECClientConfig.terminalCraftables();
        // The removal runs before craftables and offers are appended, so offer entries whose shown
        // item is not itself craftable survive the ONLY filter.
        if (craftable == ECClientConfig.CraftableFilter.ONLY) {
            // Craftables only: drop every stocked entry that cannot be crafted.
            view.removeIf(entry -> !menu.getClientCraftables().contains(entry.getKey()));
        }
        if (craftable != ECClientConfig.CraftableFilter.HIDDEN) {
            collectCraftables(view, query);
        }
        if (craftable == ECClientConfig.CraftableFilter.ONLY
                || ECClientConfig.terminalRemote() == ECClientConfig.RemotePlacement.HIDDEN) {
            return;
        }
        // Each remote entry is a fresh object, so the identity set tells it apart from a local
        // entry with an equal key and count.
        for (final var stock : menu.getClientRemote().values()) {
            if (!matches(stock.key(), query)) {
                continue;
            }
            final var entry = new AbstractMap.SimpleImmutableEntry<>(stock.key(), stock.total());
            view.add(entry);
            remoteEntries.add(entry);
        }
    }

    private void collectCraftables(List<Map.Entry<ItemKey, Long>> view, String query) {
        for (final var item : menu.getClientCraftables()) {
            // An already stocked craftable is skipped here. It keeps its stocked entry, which
            // carries the "+" mark instead of a zero-count craft cell.
            if (!menu.getClientContents().containsKey(item) && matches(item, query)) {
                view.add(Map.entry(item, 0L));
            }
        }
        for (final var offer : menu.getClientOffers()) {
            // An offer matches by its shown output or, for a tagged output, by the tag's id (a leading '#' in the
            // query is ignored).
            final var shown = ItemKey.of(offer.face());
            // For example, the query "#logs" or "logs" matches an offer tagged "minecraft:logs",
            // even when its shown item's name does not match.
            final boolean match = matches(shown, query)
                    || offer.outputTag().map(tag -> tag.location().toString()
                            .contains(query.startsWith("#") ? query.substring(1) : query)).orElse(false);
            if (!match) {
                continue;
            }
            // Every matching offer gets its own entry, so two patterns with the same output appear
            // as two cells that open different popups.
            final var entry = new AbstractMap.SimpleImmutableEntry<>(shown, 0L);
            view.add(entry);
            offerEntries.put(entry, offer);
        }
    }

    @Override
    protected int placement(Map.Entry<ItemKey, Long> entry) {
        // Only remote stock is moved: TOP gives -1, BOTTOM gives 1, and any other setting leaves
        // it among local entries (0).
        if (!remoteEntries.contains(entry)) {
            return 0;
        }
        return switch (ECClientConfig.terminalRemote()) {
            case TOP -> -1;
            case BOTTOM -> 1;
            default -> 0;
        };
    }

    @Override
    protected int sortGroup(Map.Entry<ItemKey, Long> entry) {
        // Remote stock sorts after every local entry.
        return remoteEntries.contains(entry) ? 1 : 0;
    }

    @Override
    protected boolean canTake(Map.Entry<ItemKey, Long> entry) {
        // A remote result extracts nothing and carries no slot, so there is nothing to drag.
        return !remoteEntries.contains(entry);
    }

    /** An offer entry shows the offer's own stack. */
    @Override
    protected ItemStack shownStack(Map.Entry<ItemKey, Long> entry) {
        final var offer = offerEntries.get(entry);
        // The offer's stack is picked from the level's game time, so the same entry may draw a
        // different stack on later frames.
        return offer != null ? offer.shown(minecraft.level.getGameTime()) : super.shownStack(entry);
    }

    // —– Grid interaction —–

    /** Swallows the grid's own pointer handling while the order or jobs panel is open. */
    @Override
    protected boolean gridCovered(double mouseX, double mouseY) {
        // The pointer position is ignored; either panel covers the whole grid while it is open.
        return orderPopup != null || jobs != null;
    }

    /** Draws the order popup or the jobs panel over the grid, tooltips included. */
    @Override
    protected void renderPopups(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (orderPopup != null) {
            orderPopup.render(graphics, mouseX, mouseY, partialTick);
            final var tooltip = orderPopup.tooltip(mouseX, mouseY);
            if (!tooltip.isEmpty()) {
                graphics.pose().pushPose();
                // Lifted to z 500 so the tooltip draws above the popup.
                graphics.pose().translate(0, 0, 500);
                graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
                graphics.pose().popPose();
            }
            return;
        }
        if (jobs != null) {
            jobs.render(graphics, mouseX, mouseY);
            final var tooltip = jobs.tooltip(mouseX, mouseY);
            if (!tooltip.isEmpty()) {
                graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
            } else if (!jobs.isOver(mouseX, mouseY)) {
                // Off the panel, widgets and the screen still show their own tooltips.
                if (!renderWidgetTooltips(graphics, mouseX, mouseY)) {
                    renderTooltip(graphics, mouseX, mouseY);
                }
            }
            return;
        }
        super.renderPopups(graphics, mouseX, mouseY, partialTick);
    }

    /** Remote stock lists its stored and pneumatic counts, offers their tag and mode, craftables an order hint. */
    @Override
    protected void addEntryLines(List<Component> lines, Map.Entry<ItemKey, Long> entry) {
        if (remoteEntries.contains(entry)) {
            final var stock = menu.getClientRemote().get(entry.getKey());
            if (stock != null && stock.stored() > 0) {
                lines.add(Component.translatable("gui.engineered_computation.terminal.remote.stored", number(stock.stored())).withStyle(ChatFormatting.GRAY));
            }
            if (stock != null && stock.pneumatic() > 0) {
                lines.add(Component.translatable("gui.engineered_computation.terminal.remote.pneumatic", number(stock.pneumatic())).withStyle(ChatFormatting.GRAY));
            }
            lines.add(Component.translatable("gui.engineered_computation.terminal.remote.detail").withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable("gui.engineered_computation.terminal.request").withStyle(ChatFormatting.AQUA));
            return;
        }
        final var offer = offerEntries.get(entry);
        if (offer != null) {
            // A tagged offer names the tag it stands for.
            offer.outputTag().ifPresent(tag -> lines.add(Component.translatable(
                    "gui.engineered_computation.terminal.offer.any", "#" + tag.location()).withStyle(ChatFormatting.GRAY)));
            if (!offer.pattern().inputTags().isEmpty()) {
                lines.add(Component.translatable("gui.engineered_computation.terminal.offer.pick")
                        .withStyle(ChatFormatting.GRAY));
            }
            if (offer.pattern().sendsOnly()) {
                lines.add(Component.translatable("gui.engineered_computation.terminal.offer.sends_only").withStyle(ChatFormatting.GOLD));
            }
            lines.add(Component.translatable("gui.engineered_computation.terminal.order").withStyle(ChatFormatting.AQUA));
            return;
        }
        super.addEntryLines(lines, entry);
        // A craftable can be ordered, or ordered more of when some is stocked.
        if (menu.getClientCraftables().contains(entry.getKey())) {
            // A zero count means nothing is stocked, so the hint says "order" rather than "order
            // more".
            lines.add(Component.translatable(entry.getValue() == 0L
                    ? "gui.engineered_computation.terminal.order"
                    : "gui.engineered_computation.terminal.order_more").withStyle(ChatFormatting.AQUA));
        }
    }

    /** The floppy shows job status through the jobs corner instead. */
    @Override
    protected boolean showsProcessing() {
        return false;
    }

    /** The corner button — the floppy's own status widget, opening the order roster. */
    @Override
    @Nullable
    protected java.util.List<Component> widgetTooltip(double mouseX, double mouseY) {
        if (isOverCorner(mouseX, mouseY)) {
            return java.util.List.of(
                    Component.translatable("gui.engineered_computation.jobs").withStyle(ChatFormatting.YELLOW),
                    Component.translatable("gui.engineered_computation.jobs.detail", menu.getClientOrders().size())
                            .withStyle(ChatFormatting.GRAY));
        }
        return super.widgetTooltip(mouseX, mouseY);
    }

    /** The corner button and its jobs icon; the panel itself draws over the grid while {@link #jobs} is set. */
    @Override
    protected void renderCorner(GuiGraphics graphics, int mouseX, int mouseY) {
        // The button shows pressed while the panel is open, not just while hovered.
        ECGui.button(graphics, leftPos + cornerX(), topPos + 4, 11, 11,
                jobs != null || isOverCorner(mouseX, mouseY));
        (menu.getClientOrders().isEmpty() ? GuiIcon.JOBS : GuiIcon.JOBS_ACTIVE)
                .draw(graphics, leftPos + cornerX() + 3, topPos + 7);
    }

    @Override
    protected void renderEntry(GuiGraphics graphics, Map.Entry<ItemKey, Long> entry, int x, int y) {
        // Remote entries are checked before the zero-count branch, so a remote total of 0 still
        // draws as remote stock, not as a craft cell.
        if (remoteEntries.contains(entry)) {
            // Remote stock gets a wash, its own count colour and the remote icon on top.
            graphics.fill(RenderType.guiOverlay(), x, y, x + 16, y + 16, 0x908B8B8B);
            renderCount(graphics, entry.getValue(), x, y, REMOTE_COUNT);
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, 250);
            GuiIcon.REMOTE.draw(graphics, x, y);
            graphics.pose().popPose();
            return;
        }
        // A zero count here is a craftable or offer placeholder, never stocked contents.
        if (entry.getValue() == 0L) {
            graphics.fill(RenderType.guiOverlay(), x, y, x + 16, y + 16, 0x908B8B8B);
            final var offer = offerEntries.get(entry);
            // A sends-only pattern is labelled as a send rather than a craft.
            final var word = offer != null && offer.pattern().sendsOnly()
                    ? "gui.engineered_computation.terminal.send"
                    : "gui.engineered_computation.terminal.craft";
            renderSmall(graphics, Component.translatable(word).getString(), x + 16, y + 16, StatusCode.PROCESSING.colour());
            // Patterns using tags get the tag badge.
            if (offer != null && offer.pattern().hasTags()) {
                ECGui.tagBadge(graphics, font, x, y);
            }
            return;
        }
        super.renderEntry(graphics, entry, x, y);
        // A stocked item that can also be crafted gets a small "+" over its icon.
        if (menu.getClientCraftables().contains(entry.getKey())) {
            renderSmall(graphics, "+", x + 5, y + 7, StatusCode.PROCESSING.colour());
        }
    }

    // —– Ordering —–

    /**
     * Left on remote stock requests it; left or middle on an offer orders it; on a craftable, left on an empty entry,
     * CTRL-left or middle orders it. All of these need an empty cursor.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While a popup is open it receives every click, including ones outside it.
        if (orderPopup != null) {
            return orderPopup.mouseClicked(mouseX, mouseY, button);
        }
        // The corner is checked before the jobs panel, so a second corner click closes the panel
        // instead of being swallowed by it.
        if (button == 0 && isOverCorner(mouseX, mouseY)) {
            jobs = jobs == null ? new JobsPanel(menu, font, leftPos + 7,
                    topPos + layout.gridY(), 180, gridHeight) : null;
            clickSound();
            return true;
        }
        // The panel consumes clicks on its body. Clicks outside it fall through to the grid checks
        // below.
        if (jobs != null && jobs.mouseClicked(mouseX, mouseY)) {
            return true;
        }
        final var craftable = entryAt(mouseX, mouseY);
        // Only a left click with an empty cursor requests remote stock. Other clicks go to the
        // base handling; canTake already refuses remote entries.
        if (craftable != null && remoteEntries.contains(craftable)) {
            if (menu.getCarried().isEmpty() && button == 0) {
                unfocusSearch();
                orderPopup = OrderPopup.request(menu, font, craftable.getKey(),
                        leftPos + (imageWidth - OrderPopup.WIDTH) / 2, topPos + layout.gridY() - 8);
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }
        final var offer = craftable == null ? null : offerEntries.get(craftable);
        // Offers are checked before plain craftables so the clicked pattern, not just its item,
        // reaches the popup.
        if (offer != null && menu.getCarried().isEmpty()
                && (button == 0 || button == 2)) {
            unfocusSearch();
            orderPopup = new OrderPopup(menu, font, offer,
                    leftPos + (imageWidth - OrderPopup.WIDTH) / 2, topPos + layout.gridY() - 8);
            return true;
        }
        // A plain left click on a stocked craftable is left to the base handling; only CTRL-left
        // or middle orders more of it.
        if (craftable != null && menu.getCarried().isEmpty()
                && menu.getClientCraftables().contains(craftable.getKey())
                && ((craftable.getValue() == 0L && button == 0)
                || (hasControlDown() && button == 0)
                || button == 2)) {
            unfocusSearch();
            orderPopup = new OrderPopup(menu, font, craftable.getKey(),
                    leftPos + (imageWidth - OrderPopup.WIDTH) / 2, topPos + layout.gridY() - 8);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the popup, not the search box, while it is open.
        if (orderPopup != null) {
            return orderPopup.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (orderPopup != null) {
            return orderPopup.mouseScrolled(mouseX, mouseY, scrollY);
        }
        // Scrolling is captured only over the panel; elsewhere the grid still scrolls.
        if (jobs != null && jobs.isOver(mouseX, mouseY)) {
            jobs.mouseScrolled(scrollY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // An open popup sees ESC first, so ESC closes the popup before it can close the jobs
        // panel.
        if (orderPopup != null) {
            return orderPopup.keyPressed(keyCode, scanCode, modifiers);
        }
        // ESC closes the jobs panel rather than the whole screen.
        if (jobs != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            jobs = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
