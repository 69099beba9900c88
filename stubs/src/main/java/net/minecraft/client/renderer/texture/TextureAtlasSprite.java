// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.texture;

/** A sprite spanning u and v 0..1; there are no real textures. */
public class TextureAtlasSprite {
    public TextureAtlasSprite() {
    }

    /** U at a 0..16 offset across the sprite. */
    public float m_118367_(double offset) {
        return (float) (offset / 16.0);
    }

    /** V at a 0..16 offset down the sprite. */
    public float m_118393_(double offset) {
        return (float) (offset / 16.0);
    }
}
