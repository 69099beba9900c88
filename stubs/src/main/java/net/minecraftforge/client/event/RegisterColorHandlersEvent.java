// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: register tint handlers into the client's block and item colours. */
public class RegisterColorHandlersEvent extends Event {
    protected RegisterColorHandlersEvent() {
    }

    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors = Minecraft.m_91087_().m_91298_();

        public Block() {
        }

        public BlockColors getBlockColors() {
            return blockColors;
        }

        public void register(BlockColor handler, net.minecraft.world.level.block.Block... blocks) {
            blockColors.register(handler, blocks);
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors = Minecraft.m_91087_().getItemColors();

        public Item() {
        }

        public ItemColors getItemColors() {
            return itemColors;
        }

        public void register(ItemColor handler, ItemLike... items) {
            itemColors.register(handler, items);
        }
    }
}
