package com.renvorio.engineeredcomputation.client.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.renvorio.engineeredcomputation.adapter.ProgramEntry;
import com.renvorio.engineeredcomputation.catalogue.FilterCardItem;
import com.renvorio.engineeredcomputation.client.gui.ECGui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.Lazy;

/**
 * Renders a filter card as a model base (blank or punched skin) with the
 * retained entry's icon overlaid in the corner when drawn in a GUI.
 */
public final class FilterCardRenderer extends BlockEntityWithoutLevelRenderer {

    /** The two baked skins this renderer picks between. */
    public static final ResourceLocation BLANK = ResourceLocation.fromNamespaceAndPath(
            "engineered_computation", "item/filter_card_blank");
    public static final ResourceLocation PUNCHED = ResourceLocation.fromNamespaceAndPath(
            "engineered_computation", "item/filter_card_punched");

    /** Scale applied to the entry icon so it reads as an inset overlay, not a replacement face. */
    private static final float SCALE = 0.5f;

    /** One shared, lazily created instance. */
    public static final Lazy<FilterCardRenderer> INSTANCE = Lazy.of(FilterCardRenderer::new);

    public FilterCardRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    /** The two skins this renderer swaps between. */
    public static List<ResourceLocation> models() {
        return List.of(BLANK, PUNCHED);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemTransforms.TransformType transformType, PoseStack poseStack,
                          MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();

        // The result must not be null, since isEmpty is called on it directly.
        ProgramEntry filter = FilterCardItem.filter(stack);

        // 1. Base card: blank skin for an empty filter, punched skin otherwise.
        BakedModel cardModel = mc.m_91304_().getModel(filter.isEmpty() ? BLANK : PUNCHED);
        itemRenderer.m_115189_(cardModel, stack, light, overlay, poseStack,
                ItemRenderer.m_115222_(buffers, ItemBlockRenderTypes.m_109279_(stack, true),
                        true, stack.m_41790_()));

        // 2. Filter icon overlay, only for a non-empty filter drawn in a GUI.
        ItemStack icon = filter.isEmpty()
                || transformType != ItemTransforms.TransformType.GUI ? ItemStack.f_41583_ : ECGui.entryIcon(filter);
        if (icon.m_41619_()) {
            return;
        }

        BakedModel iconModel = itemRenderer.m_174264_(icon, null, null, 0);
        // The instanceof check guards the casts below; with any other buffer source the icon is
        // drawn without the flush and lighting switch.
        boolean flatIcon = !iconModel.m_7547_() && buffers instanceof MultiBufferSource.BufferSource;
        if (flatIcon) {
            // Flush the card's pending batch before switching to flat item lighting.
            ((MultiBufferSource.BufferSource) buffers).m_109911_();
            Lighting.m_84931_();
        }
        // Push and pop must stay paired so the translate and scale never leak into the caller's
        // pose.
        poseStack.m_85836_();
        // Bottom-right quarter of the card.
        poseStack.m_85837_(0.75d, 0.25d, 1.0d);
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        itemRenderer.m_115143_(icon, ItemTransforms.TransformType.GUI, false, poseStack, buffers,
                light, overlay, iconModel);
        poseStack.m_85849_();
        // Pairs with the flush and lighting call above, so the icon's batch is drawn before the
        // lighting changes again for whatever renders next.
        if (flatIcon) {
            ((MultiBufferSource.BufferSource) buffers).m_109911_();
            Lighting.m_84930_();
        }
    }
}
