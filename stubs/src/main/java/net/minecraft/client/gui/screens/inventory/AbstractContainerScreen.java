// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * A screen over a menu: a panel of imageWidth x imageHeight centred on the screen, the menu's
 * slots drawn with their items, and clicks on slots sent to the server as the game sends them
 * (left/right click picks up or places, with shift held it quick-moves; a click outside the
 * panel throws the carried stack).
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** titleLabelX */
    protected int f_97728_ = 8;
    /** titleLabelY */
    protected int f_97729_ = 6;
    /** inventoryLabelX */
    protected int f_97730_ = 8;
    /** inventoryLabelY */
    protected int f_97731_;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;
    /** hoveredSlot, as of the last render */
    protected Slot f_97734_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    /** getMenu */
    public T m_6262_() {
        return f_97732_;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** render: background, widgets, the slots' items, the labels, then the carried stack. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            ItemStack stack = slot.m_7993_();
            graphics.m_280480_(stack, slot.f_40220_, slot.f_40221_);
            graphics.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
            if (isHovering(slot, mouseX, mouseY)) f_97734_ = slot;
        }
        m_280003_(graphics, mouseX, mouseY);
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) {
            graphics.m_280480_(carried, mouseX - f_97735_ - 8, mouseY - f_97736_ - 8);
            graphics.m_280370_(f_96547_, carried, mouseX - f_97735_ - 8, mouseY - f_97736_ - 8);
        }
        graphics.m_280168_().m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title and the inventory title, relative to the panel. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the tooltip of the hovered slot's stack, when nothing is carried. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) {
            ItemStack stack = f_97734_.m_7993_();
            graphics.renderTooltip(f_96547_, m_280553_(stack), stack.m_150921_(), stack, mouseX, mouseY);
        }
    }

    /** getTooltipFromContainerItem */
    protected List<Component> m_280553_(ItemStack stack) {
        return Screen.m_280152_(f_96541_, stack);
    }

    /** isHovering: whether the mouse is over the area (panel coordinates, 1 pixel of margin). */
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - f_97735_;
        double relY = mouseY - f_97736_;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY);
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            if (isHovering(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0 && button != 1) return false;
        Slot slot = slotAt(mouseX, mouseY);
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_
                || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        if (slot == null && !outside) return false;
        int slotId = slot != null ? slot.f_40219_ : -999;
        m_6597_(slot, slotId, button, slot != null && m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /** slotClicked: sends the click to the server. */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType clickType) {
        if (slot != null) slotId = slot.f_40219_;
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, clickType, f_96541_.f_91074_);
    }

    /** keyPressed: widgets first; escape or the inventory key (E) closes. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_E) {
            m_7379_();
            return true;
        }
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        m_181908_();
    }

    /** containerTick */
    protected void m_181908_() {
    }

    /** onClose: closes the menu on the server too. */
    @Override
    public void m_7379_() {
        f_96541_.f_91072_.closeContainer(f_96541_.f_91074_, f_97732_.f_38840_);
        super.m_7379_();
    }
}
