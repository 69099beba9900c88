// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

/** A creative tab: a title, an icon and the items its generator lists, in order. */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private ItemStack iconItemStack;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.tabsBefore = builder.tabsBefore;
    }

    /** builder (Forge) */
    public static Builder builder() {
        return new Builder();
    }

    /** getDisplayName */
    public Component m_40786_() {
        return displayName;
    }

    /** getIconItem */
    public ItemStack m_40787_() {
        if (iconItemStack == null) {
            iconItemStack = iconGenerator.get();
        }
        return iconItemStack;
    }

    /** The tabs this one is sorted after (Forge). */
    public List<ResourceKey<CreativeModeTab>> getTabsBefore() {
        return tabsBefore;
    }

    /** buildContents: runs the generator and keeps what it accepted, in order. */
    public void m_269498_(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // The visibility is ignored here, so every accepted stack goes into the tab's items.
        // Vanilla keeps search-only stacks out of the tab, lists the others for search too, and
        // skips items that the enabled feature flags turn off.
        displayItemsGenerator.m_257865_(parameters, (stack, visibility) -> {
            if (stack.m_41613_() != 1) {
                throw new IllegalArgumentException("Stack size must be exactly 1");
            }
            // Unlike vanilla, this duplicate check also throws for a repeated stack that is marked
            // search-only.
            for (ItemStack seen : items) {
                if (ItemStack.m_150942_(seen, stack)) {
                    throw new IllegalStateException("Accidentally adding the same item stack twice " + stack);
                }
            }
            items.add(stack);
        });
        displayItems = Collections.unmodifiableList(items);
    }

    /** getDisplayItems */
    public Collection<ItemStack> m_261235_() {
        return displayItems;
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private final List<ResourceKey<CreativeModeTab>> tabsBefore = new ArrayList<>();

        /** title */
        public Builder m_257941_(Component title) {
            this.displayName = title;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        /** withTabsBefore (Forge) */
        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            tabsBefore.addAll(List.of(tabs));
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    /** What a tab is built with; the stand-in has every feature enabled. */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        /** accept */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    @FunctionalInterface
    public interface Output {
        /** accept(ItemStack, TabVisibility) */
        void m_246267_(ItemStack stack, TabVisibility visibility);

        /** accept(ItemStack) */
        default void m_246342_(ItemStack stack) {
            m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        /** accept(ItemLike) */
        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }
}
