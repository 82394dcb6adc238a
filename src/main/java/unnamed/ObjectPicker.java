/*
 * Records pickable shapes while drawing and later finds which ones a screen point hits. A drawer
 * calls setActive with a shape, a result value and a target, then tryAdd with the same target,
 * which stores the current matrix and layer in a pooled entry. pick builds a ray from screen
 * coordinates, tests the entries of one layer, returns the nearest hit's result and collects every
 * hit in hitResults. clearPool empties the pool. All scratch vectors, matrices and rays are shared
 * static state, so calls must not overlap.
 */
package unnamed;

import java.util.Arrays;

public final class ObjectPicker {
    /**
     * 0 is a box tested in world space, 1 is a sphere with radius extentX, and 2 is a box tested
     * in the shape's local space. Other values never hit.
     */
    public int type;
    public Vector3 position;
    public float extentX;
    public float extentY;
    public float extentZ;
    private static ObjectPicker activePicker;
    private static Variant activeResult;
    private static Object activeTarget;
    private static int poolCount;
    /**
     * Starts with 64 pre-built entries. Slots below poolCount are in use, and the pool doubles
     * when full.
     */
    private static ObjectPicker.PickEntry[] entryPool = new ObjectPicker.PickEntry[64];
    private static Vector3 rayOrigin;
    private static Vector3 rayDirection;
    private static Vector3 localPoint;
    private static Vector3 scaledDirection;
    private static Vector3 scale;
    private static Ray pickRay;
    private static Matrix4 viewMatrix;
    private static Matrix4 modelMatrix;
    private static Ray tempRay;
    private static Variant hitResults;



    public static Variant getHitResults() {
        return hitResults;
    }

    // moves the ray into the local space of the given matrix
    private Ray castRay(Ray ray, Matrix4 localMatrix) {
        modelMatrix.set(localMatrix);
        tempRay.copyFrom(ray);
        modelMatrix.invert();
        modelMatrix.transformPoint(tempRay.origin);
        modelMatrix.rotateVectorInPlace(tempRay.direction);
        tempRay.direction.normalize();
        return tempRay;
    }

    private float lengthSquared(Vector3 v) {
        return v.x * v.x + v.y * v.y + v.z * v.z;
    }

    private float intersect(Ray ray, Matrix4 localMatrix) {
        // Length of the (m01, m11, m21) vector. It serves as one uniform scale for the extents and
        // for the type 2 hit vector.
        float scale = (float) Math.sqrt(localMatrix.m01 * localMatrix.m01 + localMatrix.m11 * localMatrix.m11 + localMatrix.m21 * localMatrix.m21);
        int hit = -1;
        switch(type) {
            case 0:
            case 1:
                // The shape center is moved into world space so that the world-space ray can be
                // tested against it.
                localMatrix.transformPoint(rayOrigin.copyFrom(position));
                if (type == 0) {
                    hit = ray.intersectBox(rayOrigin, extentX * scale, extentY * scale, extentZ * scale, rayDirection);
                } else {
                    hit = ray.intersectSphere(rayOrigin, extentX * scale, rayDirection);
                }
                break;
            case 2:
                Ray localRay = castRay(ray, localMatrix);
                // Local-space test with unscaled extents. The hit vector is then divided by scale
                // to bring it back to world units for comparison.
                hit = localRay.intersectBox(position, extentX, extentY, extentZ, rayDirection);
                if(hit > 0) {
                    rayDirection.scale(1.0F / scale);
                }
                break;
        }

        // Squared length of the vector left in rayDirection, so the closest hit can be compared
        // without a square root. A miss returns 0, which pick treats as no hit.
        return hit > 0 ? lengthSquared(rayDirection) : 0.0F;
    }

    public static Variant pick(int layer, int x, int y) {
        viewMatrix.setIdentity();
        hitResults.getArray().clear();
        // The view matrix is reset to identity, so the ray depends only on the pending matrix, the
        // viewport and the screen point.
        pickRay.setupRay(RenderContext.getPendingMatrix(), viewMatrix, Viewport.getViewport(), x, y);
        float intersectMinDist = Float.MAX_VALUE;
        Variant hitResult = null;

        for(int i = 0; i < poolCount; ++i) {
            ObjectPicker.PickEntry entry = entryPool[i];
            // layer must use the same scale as PickEntry.frame, which is the layer id divided by
            // 100.
            if(entry.frame == layer) {
                float currentDist = entry.owner.intersect(pickRay, entry.matrix);
                if(currentDist > 0.0F) {
                    hitResults.append2(entry.result);
                    // The strict comparison keeps the earlier entry on ties. If nothing hits, null
                    // is returned while hitResults stays empty.
                    if(currentDist < intersectMinDist) {
                        intersectMinDist = currentDist;
                        hitResult = entry.result;
                    }
                }
            }
        }

        return hitResult;
    }

