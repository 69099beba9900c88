package com.renvorio.engineeredcomputation.crafting;

import com.renvorio.engineeredcomputation.storage.ItemKey;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An order's target: the item, and the tag when any of the tag's items
 * will do.
 */
public record OrderTarget(ItemKey item, Optional<TagKey<Item>> tag) {

	public static OrderTarget read(FriendlyByteBuf buf) {
		return new OrderTarget(ItemKey.read(buf),
				buf.m_236860_(in -> TagKey.m_203882_(Registries.f_256913_, in.m_130281_())));
	}

	public void write(FriendlyByteBuf buf) {
		item.write(buf);
		buf.m_236835_(tag, (out, value) -> out.m_130085_(value.f_203868_()));
	}

	/** The shown name: `#` and the tag's id, or the item's name. */
	public Component name() {
		return tag.<Component>map(key -> Component.m_237113_("#" + key.f_203868_()))
				.orElseGet(() -> item.displayStack().m_41786_());
	}

	/** Its icon: the item, or the tag's members cycled on the clock. */
	public ItemStack icon(long gameTime) {
		if (tag.isEmpty()) {
			return item.displayStack();
		}
		// Members cycle every 20 ticks. Example: with 3 items, game time 45 gives 45 / 20 = 2,
		// then 2 % 3 = 2, which is the third item.
		List<Item> items = Pattern.itemsOf(tag.get());
		// A tag with no members falls back to the item.
		return items.isEmpty() ? item.displayStack()
				: new ItemStack(items.get((int) (gameTime / 20 % items.size())));
	}

	public boolean isTag() {
		return tag.isPresent();
	}
}
