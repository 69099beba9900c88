// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package com.mojang.math;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** An affine transformation held as a 4x4 matrix. */
public final class Transformation {

    private final Matrix4f matrix;
    private final Matrix3f normalMatrix;

    public Transformation(Matrix4f matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
        this.normalMatrix = new Matrix3f(this.matrix).invert().transpose();
    }

    /** getMatrix */
    public Matrix4f m_252783_() {
        return new Matrix4f(matrix);
    }

    /** The same transformation applied about the block centre instead of the origin. */
    public Transformation blockCenterToCorner() {
        return new Transformation(new Matrix4f().translation(0.5F, 0.5F, 0.5F).mul(matrix).translate(-0.5F, -0.5F, -0.5F));
    }

    public void transformPosition(Vector4f position) {
        position.mul(matrix);
    }

    public void transformNormal(Vector3f normal) {
        normal.mul(normalMatrix);
        normal.normalize();
    }
}
