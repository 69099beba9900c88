package com.renvorio.engineeredcomputation.client.screen.terminal;

import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.crafting.order.OrderPlanPayload;
import com.renvorio.engineeredcomputation.crafting.order.OrderRequestPayload;
import com.renvorio.engineeredcomputation.crafting.pattern.Pattern;
import com.renvorio.engineeredcomputation.crafting.pattern.PatternOffer;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ItemKey;
import com.renvorio.engineeredcomputation.terminal.floppy.FloppyTerminalMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A popup window for ordering or requesting one item, with the plan for the order and its status.
 *
 * <p>
 * The plan is not produced by the client. It is computed server side and arrives here pre-classified, and is only
 * shown while it is for the order that is still on offer.
 */
final class OrderPopup {

    static final int WIDTH = 168;
    static final int HEIGHT = 178;

    private static final int LINE_HEIGHT = 18;
    private static final int LINES_Y = 44;
    private static final int VISIBLE_LINES = 5;
    private static final int BUTTON_HEIGHT = 14;
    private static final int BUTTON_WIDTH = 50;
    private static final int FIELD_X = 50;
    private static final int FIELD_WIDTH = 64;
    private static final int LESS_X = 120;
    private static final int MORE_X = 138;
    private static final int ASK_DELAY = 4;

    /** Each tag input row. */
    private static final int PICK_HEIGHT = 18;
    /** The longest list the stock to pick from can drop down. */
    private static final int PICK_LIST_LINES = 6;

    private final FloppyTerminalMenu menu;
    private final Font font;
    private final ItemKey target;
    private final @Nullable PatternOffer offer;
    private final boolean requesting;

    /** Where each tagged input sits on the grid, sorted, and the items its tag accepts. */
    private final List<Integer> tagSlots = new ArrayList<>();
    private final Map<Integer, List<Item>> tagItems = new HashMap<>();
    /** The item chosen for each tagged input, sent with the order. */
    private final Map<Integer, Item> picks = new HashMap<>();

    /** Which tagged row's stock list is dropped down, -1 if none. */
    private int openRow = -1;
    /** First row shown in the open stock list. */
    private int listScroll;

    /** What the server was last asked about. A plan is only ever shown for an order that is still the one on offer. */
    private long asked = -1L;
    private Map<Integer, Item> askedPicks = Map.of();
    private final int x;
    private final int y;
    private final EditBox amount;
    /** Ticks since the order last changed; the server is only asked once the order has settled. */
    private int sinceChange;
    /** First line of the plan shown, scrolled with the mouse wheel. */
    private int scroll;
    private boolean closed;

    /** An order for a plain item, with no tag inputs to choose. */
    OrderPopup(FloppyTerminalMenu menu, Font font, ItemKey target, int x, int y) {
        this(menu, font, target, null, false, x, y);
    }

    /** An order served by one pattern offer. */
    OrderPopup(FloppyTerminalMenu menu, Font font, PatternOffer offer, int x, int y) {
        this(menu, font, ItemKey.of(offer.face()), offer, false, x, y);
    }

    /** A request rather than an order, which carries no pattern. */
    static OrderPopup request(FloppyTerminalMenu menu, Font font, ItemKey target, int x, int y) {
        return new OrderPopup(menu, font, target, null, true, x, y);
    }

    private OrderPopup(FloppyTerminalMenu menu, Font font, ItemKey target, @Nullable PatternOffer offer,
                       boolean requesting, int x, int y) {
        this.menu = menu;
        this.font = font;
        this.target = target;
        this.offer = offer;
        this.requesting = requesting;
        if (offer != null) {
            // Only pattern offers have tag inputs. Plain orders and requests leave tagSlots empty,
            // so picked() is true at once (0 == 0).
            offer.pattern().inputTags().forEach((slot, tag) -> {
                tagSlots.add(slot);
                tagItems.put(slot, Pattern.itemsOf(tag));
            });
        }
        tagSlots.sort(Comparator.naturalOrder());
        this.x = x;
        this.y = y;

        amount = new EditBox(font, x + FIELD_X + 2, y + 25, FIELD_WIDTH - 4, 12,
                Component.translatable("gui.engineered_computation.order.amount"));
        amount.setMaxLength(7);
        // Digits only, so no sign or separator can be typed. A negative or fractional amount never
        // reaches amount().
        amount.setFilter(text -> text.chars().allMatch(Character::isDigit));
        amount.setValue("1");
        amount.setFocused(true);
        // Each edit restarts the settle count, so typing a number asks the server once, not once
        // per digit.
        amount.setResponder(text -> sinceChange = 0);

        // The view may still hold a plan for something else.
        menu.clearClientPlan();
    }

