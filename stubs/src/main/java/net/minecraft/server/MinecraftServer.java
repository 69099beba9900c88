// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** The server: what its levels share (recipes, registries, structure templates). */
public class MinecraftServer {
    private final RecipeManager recipes;
    private final RegistryAccess registries;
    private final StructureTemplateManager structures = new StructureTemplateManager();

    public MinecraftServer(RecipeManager recipes, RegistryAccess registries) {
        this.recipes = recipes;
        this.registries = registries;
    }

    public RecipeManager m_129894_() {
        return recipes;
    }

    public RegistryAccess m_206579_() {
        return registries;
    }

    public StructureTemplateManager m_236738_() {
        return structures;
    }
}
