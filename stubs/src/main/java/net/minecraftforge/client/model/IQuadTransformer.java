// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.client.model;

/**
 * The layout of a baked quad's vertex data: 8 ints a vertex - position (3 floats), colour,
 * texture uv (2 floats), light, packed normal.
 */
public interface IQuadTransformer {
    int STRIDE = 8;
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int UV2 = 6;
    int NORMAL = 7;
}
