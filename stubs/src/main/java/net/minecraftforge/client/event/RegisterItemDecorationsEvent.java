// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.ItemDecoratorHandler;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: register decorators drawn over items in GUI slots. */
public class RegisterItemDecorationsEvent extends Event {
    public RegisterItemDecorationsEvent() {
    }

    public void register(ItemLike item, IItemDecorator decorator) {
        ItemDecoratorHandler.register(item.m_5456_(), decorator);
    }
}
