/*
 * Holds an image path with either an index or a flip flag, scale and width; each constructor fills
 * its own fields and leaves the rest at defaults. loadImage uses the path alone.
 */
package unnamed;

public final class ImageRef
{
    public String path;

    public int index;

    public boolean flipped;

    public int width;

    public float scale;

    public ImageRef(String path, int index)
    {
        this.path = path;
        this.index = index;
    }

    public ImageRef(String path, boolean flipped, float scale, int width)
    {
        this.path = path;
        this.flipped = flipped;
        this.width = width;
        this.scale = scale;
    }

    public CachedImage loadImage()
    {
        return CachedImage.load(path);
    }

    @Override
    public String toString()
    {
        return "Image " + path + " : " + index;
    }
}
