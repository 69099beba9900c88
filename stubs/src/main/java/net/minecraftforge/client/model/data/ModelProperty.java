// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.model.data;

/** A key into ModelData; compared by identity. */
public class ModelProperty<T> {
    public ModelProperty() {
    }
}
