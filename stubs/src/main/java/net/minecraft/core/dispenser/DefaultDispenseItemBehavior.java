// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DefaultDispenseItemBehavior {
    /** spawnItem: the stack is thrown out at the position (no flight in the stand-in). */
    public static void m_123378_(Level level, ItemStack stack, int speed, Direction facing, Vec3 position) {
        if (stack.m_41619_() || level.f_46443_) {
            return;
        }
        level.dropItem(position.f_82479_, position.f_82480_ - (facing.m_122434_() == Direction.Axis.Y ? 0.125 : 0.15625),
                position.f_82481_, stack);
    }
}