    boolean isClosed() {
        return closed;
    }

    private long amount() {
        try {
            // Clamped to 1..1,000,000. An empty field fails to parse and counts as 1. Seven digits
            // such as 9999999 parse but are capped at 1,000,000.
            return Math.min(1_000_000L, Math.max(1L, Long.parseLong(amount.getValue())));
        } catch (NumberFormatException e) {
            return 1L;
        }
    }

    /** What is in the system for this exact item, so the picker can show the stock rather than just the name. */
    private long stored(Item item) {
        return menu.getClientContents().getOrDefault(ItemKey.of(new ItemStack(item)), 0L);
    }

    /** Every tagged input has a chosen item. Until it does there is no single craft to ask the server about. */
    private boolean picked() {
        // picks is only ever keyed by tag slots, so equal sizes means every slot has a choice.
        return picks.size() == tagSlots.size();
    }

    void tick() {
        OrderPlanPayload plan = menu.getClientPlan();
        // Clearing the plan here keeps a placed plan from being seen by the next popup on the same
        // menu.
        if (plan != null && plan.placed()) {
            // The order was placed, so the popup is done.
            menu.clearClientPlan();
            closed = true;
            return;
        }
        // Asks only once the order has sat unchanged for ASK_DELAY ticks, every tagged input has a
        // pick, and the amount or the picks differ from the last question. Since asked starts at
        // -1, the first settled order is always asked about.
        if (++sinceChange >= ASK_DELAY && picked() && (amount() != asked || !askedPicks.equals(picks))) {
            asked = amount();
            // A copy, so later edits to picks cannot change what was asked. picks never holds a
            // null value, because pick removes the entry instead.
            askedPicks = Map.copyOf(picks);
            // A plan still held is for the earlier question, so it is dropped until the reply arrives.
            menu.clearClientPlan();
            PacketDistributor.sendToServer(request(false));
        }
    }

    /**
     * Picks are copied into the choice, so the payload does not change if the user picks again
     * before it is sent. Requests and plain orders carry no choice.
     */
    private OrderRequestPayload request(boolean place) {
        return new OrderRequestPayload(menu.containerId, target, amount(), place,
                offer == null ? Optional.empty() : Optional.of(new PatternOffer.Choice(offer, Map.copyOf(picks))),
                requesting);
    }

    /**
     * The item this order actually delivers, since the plan is computed for it and must not be applied to another.
     * Most orders deliver what was asked for, but one made from a grid that sends something other than its output is
     * for that something, and the server plans with it as the target too.
     */
    private ItemKey expectedTarget() {
        // Only a grid that sends something other than its output changes the target. If the
        // pattern cannot be resolved with the current picks, it falls back to the item asked for.
        if (offer == null || !offer.pattern().sendsOnly()) {
            return target;
        }
        return offer.pattern().resolve(picks)
                .map(pattern -> ItemKey.of(pattern.input(pattern.firstInput())))
                .orElse(target);
    }

    /** The plan, but only while it is for the order that is still on offer. */
    private OrderPlanPayload plan() {
        OrderPlanPayload plan = menu.getClientPlan();
        // Every check must pass or no plan is shown. A reply for an older amount, older picks or
        // another delivered item is ignored until the matching reply arrives.
        return plan != null && picked() && askedPicks.equals(picks)
                && plan.target().equals(expectedTarget()) && plan.amount() == amount() ? plan : null;
    }

    private int height() {
        // Up to four tag rows fit within the plan area. Each one beyond grows the popup by a line,
        // so 6 tags gives 178 + 2 * 18 = 214.
        return HEIGHT + Math.max(0, tagSlots.size() - 4) * LINE_HEIGHT;
    }

    /** Where the plan list starts, below the amount row and any tag inputs. */
    private int listY() {
        // With 2 tags the plan list starts at y + 44 + 36 = y + 80.
        return y + LINES_Y + tagSlots.size() * LINE_HEIGHT;
    }

