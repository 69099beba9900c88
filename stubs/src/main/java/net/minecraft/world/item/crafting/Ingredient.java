// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** What one recipe slot accepts: any of some items, or the items of a tag. */
public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY: accepts only an empty slot. */
    public static final Ingredient f_43901_ = new Ingredient(List.of(), null);

    private final List<Item> items;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    /** of(ItemLike...) */
    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.m_5456_());
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(List.copyOf(list), null);
    }

    /** of(TagKey): the tag's items as the registry lists them when asked. */
    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** fromJson: an {"item": id} entry, or an array of them (any of the items). */
    public static Ingredient m_43917_(JsonElement json) {
        List<Item> list = new ArrayList<>();
        for (JsonElement entry : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            list.add(ShapedRecipe.m_151278_(entry.getAsJsonObject()));
        }
        if (list.isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
        return new Ingredient(List.copyOf(list), null);
    }

    /** getItems: one stack per accepted item. */
    public ItemStack[] m_43908_() {
        return accepted().stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    private List<Item> accepted() {
        if (tag == null) {
            return items;
        }
        return BuiltInRegistries.f_257033_.m_203431_(tag)
                .map(set -> set.m_203614_().map(Holder::m_203334_).toList())
                .orElse(List.of());
    }

    /** isEmpty */
    public boolean m_43947_() {
        return tag == null && items.isEmpty();
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        return !stack.m_41619_() && accepted().contains(stack.m_41720_());
    }

    @Override
    public String toString() {
        return tag != null ? "#" + tag : Arrays.toString(items.toArray());
    }
}
