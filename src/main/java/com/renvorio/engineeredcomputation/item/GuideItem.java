/*
 * Defines an item tied to one ComputerEra, fixed at construction and readable through getEra.
 * Using it opens that era's guide on the client through ClientHooks, and its tooltip names the era
 * in gray.
 */
package com.renvorio.engineeredcomputation.item;

import com.renvorio.engineeredcomputation.client.ClientHooks;
import com.renvorio.engineeredcomputation.era.ComputerEra;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Right-clicking opens the guide for this item's era client-side through {@link ClientHooks},
 * keeping client-only classes off the common path.
 */
public class GuideItem extends Item {
    private final ComputerEra era;

    public GuideItem(ComputerEra era, Properties properties) {
        super(properties);
        this.era = era;
    }

    public ComputerEra getEra() {
        return era;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the client opens the guide. The server does nothing here but still reports the held
        // stack, with a result that depends on which side is running.
        if (level.f_46443_) ClientHooks.openGuide(era);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The era's display name is passed as the argument of a translatable key, so the localized
        // string decides where the name appears.
        tooltip.add(Component.m_237110_("tooltip.engineered_computation.guide.covers", era.displayName())
                .m_130940_(ChatFormatting.GRAY));
    }
}