    private int visibleLines() {
        // Tag rows take the plan's place, so 2 tags leave 3 plan lines. Never fewer than one line.
        return Math.max(1, VISIBLE_LINES - tagSlots.size());
    }

    // Tag inputs, one chooser per tagged input.

    /** Right hand side of the row. */
    private int pickX() {
        return x + WIDTH - 26;
    }

    private int pickY(int row) {
        return y + LINES_Y + row * LINE_HEIGHT;
    }

    private int pickAt(double mouseX, double mouseY) {
        for (int row = 0; row < tagSlots.size(); row++) {
            // Each chooser's hit area is the full 18 by 18 slot at the right of its row.
            if (isOver(mouseX, mouseY, pickX(), pickY(row), LINE_HEIGHT, LINE_HEIGHT)) {
                return row;
            }
        }
        return -1;
    }

    /** The items in stock a row can hold, fullest stock first. */
    private List<Item> stocked(int row) {
        List<Item> items = new ArrayList<>();
        for (Item item : tagItems.get(tagSlots.get(row))) {
            if (stored(item) > 0L) {
                items.add(item);
            }
        }
        // Sorting on the negated count puts the largest stock first. Counts here are always above
        // zero, so the negation cannot overflow.
        items.sort(Comparator.comparingLong(item -> -stored(item)));
        return items;
    }

    /** Steps one row through its stocked items, wrapping at either end. */
    private void cycle(int row, int by) {
        List<Item> items = stocked(row);
        if (items.isEmpty()) {
            return;
        }
        int slot = tagSlots.get(row);
        int index = items.indexOf(picks.get(slot));
        // If the current pick is missing or out of stock, stepping forward starts at the first
        // item and stepping back at the last. floorMod wraps -1 to the end, so with 3 items, index
        // 0 stepped by -1 becomes 2.
        index = index < 0 ? (by > 0 ? 0 : items.size() - 1) : Math.floorMod(index + by, items.size());
        pick(row, items.get(index));
    }

    /** A null item clears the row's choice. */
    private void pick(int row, @Nullable Item item) {
        if (item == null) {
            picks.remove(tagSlots.get(row));
        } else {
            picks.put(tagSlots.get(row), item);
        }
        sinceChange = 0;
        click();
    }

    // The stock picker. Rendered above the rest at a higher Z, and its lines hit tested before anything else.

    private int dropX() {
        return x + 6;
    }

    private int dropY() {
        return pickY(openRow) + LINE_HEIGHT;
    }

    private int dropLines() {
        // At least one line, so an empty list still has room for its "none" text.
        return Math.max(1, Math.min(PICK_LIST_LINES, stocked(openRow).size()));
    }

    private int listIndexAt(double mouseX, double mouseY) {
        if (openRow < 0 || !isOver(mouseX, mouseY, dropX(), dropY(), WIDTH - 12, dropLines() * LINE_HEIGHT + 2)) {
            return -1;
        }
        // Subtracting 1 skips the top border pixel. Index is counted from listScroll, and a point
        // past the last stocked item gives -1.
        int index = listScroll + (int) ((mouseY - dropY() - 1) / LINE_HEIGHT);
        return index < stocked(openRow).size() ? index : -1;
    }

    private boolean isOverList(double mouseX, double mouseY) {
        return openRow >= 0
                && isOver(mouseX, mouseY, dropX(), dropY(), WIDTH - 12, dropLines() * LINE_HEIGHT + 2);
    }

