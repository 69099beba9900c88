package com.renvorio.engineeredcomputation.terminal;

import com.renvorio.engineeredcomputation.catalogue.RequestSlip;
import com.renvorio.engineeredcomputation.client.gui.ECGui;
import com.renvorio.engineeredcomputation.crafting.PatternOffer;
import com.renvorio.engineeredcomputation.network.ECPayloads;
import com.renvorio.engineeredcomputation.network.StatusCode;
import com.renvorio.engineeredcomputation.storage.ByteSize;
import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The terminal's screen: a searchable, scrollable grid of stored items with a capacity gauge
 * below it, plus the crafting, request-slip and jobs widgets when the menu's features enable them.
 * <p>
 * All formatting is {@code String.format} with {@link Locale#ROOT}: the search filter lower-cases
 * through the same locale, and the readouts must not vary by the player's language.
 */
public class TerminalScreen extends AbstractContainerScreen<TerminalMenu> {
    private static final int WIDTH = 195;
    /**
     * This is nine 18-pixel cells, 162 pixels.
     */
    private static final int GRID_WIDTH = 9 * 18;
    /**
     * 7 + 162 + 4 = 173; with the 14-pixel track the bar ends at 187, which is 8 short of the
     * 195-pixel panel.
     */
    private static final int SCROLLBAR_X = 7 + GRID_WIDTH + 4;
    private static final int SCROLLBAR_WIDTH = 14;
    private static final int THUMB_HEIGHT = 15;
    private static final int SEARCH_Y = 17;
    private static final int GAUGE_HEIGHT = 6;
    private static final int BUTTON_SIZE = 11;
    /** The crafting result slot's well. */
    private static final int RESULT_SIZE = 26;

    /** The link toggle button and its chain glyph. */
    private static final int LINK_SIZE = 16;
    private static final String[] LINK_ICON = {
        "..####.#",
        ".#....##",
        "#....###",
        "#.......",
        ".......#",
        "###....#",
        "##....#.",
        "#.####..",
    };

    private static final int LINK_ON = 0xFF7CE07C;
    private static final int LINK_OFF = 0xFFA0A0A0;

    /** The red wash on a linked slot whose ingredient is not stored. */
    private static final int MISSING = 0xA0FF0000;

    /** The clear button and its cross. */
    private static final int CLEAR_SIZE = 11;
    private static final String[] CLEAR_ICON = {
        "#...#",
        ".#.#.",
        "..#..",
        ".#.#.",
        "#...#",
    };

    /** The highlight under the cursor. */
    private static final int HOVER = 0x80FFFFFF;

    private static final String[] JOBS_ICON = {
        "#.###",
        ".....",
        "#.###",
        ".....",
        "#.###",
    };
    private static final String[] SEND_ICON = {
        "..#..",
        "...#.",
        "#####",
        "...#.",
        "..#..",
    };

    /** The height of the request slip row. */
    private static final int SLIP_HEIGHT = 18;
    private static final int TOOLTIP_WIDTH = 200;
    private static final int CRAFTABLE_FADE = 0x908B8B8B;

    private final TerminalMenu.Layout layout;
    private final int gridHeight;
    private final int gaugeY;

    /**
     * Lower-cased item names, computed once per key: the search filter needs one per entry on
     * every rebuild. The cache is never pruned; it lives as long as the screen.
     */
    private final Map<ItemKey, String> searchNames = new HashMap<>();

    /** The filtered, sorted view; a slot's index in this list is stable until the next rebuild. */
    private final List<Map.Entry<ItemKey, Long>> view = new ArrayList<>();
    /** Offer-backed rows and the offers behind them. */
    private final Map<Map.Entry<ItemKey, Long>, PatternOffer> offerEntries = new IdentityHashMap<>();
    private @Nullable EditBox search;
    /**
     * It starts at -1, so the first poll rebuilds whenever getClientVersion returns anything else.
     */
    private int seenVersion = -1;
    /**
     * This is the query the current view was built from. statusCode reads it, so the code shown
     * agrees with the grid until the next rebuild.
     */
    private String seenQuery = "";
    /**
     * This is the first visible grid row, kept within 0 to maxScrollRow().
     */
    private int scrollRow;
    private boolean draggingScrollbar;
    /** The order panel, when a craftable is clicked. */
    private @Nullable OrderPopup orderPopup;

    /** The jobs panel, toggled by its button. */
    private @Nullable JobsPanel jobs;

    /** The outlet picker, when the outlet label is clicked. */
    private @Nullable OutletPicker outletPicker;
    /** The slots a link drag has clicked this gesture; each is clicked once. */
    private @Nullable java.util.Set<Integer> linkDrag;

    public TerminalScreen(TerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.layout = menu.getLayout();
        // The grid is 18 pixels per row, and the gauge starts 3 pixels below the last row.
        this.gridHeight = layout.rows() * 18;
        this.gaugeY = layout.gridY() + gridHeight + 3;
        this.f_97726_ = WIDTH;
        this.f_97727_ = layout.height();
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = layout.inventoryY() - 10;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Without the search feature, search stays null; query() then reports no query and every
        // entry matches.
        if (!f_97732_.getFeatures().search()) {
            return;
        }
        int left = f_97735_ + 7 + 3;
        search = new EditBox(f_96547_, left, f_97736_ + SEARCH_Y + 2, 174, 10,
                Component.m_237115_("gui.engineered_computation.terminal.search"));
        search.m_94182_(false);
        search.m_94199_(64);
        search.m_94202_(0xFFFFFF);
        search.m_257771_(Component.m_237115_("gui.engineered_computation.terminal.search")
                .m_130940_(ChatFormatting.GRAY));
        search.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.engineered_computation.terminal.search.tooltip")));
        // A re-created box starts from the last query the view was built from, so running this
        // again keeps the filter.
        search.m_94144_(seenQuery);
        m_142416_(search);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The order popup is dropped here once it closes; the outlet picker is instead dropped in
        // the render pass.
        if (orderPopup != null) {
            orderPopup.tick();
            if (orderPopup.isClosed()) {
                orderPopup = null;
            }
        }
        // The view is reused across frames and rebuilt only when the client version or the raw
        // query text changes.
        if (f_97732_.getClientVersion() != seenVersion || !query().equals(seenQuery)) {
            rebuildView();
        }
    }

    private String query() {
        return search == null ? "" : search.m_94155_();
    }

    /** Rebuilds the filtered, sorted grid view from the mirror and the query. */
    private void rebuildView() {
        seenVersion = f_97732_.getClientVersion();
        seenQuery = query();
        // The query is trimmed and lower-cased with Locale.ROOT to match searchName's keys.
        // seenQuery keeps the raw text, so a change of case or spacing alone still triggers a
        // rebuild.
        String query = seenQuery.trim().toLowerCase(Locale.ROOT);

        view.clear();
        for (Map.Entry<ItemKey, Long> entry : f_97732_.getClientContents().entrySet()) {
            if (matches(entry.getKey(), query)) {
                view.add(entry);
            }
        }
        // Craftables with no stock yet join the grid ghosted at zero count; stocked craftables
        // already show above.
        for (ItemKey craftable : f_97732_.getClientCraftables()) {
            // A craftable that is also stored already appears with its real count; adding it again
            // would show it twice.
            if (f_97732_.getClientContents().containsKey(craftable) || !matches(craftable, query)) {
                continue;
            }
            // A zero count marks a ghost row: renderGrid fades it and draws the craft label, and a
            // left click opens the order panel.
            view.add(Map.entry(craftable, 0L));
        }
        // Offers join at zero count too, matched by their output's name or by their output tag.
        offerEntries.clear();
        for (PatternOffer offer : f_97732_.getClientOffers()) {
            ItemKey shown = ItemKey.of(offer.pattern().primaryOutput());
            if (!matches(shown, query)
                    && !offer.outputTag().map(tag -> tag.f_203868_().toString()
                            .contains(query.startsWith("#") ? query.substring(1) : query)).orElse(false)) {
                continue;
            }
            // Each offer gets a fresh entry. offerEntries is an identity map, so two offers with
            // the same output stay separate rows even though their entries are equal. A lookup
            // only succeeds with the exact object held in the view.
            Map.Entry<ItemKey, Long> entry = new AbstractMap.SimpleImmutableEntry<>(shown, 0L);
            view.add(entry);
            offerEntries.put(entry, offer);
        }
        // Rows sort by lower-cased name, then by count descending. List.sort is stable, so rows
        // with the same name and a zero count keep insertion order, with craftables ahead of
        // offers.
        view.sort(Comparator.comparing((Map.Entry<ItemKey, Long> e) -> searchName(e.getKey()))
                .thenComparing(e -> -e.getValue()));
        // The view may have shrunk; without this clamp the grid could stay scrolled past its last
        // row.
        scrollRow = Math.min(scrollRow, maxScrollRow());
    }

    /**
     * Substring match on the lower-cased display name; a query starting with {@code @} matches
     * the item's namespace instead.
     */
    private boolean matches(ItemKey key, String query) {
        if (query.isEmpty()) {
            return true;
        }
        if (query.startsWith("@")) {
            // After '@', the rest must be a prefix of the item's registry namespace, so a bare '@'
            // matches every item. The namespace is compared as-is, while the query is already
            // lower-cased.
            return BuiltInRegistries.f_257033_.m_7981_(key.getItem()).m_135827_().startsWith(query.substring(1));
        }
        return searchName(key).contains(query);
    }

    private String searchName(ItemKey key) {
        return searchNames.computeIfAbsent(
                key, k -> k.displayStack().m_41786_().getString().toLowerCase(Locale.ROOT));
    }

    private int maxScrollRow() {
        // This is ceiling division: 19 entries fill 3 rows, and with 4 visible rows that leaves
        // nothing to scroll. 46 entries make 6 rows and a maximum of 2.
        int rows = (view.size() + 9 - 1) / 9;
        return Math.max(0, rows - layout.rows());
    }

    /** The view entry in the slot under the cursor, or {@code null} for an empty or missing slot. */
    private @Nullable Map.Entry<ItemKey, Long> entryAt(double mouseX, double mouseY) {
        int index = gridIndexAt(mouseX, mouseY);
        // gridIndexAt also returns indices for cells past the end of the view, so this bounds
        // check is required.
        return index >= 0 && index < view.size() ? view.get(index) : null;
    }

    /**
     * The grid stack under the cursor and its 16x16 area on screen, for recipe viewers; offer
     * rows give the stack they currently show.
     */
    public record GridIngredient(ItemStack stack, net.minecraft.client.renderer.Rect2i area) {}

    public java.util.Optional<GridIngredient> gridIngredientAt(double mouseX, double mouseY) {
        // While a panel or a status code covers the grid, recipe viewers get nothing from it.
        if (orderPopup != null || outletPicker != null || jobs != null || statusCode() != null) {
            return java.util.Optional.empty(); // a panel or a status code covers the grid
        }
        Map.Entry<ItemKey, Long> entry = entryAt(mouseX, mouseY);
        if (entry == null) {
            return java.util.Optional.empty();
        }
        // This is the cell within the visible window, 0 to rows*9-1; gridIndexAt's index also
        // counts the scrolled-off rows.
        int cell = gridIndexAt(mouseX, mouseY) - scrollRow * 9;
        PatternOffer offer = offerEntries.get(entry);
        // An offer row reports the stack it shows at this game time, which is the one renderGrid
        // draws.
        ItemStack stack = offer != null ? offer.shown(f_96541_.f_91073_.m_46467_()) : entry.getKey().displayStack();
        // The area is inset by 1, like the item in renderGrid, giving the 16x16 area inside the
        // 18-pixel cell.
        return java.util.Optional.of(new GridIngredient(stack, new net.minecraft.client.renderer.Rect2i(
                f_97735_ + 7 + cell % 9 * 18 + 1, f_97736_ + layout.gridY() + cell / 9 * 18 + 1, 16, 16)));
    }

    /** The view index of the slot under the cursor, or {@code -1} off the grid. */
    private int gridIndexAt(double mouseX, double mouseY) {
        double x = mouseX - f_97735_ - 7;
        double y = mouseY - f_97736_ - layout.gridY();
        if (x < 0 || y < 0 || x >= GRID_WIDTH || y >= gridHeight) {
            return -1;
        }
        // For example, with scrollRow 2, a point 40 pixels right and 20 down lies in column 2, row
        // 1. That gives view index (2 + 1) * 9 + 2 = 29.
        return (scrollRow + (int) (y / 18)) * 9 + (int) (x / 18);
    }

    private boolean isOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        double relX = mouseX - f_97735_ - x;
        double relY = mouseY - f_97736_ - y;
        return relX >= 0 && relY >= 0 && relX < width && relY < height;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // While the order panel is open it takes over drawing, and no other tooltip is drawn.
        if (orderPopup != null) {
            orderPopup.render(graphics, mouseX, mouseY, partialTick);
            List<Component> lines = orderPopup.tooltip(mouseX, mouseY);
            if (!lines.isEmpty()) {
                graphics.m_280168_().m_85836_();
                // Lift the tooltip above the popup.
                graphics.m_280168_().m_252880_(0, 0, 500);
                graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
                graphics.m_280168_().m_85849_();
            }
            return;
        }
        if (jobs != null) {
            jobs.render(graphics, mouseX, mouseY);
            List<Component> lines = jobs.tooltip(mouseX, mouseY);
            if (!lines.isEmpty()) {
                graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
            } else if (!jobs.isOver(mouseX, mouseY) && !renderWidgetTooltips(graphics, mouseX, mouseY)) {
                // The panel covers the grid, so only widget and slot tooltips outside it show.
                m_280072_(graphics, mouseX, mouseY);
            }
            return;
        }
        // The picker is dropped here, in the render pass, once it reports closed.
        if (outletPicker != null && outletPicker.isClosed()) {
            outletPicker = null;
        }
        if (outletPicker != null) {
            // Like the order panel, the picker owns the moment: no grid tooltips behind it.
            outletPicker.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        // The grid tooltip comes first, then widget tooltips; the slot tooltip shows only when
        // neither drew one.
        if (!renderGridTooltip(graphics, mouseX, mouseY) && !renderWidgetTooltips(graphics, mouseX, mouseY)) {
            m_280072_(graphics, mouseX, mouseY);
        }
    }

    /** Painted over the linked slots whose ingredient is missing. */
    private void renderMissingSlots(GuiGraphics graphics) {
        for (net.minecraft.world.inventory.Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_() && isMissing(slot)) {
                graphics.m_285944_(RenderType.m_286086_(), slot.f_40220_, slot.f_40221_,
                        slot.f_40220_ + 16, slot.f_40221_ + 16, MISSING);
            }
        }
    }

    /**
     * Whether a linked slot's ingredient is missing: a grid item with nothing stored, or the
     * result slot when no linked ingredients are available.
     */
    private boolean isMissing(net.minecraft.world.inventory.Slot slot) {
        // An unlinked terminal never marks a slot; nor does a slot for which m_6657_ is false.
        if (!f_97732_.isLinked() || !slot.m_6657_()) {
            return false;
        }
        if (f_97732_.isGridSlot(slot)) {
            return f_97732_.storedOnClient(slot.m_7993_()) == 0;
        }
        // Slot index 36 is the crafting result, the same index the background gives the larger
        // well.
        return slot.f_40219_ == TerminalMenu.RESULT_SLOT && !f_97732_.hasLinkedIngredients();
    }

    /** The stack's tooltip, plus the stored count or a missing note for a linked slot. */
    @Override
    protected List<Component> m_280553_(ItemStack stack) {
        List<Component> lines = new ArrayList<>(super.m_280553_(stack));
        // A linked grid slot returns early with its stored count, so it never also gets the
        // missing note; a count of 0 already says so.
        if (f_97734_ != null && f_97732_.isLinked() && f_97732_.isGridSlot(f_97734_)) {
            lines.add(Component.m_237110_("gui.engineered_computation.terminal.linked.stored",
                            String.format(Locale.ROOT, "%,d", f_97732_.storedOnClient(stack)))
                    .m_130940_(ChatFormatting.GOLD));
            return lines;
        }
        if (f_97734_ != null && isMissing(f_97734_)) {
            lines.add(Component.m_237115_("gui.engineered_computation.terminal.linked.missing")
                    .m_130940_(ChatFormatting.RED));
        }
        return lines;
    }

    /**
     * The tooltip for the grid slot under the cursor; {@code false} when there is none to show.
     * With a held stack it explains storing; otherwise it shows the entry's count and what a
     * click orders.
     */
    private boolean renderGridTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // No grid tooltip shows off the grid, or while a blocking status code covers it.
        TerminalStats stats = f_97732_.getClientStats();
        if (gridIndexAt(mouseX, mouseY) < 0 || stats.tooLarge() || stats.noOutlet()
                || !stats.conflictingEras().isEmpty() || stats.unpowered()) {
            return false;
        }
        // While a stack is held, the grid explains storing instead of the entry; the request
        // wording takes precedence over the plain store wording.
        if (!f_97732_.m_142621_().m_41619_() && f_97732_.getFeatures().requests()) {
            graphics.m_280666_(f_96547_, List.of(Component.m_237115_("gui.engineered_computation.teletype.put_away"),
                    Component.m_237115_("gui.engineered_computation.teletype.put_away.detail")
                            .m_130940_(ChatFormatting.GRAY)), mouseX, mouseY);
            return true;
        }
        if (!f_97732_.m_142621_().m_41619_()) {
            Component action = Component.m_237115_("gui.engineered_computation.terminal.store_all");
            graphics.m_280666_(f_96547_, List.of(action, Component.m_237115_(
                    "gui.engineered_computation.terminal.store_one").m_130940_(ChatFormatting.GRAY)),
                    mouseX, mouseY);
            return true;
        }
        Map.Entry<ItemKey, Long> hovered = entryAt(mouseX, mouseY);
        if (hovered == null) {
            return false;
        }
        PatternOffer offer = offerEntries.get(hovered);
        if (offer != null) {
            ItemStack shown = offer.shown(f_96541_.f_91073_.m_46467_());
            List<Component> lines = new ArrayList<>(m_280553_(shown));
            offer.outputTag().ifPresent(tag -> lines.add(
                    Component.m_237110_("gui.engineered_computation.terminal.offer.any", "#" + tag.f_203868_())
                            .m_130940_(ChatFormatting.GRAY)));
            if (!offer.pattern().inputTags().isEmpty()) {
                lines.add(Component.m_237115_("gui.engineered_computation.terminal.offer.pick")
                        .m_130940_(ChatFormatting.GRAY));
            }
            lines.add(Component.m_237115_("gui.engineered_computation.terminal.order").m_130940_(ChatFormatting.AQUA));
            graphics.renderTooltip(f_96547_, lines, shown.m_150921_(), shown, mouseX, mouseY);
            return true;
        }
        ItemStack stack = hovered.getKey().displayStack();
        List<Component> lines = new ArrayList<>(m_280553_(stack));
        if (f_97732_.getFeatures().requests()) {
            lines.add(Component.m_237110_("gui.engineered_computation.teletype.tallied",
                            String.format(Locale.ROOT, "%,d", hovered.getValue()))
                    .m_130940_(ChatFormatting.GOLD));
            lines.add(f_97732_.isUnreachableOnClient(hovered.getKey())
                    ? Component.m_237115_("gui.engineered_computation.teletype.unreachable").m_130940_(ChatFormatting.RED)
                    : Component.m_237115_("gui.engineered_computation.teletype.add").m_130940_(ChatFormatting.AQUA));
            graphics.renderTooltip(f_96547_, lines, stack.m_150921_(), stack, mouseX, mouseY);
            return true;
        }
        lines.add(Component.m_237110_("gui.engineered_computation.terminal.stored",
                String.format(Locale.ROOT, "%,d", hovered.getValue())).m_130940_(ChatFormatting.GOLD));
        if (f_97732_.getClientCraftables().contains(hovered.getKey())) {
            // A zero count means a ghost row from rebuildView, so the hint is to order rather than
            // to order more.
            boolean ghost = hovered.getValue() == 0;
            lines.add(Component.m_237115_(ghost
                    ? "gui.engineered_computation.terminal.order" : "gui.engineered_computation.terminal.order_more")
                    .m_130940_(ChatFormatting.AQUA));
        }
        graphics.renderTooltip(f_96547_, lines, stack.m_150921_(), stack, mouseX, mouseY);
        return true;
    }

    /**
     * Tooltips for the slip lines, the send button, the outlet label, the gauge, the jobs button
     * or processing code, and the clear and link buttons.
     */
    private boolean renderWidgetTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Component> lines = null;
        // Branches are tested in this order and the first hit wins. The slip-line branch draws its
        // own item tooltip and returns at once.
        int slipLine = slipLineAt(mouseX, mouseY);
        if (slipLine >= 0) {
            RequestSlip.Line line = f_97732_.getClientSlip().get(slipLine);
            ItemStack stack = line.key().displayStack();
            List<Component> tooltip = new ArrayList<>(m_280553_(stack));
            tooltip.add(Component.m_237110_("gui.engineered_computation.teletype.on_slip",
                            String.format(Locale.ROOT, "%,d", line.amount()))
                    .m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237115_("gui.engineered_computation.teletype.on_slip.detail")
                    .m_130940_(ChatFormatting.GRAY));
            graphics.renderTooltip(f_96547_, tooltip, stack.m_150921_(), stack, mouseX, mouseY);
            return true;
        } else if (isOverSend(mouseX, mouseY)) {
            lines = List.of(Component.m_237115_("gui.engineered_computation.teletype.send")
                    .m_130940_(ChatFormatting.YELLOW), Component.m_237110_(
                    "gui.engineered_computation.teletype.send.detail", f_97732_.getClientOutlet())
                    .m_130940_(ChatFormatting.GRAY));
        } else if (isOverOutlet(mouseX, mouseY)) {
            lines = List.of(Component.m_237110_("gui.engineered_computation.teletype.outlet", f_97732_.getClientOutlet())
                    .m_130940_(ChatFormatting.YELLOW), Component.m_237115_(f_97732_.isClientOutletHome()
                                    ? "gui.engineered_computation.teletype.outlet.home"
                                    : "gui.engineered_computation.teletype.outlet.away")
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237115_("gui.engineered_computation.teletype.outlet.detail")
                            .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (f_97732_.getFeatures().requests()
                && isOver(mouseX, mouseY, 7, gaugeY, GRID_WIDTH + SCROLLBAR_WIDTH + 4, GAUGE_HEIGHT)) {
            TerminalStats stats = f_97732_.getClientStats();
            lines = List.of(Component.m_237115_("gui.engineered_computation.teletype.catalogue").m_130940_(ChatFormatting.YELLOW),
                    Component.m_237110_("gui.engineered_computation.teletype.cards", stats.usedBytes(), stats.totalBytes())
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237110_("gui.engineered_computation.teletype.kinds", stats.usedTypes())
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237110_("gui.engineered_computation.teletype.stations", stats.totalTypes())
                            .m_130940_(ChatFormatting.GRAY));
        } else if (isOver(mouseX, mouseY, 7, gaugeY, GRID_WIDTH + SCROLLBAR_WIDTH + 4, GAUGE_HEIGHT)) {
            TerminalStats stats = f_97732_.getClientStats();
            lines = new ArrayList<>(List.of(
                    Component.m_237115_("gui.engineered_computation.terminal.capacity")
                            .m_130940_(ChatFormatting.YELLOW),
                    Component.m_237110_(
                                    "gui.engineered_computation.terminal.capacity.bytes",
                                    ByteSize.format(stats.usedBytes()),
                                    ByteSize.format(stats.totalBytes()),
                                    (int) Math.floor(stats.byteFraction() * 100))
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237110_(
                                    "gui.engineered_computation.terminal.capacity.types",
                                    stats.usedTypes(),
                                    stats.totalTypes())
                            .m_130940_(ChatFormatting.GRAY),
                    Component.m_237110_(
                                    "gui.engineered_computation.terminal.capacity.cells",
                                    stats.cells())
                            .m_130940_(ChatFormatting.GRAY)));
            if (stats.powerEnabled()) {
                lines.add(Component.m_237110_(
                                "gui.engineered_computation.terminal.power", number(stats.powerCost()))
                        .m_130940_(stats.unpowered() ? ChatFormatting.RED : ChatFormatting.GRAY));
                lines.add(Component.m_237110_(
                                "gui.engineered_computation.terminal.power.stored",
                                number(stats.powerStored()),
                                number(stats.powerCapacity()))
                        .m_130940_(ChatFormatting.GRAY));
            }
        } else if (f_97732_.getFeatures().orders() && isOver(mouseX, mouseY, jobsX(), 4, BUTTON_SIZE, BUTTON_SIZE)) {
            lines = List.of(Component.m_237115_("gui.engineered_computation.jobs").m_130940_(ChatFormatting.YELLOW),
                    Component.m_237110_("gui.engineered_computation.jobs.detail",
                            f_97732_.getClientOrders().size()).m_130940_(ChatFormatting.GRAY));
        } else if (!f_97732_.getFeatures().orders() && f_97732_.getClientStats().processing()
                && isOver(mouseX, mouseY, jobsX() - 4, 4, 15, BUTTON_SIZE)) {
            // Without the jobs button, the processing code explains itself.
            lines = List.of(StatusCode.PROCESSING.title().m_6881_().m_130940_(ChatFormatting.YELLOW),
                    Component.m_237115_(f_97732_.getFeatures().requests()
                            ? "gui.engineered_computation.teletype.coming"
                            : "gui.engineered_computation.terminal.processing")
                            .m_130940_(ChatFormatting.GRAY));
        } else if (f_97732_.getFeatures().crafting() && isOverClear(mouseX, mouseY)) {
            lines = List.of(Component.m_237115_("gui.engineered_computation.terminal.clear")
                    .m_130940_(ChatFormatting.YELLOW));
        } else if (f_97732_.getFeatures().crafting() && isOverLink(mouseX, mouseY)) {
            String key = "gui.engineered_computation.terminal.linked."
                    + (f_97732_.isLinked() ? "on" : "off");
            lines = List.of(Component.m_237115_(key).m_130940_(ChatFormatting.YELLOW),
                    Component.m_237115_(key + ".detail").m_130940_(ChatFormatting.GRAY));
        }
        if (lines == null) {
            return false;
        }
        graphics.m_280245_(f_96547_, lines.stream()
                // Wrap long lines to a fixed width.
                .flatMap(line -> f_96547_.m_92923_(line, TOOLTIP_WIDTH).stream())
                .toList(), mouseX, mouseY);
        return true;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        ECGui.panel(graphics, x, y, f_97726_, f_97727_);

        // The search field's well.
        if (search != null) {
            int searchX = x + 7;
            graphics.m_280509_(searchX, y + SEARCH_Y, searchX + GRID_WIDTH + SCROLLBAR_WIDTH + 4,
                    y + SEARCH_Y + 13, 0xFFA0A0A0);
            graphics.m_280509_(searchX + 1, y + SEARCH_Y + 1, searchX + GRID_WIDTH + SCROLLBAR_WIDTH + 3,
                    y + SEARCH_Y + 12, 0xFF000000);
        }

        if (f_97732_.getFeatures().orders()) {
            // The button is drawn pressed while the panel is open or the cursor is over it.
            ECGui.button(graphics, x + jobsX(), y + 4, BUTTON_SIZE, BUTTON_SIZE,
                    jobs != null || isOver(mouseX, mouseY, jobsX(), 4, BUTTON_SIZE, BUTTON_SIZE));
            ECGui.icon(graphics, x + jobsX() + 3, y + 7, JOBS_ICON,
                    f_97732_.getClientOrders().isEmpty() ? 0xFFFFFFFF : 0xFF000000 | StatusCode.PROCESSING.colour());
        } else if (f_97732_.getClientStats().processing()) {
            // Without the jobs button, the processing code shows in its place.
            graphics.m_280056_(f_96547_, "102", x + jobsX() - 4, y + 6, StatusCode.PROCESSING.colour(), true);
        }

        // The grid's wells.
        for (int row = 0; row < layout.rows(); row++) {
            for (int col = 0; col < 9; col++) {
                ECGui.slot(graphics, x + 7 + col * 18, y + layout.gridY() + row * 18);
            }
        }

        // The scrollbar: a sunken track and its thumb.
        int trackX = x + SCROLLBAR_X;
        int trackY = y + layout.gridY();
        ECGui.sunken(graphics, trackX, trackY, SCROLLBAR_WIDTH, gridHeight);
        ECGui.scroller(graphics, trackX + 1, trackY + 1 + thumbOffset(), maxScrollRow() > 0);

        // The gauge.
        ECGui.gauge(graphics, x + 7, y + gaugeY, GRID_WIDTH + SCROLLBAR_WIDTH + 4, GAUGE_HEIGHT,
                f_97732_.getClientStats().byteFraction());

        // Wells for the menu's real slots.
        for (int i = 0; i < f_97732_.f_38839_.size(); i++) {
            net.minecraft.world.inventory.Slot slot = f_97732_.f_38839_.get(i);
            if (f_97732_.getFeatures().crafting() && i == TerminalMenu.RESULT_SLOT) {
                // The crafting result gets a larger well.
                ECGui.sunken(graphics, x + TerminalMenu.RESULT_X, y + slot.f_40221_ - 5,
                        RESULT_SIZE, RESULT_SIZE);
            } else {
                // Wells start 1 pixel up and left of the slot, so the 16-pixel item sits inside
                // the 18-pixel well.
                ECGui.slot(graphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1);
            }
        }
        if (f_97732_.getFeatures().crafting()) {
            renderCraftingExtras(graphics, mouseX, mouseY);
        }
        if (f_97732_.getFeatures().requests()) {
            // The request slip and its send button.
            renderSlip(graphics, mouseX, mouseY);
        }
        // The grid is drawn last, so its items lie over the wells.
        renderGrid(graphics, mouseX, mouseY);
    }

    /** The request slip's nine wells and the send button to their right. */
    private void renderSlip(GuiGraphics graphics, int mouseX, int mouseY) {
        int slipY = f_97736_ + layout.craftingY();
        List<RequestSlip.Line> lines = f_97732_.getClientSlip();
        int hovered = slipLineAt(mouseX, mouseY);
        for (int i = 0; i < RequestSlip.SIZE; i++) {
            int sx = f_97735_ + 7 + i * 18;
            ECGui.slot(graphics, sx, slipY);
            if (i < lines.size()) {
                ItemStack stack = lines.get(i).key().displayStack();
                graphics.m_280480_(stack, sx + 1, slipY + 1);
                renderCount(graphics, lines.get(i).amount(), sx + 1, slipY + 1);
            }
            if (i == hovered) {
                // A z of 300 puts the highlight over the item and its count, which draw at 250.
                graphics.m_280046_(sx + 1, slipY + 1, sx + 17, slipY + 17, 300, HOVER);
            }
        }
        // 195 - 22 = 173, the scrollbar's x, so the send button lines up with the track and has
        // the same width.
        int sendX = f_97735_ + f_97726_ - 22;
        ECGui.button(graphics, sendX, slipY, SCROLLBAR_WIDTH, SLIP_HEIGHT, isOverSend(mouseX, mouseY));
        // The icon is greyed while the slip is empty.
        ECGui.icon(graphics, sendX + 4, slipY + 6, SEND_ICON, lines.isEmpty() ? 0xFF8B8B8B : 0xFFFFFFFF);
    }

    /** The filled well under the cursor in the slip, or {@code -1}. */
    private int slipLineAt(double mouseX, double mouseY) {
        if (!f_97732_.getFeatures().requests()
                || !isOver(mouseX, mouseY, 7, layout.craftingY(), GRID_WIDTH, SLIP_HEIGHT)) {
            return -1;
        }
        // Relative x is divided into 18-pixel cells; the hit area is 162 wide, so this is 0 to 8.
        int line = ((int) (mouseX - f_97735_ - 7)) / 18;
        // Only filled wells count; an empty one gives -1.
        return line < f_97732_.getClientSlip().size() ? line : -1;
    }

    private boolean isOverSend(double mouseX, double mouseY) {
        return f_97732_.getFeatures().requests()
                && isOver(mouseX, mouseY, f_97726_ - 22, layout.craftingY(), SCROLLBAR_WIDTH, SLIP_HEIGHT);
    }

    /** The label naming the slip's current outlet. */
    private Component outletLabel() {
        return Component.m_237110_("gui.engineered_computation.teletype.to", f_97732_.getClientOutlet());
    }

    /** Whether the cursor is over the right-aligned outlet label. */
    private boolean isOverOutlet(double mouseX, double mouseY) {
        if (!f_97732_.getFeatures().requests()) {
            return false;
        }
        int width = f_96547_.m_92852_(outletLabel());
        // This must stay in step with where m_280003_ draws the label, which is right-aligned 8
        // pixels inside the panel's right edge.
        int left = f_97726_ - 8 - width;
        int top = f_97731_ - 1;
        return isOver(mouseX, mouseY, left, top, width, f_96547_.f_92710_ + 1);
    }

    /** The arrow from the crafting grid to the result, the clear button and the link toggle. */
    private void renderCraftingExtras(GuiGraphics graphics, int mouseX, int mouseY) {
        int craftingY = f_97736_ + layout.craftingY();
        // 29 + 3 * 18 + 6 = 89 pixels from the panel's left: 6 past three 18-pixel columns
        // starting at 29.
        int arrowX = f_97735_ + TerminalMenu.CRAFT_X + 3 * 18 + 6;
        int arrowY = craftingY + 26;
        graphics.m_280509_(arrowX, arrowY - 2, arrowX + 15, arrowY + 2, 0xFF8B8B8B);
        // The arrowhead is seven columns, each 1 pixel shorter at both ends, from 14 pixels tall
        // down to 2.
        for (int step = 0; step < 7; step++) {
            graphics.m_280509_(arrowX + 15 + step, arrowY - 7 + step,
                    arrowX + 16 + step, arrowY + 7 - step, 0xFF8B8B8B);
        }
        int clearX = f_97735_ + TerminalMenu.CLEAR_X;
        ECGui.button(graphics, clearX, craftingY, CLEAR_SIZE, CLEAR_SIZE, isOverClear(mouseX, mouseY));
        ECGui.icon(graphics, clearX + 3, craftingY + 3, CLEAR_ICON, 0xFFFFFFFF);
        // The offsets 158 and 15 must match those tested by isOverLink and isOverClear.
        int toggleX = f_97735_ + TerminalMenu.LINK_X;
        int toggleY = craftingY + linkY();
        ECGui.button(graphics, toggleX, toggleY, LINK_SIZE, LINK_SIZE, isOverLink(mouseX, mouseY));
        ECGui.icon(graphics, toggleX + 4, toggleY + 4, LINK_ICON, f_97732_.isLinked() ? LINK_ON : LINK_OFF);
    }

    /** The link toggle's offset below the top of the crafting area. */
    private static int linkY() {
        return 19;
    }

    private boolean isOverLink(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, TerminalMenu.LINK_X, layout.craftingY() + linkY(), LINK_SIZE, LINK_SIZE);
    }

    private boolean isOverClear(double mouseX, double mouseY) {
        return isOver(mouseX, mouseY, TerminalMenu.CLEAR_X, layout.craftingY(), CLEAR_SIZE, CLEAR_SIZE);
    }

    /** The jobs button's x, flush to the panel's right edge. */
    private int jobsX() {
        // With the 195-pixel panel this is 195 - 11 - 7 = 177.
        return f_97726_ - BUTTON_SIZE - 7;
    }

    /** The grid's contents, or the status code when there is one. */
    private void renderGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        StatusCode code = statusCode();
        if (code != null) {
            renderCode(graphics, code);
            return;
        }
        int hoveredIndex = gridIndexAt(mouseX, mouseY);
        int first = scrollRow * 9;
        for (int i = 0; i < layout.rows() * 9; i++) {
            int sx = f_97735_ + 7 + (i % 9) * 18 + 1;
            int sy = f_97736_ + layout.gridY() + (i / 9) * 18 + 1;
            if (first + i < view.size()) {
                Map.Entry<ItemKey, Long> entry = view.get(first + i);
                // Offer rows cycle through their shown stacks with the game time.
                PatternOffer offer = offerEntries.get(entry);
                ItemStack stack = offer != null ? offer.shown(f_96541_.f_91073_.m_46467_())
                        : entry.getKey().displayStack();
                graphics.m_280480_(stack, sx, sy);
                graphics.m_280302_(f_96547_, stack, sx, sy, ""); // count suppressed; drawn small below
                // Zero-count rows are ghosts: craftables with no stock, and offers.
                if (entry.getValue() == 0) {
                    graphics.m_285944_(RenderType.m_286086_(), sx, sy, sx + 16, sy + 16, CRAFTABLE_FADE);
                    renderSmall(graphics, Component.m_237115_("gui.engineered_computation.terminal.craft")
                            .getString(), sx + 16, sy + 16, StatusCode.PROCESSING.colour());
                    if (offer != null) {
                        // Mark rows that come from an offer.
                        ECGui.tagBadge(graphics, f_96547_, sx, sy);
                    }
                } else {
                    renderCount(graphics, entry.getValue(), sx, sy);
                    if (f_97732_.getClientCraftables().contains(entry.getKey())) {
                        // A stocked item that can also be crafted gets a small plus.
                        renderSmall(graphics, "+", sx + 5, sy + 7, StatusCode.PROCESSING.colour());
                    }
                    if (f_97732_.isUnreachableOnClient(entry.getKey())) {
                        // Held but unreachable stock is faded.
                        graphics.m_285944_(RenderType.m_286086_(), sx, sy, sx + 16, sy + 16, CRAFTABLE_FADE);
                    }
                }
            }
            if (first + i == hoveredIndex) {
                graphics.m_280046_(sx, sy, sx + 16, sy + 16, 300, HOVER);
            }
        }
    }

    /** The status code shown in place of the grid, or {@code null} when the grid shows items. */
    private @Nullable StatusCode statusCode() {
        TerminalStats stats = f_97732_.getClientStats();
        // Blocking codes are checked first and cover the grid even when there are items to show.
        if (stats.tooLarge()) {
            return StatusCode.CONTENT_TOO_LARGE;
        }
        if (stats.noOutlet()) {
            return StatusCode.FAILED_DEPENDENCY;
        }
        if (!stats.conflictingEras().isEmpty()) {
            return StatusCode.CONFLICT;
        }
        if (stats.unpowered()) {
            return StatusCode.PAYMENT_REQUIRED;
        }
        if (!view.isEmpty()) {
            return null;
        }
        // Nothing to draw: eras without a processor, then no storage cells, then an empty
        // network or a search that finds nothing.
        if (!stats.erasWithoutProcessor().isEmpty()) {
            return StatusCode.FAILED_DEPENDENCY;
        }
        if (stats.cells() == 0) {
            return StatusCode.SERVICE_UNAVAILABLE;
        }
        // Whether the query is blank decides between the two codes. It reads the query the view
        // was built from, not the live box.
        return seenQuery.isBlank() ? StatusCode.NO_CONTENT : StatusCode.NOT_FOUND;
    }

    /** Draws the code's title on a small panel centred over the grid. */
    private void renderCode(GuiGraphics graphics, StatusCode code) {
        Component text = code.title();
        int centreX = f_97735_ + 7 + GRID_WIDTH / 2;
        int centreY = f_97736_ + layout.gridY() + gridHeight / 2;
        // The width is half the text width plus 6 pixels of padding per side. The panel is 16 tall
        // inside a 1-pixel black border.
        int halfWidth = f_96547_.m_92852_(text) / 2 + 6;
        graphics.m_280509_(centreX - halfWidth - 1, centreY - 9, centreX + halfWidth + 1, centreY + 9, 0xFF000000);
        graphics.m_280509_(centreX - halfWidth, centreY - 8, centreX + halfWidth, centreY + 8, 0xFF101814);
        graphics.m_280653_(f_96547_, text, centreX, centreY - 4, code.colour());
    }

    /** The crafting grid slot under the cursor while the terminal is linked, or {@code null}. */
    private @Nullable net.minecraft.world.inventory.Slot linkedGridSlotAt(double mouseX, double mouseY) {
        if (!f_97732_.isLinked()) {
            return null;
        }
        for (net.minecraft.world.inventory.Slot slot : f_97732_.f_38839_) {
            // Each slot is matched by its own 16x16 area; the first grid slot hit is used.
            if (f_97732_.isGridSlot(slot) && m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /** Clicks a grid slot with the held stack, once per drag gesture. */
    private void link(net.minecraft.world.inventory.Slot slot) {
        // This is only called while linkDrag is set: mouseClicked creates it just before, and the
        // drag handler checks it. Every click is a button-0 PICKUP, whichever button started the
        // gesture.
        if (linkDrag.add(slot.f_40219_)) {
            f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slot.f_40219_, 0,
                    ClickType.PICKUP, f_96541_.f_91074_);
        }
    }

    /** Small right-aligned text, scaled down to two-thirds or to fit a slot's width. */
    private void renderSmall(GuiGraphics graphics, String text, int right, int bottom, int colour) {
        // The text is scaled to two-thirds, or smaller when wider than a slot: 30 pixels of text
        // scales to 16/30, about 0.53.
        float scale = Math.min(0.666f, 16.0f / f_96547_.m_92895_(text));
        graphics.m_280168_().m_85836_();
        // Translating to the bottom-right corner and drawing at minus the width right-aligns the
        // text; a z of 250 puts it above the item.
        graphics.m_280168_().m_252880_(right, bottom, 250);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        graphics.m_280056_(f_96547_, text, -f_96547_.m_92895_(text), -f_96547_.f_92710_ + 1, colour, true);
        graphics.m_280168_().m_85849_();
    }

    /** A slot's count in small text, shortened by {@link #formatCount}. */
    private void renderCount(GuiGraphics graphics, long count, int x, int y) {
        String text = formatCount(count);
        float scale = 0.666f;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + 16, y + 16, 250);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        graphics.m_280056_(f_96547_, text, -f_96547_.m_92895_(text), -f_96547_.f_92710_ + 1, 0xFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }

    /** Short counts such as "9.2k" and "42k", small enough not to overflow the slot. */
    static String formatCount(long count) {
        // Counts below 1000, negatives included, are printed whole.
        if (count < 1000) {
            return Long.toString(count);
        }
        String[] units = {"k", "M", "G", "T", "P", "E"};
        double value = count;
        int unit = -1;
        // The value is divided by 1000 per unit, stopping at "E"; Long.MAX_VALUE ends near 9.2 in
        // that unit.
        while (value >= 1000.0 && unit < units.length - 1) {
            value /= 1000.0;
            unit++;
        }
        // Below 10, one decimal is kept and floored, so 9,999 gives "9.9k" and never "10.0k". From
        // 10 up the value is truncated, so 999,999 gives "999k".
        return value < 10.0
                ? String.format(Locale.ROOT, "%.1f%s", Math.floor(value * 10) / 10, units[unit])
                : (long) value + units[unit];
    }

    /** The title, the inventory label, and the byte usage or outlet label on the right. */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        renderMissingSlots(graphics);
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
        TerminalStats stats = f_97732_.getClientStats();
        // With requests, the outlet label takes the byte readout's place.
        Component usage = f_97732_.getFeatures().requests()
                ? outletLabel()
                : Component.m_237110_(
                        "gui.engineered_computation.terminal.bytes",
                        ByteSize.format(stats.usedBytes()),
                        ByteSize.format(stats.totalBytes()));
        // The text ends 8 pixels from the right edge, the same position isOverOutlet tests. It is
        // highlighted while hovered.
        graphics.m_280614_(f_96547_, usage, f_97726_ - 8 - f_96547_.m_92852_(usage),
                f_97731_, isOverOutlet(mouseX, mouseY) ? 0x2050A0 : 0x404040, false);
    }

    /** Comma digit grouping regardless of the player's locale. */
    private static String number(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // An open popup or picker takes every click, ahead of link drags and buttons.
        if (orderPopup != null) {
            return orderPopup.mouseClicked(mouseX, mouseY, button);
        }
        if (outletPicker != null) {
            return outletPicker.mouseClicked(mouseX, mouseY, button);
        }
        var slot = linkedGridSlotAt(mouseX, mouseY);
        // A link drag needs a held stack and a left or right click; each one starts a fresh
        // per-gesture set.
        if (slot != null && !f_97732_.m_142621_().m_41619_()
                && (button == 0 || button == 1)) {
            linkDrag = new java.util.HashSet<>();
            link(slot);
            return true;
        }
        if (f_97732_.getFeatures().orders() && button == 0
                && isOver(mouseX, mouseY, jobsX(), 4, BUTTON_SIZE, BUTTON_SIZE)) {
            // This toggles the panel, which covers the grid, the gap and the scrollbar: 180 wide
            // and the grid's height.
            jobs = jobs == null ? new JobsPanel(f_97732_, f_96547_, f_97735_ + 7, f_97736_ + layout.gridY(),
                    GRID_WIDTH + SCROLLBAR_WIDTH + 4, gridHeight) : null;
            f_96541_.m_91106_().m_120367_(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                            net.minecraft.sounds.SoundEvents.f_12490_, 1.0F));
            return true;
        }
        if (jobs != null && jobs.mouseClicked(mouseX, mouseY)) {
            return true;
        }
        Map.Entry<ItemKey, Long> hovered = entryAt(mouseX, mouseY);
        PatternOffer offer = hovered == null ? null : offerEntries.get(hovered);
        // An offer opens the order panel on a left or middle click with an empty cursor. A
        // craftable opens it on a middle click, or on a left click when it has no stock or when
        // m_96637_ holds.
        if (offer != null && f_97732_.m_142621_().m_41619_()
                && (button == 0 || button == 2)) {
            if (search != null) {
                search.m_93692_(false);
            }
            orderPopup = new OrderPopup(f_97732_, f_96547_, offer,
                    f_97735_ + (f_97726_ - OrderPopup.WIDTH) / 2, f_97736_ + layout.gridY() - 8);
            return true;
        } else if (hovered != null && f_97732_.m_142621_().m_41619_()
                && f_97732_.getClientCraftables().contains(hovered.getKey())
                && (hovered.getValue() == 0 && button == 0 || m_96637_() && button == 0 || button == 2)) {
            if (search != null) {
                search.m_93692_(false);
            }
            orderPopup = new OrderPopup(f_97732_, f_96547_, hovered.getKey(),
                    f_97735_ + (f_97726_ - OrderPopup.WIDTH) / 2, f_97736_ + layout.gridY() - 8);
            return true;
        } else if (search != null && !search.m_5953_(mouseX, mouseY)) {
            // A click elsewhere unfocuses the search.
            search.m_93692_(false);
        }
        if (f_97732_.getFeatures().crafting() && button == 0
                && (isOverLink(mouseX, mouseY) || isOverClear(mouseX, mouseY))) {
            // Menu button 0 toggles the link, 1 clears the grid; the server's menu handles them.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_,
                    isOverLink(mouseX, mouseY) ? TerminalMenu.TOGGLE_LINKED : TerminalMenu.CLEAR_GRID);
            f_96541_.m_91106_().m_120367_(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                            net.minecraft.sounds.SoundEvents.f_12490_, 1.0F));
            return true;
        }
        if (f_97732_.getFeatures().requests() && button == 0 && isOverOutlet(mouseX, mouseY)) {
            if (search != null) {
                search.m_93692_(false);
            }
            outletPicker = new OutletPicker(f_97732_, f_96547_, f_97735_ + 7, f_97736_ + f_97731_ + 10);
            f_96541_.m_91106_().m_120367_(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                            net.minecraft.sounds.SoundEvents.f_12490_, 1.0F));
            return true;
        }
        if (f_97732_.getFeatures().requests() && (button == 0 || button == 1)) {
            boolean left = button == 0;
            int slipLine = slipLineAt(mouseX, mouseY);
            // Slip line buttons start at 16 for a left click and 25 for a right click; 2 sends.
            int id = slipLine >= 0 ? (left ? TerminalMenu.SLIP_REMOVE : TerminalMenu.SLIP_LOWER) + slipLine : isOverSend(mouseX, mouseY) && left ? TerminalMenu.SEND_SLIP : -1;
            if (id >= 0) {
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
                f_96541_.m_91106_().m_120367_(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                                net.minecraft.sounds.SoundEvents.f_12490_, 1.0F));
                return true;
            }
        }
        // A press anywhere on the track jumps the thumb there, and dragging continues until any
        // release.
        if (isOver(mouseX, mouseY, SCROLLBAR_X, layout.gridY(), SCROLLBAR_WIDTH, gridHeight)) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return true;
        }
        if (gridIndexAt(mouseX, mouseY) >= 0 && (button == 0 || button == 1)) {
            // With an empty cursor, left takes a stack, shift-left quick-moves and right takes
            // half; holding an item, left inserts it all and right inserts one.
            boolean left = button == 0;
            var entry = entryAt(mouseX, mouseY);
            com.renvorio.engineeredcomputation.terminal.TerminalAction action;
            // With a held stack the click always inserts, even on an empty cell, and then sends no
            // key.
            if (!f_97732_.m_142621_().m_41619_()) {
                action = left ? TerminalAction.INSERT_ALL : TerminalAction.INSERT_ONE;
            } else if (entry == null) {
                return true; // an empty cell has nothing to take
            } else if (left) {
                action = m_96638_() ? TerminalAction.QUICK_MOVE
                        : TerminalAction.TAKE_STACK;
            } else {
                action = TerminalAction.TAKE_HALF;
            }
            ECPayloads.sendToServer(new TerminalClickPayload(f_97732_.f_38840_, java.util.Optional.ofNullable(entry).map(java.util.Map.Entry::getKey), action));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (orderPopup != null) {
            return orderPopup.charTyped(codePoint, modifiers);
        }
        if (outletPicker != null) {
            return outletPicker.charTyped(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar) {
            scrollToMouse(mouseY);
            return true;
        }
        if (linkDrag != null) {
            // Dragging over linked grid slots clicks each one once.
            var slot = linkedGridSlotAt(mouseX, mouseY);
            if (slot != null && !f_97732_.m_142621_().m_41619_()) {
                link(slot);
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // This is cleared on every release, whichever button and wherever it happens.
        draggingScrollbar = false;
        if (linkDrag != null) {
            // Releasing ends the link gesture and swallows the release.
            linkDrag = null;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        if (orderPopup != null) {
            return orderPopup.mouseScrolled(mouseX, mouseY, scrollY);
        }
        if (outletPicker != null) {
            return outletPicker.mouseScrolled(mouseX, mouseY, scrollY);
        }
        // The wheel over the outlet label steps through the outlets: menu buttons 4 and 3.
        if (isOverOutlet(mouseX, mouseY) && scrollY != 0) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_,
                    scrollY > 0 ? TerminalMenu.PREVIOUS_OUTLET : TerminalMenu.NEXT_OUTLET);
            return true;
        }
        if (jobs != null && jobs.isOver(mouseX, mouseY)) {
            jobs.mouseScrolled(scrollY);
            return true;
        } else if (scrollY != 0) {
            // Each wheel event moves one row whatever its size; a positive scroll moves toward row
            // 0.
            scrollRow = Mth.m_14045_(scrollRow - (int) Math.signum(scrollY), 0, maxScrollRow());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (orderPopup != null) {
            return orderPopup.keyPressed(keyCode, scanCode, modifiers);
        }
        if (outletPicker != null) {
            return outletPicker.keyPressed(keyCode, scanCode, modifiers);
        }
        if (jobs != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes the jobs panel.
            jobs = null;
            return true;
        }
        // Escape is not fed to the field and falls through to the default handling.
        if (search != null && search.m_93696_() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            // The focused search field takes every key but Escape.
            search.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** The thumb's offset along the track, never past either end. */
    private int thumbOffset() {
        int max = maxScrollRow();
        // This also avoids dividing by zero when nothing scrolls.
        if (max == 0) {
            return 0;
        }
        // The offset is integer-scaled over the free track. With 5 rows the track is 90 - 2 - 15 =
        // 73 pixels, so row 1 of 2 puts the thumb at 36.
        return scrollRow * (gridHeight - 2 - THUMB_HEIGHT) / max;
    }

    private void scrollToMouse(double mouseY) {
        // Subtracting half the thumb centres it on the cursor; the fraction may fall outside 0 to
        // 1, and the row is clamped.
        double fraction = (mouseY - f_97736_ - layout.gridY() - 1 - THUMB_HEIGHT / 2.0) / (gridHeight - 2 - THUMB_HEIGHT);
        scrollRow = Mth.m_14045_((int) Math.round(fraction * maxScrollRow()), 0, maxScrollRow());
    }
}
