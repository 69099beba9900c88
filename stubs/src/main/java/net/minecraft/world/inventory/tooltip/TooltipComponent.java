// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.world.inventory.tooltip;

/** Extra tooltip content drawn below the lines (none in the stand-in's items). */
public interface TooltipComponent {
}
