// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A player: an inventory whose selected hotbar slot is the main hand, abilities, and the menu
 * that is open (its own inventory menu when none is).
 */
public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu. */
    public AbstractContainerMenu f_36096_;
    /** Messages shown to the player (displayClientMessage), oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, String name) {
        super(level);
        this.name = name;
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        m_146922_(yRot);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** isCreative */
    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    /** isSecondaryUseActive: sneaking. */
    public boolean m_36341_() {
        return m_6144_();
    }

    @Override
    public float m_20192_() {
        return 1.62F;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.f_35974_.set(inventory.f_35977_, stack);
        } else {
            inventory.f_35976_.set(0, stack);
        }
    }

    /** drop: the stack falls in front of the player (nothing happens on the client). */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_() || m_9236_().f_46443_) {
            return;
        }
        m_9236_().dropItem(m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
    }

    /** displayClientMessage: kept in {@link #messages}. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** closeContainer: back to the inventory menu. */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** Forge getBlockReach: 4.5 blocks, 5 in creative. */
    public double getBlockReach() {
        return m_7500_() ? 5.0 : 4.5;
    }

    /** Forge canReach: the block's centre is within reach plus padding of the eyes. */
    public boolean canReach(BlockPos pos, double padding) {
        double reach = getBlockReach() + padding;
        return m_146892_().m_82557_(Vec3.m_82512_(pos)) < reach * reach;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }
}
