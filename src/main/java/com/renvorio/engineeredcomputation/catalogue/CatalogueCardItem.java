package com.renvorio.engineeredcomputation.catalogue;

import com.renvorio.engineeredcomputation.pneumatic.TubeStationBlockEntity;
import com.renvorio.engineeredcomputation.registration.ECCatalogue;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A station card: a card whose tag holds a {@link CatalogueCard} - the pneumatic tube station
 * it points at and a snapshot of its label and contents. Blank cards are punched by using them
 * on a tube station; punched cards are filed in a {@link CardDeckItem}.
 */
public class CatalogueCardItem extends Item {

    /**
     * Tag key for the punched card. Renaming it turns existing punched cards blank.
     */
    private static final String CARD = "catalogue_card";

    public CatalogueCardItem(Item.Properties properties) {
        super(properties);
    }

    /** The punched instruction, or null on a blank card and for any stack that isn't punched. */
    @Nullable
    public static CatalogueCard card(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (!(stack.m_41720_() instanceof CatalogueCardItem) || tag == null || !tag.m_128441_(CARD)) {
            return null;
        }
        // A tag that fails to parse yields null, so the card behaves as blank.
        return CatalogueCard.CODEC.parse(NbtOps.f_128958_, tag.m_128423_(CARD)).result().orElse(null);
    }

    /** A freshly punched card instructing {@code card}. */
    public static ItemStack punched(CatalogueCard card) {
        // If encoding fails, the stack is returned without the tag, which is a blank card.
        ItemStack stack = new ItemStack(ECCatalogue.CARD.get());
        CatalogueCard.CODEC.encodeStart(NbtOps.f_128958_, card).result()
            .ifPresent(t -> stack.m_41784_().m_128365_(CARD, t));
        return stack;
    }

    /** Punched cards don't stack; blanks stack like any other item. */
    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Each punched card carries its own data, so it stays single. Blanks have no tag here and
        // stack normally.
        return card(stack) != null ? 1 : super.getMaxStackSize(stack);
    }

    /**
     * Punching. Using a blank card on a pneumatic tube station uses up one blank (unless in
     * creative) and gives a new card recording the station and its current label and contents
     * (client eats the click, server punches). The card goes to the inventory when it fits,
     * otherwise it is dropped. Punched cards pass.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        ItemStack held = context.m_43722_();
        // Already-punched cards and anything that isn't a tube station pass the click on.
        if (card(held) != null
            || !(level.m_7702_(pos) instanceof TubeStationBlockEntity station)) {
            return InteractionResult.PASS;
        }
        // The client only claims the click. The card is built and handed out on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        ItemStack punched = punched(new CatalogueCard(
            GlobalPos.m_122643_(level.m_46472_(), pos.m_7949_()), station.label(), station.tally(), level.m_46467_()));
        Player player = context.m_43723_();
        if (player == null || !player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        if (player == null) {
            Block.m_49840_(level, pos, punched);
            return InteractionResult.CONSUME;
        }
        // A card that doesn't fit in the inventory is dropped at the player instead.
        if (!player.m_150109_().m_36054_(punched)) {
            player.m_36176_(punched, false);
        }
        level.m_5594_(null, pos, SoundEvents.f_12565_, SoundSource.BLOCKS, 0.8f, 1.2f);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CatalogueCard card = card(stack);
        if (card == null) {
            tooltip.add(Component.m_237115_("tooltip.engineered_computation.catalogue_card.blank")
                .m_130940_(ChatFormatting.GRAY));
            return;
        }
        tooltip.addAll(describe(card));
    }

    /** Punched-card readout: the label, the station's position, and the tally summary. */
    static List<Component> describe(CatalogueCard card) {
        BlockPos station = card.station().m_122646_();
        return List.of(
            card.label().m_6881_().m_130940_(ChatFormatting.YELLOW),
            Component.m_237110_(
                "tooltip.engineered_computation.catalogue_card.station",
                station.m_123341_(), station.m_123342_(), station.m_123343_())
                .m_130940_(ChatFormatting.GRAY),
            Component.m_237110_(
                "tooltip.engineered_computation.catalogue_card.tally",
                card.tally().types(), String.format(Locale.ROOT, "%,d", card.tally().totalCount()))
                .m_130940_(ChatFormatting.GRAY));
    }
}
