// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    /** BY_BLOCK: each block's item, filled as block items are made (BlockItem.registerBlocks). */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    private final int maxStackSize;
    @Nullable
    private final Item craftingRemainingItem;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** byBlock: the block's item, AIR when it has none. */
    public static Item m_41439_(Block block) {
        return f_41373_.getOrDefault(block, Items.f_41852_);
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** builtInRegistryHolder: this item's holder in the item registry (tags are asked through it). */
    public Holder<Item> m_204114_() {
        return BuiltInRegistries.f_257033_.m_263177_(this);
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** Forge getMaxStackSize(ItemStack): what ItemStack.getMaxStackSize asks. */
    public int getMaxStackSize(ItemStack stack) {
        return m_41459_();
    }

    /** Forge onItemUseFirst: runs before the clicked block is used; PASS lets the click go on. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** getCraftingRemainingItem */
    @Nullable
    public Item m_41469_() {
        return craftingRemainingItem;
    }

    /** useOn: a right click on a block. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** use: a right click in the air (or after the block passed). */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** onCraftedBy */
    public void m_7836_(ItemStack stack, Level level, Player player) {
    }

    /** isBarVisible */
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /** getBarWidth */
    public int m_142158_(ItemStack stack) {
        return 0;
    }

    /** getBarColor */
    public int m_142159_(ItemStack stack) {
        return 0;
    }

    /** overrideStackedOnOther: this stack, carried, clicked onto a slot. */
    public boolean m_142207_(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    /** overrideOtherStackedOnMe: another stack, carried, clicked onto this one in a slot. */
    public boolean m_142305_(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player,
            SlotAccess carried) {
        return false;
    }

    /** getTooltipImage */
    public Optional<TooltipComponent> m_142422_(ItemStack stack) {
        return Optional.empty();
    }

    /** getOrCreateDescriptionId: "item.namespace.path" from the registry name. */
    protected String m_41467_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
            if (id == null) {
                return "item.unregistered";
            }
            descriptionId = "item." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    /** getDescriptionId */
    public String m_5524_() {
        return m_41467_();
    }

    /** getDescriptionId(ItemStack) */
    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    /** getDescription */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    /** getName(ItemStack) */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack));
    }

    /** getDefaultInstance */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        @Nullable
        Item craftingRemainingItem;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** craftRemainder */
        public Properties m_41495_(Item remainder) {
            this.craftingRemainingItem = remainder;
            return this;
        }
    }
}
