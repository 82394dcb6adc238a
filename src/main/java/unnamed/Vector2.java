/*
 * Mutable 2D float vector. add, subtract, scale, normalize, set and copyFrom change this in place
 * and return it for chaining, while distance and dot return a value and change neither vector.
 */
package unnamed;

public final class Vector2 {

    public float x;

    public float y;

    public Vector2() {

        super();
    }

    public Vector2(float x, float y) {

        super();
        this.x = x;
        this.y = y;
    }

    public float distance(Vector2 value) {

        // Differences are squared in double before the square root.
        double dx = x - value.x;
        double dy = y - value.y;

        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public float dot(Vector2 value) {

        return x * value.x + y * value.y;
    }

    public Vector2 normalize() {

        float lengthSquared = x * x + y * y;
        // A zero vector stays zero, avoiding division by zero, and an exactly unit one is left
        // alone; (3,4) has 25, scaling 0.2, giving (0.6,0.8).
        if ((lengthSquared != 1f) && (lengthSquared != 0f)) {
            float scaling = (float) (1d / Math.sqrt(lengthSquared));
            x *= scaling;
            y *= scaling;
        }

        return this;
    }

    public Vector2 subtract(Vector2 value) {

        x -= value.x;
        y -= value.y;

        return this;
    }

    public Vector2 add(Vector2 value) {

        x += value.x;
        y += value.y;

        return this;
    }

    public Vector2 scale(float value) {

        x *= value;
        y *= value;

        return this;
    }

    @Override
    public String toString() {

        StringBuffer b = new StringBuffer();
        b.append('[');
        b.append(this.x).append(',');
        b.append(this.y).append(']');

        return b.toString();
    }

    public Vector2 set(float l, float i) {

        x = l;
        y = i;

        return this;
    }

    public Vector2 copyFrom(Vector2 cameraPosition) {

        this.x = cameraPosition.x;
        this.y = cameraPosition.y;

        return this;
    }

}
/** EOF **/
