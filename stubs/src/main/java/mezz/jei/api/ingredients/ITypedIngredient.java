// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package mezz.jei.api.ingredients;

import java.util.Optional;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    /** The ingredient, if it is of the given type. */
    @SuppressWarnings("unchecked")
    default <V> Optional<V> getIngredient(IIngredientType<V> ingredientType) {
        return getType() == ingredientType ? Optional.of((V) getIngredient()) : Optional.empty();
    }
}
