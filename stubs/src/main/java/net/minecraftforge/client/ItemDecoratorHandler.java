// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item decorators by item (RegisterItemDecorationsEvent fills it); GuiGraphics runs them. */
public final class ItemDecoratorHandler {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    private ItemDecoratorHandler() {}

    public static void register(Item item, IItemDecorator decorator) {
        DECORATORS.computeIfAbsent(item, key -> new ArrayList<>()).add(decorator);
    }

    /** The decorators of the stack's item, in registration order. */
    public static List<IItemDecorator> of(ItemStack stack) {
        return DECORATORS.getOrDefault(stack.m_41720_(), List.of());
    }

    /** Runs the decorators of the stack's item. */
    public static void render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        for (IItemDecorator decorator : of(stack)) {
            decorator.render(graphics, font, stack, x, y);
        }
    }
}