    public static void clearPool() {
        for(int i = 0; i < poolCount; ++i) {
            // Entries stay allocated for reuse; only their references are dropped.
            entryPool[i].release();
        }
        poolCount = 0;
    }

    public static void setActive(ObjectPicker picker, Variant result, Object target) {
        activePicker = picker;
        activeResult = result;
        activeTarget = target;
    }

    public static void tryAdd(Object target) {
        // An entry is recorded only for the exact target object passed to setActive (compared by
        // reference), and only while drawing is allowed.
        if(activePicker != null && activeTarget == target && RenderContext.canDraw()) {
            if(poolCount == entryPool.length) {
                growPool();
            }
            ObjectPicker.PickEntry entry = entryPool[poolCount++];
            entry.init(activePicker, activeResult);
            // Clears the active shape, so one setActive yields at most one entry.
            reset();
        }

    }

    private static void growPool() {
        int oldLength = entryPool.length;
        // Doubling from 64 gives 128 slots. Existing entries are kept, and only the new slots get
        // fresh objects.
        entryPool = Arrays.copyOf(entryPool, oldLength * 2);
        for (int i = oldLength; i < entryPool.length; i++) {
            entryPool[i] = new ObjectPicker.PickEntry();
        }
    }

    public ObjectPicker(int type, float centerX, float centerY, float centerZ,
                        float extentX, float extentY, float extentZ) {
        this.type = type;
        position = new Vector3(centerX, centerY, centerZ);
        this.extentX = extentX;
        this.extentY = extentY;
        this.extentZ = extentZ;
    }

    /**
     * args[0] selects the shape: 1 is a sphere with radius args[4], and any other value is a box
     * with extents args[4..6]. args[1..3] give the center, which is moved into world space.
     */
    public static boolean overlapsBox(IntList args) {
        Matrix4 worldTransform = RenderContext.getWorldMatrix();
        worldTransform.getScaleInto(scale);
        // A nearly zero scale on any axis counts as no overlap.
        if(scale.x < 0.0001F || scale.y < 0.0001F || scale.z < 0.0001F) {
            return false;
        }

        localPoint.set(args.get(1), args.get(2), args.get(3));
        worldTransform.transformPoint(localPoint);
        boolean bool;
        if(args.get(0) == 1) {
            // A sphere stays round only if one scale is used, so the largest axis scale is applied
            // to the radius.
            float maxScale = Math.max(Math.max(scale.x, scale.y), scale.z);
            bool = RenderContext.hitTest(localPoint, maxScale * args.get(4));
        } else {
            scaledDirection.set(args.get(4), args.get(5), args.get(6));
            scaledDirection.x *= scale.x;
            scaledDirection.y *= scale.y;
            scaledDirection.z *= scale.z;
            bool = RenderContext.intersects(localPoint, scaledDirection);
        }

        return bool;
    }

    public static void reset() {
        activePicker = null;
        activeResult = null;
        activeTarget = null;
    }

    static {
        // Every slot is pre-filled, so tryAdd can reuse entryPool[poolCount] without a null check.
        for (int i = 0; i < entryPool.length; i++) {
            entryPool[i] = new ObjectPicker.PickEntry();
        }
        rayOrigin = new Vector3();
        rayDirection = new Vector3();
        localPoint = new Vector3();
        scaledDirection = new Vector3();
        scale = new Vector3();
        pickRay = new Ray();
        viewMatrix = new Matrix4();
        modelMatrix = new Matrix4();
        tempRay = new Ray();
        hitResults = new Variant();
    }

    static class PickEntry {
        public ObjectPicker owner;
        public int frame;
        public Variant result;
        public Matrix4 matrix = new Matrix4();

        private PickEntry() {}

        public PickEntry init(ObjectPicker owner, Variant result) {
            // Copies the current matrix into the entry's own Matrix4, so later changes to the
            // render matrix do not move the recorded shape.
            matrix.set(RenderContext.getCurrentMatrix());
            this.owner = owner;
            this.result = result;
            // Integer division groups layer ids by hundreds. For example, id 1234 is stored as
            // frame 12.
            frame = RenderContext.getLayerId() / 100;
            return this;
        }

        public void release() {
            this.owner = null;
            this.result = null;
        }
    }
}
