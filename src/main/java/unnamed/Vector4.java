/*
 * Mutable 4D float vector with fields starting at zero; subtract, homogenize and set change this
 * and return it for chaining.
 */
package unnamed;

public final class Vector4 implements Cloneable {

    public float x;

    public float y;

    public float z;

    public float w;

    public Vector4 subtract(Vector4 value) {

        x -= value.x;
        y -= value.y;
        z -= value.z;
        w -= value.w;

        return this;
    }

    public Vector4 homogenize() {

        // x, y and z are divided by w while w keeps its value; (2,4,6,2) becomes (1,2,3,2). A zero
        // w gives infinite or NaN components.
        float fold = 1f / w;
        x *= fold;
        y *= fold;
        z *= fold;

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

    public Vector4 set(float x, float y, float z, float w) {

        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;

        return this;
    }

}
/** EOF **/
