/*
 * Holds up to nine stacks in a SimpleContainer whose change hook marks the block entity as
 * changed. accept adds a stack only if fits finds room for all of it. While ejecting is on,
 * tickServer moves at most one stack every EJECT_TICKS ticks: into the item handler in front, or
 * dropped out of the front. The ITEM_HANDLER capability gives every side the same wrapper, which
 * refuses inserts; its LazyOptional is invalidated and rebuilt along with the block entity's
 * capabilities. The tray, name and ejecting flag are written to and read from the tag, but the
 * cooldown is not.
 */
package com.renvorio.engineeredcomputation.pneumatic;

import com.renvorio.engineeredcomputation.registration.ECPneumatics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/// Output end of a tube network.
///
/// Collects arriving items in a tray and, while ejecting is on, pushes them into
/// whatever is in front or drops them out of the front. Automation can pull items
/// out of the tray but never push them in.
public class ReceivingStationBlockEntity extends BlockEntity
{
    /**
     * Tray size, and also the upper bound of the slot loops in tickServer and fits.
     */
    public static final int SLOTS = 9;
    /**
     * At most one stack is moved per this many server ticks.
     */
    public static final int EJECT_TICKS = 4;
    public static final Component TITLE =
            Component.m_237115_("container.engineered_computation.receiving_station");

    private final SimpleContainer tray = new SimpleContainer(SLOTS)
    {
        @Override
        public void m_6596_()
        {
            super.m_6596_();
            // Forwards tray changes so that edits from the menu, the handler, accept and
            // tickServer all mark the block entity as changed.
            ReceivingStationBlockEntity.this.m_6596_();
        }

        @Override
        public boolean m_6542_(final Player player)
        {
            // Whether a player may use the tray is decided by Container.m_272074_ for this block
            // entity.
            return Container.m_272074_(ReceivingStationBlockEntity.this, player);
        }
    };

    /// Through this the world pulls items out, never pushes them in.
    private final IItemHandler output = new InvWrapper(tray)
    {
        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
        {
            // The stack is returned whole, so nothing goes in; extraction still reaches the tray
            // through InvWrapper.
            return stack;
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack)
        {
            return false;
        }
    };

    /**
     * Replaced in reviveCaps, because an invalidated LazyOptional stays invalid.
     */
    private LazyOptional<IItemHandler> outputCap = LazyOptional.of(this::getOutput);

    private String name = "";
    private boolean ejecting;
    private int ejectCooldown;

    public ReceivingStationBlockEntity(final BlockPos pos, final BlockState state)
    {
        super(ECPneumatics.RECEIVING_STATION_ENTITY.get(), pos, state);
    }

    public SimpleContainer getTray()
    {
        return tray;
    }

    public IItemHandler getOutput()
    {
        return output;
    }

