// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** An item with a count and an optional NBT tag. */
public final class ItemStack {
    /** CODEC: {id, Count, tag?} */
    public static final Codec<ItemStack> f_41582_ = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.f_257033_.m_206110_().fieldOf("id").forGetter(ItemStack::m_220173_),
            Codec.INT.fieldOf("Count").forGetter(ItemStack::m_41613_),
            CompoundTag.f_128325_.optionalFieldOf("tag").forGetter(stack -> Optional.ofNullable(stack.tag))
    ).apply(instance, (item, count, tag) -> {
        ItemStack stack = new ItemStack(item.m_203334_(), count);
        tag.ifPresent(t -> stack.tag = t.m_6426_());
        return stack;
    }));

    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public ItemStack(@Nullable ItemLike item, int count, @Nullable CompoundTag tag) {
        this(item, count);
        this.tag = tag;
    }

    public ItemStack(Holder<Item> item) {
        this(item.m_203334_(), 1);
    }

    /** of: reads a stack saved by save(); unknown items give EMPTY. */
    public static ItemStack m_41712_(CompoundTag saved) {
        if (!saved.m_128441_("id")) {
            return f_41583_;
        }
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.f_257033_.m_6612_(id);
        if (item.isEmpty()) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item.get(), saved.m_128451_("Count"));
        if (saved.m_128441_("tag")) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    /** save: writes id, Count and tag into the given compound. */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        // Count is written as an int tag in this stub, and of() reads it back as an int, unlike
        // vanilla, which stores Count as a byte.
        out.m_128405_("Count", m_41613_());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem (AIR for an empty stack) */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getItemHolder */
    public Holder<Item> m_220173_() {
        return m_41720_().m_204114_();
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow */
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    /** shrink */
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** split: takes up to amount off this stack into a new one. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack split = m_255036_(taken);
        m_41774_(taken);
        return split;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41720_().getMaxStackSize(this);
    }

    /** isStackable */
    public boolean m_41753_() {
        // Only the maximum size counts here, unlike vanilla, where a damaged stack of a damageable
        // item is not stackable.
        return m_41741_() > 1;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** is(Holder) */
    public boolean m_220165_(Holder<Item> holder) {
        return holder.m_203334_() == m_41720_();
    }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tagKey) {
        return m_41720_().m_204114_().m_203656_(tagKey);
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** removeTagKey: drops the tag once it is empty. */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) {
                tag = null;
            }
        }
    }

    /** getHoverName */
    public Component m_41786_() {
        // This stub goes straight to the item's name, unlike vanilla, which first shows a custom
        // display name stored in the stack's tag.
        return m_41720_().m_7626_(this);
    }

    /** getTooltipImage */
    public Optional<TooltipComponent> m_150921_() {
        return m_41720_().m_142422_(this);
    }

    /** isItemEnabled: every item is enabled in the stand-in. */
    public boolean m_246617_(FeatureFlagSet features) {
        return true;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) {
            return false;
        }
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_());
    }

    /** matches: same item, tag and count. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    @Override
    public String toString() {
        // This stub adds the tag to the text, which vanilla's toString leaves out.
        return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_()) + (tag == null ? "" : " " + tag);
    }
}
