// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

import org.joml.Matrix4f;

/** The 16 block rotations: 90-degree steps about X, then about Y. */
public enum BlockModelRotation implements ModelState {
    X0_Y0(0, 0), X0_Y90(0, 90), X0_Y180(0, 180), X0_Y270(0, 270),
    X90_Y0(90, 0), X90_Y90(90, 90), X90_Y180(90, 180), X90_Y270(90, 270),
    X180_Y0(180, 0), X180_Y90(180, 90), X180_Y180(180, 180), X180_Y270(180, 270),
    X270_Y0(270, 0), X270_Y90(270, 90), X270_Y180(270, 180), X270_Y270(270, 270);

    private final int x;
    private final int y;
    private final Transformation rotation;

    BlockModelRotation(int x, int y) {
        this.x = x;
        this.y = y;
        // Models turn clockwise seen from above/the side, hence the negated angles.
        this.rotation = new Transformation(new Matrix4f()
                .rotateY((float) Math.toRadians(-y))
                .rotateX((float) Math.toRadians(-x)));
    }

    /** The rotation for x and y degrees (multiples of 90, any sign or size). */
    public static BlockModelRotation m_119153_(int x, int y) {
        int wantX = Math.floorMod(x, 360);
        int wantY = Math.floorMod(y, 360);
        for (BlockModelRotation rotation : values())
            if (rotation.x == wantX && rotation.y == wantY) return rotation;
        throw new IllegalArgumentException("No block rotation x=" + x + " y=" + y);
    }

    @Override
    public Transformation m_6189_() {
        return rotation;
    }
}