    private void renderList(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Item> items = stocked(openRow);
        int lines = dropLines();
        graphics.pose().pushPose();
        // Nested inside render's translation, so the list draws 300 above the popup body and
        // covers the row icons beneath it.
        graphics.pose().translate(0f, 0f, 300f);
        // A 1 pixel border drawn one pixel beyond the list body on every side.
        graphics.fill(dropX() - 1, dropY() - 1, dropX() + WIDTH - 11, dropY() + lines * LINE_HEIGHT + 3, 0xFFA0A0A0);
        graphics.fill(dropX(), dropY(), dropX() + WIDTH - 12, dropY() + lines * LINE_HEIGHT + 2, 0xF0101010);
        if (items.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.engineered_computation.order.pick.none"),
                    dropX() + 4, dropY() + 6, 0xA0A0A0, false);
        }
        // listScroll is only clamped downward when scrolled, so the upper clamp happens here. It
        // stays non-negative when fewer items than lines exist.
        listScroll = Math.max(0, Math.min(listScroll, items.size() - lines));
        int hovered = listIndexAt(mouseX, mouseY);
        for (int i = 0; i < Math.min(lines, items.size() - listScroll); i++) {
            Item item = items.get(listScroll + i);
            int lineY = dropY() + 1 + i * LINE_HEIGHT;
            if (listScroll + i == hovered) {
                graphics.fill(dropX() + 1, lineY, dropX() + WIDTH - 13, lineY + LINE_HEIGHT, 0x40FFFFFF);
            }
            graphics.renderItem(new ItemStack(item), dropX() + 2, lineY + 1);
            boolean picked = item == picks.get(tagSlots.get(openRow));
            graphics.drawString(font, ECGui.fit(font, new ItemStack(item).getHoverName(), 98),
                    dropX() + 21, lineY + 5, picked ? 0xFFD24A : 0xFFFFFF, false);
            String stored = count(stored(item));
            graphics.drawString(font, stored, dropX() + WIDTH - 16 - font.width(stored), lineY + 5,
                    0x8CC8FF, false);
        }
        graphics.pose().popPose();
    }

    /**
     * One render pass: selected item, amount, and the plan once the server has one to give. The plan lines are
     * scrollable, so a long plan does not grow the popup.
     */
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.pose().pushPose();
        graphics.pose().translate(0f, 0f, 400f);
        ECGui.panel(graphics, x, y, WIDTH, height());
        // With no level loaded, time is 0 and animated icons hold their first frame.
        long time = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();

        ItemStack shown = offer != null ? offer.shown(time) : target.displayStack();
        graphics.renderItem(shown, x + 7, y + 5);
        if (offer != null && offer.outputTag().isPresent()) {
            ECGui.tagBadge(graphics, font, x + 7, y + 5);
        }
        Component name = offer != null && offer.outputTag().isPresent()
                ? Component.literal("#" + offer.outputTag().get().location())
                : shown.getHoverName();
        graphics.drawString(font, ECGui.fit(font, Component.translatable(requesting
                        ? "gui.engineered_computation.order.request_title"
                        : (offer != null && offer.pattern().sendsOnly()
                                ? "gui.engineered_computation.order.send_title"
                                : "gui.engineered_computation.order.title"), name), WIDTH - 36),
                x + 28, y + 9, 0x404040, false);

        // One chooser per tagged input. Until all are set no single craft can be planned, and the plan line below
        // says so rather than showing a plan for a recipe nobody has chosen the ingredients of.
        for (int row = 0; row < tagSlots.size(); row++) {
            int slot = tagSlots.get(row);
            // offer is non-null here, since tag rows exist only for pattern offers.
            Component label = Component.translatable("gui.engineered_computation.order.send",
                    "#" + offer.pattern().inputTag(slot).map(tag -> tag.location().toString()).orElse(""));
            graphics.drawString(font, ECGui.fit(font, label, WIDTH - 40), x + 7, pickY(row) + 5, 0x404040, false);
            ECGui.slot(graphics, pickX(), pickY(row));
            Item pick = picks.get(slot);
            List<Item> items = tagItems.get(slot);
            if (pick != null) {
                graphics.renderItem(new ItemStack(pick), pickX() + 1, pickY(row) + 1);
            } else if (!items.isEmpty()) {
                // Nothing chosen yet: cycle through the items the tag accepts, dimmed, with a question mark over them.
                graphics.renderItem(new ItemStack(items.get((int) ((time / 20L) % items.size()))), pickX() + 1,
                        pickY(row) + 1);
                // The overlay fill dims the cycling icon to show it is not yet a choice.
                graphics.fill(RenderType.guiOverlay(), pickX() + 1, pickY(row) + 1, pickX() + 17, pickY(row) + 17,
                        0x908B8B8B);
                graphics.pose().pushPose();
                graphics.pose().translate(0f, 0f, 200f);
                graphics.drawCenteredString(font, "?", pickX() + 9, pickY(row) + 5, 0xFFD24A);
                graphics.pose().popPose();
            }
            if (isOver(mouseX, mouseY, pickX(), pickY(row), LINE_HEIGHT, LINE_HEIGHT)) {
                // Drawn at z 300 so the highlight lies over the item icon in the slot.
                graphics.fill(pickX() + 1, pickY(row) + 1, pickX() + 17, pickY(row) + 17, 300, 0x80FFFFFF);
            }
        }

        graphics.drawString(font, Component.translatable("gui.engineered_computation.order.amount"),
                x + 7, y + 27, 0x404040, false);
        graphics.fill(x + FIELD_X, y + 23, x + FIELD_X + FIELD_WIDTH, y + 37, 0xFFA0A0A0);
        graphics.fill(x + FIELD_X + 1, y + 24, x + FIELD_X + FIELD_WIDTH - 1, y + 36, 0xFF000000);
        amount.render(graphics, mouseX, mouseY, partialTick);
        button(graphics, mouseX, mouseY, x + LESS_X, y + 23, BUTTON_HEIGHT, Component.literal("-"));
        button(graphics, mouseX, mouseY, x + MORE_X, y + 23, BUTTON_HEIGHT, Component.literal("+"));

        int listY = listY() + 3;
        int visible = visibleLines();
        ECGui.sunken(graphics, x + 6, listY - 1, WIDTH - 12, visible * LINE_HEIGHT + 2);
        OrderPlanPayload plan = plan();
        if (plan != null) {
            List<OrderPlanPayload.Line> lines = plan.lines();
            // Clamped each frame, so a plan that shrank since the last scroll is not shown past
            // its end.
            scroll = Math.max(0, Math.min(scroll, lines.size() - visible));
            for (int i = 0; i < Math.min(visible, lines.size() - scroll); i++) {
                renderLine(graphics, lines.get(scroll + i), x + 8, listY + 1 + i * LINE_HEIGHT);
            }
        } else {
            graphics.drawCenteredString(font, Component.translatable(picked()
                            ? "gui.engineered_computation.order.working"
                            : "gui.engineered_computation.order.pick"),
                    x + WIDTH / 2, listY + visible * LINE_HEIGHT / 2 - 4, 0xA0A0A0);
        }

        // Status line under the plan, in the status' own colour.
        int statusY = listY + visible * LINE_HEIGHT + 4;
        if (plan != null) {
            StatusCode status = plan.status();
            Component text = status.title().copy().append(" - ").append(Component.translatable(
                    (requesting ? "gui.engineered_computation.order.request_status."
                            : "gui.engineered_computation.order.status.") + status.code()));
            graphics.drawString(font, ECGui.fit(font, text, WIDTH - 14), x + 7, statusY, status.colour(), true);
        }

        // The same test place() applies, so the button only looks active when a click would place.
        boolean ready = plan != null && plan.status() == StatusCode.OK;
        int buttonsY = y + height() - BUTTON_HEIGHT - 6;
        // The 50 and 3 here must stay in step with BUTTON_WIDTH and the gap used by isOverOrder.
        // The order button spans x + 31 to x + 81 and cancel x + 87 to x + 137.
        ECGui.button(graphics, x + WIDTH / 2 - 50 - 3, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT, ready && isOverOrder(mouseX, mouseY));
        graphics.drawCenteredString(font, Component.translatable(requesting
                        ? "gui.engineered_computation.order.request"
                        : "gui.engineered_computation.order.place"),
                x + WIDTH / 2 - 25 - 3, buttonsY + 3, ready ? 0xFFFFFF : 0x808080);
        ECGui.button(graphics, x + WIDTH / 2 + 3, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT, isOverCancel(mouseX, mouseY));
        graphics.drawCenteredString(font, Component.translatable("gui.cancel"),
                x + WIDTH / 2 + 25 + 3, buttonsY + 3, 0xFFFFFF);
        // Dropped down onto whatever the rows below would show.
        if (openRow >= 0) {
            renderList(graphics, mouseX, mouseY);
        }
        graphics.pose().popPose();
    }

    /** Only a tagged craft's result is genuinely any of them, so only its line names the tag. */
    private boolean isTagTarget(ItemKey item) {
        // Compared against the asked target, so plan lines for ingredients never get the tag badge
        // or name.
        return offer != null && offer.outputTag().isPresent() && item.equals(target);
    }

    /** The item this line is for, as something to draw rather than only to count. */
    private ItemStack shown(ItemKey item) {
        if (isTagTarget(item)) {
            return offer.shown(Minecraft.getInstance().level == null
                    ? 0L : Minecraft.getInstance().level.getGameTime());
        }
        return item.displayStack();
    }

    private void renderLine(GuiGraphics graphics, OrderPlanPayload.Line line, int lineX, int lineY) {
        ItemStack stack = shown(line.item());
        graphics.renderItem(stack, lineX, lineY);
        if (isTagTarget(line.item())) {
            ECGui.tagBadge(graphics, font, lineX, lineY);
        }

        List<Component> parts = new ArrayList<>();
        if (line.missing() > 0) {
            parts.add(Component.translatable("gui.engineered_computation.order.missing", count(line.missing()))
                    .withStyle(ChatFormatting.RED));
        }
        if (line.crafted() > 0) {
            parts.add(Component.translatable("gui.engineered_computation.order.crafts", count(line.crafted()))
                    .withStyle(ChatFormatting.GOLD));
        }
        if (line.requested() > 0) {
            parts.add(Component.translatable("gui.engineered_computation.order.requests", count(line.requested()))
                    .withStyle(ChatFormatting.AQUA));
        }
        if (line.fromStorage() > 0) {
            parts.add(Component.translatable("gui.engineered_computation.order.uses", count(line.fromStorage()))
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
        MutableComponent text = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            // The first part gets no separator. With no parts the text stays empty.
            text.append(i == 0 ? Component.empty() : Component.literal(", ")).append(parts.get(i));
        }
        graphics.drawString(font, ECGui.fit(font, text, WIDTH - 36), lineX + 19, lineY + 4, 0xFFFFFF, false);
    }

    private static String count(long count) {
        // Locale.ROOT keeps the grouping comma fixed whatever the client's locale, so 1234567
        // shows as "1,234,567".
        return String.format(Locale.ROOT, "%,d", count);
    }

    private void button(GuiGraphics graphics, int mouseX, int mouseY, int buttonX, int buttonY, int size,
                        Component label) {
        ECGui.button(graphics, buttonX, buttonY, size, size, isOver(mouseX, mouseY, buttonX, buttonY, size, size));
        graphics.drawCenteredString(font, label, buttonX + size / 2 + 1, buttonY + 3, 0xFFFFFF);
    }

    List<Component> tooltip(int mouseX, int mouseY) {
        int index = listIndexAt(mouseX, mouseY);
        if (index >= 0) {
            Item item = stocked(openRow).get(index);
            return List.of(new ItemStack(item).getHoverName(),
                    Component.translatable("gui.engineered_computation.terminal.stored", count(stored(item)))
                            .withStyle(ChatFormatting.GOLD));
        }
        if (isOverList(mouseX, mouseY)) {
            // Inside the dropped list but between rows, e.g. the padding around a item.
            return List.of();
        }
        int row = pickAt(mouseX, mouseY);
        if (row >= 0) {
            Item pick = picks.get(tagSlots.get(row));
            List<Component> lines = new ArrayList<>();
            if (pick != null) {
                lines.add(new ItemStack(pick).getHoverName());
                lines.add(Component.translatable("gui.engineered_computation.terminal.stored", count(stored(pick)))
                        .withStyle(ChatFormatting.GOLD));
            }
            lines.add(Component.translatable("gui.engineered_computation.order.pick.help")
                    .withStyle(ChatFormatting.GRAY));
            return lines;
        }
        OrderPlanPayload plan = plan();
        if (plan == null) {
            return List.of();
        }
        // Hit areas mirror the positions used when drawing the plan lines, including the same
        // scroll offset.
        for (int i = 0; i < Math.min(visibleLines(), plan.lines().size() - scroll); i++) {
            if (isOver(mouseX, mouseY, x + 8, listY() + 3 + 1 + i * LINE_HEIGHT, 16, 16)) {
                ItemKey item = plan.lines().get(scroll + i).item();
                return List.of(isTagTarget(item)
                        ? Component.literal("#" + offer.outputTag().get().location())
                        : shown(item).getHoverName());
            }
        }
        return List.of();
    }

    // Input.

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click anywhere outside the popup closes it, and the click is consumed rather than
        // passed to the screen behind.
        if (!isOverList(mouseX, mouseY) && !isOver(mouseX, mouseY, x, y, WIDTH, height())) {
            closed = true;
            return true;
        }
        // While a stock list is open, any click first closes it. A click on a line picks that
        // item, a click on another row opens that row's list, and a click on the same row just
        // closes it.
        if (openRow >= 0) {
            int index = listIndexAt(mouseX, mouseY);
            int row = openRow;
            // The row is saved before openRow is reset, because pick and stocked still need it.
            openRow = -1;
            if (index >= 0) {
                pick(row, stocked(row).get(index));
            } else if (pickAt(mouseX, mouseY) != row && pickAt(mouseX, mouseY) >= 0) {
                // Dismissed onto another row, which is then opened rather than left where it was.
                open(pickAt(mouseX, mouseY));
            }
            return true;
        }
        int row = pickAt(mouseX, mouseY);
        if (row >= 0) {
            // Right click clears a choice, left click opens the stock.
            if (button == 1) {
                pick(row, null);
            } else {
                open(row);
            }
            return true;
        }
        int step = Screen.hasShiftDown() ? 10 : 1;
        if (isOver(mouseX, mouseY, x + LESS_X, y + 23, BUTTON_HEIGHT, BUTTON_HEIGHT)) {
            return step(-step);
        }
        if (isOver(mouseX, mouseY, x + MORE_X, y + 23, BUTTON_HEIGHT, BUTTON_HEIGHT)) {
            return step(step);
        }
        if (isOverCancel(mouseX, mouseY)) {
            click();
            closed = true;
            return true;
        }
        if (isOverOrder(mouseX, mouseY)) {
            place();
        }
        // Clicking the field focuses it, and once focused it stays so. A click on the order button
        // also falls through to here.
        amount.setFocused(amount.isMouseOver(mouseX, mouseY) || amount.isFocused());
        amount.mouseClicked(mouseX, mouseY, button);
        return true;
    }

    private boolean step(int by) {
        click();
        // Works from the clamped amount, not the raw text. Field 5 with shift held and minus
        // clicked gives -5, stored as 1.
        amount.setValue(Long.toString(Math.max(1L, Math.min(1_000_000L, amount() + by))));
        return true;
    }

    private void place() {
        OrderPlanPayload plan = plan();
        if (plan == null || plan.status() != StatusCode.OK) {
            return;
        }
        click();
        PacketDistributor.sendToServer(request(true));
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    private void open(int row) {
        openRow = row;
        // Starts the list at the current pick. indexOf gives -1 when nothing is picked or the pick
        // is out of stock, which becomes 0. Rendering then clamps it if the pick is near the end.
        listScroll = Math.max(0, stocked(row).indexOf(picks.get(tagSlots.get(row))));
        click();
    }

    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        int row = pickAt(mouseX, mouseY);
        // The open list is tested before the rows, since it is drawn over them and must take the
        // wheel there.
        if (isOverList(mouseX, mouseY)) {
            listScroll = Math.max(0, listScroll - (int) Math.signum(scrollY));
        } else if (row >= 0 && scrollY != 0) {
            // Wheel up steps back through the row's stock, wheel down forward.
            cycle(row, scrollY > 0 ? -1 : 1);
        } else if (isOver(mouseX, mouseY, x + 6, listY(), WIDTH - 12, visibleLines() * LINE_HEIGHT)) {
            scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        } else if (scrollY != 0) {
            // Anywhere else the wheel changes the amount: up adds 1, or 10 with shift held.
            step((int) Math.signum(scrollY) * (Screen.hasShiftDown() ? 10 : 1));
        }
        return true;
    }

    boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key 256 first closes an open stock list, and only a second press closes the popup.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (openRow >= 0) {
                openRow = -1;
            } else {
                closed = true;
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            place();
            return true;
        }
        // Every other key goes to the amount field and is reported as handled, so none reach the
        // screen behind.
        amount.keyPressed(keyCode, scanCode, modifiers);
        return true;
    }

    boolean charTyped(char codePoint, int modifiers) {
        return amount.charTyped(codePoint, modifiers);
    }

    private boolean isOverOrder(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, x + WIDTH / 2 - BUTTON_WIDTH - 3, y + height() - BUTTON_HEIGHT - 6,
                BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    private boolean isOverCancel(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, x + WIDTH / 2 + 3, y + height() - BUTTON_HEIGHT - 6, BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    private static boolean isOver(double mouseX, double mouseY, int left, int top, int width, int height) {
        // Half-open bounds: the right and bottom edges are outside, so adjacent areas never both
        // match one point.
        return mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
    }
}
