// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** One baked face: packed vertex data (see IQuadTransformer for the layout) plus its attributes. */
public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;
    private final boolean shade;
    private final boolean ambientOcclusion;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite,
                     boolean shade, boolean ambientOcclusion) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
        this.ambientOcclusion = ambientOcclusion;
    }

    /** The packed vertex data. */
    public int[] m_111303_() {
        return vertices;
    }

    /** The tint index, -1 for none. */
    public int m_111305_() {
        return tintIndex;
    }

    /** The face direction. */
    public Direction m_111306_() {
        return direction;
    }

    /** The sprite. */
    public TextureAtlasSprite m_173410_() {
        return sprite;
    }

    /** Whether the face is shaded. */
    public boolean m_111307_() {
        return shade;
    }

    public boolean hasAmbientOcclusion() {
        return ambientOcclusion;
    }
}
