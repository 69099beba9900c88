package com.renvorio.engineeredcomputation.client.model.split;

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
import net.neoforged.neoforge.client.model.IQuadTransformer;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Cuts a model's quads along the unit cell grid and groups the pieces by the
 * cell they belong to, with positions made relative to that cell.
 * <p>
 * Each clipped polygon is re-emitted as quads in a fan around its first
 * vertex. Positions that land within {@link #EPSILON} of a whole number are
 * snapped to it.
 */
final class QuadSplitter {
    /**
     * Tolerance in block units for clipping, boundary tests and snapping. 1.0e-4 is 1/625 of a
     * 1/16-block pixel.
     */
    private static final float EPSILON = 1.0e-4f;

    // clipped pieces with less area than this are slivers and are skipped
    private static final float MIN_AREA = 1.0e-7f;

    private QuadSplitter() {}

    /**
     * Positions are in block units, with each cell spanning one unit per axis. The keys of the
     * result are always members of cells, and the quads in each list are relative to that cell's
     * corner.
     */
    static Map<Vec3i, List<BakedQuad>> split(List<BakedQuad> quads, Set<Vec3i> cells, Transformation bakeRotation) {
        // the bake rotation is applied around the block center, positions are corner based
        Transformation cornerTransform = bakeRotation.blockCenterToCorner();

        // clip every quad against each unit cell its bounds overlap
        Map<Vec3i, List<BakedQuad>> result = new HashMap<>();
        for (BakedQuad quad : quads) {
            List<Vertex> vertices = read(quad);
            // The normal is taken once from the unclipped quad, because clipped pieces can be too
            // small to give a stable one.
            Vector3f faceNormal = faceNormal(vertices);

            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (Vertex vertex : vertices) {
                for (int a = 0; a < 3; a++) {
                    min[a] = Math.min(min[a], vertex.pos[a]);
                    max[a] = Math.max(max[a], vertex.pos[a]);
                }
            }

            // The EPSILON widening also visits a cell that the bounds only touch. For example, a
            // face lying in the plane x = 2 is tried in cells 1 and 2, and ownsBoundaryFace keeps
            // just one copy.
            for (int x = Mth.floor(min[0] - EPSILON); x <= Mth.floor(max[0] + EPSILON); x++) {
                for (int y = Mth.floor(min[1] - EPSILON); y <= Mth.floor(max[1] + EPSILON); y++) {
                    for (int z = Mth.floor(min[2] - EPSILON); z <= Mth.floor(max[2] + EPSILON); z++) {
                        Vec3i cell = new Vec3i(x, y, z);
                        List<Vertex> piece = clipToCell(vertices, cell);
                        // Fewer than three vertices means the quad was clipped away entirely.
                        if (piece.size() < 3 || area(piece) < MIN_AREA) {
                            continue;
                        }
                        // a piece lying on a cell boundary plane only belongs to
                        // the cell its face points out of
                        if (!ownsBoundaryFace(piece, faceNormal, cell)) {
                            continue;
                        }
                        // defensive: if no part sits in this cell, borrow the
                        // closest one so nothing is silently dropped
                        Vec3i owner = cells.contains(cell) ? cell : nearest(cells, cell);
                        List<BakedQuad> out = result.computeIfAbsent(owner, v -> new ArrayList<>());
                        emitFan(piece, owner, quad, faceNormal, cornerTransform, out);
                    }
                }
            }
        }
        return result;
    }

    private static List<Vertex> clipToCell(List<Vertex> polygon, Vec3i cell) {
        // lo is the cell's lower corner; the cell spans lo to lo + 1 on each axis.
        int[] lo = {cell.getX(), cell.getY(), cell.getZ()};
        List<Vertex> clipped = polygon;
        // Clipping stops early once fewer than three vertices remain, since nothing can come back.
        for (int axis = 0; axis < 3 && clipped.size() >= 3; axis++) {
            clipped = clipPlane(clipped, axis, lo[axis], true);
            if (clipped.size() >= 3) {
                clipped = clipPlane(clipped, axis, lo[axis] + 1, false);
            }
        }
        return clipped;
    }

    // clips a polygon against one axis-aligned plane, keeping the side above
    // or below the bound
    private static List<Vertex> clipPlane(List<Vertex> polygon, int axis, float bound, boolean keepAbove) {
        List<Vertex> clipped = new ArrayList<>(polygon.size() + 2);
        for (int i = 0; i < polygon.size(); i++) {
            Vertex vertex = polygon.get(i);
            Vertex next = polygon.get((i + 1) % polygon.size());
            float dist = keepAbove ? vertex.pos[axis] - bound : bound - vertex.pos[axis];
            float nextDist = keepAbove ? next.pos[axis] - bound : bound - next.pos[axis];
            // A vertex up to EPSILON outside still counts as inside. This keeps points on the
            // plane without adding a duplicate crossing.
            boolean inside = dist >= -EPSILON;
            boolean nextInside = nextDist >= -EPSILON;
            if (inside) {
                clipped.add(vertex);
            }
            if (inside != nextInside) {
                // Here dist >= -EPSILON > nextDist, so the divisor is never zero. For example,
                // dist 0.25 and nextDist -0.75 give t = 0.25.
                clipped.add(Vertex.lerp(vertex, next, dist / (dist - nextDist)));
            }
        }
        return clipped;
    }

    // a piece whose vertices all sit on one of the cell's boundary planes is
    // only kept when the face points away from the cell through that plane
    private static boolean ownsBoundaryFace(List<Vertex> piece, Vector3f faceNormal, Vec3i cell) {
        int[] lo = {cell.getX(), cell.getY(), cell.getZ()};
        for (int axis = 0; axis < 3; axis++) {
            // The bounds are one unit apart, so a piece can lie flat on at most one plane per
            // axis. The first flat plane decides.
            if (allNear(piece, axis, lo[axis])) {
                // For example, a piece flat on the plane y = lo with its normal pointing -y is
                // kept here. The cell below rejects the same piece, because there it lies on the
                // upper plane and its normal is not positive.
                return faceNormal.get(axis) < 0;
            }
            if (allNear(piece, axis, lo[axis] + 1)) {
                return faceNormal.get(axis) > 0;
            }
        }
        // Pieces that are not flat on any boundary plane are always kept.
        return true;
    }

    private static boolean allNear(List<Vertex> piece, int axis, float value) {
        for (Vertex vertex : piece) {
            if (Math.abs(vertex.pos[axis] - value) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    private static Vec3i nearest(Set<Vec3i> cells, Vec3i target) {
        // This falls back to ZERO only when cells is empty, which SplitModelLoader rejects. On a
        // tie, the first cell in iteration order wins.
        Vec3i best = Vec3i.ZERO;
        double bestDist = Double.MAX_VALUE;
        for (Vec3i cell : cells) {
            double dist = cell.distSqr(target);
            if (dist < bestDist) {
                bestDist = dist;
                best = cell;
            }
        }
        return best;
    }

    // sum of the fan triangles' cross products; half its length is the polygon area
    private static float area(List<Vertex> polygon) {
        Vector3f total = new Vector3f();
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        Vertex origin = polygon.get(0);
        for (int i = 1; i + 1 < polygon.size(); i++) {
            polygon.get(i).offsetFrom(origin, a);
            polygon.get(i + 1).offsetFrom(origin, b);
            total.add(a.cross(b));
        }
        // The result is in square block units. MIN_AREA matches a square about 3.2e-4 blocks wide.
        return total.length() / 2.0f;
    }

    private static Vector3f faceNormal(List<Vertex> quad) {
        // cross product of the diagonals, falling back to the first vertex
        // normal for degenerate quads
        Vector3f ac = new Vector3f();
        Vector3f bd = new Vector3f();
        quad.get(2).offsetFrom(quad.get(0), ac);
        quad.get(3).offsetFrom(quad.get(1), bd);
        Vector3f normal = ac.cross(bd);
        // The threshold applies to the squared length, i.e. a diagonal cross product shorter than
        // 1.0e-6.
        if (normal.lengthSquared() < 1.0E-12f) {
            normal.set(quad.get(0).normal);
        }
        return normal.normalize();
    }

    // emits the polygon as a fan of quads: [v0, v1, v2, v3], [v0, v3, v4, v5], ...
    // with the last vertex repeated when a quad would run short
    private static void emitFan(List<Vertex> polygon, Vec3i cell, BakedQuad template, Vector3f faceNormal, Transformation transform, List<BakedQuad> out) {
        Vector3f transformedNormal = new Vector3f(faceNormal);
        transform.transformNormal(transformedNormal);
        // The nearest axis to the rotated normal becomes the quad's direction.
        Direction culling = Direction.getNearest(transformedNormal.x(), transformedNormal.y(), transformedNormal.z());

        Vertex v0 = polygon.get(0);
        // For example, a pentagon gives [v0, v1, v2, v3] and [v0, v3, v4, v4], and a triangle
        // gives [v0, v1, v2, v2].
        for (int i = 1; i < polygon.size() - 1; i += 2) {
            Vertex v1 = polygon.get(i);
            Vertex v2 = polygon.get(i + 1);
            // Repeating v2 makes the fourth corner degenerate, so the quad draws as a triangle.
            Vertex v3 = i + 2 < polygon.size() ? polygon.get(i + 2) : v2;
            out.add(bake(new Vertex[]{v0, v1, v2, v3}, cell, template, culling, transform));
        }
    }

    private static BakedQuad bake(Vertex[] vertices, Vec3i cell, BakedQuad template, Direction direction, Transformation transform) {
        int[] data = new int[4 * IQuadTransformer.STRIDE];
        for (int i = 0; i < 4; i++) {
            Vertex vertex = vertices[i];
            int o = i * IQuadTransformer.STRIDE;

            // The cell corner is subtracted before rotating, so the rotation turns about the
            // cell's own center. For example, (1.25, 0.5, 0) in cell (1, 0, 0) becomes (0.25, 0.5,
            // 0).
            Vector4f pos = new Vector4f(vertex.pos[0] - cell.getX(), vertex.pos[1] - cell.getY(), vertex.pos[2] - cell.getZ(), 1);
            transform.transformPosition(pos);
            // Snapping removes the float error left by the rotation, for example turning
            // 0.99999994 into 1.0.
            data[o + IQuadTransformer.POSITION] = Float.floatToRawIntBits(snap(pos.x() / pos.w()));
            data[o + IQuadTransformer.POSITION + 1] = Float.floatToRawIntBits(snap(pos.y() / pos.w()));
            data[o + IQuadTransformer.POSITION + 2] = Float.floatToRawIntBits(snap(pos.z() / pos.w()));

            data[o + IQuadTransformer.COLOR] = vertex.color;
            data[o + IQuadTransformer.UV0] = Float.floatToRawIntBits(vertex.u);
            data[o + IQuadTransformer.UV0 + 1] = Float.floatToRawIntBits(vertex.v);
            data[o + IQuadTransformer.UV2] = vertex.light;

            Vector3f normal = new Vector3f(vertex.normal);
            transform.transformNormal(normal);
            data[o + IQuadTransformer.NORMAL] = packNormal(normal);
        }
        // Tint, sprite, shade and ambient occlusion are copied from the source quad, so each piece
        // matches the face it came from.
        return new BakedQuad(data, template.getTintIndex(), direction, template.getSprite(), template.isShade(), template.hasAmbientOcclusion());
    }

    private static float snap(float value) {
        float rounded = Math.round(value);
        return Math.abs(value - rounded) < EPSILON ? rounded : value;
    }

    private static int packNormal(Vector3f normal) {
        // Each component is stored as a signed byte scaled by 127: x in the low byte, then y, then
        // z, with the top byte 0. For example, (0, 1, 0) packs to 0x00007F00 and (0, 0, -1) to
        // 0x00810000.
        int x = (byte) Math.round(normal.x() * 127.0f) & 0xFF;
        int y = (byte) Math.round(normal.y() * 127.0f) & 0xFF;
        int z = (byte) Math.round(normal.z() * 127.0f) & 0xFF;
        return (z << 16) | (y << 8) | x;
    }

    private static List<Vertex> read(BakedQuad quad) {
        int[] data = quad.getVertices();
        List<Vertex> vertices = new ArrayList<>(4);
        // Reads exactly four vertices laid out with IQuadTransformer's stride and offsets.
        for (int i = 0; i < 4; i++) {
            int o = i * IQuadTransformer.STRIDE;
            int packed = data[o + IQuadTransformer.NORMAL];
            vertices.add(new Vertex(
                new float[]{
                    Float.intBitsToFloat(data[o + IQuadTransformer.POSITION]),
                    Float.intBitsToFloat(data[o + IQuadTransformer.POSITION + 1]),
                    Float.intBitsToFloat(data[o + IQuadTransformer.POSITION + 2])
                },
                data[o + IQuadTransformer.COLOR],
                Float.intBitsToFloat(data[o + IQuadTransformer.UV0]),
                Float.intBitsToFloat(data[o + IQuadTransformer.UV0 + 1]),
                data[o + IQuadTransformer.UV2],
                new Vector3f((byte) packed / 127.0f, (byte) (packed >> 8) / 127.0f, (byte) (packed >> 16) / 127.0f)
            ));
        }
        return vertices;
    }

    // one vertex of a baked quad: position, color, uv, packed light and normal
    private record Vertex(float[] pos, int color, float u, float v, int light, Vector3f normal) {
        /**
         * t runs from 0 at a to 1 at b.
         */
        static Vertex lerp(Vertex a, Vertex b, float t) {
            float[] pos = new float[3];
            for (int i = 0; i < 3; i++) {
                pos[i] = Mth.lerp(t, a.pos[i], b.pos[i]);
            }
            Vector3f normal = new Vector3f(a.normal).lerp(b.normal, t);
            // Interpolating two unit normals shortens the result, so it is normalized again.
            // Opposite normals can cancel to zero, and that result is left as is.
            if (normal.lengthSquared() > 0) {
                normal.normalize();
            }
            // light is taken from the first vertex, not interpolated
            return new Vertex(pos, lerpColor(a.color, b.color, t), Mth.lerp(t, a.u, b.u), Mth.lerp(t, a.v, b.v), a.light, normal);
        }

        private static int lerpColor(int a, int b, float t) {
            int color = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                // The four 8-bit channels are interpolated separately; the unsigned shift keeps
                // the top channel from sign-extending. For example, 0xFF000000 and 0 at t = 0.5
                // give 0x80000000.
                int channel = Math.round(Mth.lerp(t, (a >>> shift) & 0xFF, (b >>> shift) & 0xFF));
                color |= (channel & 0xFF) << shift;
            }
            return color;
        }

        void offsetFrom(Vertex other, Vector3f into) {
            into.set(pos[0] - other.pos[0], pos[1] - other.pos[1], pos[2] - other.pos[2]);
        }
    }
}
