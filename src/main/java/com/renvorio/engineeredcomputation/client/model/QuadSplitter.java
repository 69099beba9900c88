/*
 * split is the single entry point. Each input quad is unpacked into Vertex records, and its
 * bounding box gives the range of unit cells to try. For each cell the polygon is clipped axis by
 * axis and filtered by area and boundary ownership, then assigned to that cell or, if the cell is
 * not a listed part, to the part chosen by nearest. Each surviving polygon is cut into a fan of
 * quads, shifted by the target cell, rotated about the block corner and repacked with the template
 * quad's remaining properties. All helpers are static and keep no state beyond the two tolerances.
 */
package com.renvorio.engineeredcomputation.client.model;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import net.minecraftforge.client.model.IQuadTransformer;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Splits baked quads into the parts of a multiblock.
 *
 * Each quad is clipped (Sutherland–Hodgman) against every unit cell it overlaps. Each piece is
 * moved into its part's local space, rotated by the model rotation and baked again.
 */
final class QuadSplitter {
    /** Tolerance for "this vertex is inside the plane". */
    private static final float EPSILON = 1.0E-4F;
    /** Pieces with a smaller area are dropped. */
    private static final float MIN_AREA = 1.0E-7F;

    private QuadSplitter() {}

    /**
     * The result is keyed by part cells that received at least one piece. A quad spanning two
     * cells yields pieces in both lists.
     */
    static Map<Vec3i, List<BakedQuad>> split(List<BakedQuad> quads, Set<Vec3i> parts,
                                             Transformation rotation) {
        // blockCenterToCorner makes the rotation act about the block corner, matching the local
        // coordinates produced in bake.
        Transformation toCorner = rotation.blockCenterToCorner();
        Map<Vec3i, List<BakedQuad>> result = new HashMap<>();
        for (BakedQuad quad : quads) {
            List<Vertex> vertices = read(quad);
            Vector3f faceNormal = faceNormal(vertices);
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            // -Float.MAX_VALUE, not Float.MIN_VALUE, because the latter is the smallest positive
            // float.
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (Vertex vertex : vertices) {
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], vertex.pos[axis]);
                    max[axis] = Math.max(max[axis], vertex.pos[axis]);
                }
            }
            // The bounds are widened by EPSILON both ways, so a vertex lying on a cell boundary
            // also tries the neighbouring cell. Pieces that end up only touching that boundary are
            // then sorted out by the area test and ownsBoundaryFace.
            for (int x = Mth.m_14143_(min[0] - EPSILON); x <= Mth.m_14143_(max[0] + EPSILON); x++)
            for (int y = Mth.m_14143_(min[1] - EPSILON); y <= Mth.m_14143_(max[1] + EPSILON); y++)
            for (int z = Mth.m_14143_(min[2] - EPSILON); z <= Mth.m_14143_(max[2] + EPSILON); z++) {
                Vec3i cell = new Vec3i(x, y, z);
                List<Vertex> piece = clipToCell(vertices, cell);
                // Fewer than three vertices means the quad missed the cell. MIN_AREA drops the
                // degenerate pieces left when a quad touches a cell only along an edge or at a
                // corner.
                if (piece.size() < 3 || area(piece) < MIN_AREA) continue;
                // A piece lying on a shared cell plane is kept by only one of the touching cells.
                if (!ownsBoundaryFace(piece, faceNormal, cell)) continue;
                // Pieces in an unlisted cell are not lost. E.g. a piece in cell (2, 0, 0) whose
                // nearest part is (1, 0, 0) goes to that part, and bake then places it at local x
                // between 1 and 2, beyond that part's unit cube.
                Vec3i target = parts.contains(cell) ? cell : nearest(parts, cell);
                List<BakedQuad> out = result.computeIfAbsent(target, k -> new ArrayList<>());
                // target, not cell, is the offset that bake subtracts, so a reassigned piece keeps
                // its position relative to the target part.
                emitFan(piece, target, quad, faceNormal, toCorner, out);
            }
        }
        return result;
    }

    /**
     * Clips against the six faces of the unit cube at cell, low face then high face for each axis.
     * It stops early once fewer than three vertices remain, since nothing can be left after that.
     */
    private static List<Vertex> clipToCell(List<Vertex> polygon, Vec3i cell) {
        int[] lo = {cell.m_123341_(), cell.m_123342_(), cell.m_123343_()};
        List<Vertex> out = polygon;
        for (int axis = 0; axis < 3 && out.size() >= 3; axis++) {
            out = clipPlane(out, axis, lo[axis], true);
            if (out.size() >= 3)
                out = clipPlane(out, axis, lo[axis] + 1, false);
        }
        return out;
    }

    /** Keeps the part of the polygon where {@code pos[axis] >= bound} (or {@code <=} for {@code keepAbove=false}). */
    private static List<Vertex> clipPlane(List<Vertex> in, int axis, float bound, boolean keepAbove) {
        List<Vertex> out = new ArrayList<>(in.size() + 2);
        for (int i = 0; i < in.size(); i++) {
            Vertex current = in.get(i);
            // The index wraps to vertex 0, so the closing edge from the last vertex back to the
            // first is clipped too.
            Vertex next = in.get((i + 1) % in.size());
            // Signed distance from the kept side of the plane.
            float dCurrent = keepAbove ? current.pos[axis] - bound : bound - current.pos[axis];
            float dNext = keepAbove ? next.pos[axis] - bound : bound - next.pos[axis];
            // Vertices up to EPSILON outside count as inside, so points on the plane are kept
            // instead of being replaced by an intersection.
            boolean currentInside = dCurrent >= -EPSILON;
            boolean nextInside = dNext >= -EPSILON;
            if (currentInside)
                out.add(current);
            // E.g. dCurrent 0.25 and dNext -0.75 give t 0.25, a quarter of the way from current to
            // next. The denominator is nonzero because one distance is at least -EPSILON and the
            // other is below it.
            if (currentInside != nextInside)
                out.add(Vertex.lerp(current, next, dCurrent / (dCurrent - dNext)));
        }
        return out;
    }

    /**
     * Whether {@code cell} emits the piece: a piece lying on one of the cell's boundary planes
     * belongs only to the cell its normal points out of; any other piece is always emitted.
     */
    private static boolean ownsBoundaryFace(List<Vertex> piece, Vector3f normal, Vec3i cell) {
        // E.g. a piece facing +X that lies on x = 1 is seen by cell 0 as its high plane, where
        // normal x > 0 keeps it, and by cell 1 as its low plane, where it is dropped, so it is
        // emitted once. The first matching plane in axis order decides.
        int[] lo = {cell.m_123341_(), cell.m_123342_(), cell.m_123343_()};
        for (int axis = 0; axis < 3; axis++) {
            if (allNear(piece, axis, lo[axis]))
                return normal.get(axis) < 0;
            if (allNear(piece, axis, lo[axis] + 1))
                return normal.get(axis) > 0;
        }
        return true;
    }

    private static boolean allNear(List<Vertex> piece, int axis, float value) {
        for (Vertex vertex : piece)
            if (Math.abs(vertex.pos[axis] - value) > EPSILON) return false;
        return true;
    }

    /**
     * Only a strictly smaller distance replaces best, so a tie goes to whichever part the set's
     * unspecified iteration order reaches first.
     */
    private static Vec3i nearest(Set<Vec3i> parts, Vec3i cell) {
        Vec3i best = Vec3i.f_123288_;
        double bestDistance = Double.MAX_VALUE;
        for (Vec3i part : parts) {
            double distance = part.m_123331_(cell);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = part;
            }
        }
        return best;
    }

    /** Polygon area: half the magnitude of the vector sum of all fan triangle cross products. */
    private static float area(List<Vertex> polygon) {
        // E.g. the unit square (0,0,0), (1,0,0), (1,1,0), (0,1,0) sums two crosses of (0,0,1) to
        // (0,0,2), which has length 2 and gives area 1.
        Vector3f sum = new Vector3f();
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        Vertex origin = polygon.get(0);
        for (int i = 1; i + 1 < polygon.size(); i++) {
            polygon.get(i).offsetFrom(origin, a);
            polygon.get(i + 1).offsetFrom(origin, b);
            // cross changes a in place, which does no harm because offsetFrom overwrites a on the
            // next pass.
            sum.add(a.cross(b));
        }
        return sum.length() / 2.0F;
    }

    /** Unit normal of the quad, from the cross product of its diagonals. */
    private static Vector3f faceNormal(List<Vertex> quad) {
        Vector3f diagonalA = new Vector3f();
        Vector3f diagonalB = new Vector3f();
        // Reads vertices 0 to 3 of the unclipped quad. The sign follows the winding, and
        // ownsBoundaryFace and the emitted Direction depend on it. E.g. the unit square above
        // gives diagonals (1,1,0) and (-1,1,0), whose cross is (0,0,2), normalized to (0,0,1).
        quad.get(2).offsetFrom(quad.get(0), diagonalA);
        quad.get(3).offsetFrom(quad.get(1), diagonalB);
        Vector3f normal = diagonalA.cross(diagonalB);
        if (normal.lengthSquared() < 1.0E-12F) // Degenerate quad: use the packed vertex normal.
            normal.set(quad.get(0).normal);
        return normal.normalize();
    }

    /** Emits the polygon as a fan of quads; a leftover triangle repeats its last vertex. */
    private static void emitFan(List<Vertex> polygon, Vec3i offset, BakedQuad template,
                                Vector3f faceNormal, Transformation toCorner, List<BakedQuad> out) {
        Vector3f rotatedNormal = new Vector3f(faceNormal);
        // The Direction comes from the rotated face normal rather than from the per-vertex
        // normals, so every piece of one quad gets the same facing.
        toCorner.transformNormal(rotatedNormal);
        Direction direction = Direction.m_122372_(
                rotatedNormal.x(), rotatedNormal.y(), rotatedNormal.z());
        Vertex first = polygon.get(0);
        // Steps two vertices at a time. A pentagon 0 to 4 becomes quads 0,1,2,3 and 0,3,4,4, the
        // second a triangle with its last vertex doubled.
        for (int i = 1; i + 1 < polygon.size(); i += 2) {
            Vertex b = polygon.get(i);
            Vertex c = polygon.get(i + 1);
            Vertex d = i + 2 < polygon.size() ? polygon.get(i + 2) : c;
            out.add(bake(new Vertex[] {first, b, c, d}, offset, template, direction, toCorner));
        }
    }

    private static BakedQuad bake(Vertex[] vertices, Vec3i offset, BakedQuad template,
                                  Direction direction, Transformation toCorner) {
        // The vertex data is built from scratch, so any element of a stride not written below
        // stays zero.
        int[] data = new int[4 * IQuadTransformer.STRIDE];
        for (int i = 0; i < 4; i++) {
            Vertex vertex = vertices[i];
            int base = i * IQuadTransformer.STRIDE;
            // Subtracting the target offset moves the piece into its part's local cube before
            // rotation. E.g. (1.5, 0, 0.25) in part (1, 0, 0) becomes (0.5, 0, 0.25).
            Vector4f pos = new Vector4f(vertex.pos[0] - offset.m_123341_(),
                    vertex.pos[1] - offset.m_123342_(), vertex.pos[2] - offset.m_123343_(), 1);
            toCorner.transformPosition(pos);
            data[base + IQuadTransformer.POSITION] = Float.floatToRawIntBits(snap(pos.x() / pos.w()));
            data[base + IQuadTransformer.POSITION + 1] = Float.floatToRawIntBits(snap(pos.y() / pos.w()));
            data[base + IQuadTransformer.POSITION + 2] = Float.floatToRawIntBits(snap(pos.z() / pos.w()));
            data[base + IQuadTransformer.COLOR] = vertex.color;
            data[base + IQuadTransformer.UV0] = Float.floatToRawIntBits(vertex.u);
            data[base + IQuadTransformer.UV0 + 1] = Float.floatToRawIntBits(vertex.v);
            // Light is copied as is, and Vertex.lerp likewise keeps the light of its first
            // endpoint rather than blending it.
            data[base + IQuadTransformer.UV2] = vertex.light;
            Vector3f normal = new Vector3f(vertex.normal);
            toCorner.transformNormal(normal);
            data[base + IQuadTransformer.NORMAL] = packNormal(normal);
        }
        // Apart from the vertex data and the direction, every argument is taken from the template
        // quad.
        return new BakedQuad(data, template.m_111305_(), direction,
                template.m_173410_(), template.m_111307_(), template.hasAmbientOcclusion());
    }

    /**
     * Rounds values within {@link #EPSILON} of an integer to that integer, so the corners of
     * neighbouring pieces meet exactly.
     */
    private static float snap(float value) {
        // E.g. 0.99995 snaps to 1.0, while 0.9998 is more than EPSILON away and stays.
        float rounded = Math.round(value);
        return Math.abs(value - rounded) < EPSILON ? rounded : value;
    }

    /**
     * The fourth byte stays zero. E.g. (0, -1, 0) packs y as -127, byte 0x81, giving 0x00008100.
     * read reverses this.
     */
    private static int packNormal(Vector3f normal) {
        // Three signed bytes, each component scaled by 127.
        return (byte) Math.round(normal.x() * 127) & 255
                | ((byte) Math.round(normal.y() * 127) & 255) << 8
                | ((byte) Math.round(normal.z() * 127) & 255) << 16;
    }

    private static List<Vertex> read(BakedQuad quad) {
        // Expects four vertices of IQuadTransformer.STRIDE ints each, the same layout that bake
        // writes.
        int[] data = quad.m_111303_();
        List<Vertex> vertices = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            int base = i * IQuadTransformer.STRIDE;
            int packedNormal = data[base + IQuadTransformer.NORMAL];
            // The byte casts sign-extend each normal component, so a packed -127 reads back as
            // -1.0.
            vertices.add(new Vertex(
                    new float[] {
                            Float.intBitsToFloat(data[base + IQuadTransformer.POSITION]),
                            Float.intBitsToFloat(data[base + IQuadTransformer.POSITION + 1]),
                            Float.intBitsToFloat(data[base + IQuadTransformer.POSITION + 2])
                    },
                    data[base + IQuadTransformer.COLOR],
                    Float.intBitsToFloat(data[base + IQuadTransformer.UV0]),
                    Float.intBitsToFloat(data[base + IQuadTransformer.UV0 + 1]),
                    data[base + IQuadTransformer.UV2],
                    new Vector3f((byte) packedNormal / 127.0F,
                            (byte) (packedNormal >> 8) / 127.0F,
                            (byte) (packedNormal >> 16) / 127.0F)));
        }
        return vertices;
    }

    private record Vertex(float[] pos, int color, float u, float v, int light, Vector3f normal) {

        /**
         * t is the fraction of the way from a to b. Position, UV and each colour channel are
         * blended, the normal is renormalized, and light is taken from a alone.
         */
        static Vertex lerp(Vertex a, Vertex b, float t) {
            float[] pos = new float[3];
            for (int axis = 0; axis < 3; axis++)
                pos[axis] = Mth.m_14179_(t, a.pos[axis], b.pos[axis]);
            Vector3f normal = new Vector3f(a.normal).lerp(b.normal, t);
            // Opposite normals blended at t 0.5 cancel to zero, and normalizing a zero vector
            // would give NaN, so a zero result is left as it is.
            if (normal.lengthSquared() > 0)
                normal.normalize();
            return new Vertex(pos, lerpColor(a.color, b.color, t),
                    Mth.m_14179_(t, a.u, b.u), Mth.m_14179_(t, a.v, b.v), a.light, normal);
        }

        // Interpolates each 8-bit channel separately.
        private static int lerpColor(int a, int b, float t) {
            int out = 0;
            // The unsigned shift and the 255 mask read the top channel as 0 to 255 instead of a
            // negative value.
            for (int shift = 0; shift < 32; shift += 8) {
                int channel = Math.round(Mth.m_14179_(
                        t, a >>> shift & 255, b >>> shift & 255));
                out |= (channel & 255) << shift;
            }
            return out;
        }

        /** Vector from {@code origin} to this vertex. */
        void offsetFrom(Vertex origin, Vector3f out) {
            out.set(pos[0] - origin.pos[0], pos[1] - origin.pos[1], pos[2] - origin.pos[2]);
        }
    }
}
