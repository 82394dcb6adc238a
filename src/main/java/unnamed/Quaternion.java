/*
 * Rotation quaternion with public fields starting at identity. It can be built from an axis and
 * angle, from Euler angles or set directly, and lerp blends toward another quaternion along the
 * shorter arc and renormalizes. toMatrix writes the rotation into the upper-left 3×3 of a Matrix4
 * and leaves its other entries alone. Most setters change this and return it for chaining.
 */
package unnamed;

public final class Quaternion implements Cloneable {

    public float x = 0f;

    public float y = 0f;

    public float z = 0f;

    public float w = 1f;

    public void setIdentity() {

        x = 0f;
        y = 0f;
        z = 0f;
        w = 1f;
    }

    public Matrix4 toMatrix(Matrix4 m) {

        float s = 2f;

        // s = 2 / |q|² lets a non-unit quaternion still yield a rotation; a zero quaternion gives
        // s = 0 and an identity 3×3.
        float norm = lengthSquared();
        if (norm != 1f) {
            s = norm > 0f ? 2f / norm : 0f;
        }

        float xs = x * s;
        float ys = y * s;
        float zs = z * s;

        float xx = x * xs;
        float xy = x * ys;
        float xz = x * zs;

        float wx = w * xs;

        float yy = y * ys;
        float yz = y * zs;

        float wy = w * ys;

        float zz = z * zs;

        float wz = w * zs;

        // Example: 90° about z has z = w = √0.5, so zs = √2, zz = wz = 1, giving m00 = 0, m01 =
        // -1, m10 = 1, m11 = 0.
        m.m00 = 1.0f - (yy + zz);
        m.m01 = xy - wz;
        m.m02 = xz + wy;
        m.m10 = xy + wz;
        m.m11 = 1.0f - (xx + zz);
        m.m12 = yz - wx;
        m.m20 = xz - wy;
        m.m21 = yz + wx;
        m.m22 = 1.0f - (xx + yy);

        return m;
    }

    public Quaternion setAxisAngle(float angle, float x, float y, float z) {

        // A zero axis yields identity whatever the angle; the axis is not normalized, so only a
        // unit axis gives a unit quaternion.
        if ((x == 0f) && (y == 0f) && (z == 0f)) {
            setIdentity();
        } else {
            // Angles are in radians as Math.sin expects; angle π about (0,0,1) gives w = 0, z = 1.
            angle *= 0.5f;

            float sin = (float) Math.sin(angle);
            w = (float) Math.cos(angle);
            this.x = x * sin;
            this.y = y * sin;
            this.z = z * sin;
        }

        return this;
    }

    public Quaternion setEuler(float x, float y, float z) {

        z *= 0.5f;
        float sz = (float) Math.sin(z);
        float cz = (float) Math.cos(z);
        y *= 0.5f;
        float sy = (float) Math.sin(y);
        float cy = (float) Math.cos(y);
        x *= 0.5f;
        float sx = (float) Math.sin(x);
        float cx = (float) Math.cos(x);

        float cycz = cy * cz;
        float sysz = sy * sz;
        float sycz = sy * cz;
        float cysz = cy * sz;

        // These products equal the rotation about z times the rotation about y times the rotation
        // about x, each using half its angle.
        this.x = cycz * sx - sysz * cx;
        this.y = sycz * cx + cysz * sx;
        this.z = cysz * cx - sycz * sx;
        this.w = cycz * cx + sysz * sx;

        // Normalizing removes rounding drift from the products.
        normalize();

        return this;
    }

    public Quaternion set(float x, float y, float z, float w) {

        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;

        return this;
    }

    @Override
    public String toString() {

        StringBuffer b = new StringBuffer();
        b.append('(');
        b.append(this.x).append(',');
        b.append(this.y).append(',');
        b.append(this.z).append(',');
        b.append(this.w).append(')');

        return b.toString();
    }

    public Quaternion copyFrom(Quaternion source) {

        x = source.x;
        y = source.y;
        z = source.z;
        w = source.w;

        return this;
    }

    public float dot(Quaternion q1) {

        return w * q1.w + x * q1.x + y * q1.y + z * q1.z;
    }

    public float lengthSquared() {

        return w * w + x * x + y * y + z * z;
    }

    public void lerp(Quaternion q1, float alpha) {

        float dot = dot(q1);
        float one = 1f - alpha;
        // q and -q are the same rotation, so a negative dot negates q1 to blend along the shorter
        // arc; alpha 0 keeps this and alpha 1 gives q1 or -q1, both normalized.
        if (dot < 0f) {
            // Negate the second quaternion
            x = one * x - alpha * q1.x;
            y = one * y - alpha * q1.y;
            z = one * z - alpha * q1.z;
            w = one * w - alpha * q1.w;
        } else {
            // Interpolate linearly
            x = one * x + alpha * q1.x;
            y = one * y + alpha * q1.y;
            z = one * z + alpha * q1.z;
            w = one * w + alpha * q1.w;
        }
        normalize();
    }

    public Quaternion normalize() {

        float norm = (float) (1d / Math.sqrt(lengthSquared()));
        x *= norm;
        y *= norm;
        z *= norm;
        w *= norm;

        return this;
    }

}
/** EOF **/
