// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package mezz.jei.api.helpers;

import mezz.jei.api.runtime.IIngredientManager;

public interface IJeiHelpers {
    IIngredientManager getIngredientManager();
}
