/*
 * Mutable 3D float vector. cross, add, subtract, scale, normalize, set and copyFrom change this in
 * place and return it for chaining, while distance and dot return a value and change neither
 * vector.
 */
package unnamed;

public final class Vector3 {

    public float x;

    public float y;

    public float z;

    public Vector3() {

        super();
    }

    public Vector3(float x, float y, float z) {

        super();
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float distance(Vector3 value) {

        // Differences are squared in double before the square root.
        double dx = x - value.x;
        double dy = y - value.y;
        double dz = z - value.z;

        return (float) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
    }

    public float dot(Vector3 value) {

        return x * value.x + y * value.y + z * value.z;
    }

    public Vector3 cross(Vector3 value) {

        // The result goes into temporaries first because every component still needs the old x, y
        // and z; (1,0,0) × (0,1,0) gives (0,0,1).
        float cx = y * value.z - z * value.y;
        float cy = z * value.x - x * value.z;
        float cz = x * value.y - y * value.x;

        x = cx;
        y = cy;
        z = cz;

        return this;
    }

    public Vector3 normalize() {

        float lengthSquared = x * x + y * y + z * z;
        // A zero vector stays zero and an exactly unit one is left alone; (1,2,2) has 9, scaling
        // 1/3, giving (1/3,2/3,2/3).
        if ((lengthSquared != 1f) && (lengthSquared != 0f)) {
            float scaling = (float) (1d / Math.sqrt(lengthSquared));
            x *= scaling;
            y *= scaling;
            z *= scaling;
        }

        return this;
    }

    public Vector3 subtract(Vector3 value) {

        x -= value.x;
        y -= value.y;
        z -= value.z;

        return this;
    }

    public Vector3 add(Vector3 value) {

        x += value.x;
        y += value.y;
        z += value.z;

        return this;
    }

    public Vector3 scale(float value) {

        x *= value;
        y *= value;
        z *= value;

        return this;
    }

    @Override
    public String toString() {

        StringBuffer b = new StringBuffer();
        b.append('(');
        b.append(this.x).append(',');
        b.append(this.y).append(',');
        b.append(this.z).append(')');

        return b.toString();
    }

    public Vector3 set(float x, float y, float z) {

        this.x = x;
        this.y = y;
        this.z = z;

        return this;
    }

    public Vector3 copyFrom(Vector3 source) {

        this.x = source.x;
        this.y = source.y;
        this.z = source.z;

        return this;
    }

}
/** EOF **/