    @Override
    public <T> LazyOptional<T> getCapability(final Capability<T> capability, final @Nullable Direction side)
    {
        // The side is ignored, so every side, and null, gets the same output handler.
        return capability == ForgeCapabilities.ITEM_HANDLER
                ? outputCap.cast()
                : super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps()
    {
        super.invalidateCaps();
        outputCap.invalidate();
    }

    @Override
    public void reviveCaps()
    {
        super.reviveCaps();
        outputCap = LazyOptional.of(this::getOutput);
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        final String stripped = name.strip();
        // Whitespace is stripped before truncating, so "  Depot  " becomes "Depot", and a
        // 40-character name keeps its first 32 characters.
        this.name = stripped.substring(0, Math.min(32, stripped.length()));
        m_6596_();
    }

    /// Shown on the label. An unnamed station reads as the block itself.
    public Component label()
    {
        // An empty name falls back to the block's m_49954_.
        return name.isEmpty() ? m_58900_().m_60734_().m_49954_() : Component.m_237113_(name);
    }

    public boolean isEjecting()
    {
        return ejecting;
    }

    public void setEjecting(final boolean ejecting)
    {
        this.ejecting = ejecting;
        m_6596_();
    }

    void tickServer()
    {
        // The conditions short-circuit, so the cooldown counts down only while ejecting with items
        // in the tray. Starting at 0, the first decrement gives -1 and fires at once; after a
        // reset to 4, the next three ticks give 3, 2, 1 and return, and the fourth fires.
        if (!ejecting || tray.m_7983_() || --ejectCooldown > 0 || f_58857_ == null)
        {
            return;
        }
        ejectCooldown = EJECT_TICKS;

        // The front comes from ReceivingStationBlock.f_54117_ in this block's state.
        final Direction front = m_58900_().m_61143_(ReceivingStationBlock.f_54117_);
        final BlockEntity inFront = f_58857_.m_7702_(f_58858_.m_121945_(front));
        final IItemHandler target = inFront == null ? null
                : inFront.getCapability(ForgeCapabilities.ITEM_HANDLER, front.m_122424_()).orElse(null);

        // Moves at most one stack per beat.
        for (int slot = 0; slot < tray.m_6643_(); slot++)
        {
            final ItemStack stack = tray.m_8020_(slot);
            if (stack.m_41619_())
            {
                continue;
            }

            if (target != null)
            {
                // A copy is inserted, and the tray keeps only what is left over.
                final ItemStack left = ItemHandlerHelper.insertItemStacked(target, stack.m_41777_(), false);
                if (left.m_41613_() == stack.m_41613_())
                {
                    // No progress on this slot moves on to the next, so a target full of one item
                    // can still take another kind.
                    continue;
                }
                tray.m_6836_(slot, left);
            }
            else
            {
                // The drop point is the block centre moved 0.7 blocks toward the front. For UP or
                // DOWN both horizontal steps are 0, so items leave from the centre.
                final Vec3 mouth = Vec3.m_82512_(f_58858_).m_82520_(front.m_122429_() * 0.7, 0,
                        front.m_122431_() * 0.7);
                // Takes the whole slot and spawns it with speed 6 in the front direction.
                DefaultDispenseItemBehavior.m_123378_(f_58857_, tray.m_8016_(slot), 6, front, mouth);
                // The tray is marked changed explicitly once the stack has been taken out.
                tray.m_6596_();
                // dispenser smoke particles
                f_58857_.m_46796_(2000, f_58858_, front.m_122411_());
            }
            // dispenser sound
            f_58857_.m_46796_(1000, f_58858_, 0);
            // Ends the beat after one stack. If no slot made progress, the cooldown was still
            // reset, so the next attempt waits 4 ticks.
            return;
        }
    }

    /// Takes the whole stack if it fits, otherwise hands it back untouched.
    public ItemStack accept(final ItemStack items)
    {
        // The copy leaves the caller's stack untouched; on success the result is whatever m_19173_
        // returns for that copy.
        return fits(items) ? tray.m_19173_(items.m_41777_()) : items;
    }

    /// Counts the room in empty and matching slots, so a capsule is never half emptied.
    private boolean fits(final ItemStack items)
    {
        int room = 0;
        // Stops as soon as the room covers the count: 20 items with a stack size of 64 are settled
        // by the first empty slot.
        for (int slot = 0; slot < tray.m_6643_() && room < items.m_41613_(); slot++)
        {
            final ItemStack held = tray.m_8020_(slot);
            if (held.m_41619_())
            {
                room += items.m_41741_();
            }
            else if (ItemStack.m_150942_(held, items))
            {
                // A matching slot holding 60 of 64 adds 4. max(0, ...) keeps an overfull slot from
                // lowering the total.
                room += Math.max(0, held.m_41741_() - held.m_41613_());
            }
        }
        return room >= items.m_41613_();
    }

    @Override
    protected void m_183515_(final CompoundTag tag)
    {
        super.m_183515_(tag);
        tag.m_128365_("tray", tray.m_7927_());
        // An empty name is not written, and a missing key reads back as an empty string.
        if (!name.isEmpty())
        {
            tag.m_128359_("name", name);
        }
        tag.m_128379_("ejecting", ejecting);
    }

    @Override
    public void m_142466_(final CompoundTag tag)
    {
        super.m_142466_(tag);
        tray.m_7797_(tag.m_128437_("tray", Tag.TAG_COMPOUND));
        name = tag.m_128461_("name");
        // ejectCooldown is not restored, so after loading it starts at 0 and the first eligible
        // tick ejects at once.
        ejecting = tag.m_128471_("ejecting");
    }
}
