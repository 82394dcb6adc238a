package unnamed;

/**
 * Color2 - RGBA color representation with conversion utilities
 */
public final class Color2 {
    // RGBA components (0.0 to 1.0 range)
    public float red;
    public float green;
    public float blue;
    public float alpha;

    // Default constructor - opaque white
    public Color2() {
        this.red = 1.0F;
        this.green = 1.0F;
        this.blue = 1.0F;
        this.alpha = 1.0F;
    }

    // Constructor from packed RGB integer (8 bits per channel)
    public Color2(int rgb) {
        setFromPacked(rgb);
    }

    // Write current color to GL state cache
    public void writeTo(GLStateCache gl) {
        float[] colorArray = gl.getColorValue();
        colorArray[0] = red;
        colorArray[1] = green;
        colorArray[2] = blue;
        colorArray[3] = alpha;
        // The cache's own color array is filled and passed back, so the values are shared rather
        // than copied here.
        gl.setColor(colorArray);
    }

    // Set color components directly
    public void setRgba(float r, float g, float b, float a) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
    }

    // Unpack 24-bit RGB integer (0xRRGGBB format)
    public void setFromPacked(int rgb) {
        int r = (rgb >>> 16) & 0xFF;
        int g = (rgb >>> 8) & 0xFF;
        int b = (rgb >>> 0) & 0xFF;
        // Alpha is passed as 100 because setFromBytes treats alpha on a 0-100 scale, giving fully
        // opaque.
        setFromBytes(r, g, b, 100);
    }

    // Convert from 0-255 byte values to 0.0-1.0 float range
    public void setFromBytes(int r, int g, int b, int a) {
        this.red = r / 255.0F;
        this.green = g / 255.0F;
        this.blue = b / 255.0F;
        // Alpha divides by 100 while RGB divides by 255, so setFromBytes(255, 255, 255, 100) is
        // opaque white.
        this.alpha = a / 100.0F;  // Alpha in range 0-100
    }

    // Read current color from GL state cache
    public void readFrom(GLStateCache gl) {
        float[] colorArray = gl.getColorValue();
        this.red = colorArray[0];
        this.green = colorArray[1];
        this.blue = colorArray[2];
        this.alpha = colorArray[3];
    }
}
