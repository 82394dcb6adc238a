/*
 * Checks the math behind picking and the camera passes: a matrix multiply, inverse and point
 * transform, a quaternion rotation, frustum planes taken from an orthographic projection, and rays
 * from screen pixels hitting a sphere, a box and a triangle. The last test checks that a camera
 * copy keeps its roll in the value a script reads. Every expected value follows by hand from the
 * inputs, within EPS.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Matrix, quaternion, frustum and ray math that picking and the camera passes rest on. */
public class RenderMathTest {
    private static final float EPS = 1e-4f;

    /**
     * Compares the vector component by component, each within EPS.
     */
    private static void assertVec(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, EPS);
        assertEquals(y, v.y, EPS);
        assertEquals(z, v.z, EPS);
    }

    @Test
    public void multiplyInvertAndTransformPoint() {
        Matrix4 m = new Matrix4();
        m.translate(10, 20, 30);
        m.scale(2, 3, 4);
        // translate then scale: the scale is applied to the point first
        assertVec(12, 23, 34, m.transformPointInto(new Vector3(1, 1, 1), null));

        Matrix4 inverse = m.invertInto(null);
        assertVec(1, 1, 1, inverse.transformPointInto(new Vector3(12, 23, 34), null));
        // m times its inverse must give the identity: ones on the diagonal and zero translation.
        Matrix4 product = m.multiplyInto(inverse, null);
        assertEquals(1, product.m00, EPS);
        assertEquals(1, product.m11, EPS);
        assertEquals(1, product.m22, EPS);
        assertEquals(0, product.m03, EPS);
        assertEquals(0, product.m13, EPS);
    }

    @Test
    public void quaternionRotatesAboutItsAxis() {
        // A quarter turn about z moves x onto y and y onto -x.
        Quaternion q = new Quaternion().setAxisAngle((float) (Math.PI / 2), 0, 0, 1);
        Matrix4 m = new Matrix4();
        q.toMatrix(m);
        assertVec(0, 1, 0, m.transformPointInto(new Vector3(1, 0, 0), null));
        assertVec(-1, 0, 0, m.transformPointInto(new Vector3(0, 1, 0), null));
    }

    @Test
    public void frustumKeepsWhatTheProjectionSees() {
        Matrix4 proj = new Matrix4();
        // The visible box spans -10..10 in x and y and depth 1..100 along -z.
        proj.setOrtho(-10, 10, -10, 10, 1, 100, true);
        Frustum frustum = new Frustum();
        frustum.extractPlanes(proj);
        assertTrue(frustum.intersectsSphere(new Vector3(0, 0, -50), 1));
        assertFalse(frustum.intersectsSphere(new Vector3(30, 0, -50), 1));
        // Centred past the edge at 10.5, the radius-1 sphere still reaches 9.5 and overlaps.
        assertTrue(frustum.intersectsSphere(new Vector3(10.5f, 0, -50), 1));
        assertTrue(frustum.intersectsBox(new Vector3(9, 9, -50), new Vector3(2, 2, 2)));
        assertFalse(frustum.intersectsBox(new Vector3(0, 0, 50), new Vector3(2, 2, 2)));
    }

    @Test
    public void rayFromScreenPicksBoxSphereAndTriangle() {
        Matrix4 proj = new Matrix4();
        proj.setOrtho(-50, 50, -50, 50, 1, 100, true);
        Ray ray = new Ray();
        // the centre pixel of a 100x100 viewport looks straight down -z
        ray.setupRay(proj, new Matrix4(), new int[] {0, 0, 100, 100}, 50, 50);
        assertVec(0, 0, -1, ray.direction);

        Vector3 hit = new Vector3();
        // The hit is the nearer surface: -20 + 5 = -15.
        assertEquals(2, ray.intersectSphere(new Vector3(0, 0, -20), 5, hit));
        assertVec(0, 0, -15, hit);
        assertTrue(ray.intersectBox(new Vector3(0, 0, -40), 2, 2, 2, hit) > 0);
        // The hit at -38 shows the 2s are half extents: the near face is -40 + 2.
        assertVec(0, 0, -38, hit);
        // This box spans x 8..12, which the ray along x = 0 misses, so 0 is returned.
        assertEquals(0, ray.intersectBox(new Vector3(10, 0, -40), 2, 2, 2, hit));
        assertTrue(ray.intersectTriangle(new Vector3(-1, -1, -5), new Vector3(1, -1, -5), new Vector3(0, 1, -5), hit));
        assertVec(0, 0, -5, hit);

        // a pixel in the top-left quarter maps to negative x and positive y
        ray.setupRay(proj, new Matrix4(), new int[] {0, 0, 100, 100}, 25, 25);
        // With 100 units over 100 pixels, pixel 25 maps to -50 + 25 = -25 in x and 50 - 25 = 25 in
        // y, which puts y 0 at the top; the origin lies on the near plane.
        assertVec(-25, 25, -1, ray.origin);
    }

    @Test
    public void copiedCameraKeepsItsRoll() {
        Camera camera = new Camera();
        camera.setPositionAndTarget(0, 0, 10, 0, 0, 0);
        camera.setRoll(30);
        // what a pass does with its camera, then what the script reads back
        Camera copy = new Camera();
        copy.copyFrom(camera);
        Variant value = copy.toValue(new Variant());
        // The roll is read back from element 9 of the value.
        assertEquals(30, value.arrayElementAt(9).getFloat(), EPS);
    }
}
