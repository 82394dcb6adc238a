/*
 * Manages named offscreen render targets. The public constructor registers a template by name; get
 * returns the live instance from ImageMemory or builds a sized copy from the template, marking it
 * used this frame. begin allocates the framebuffer, color texture and depth storage on first use,
 * saves the matrices and binds the target, and end restores them. visit deletes the GL objects,
 * and isReclaimable flags spaces not fetched during the current frame.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ImageSpace implements ExtendedBlock, SortKeyed
{
    /**
     * Both tables are indexed by format; format 2 gets no color texture and counts 0 bytes per
     * pixel.
     */
    public static final int glFormats[] =
    {
        6408, 6407, 0
    };

    public static final int bytesPerPixel[] =
    {
        4, 3, 0
    };

    /**
     * Holds one quad: 4 vertices of 4 floats of 4 bytes.
     */
    private static ByteBuffer quadBuffer = ValueUtil.allocateBuffer(64);

    /**
     * Templates by name, filled by the public constructor; get copies them into live spaces.
     */
    private static ObjectHashMap spaceCache = new ObjectHashMap();

    /**
     * Shared out-parameter for GL id calls; each method reads id[0] before the next call reuses
     * it.
     */
    private static int scratchIds[] = new int[2];

    private boolean depthBound;

    private boolean hasBuffer;

    /**
     * Frame counter at the last get, compared in isReclaimable.
     */
    private int lastUsed;

    private Matrix4 savedProjection;

    private Matrix4 savedView;

    private int previousFbo;

    /**
     * Set when end runs with a framebuffer; from then on begin does not allocate again.
     */
    private boolean rendered;

    private int framebuffer;

    private int depthRenderbuffer;

    private int depthAttachment;

    private int colorTexture;

    private int width;

    private int height;

    private int format;

    private int filter;

    private int kind;

    private String name;

    private int sizeBytes;

    /**
     * Builds a live space from a template, resolving its size from kind and the current screen.
     */
    private ImageSpace(ImageSpace other)
    {
        savedProjection = new Matrix4();
        savedView = new Matrix4();
        previousFbo = 0;
        rendered = false;
        framebuffer = 0;
        depthRenderbuffer = 0;
        depthAttachment = 0;
        colorTexture = 0;
        // Below full resolution the real screen size is clamped to the ScreenW and ScreenH
        // settings, and kind 0 ignores the viewport scale.
        boolean forceLowRes = Viewport.getResolution() < 1;
        int screenW = GameSettings.getIntSetting("RealScreenW");
        int screenH = GameSettings.getIntSetting("RealScreenH");
        int physicalW = GameSettings.getIntSetting("ScreenW");
        int physicalH = GameSettings.getIntSetting("ScreenH");
        if(forceLowRes)
        {
            screenW = Math.min(screenW, physicalW);
        }
        if(forceLowRes)
        {
            screenH = Math.min(screenH, physicalH);
        }
        switch(other.kind)
        {
            default:
                break;

            // Kind 0 scales the template size by the viewport scale, rounding up: 100 at scale 1.5
            // gives 150. Kind 1 takes the size as is.
            case 0:
                screenW = (int)Math.ceil((float)other.width * (float)(forceLowRes ? 1 : Viewport.getScale()));
                screenH = (int)Math.ceil((float)other.height * (float)(forceLowRes ? 1 : Viewport.getScale()));
                break;

            case 1:
                screenW = other.width;
                screenH = other.height;
                break;

            // A 1920-wide screen with divisor 2 gives 960, as for post2.
            case 2:
                // width and height hold divisors of the screen size here
                screenW = (int)Math.ceil(screenW / other.width);
                screenH = (int)Math.ceil(screenH / other.height);
                break;
        }
        width = screenW;
        height = screenH;
        format = other.format;
        filter = other.filter;
        kind = other.kind;
        name = other.name;

        int pixels = width * height;
        // Format 0 at 100 by 50 counts 4 × 5000 = 20000 bytes, plus 20000 more for depth when
        // filter is 0 and the space is not screen.
        sizeBytes = bytesPerPixel[format] * pixels;
        if(!name.equals("screen") && filter == 0)
        {
            sizeBytes += pixels * 4;
        }
    }

    public ImageSpace(String name, int width, int height, int format, int filter, int kind)
    {
        savedProjection = new Matrix4();
        savedView = new Matrix4();
        previousFbo = 0;
        rendered = false;
        framebuffer = 0;
        depthRenderbuffer = 0;
        depthAttachment = 0;
        colorTexture = 0;
        this.width = width;
        this.height = height;
        this.format = format;
        this.filter = filter;
        this.kind = kind;
        this.name = name;
        // Replaces any earlier template of the same name.
        spaceCache.put(name, this);
    }

    private int createRenderbuffer(GLStateCache gl, boolean packed)
    {
        int id[] = scratchIds;
        gl.genRenderbuffers(1, id, 0);
        gl.bindRenderbuffer(36161, id[0]);
        // With packed support one storage serves two attachment points; otherwise it is attached
        // at one point only.
        if(packed)
        {
            gl.renderbufferStorage(36161, 35056, width, height);
            gl.framebufferRenderbuffer(36160, 36128, 36161, id[0]);
            gl.framebufferRenderbuffer(36160, 36096, 36161, id[0]);
        } else
        {
            gl.renderbufferStorage(36161, 33190, width, height);
            gl.framebufferRenderbuffer(36160, 36096, 36161, id[0]);
        }
        return id[0];
    }

    private int createColorTexture(GLStateCache gl)
    {
        int id[] = scratchIds;
        int previous;
        gl.genTextures(1, id, 0);
        // The previous binding is restored at the end, so this setup leaves the cached texture
        // state as it found it.
        previous = gl.bindTexture(3553, id[0]);
        gl.setTexParameter(3553, 10242, 33071F);
        gl.setTexParameter(3553, 10243, 33071F);
        gl.setTexParameter(3553, 10241, 9729F);
        gl.setTexParameter(3553, 10240, 9729F);
        int i = glFormats[format];
        // Allocates storage only; null uploads no pixels.
        gl.texImage2D(3553, 0, i, width, height, 0, i, 5121, null);
        gl.bindFramebufferTexture(36160, 36064, 3553, id[0], 0);
        gl.bindTexture(3553, previous);
        return id[0];
    }

    /**
     * allocate calls this only for screen when packed storage is unavailable, adding a
     * renderbuffer beside the depth attachment.
     */
    private int createStencilRenderbuffer(GLStateCache gl)
    {
        int id[] = scratchIds;
        gl.genRenderbuffers(1, id, 0);
        gl.bindRenderbuffer(36161, id[0]);
        gl.renderbufferStorage(36161, 36168, width, height);
        gl.framebufferRenderbuffer(36160, 36128, 36161, id[0]);
        return id[0];
    }

    /**
     * Both are kind 2: screen at full screen size with format 0, post2 at half size with format 1
     * and filter 1, so without depth.
     */
    public static void initScreens()
    {
        new ImageSpace("screen", 1, 1, 0, 0, 2);
        new ImageSpace("post2", 2, 2, 1, 1, 2);
    }

    private int createDepthTexture(GLStateCache gl, boolean packed)
    {
        int id[] = scratchIds;
        int previous;
        gl.genTextures(1, id, 0);
        previous = gl.bindTexture(3553, id[0]);
        gl.setTexParameter(3553, 10242, 33071F);
        gl.setTexParameter(3553, 10243, 33071F);
        gl.setTexParameter(3553, 10241, 9729F);
        gl.setTexParameter(3553, 10240, 9729F);
        if(packed)
        {
            gl.texImage2D(3553, 0, 34041, width, height, 0, 34041, 34042, null);
            gl.bindFramebufferTexture(36160, 36096, 3553, id[0], 0);
            gl.bindFramebufferTexture(36160, 36128, 3553, id[0], 0);
        } else
        {
            gl.texImage2D(3553, 0, 6402, width, height, 0, 6402, 5123, null);
            gl.bindFramebufferTexture(36160, 36096, 3553, id[0], 0);
        }
        gl.bindTexture(3553, previous);
        return id[0];
    }

    /**
     * Throws ScriptException for a name never registered; each call refreshes lastUsed so the
     * space is not reclaimable this frame.
     */
    public static ImageSpace get(String name)
    {
        ImageSpace space = (ImageSpace)ImageMemory.getImage(name);
        if(space == null)
        {
            ImageSpace template = (ImageSpace)spaceCache.get(name);
            if(template == null)
            {
                throw new ScriptException("Space undefined " + name);
            }
            space = new ImageSpace(template);
            ImageMemory.add(space);
        }
        space.lastUsed = Viewport.getFrameCounter();
        return space;
    }

    public static void clearAll()
    {
        // Drops every live space that has a template, leaving the templates registered for later
        // get calls.
        for(ObjectHashMap.MapView itr = spaceCache.keys(); itr.hasNext(); ImageMemory.removeImage((String)itr.next()));
    }

    private void allocate(GLStateCache gl)
    {
        gl.genFramebuffers(1, scratchIds, 0);
        framebuffer = scratchIds[0];

        // The previous binding is restored at the end, so allocating leaves the current target
        // bound.
        int prevFbo = gl.bindFramebuffer(36160, framebuffer);
        if(format != 2)
        {
            colorTexture = createColorTexture(gl);
        }
        boolean packed = Viewport.supportsPackedDepthStencil();
        // Depth goes into a texture only when depth textures are supported and quality is above 0;
        // hasBuffer records this for visit and getDepthTexture.
        hasBuffer = Viewport.hasDepthTexture() && Viewport.getQuality() > 0;
        if(filter == 0)
        {
            depthAttachment = hasBuffer ? createDepthTexture(gl, packed) : createRenderbuffer(gl, packed);
            if(!packed && name.equals("screen"))
            {
                depthRenderbuffer = createStencilRenderbuffer(gl);
            }
        }
        gl.bindFramebuffer(36160, prevFbo);
    }

    public boolean isScreen()
    {
        return kind == 2;
    }

    @Override
    public int size()
    {
        return sizeBytes;
    }

    @Override
    public void apply(GLStateCache gl)
    {
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void begin(GLStateCache gl)
    {
        // screen gets its own framebuffer only when screen copying is on; otherwise nothing is
        // bound and drawing goes to the current target.
        boolean render = Viewport.getScreenCopyLevel() > 0 || !name.equals("screen");
        if(framebuffer == 0 && render)
        {
            // A space freed by visit after it has rendered is not reallocated; it prints a notice
            // and draws to the current target.
            if(rendered)
            {
                System.out.println("Invalid image space " + name);
            } else
            {
                allocate(gl);
            }
        }
        // Saved here and restored by end, so begin and end must pair.
        savedProjection.set(gl.getProjection());
        savedView.set(gl.getViewMatrix());
        if(framebuffer != 0)
        {
            previousFbo = gl.bindFramebuffer(36160, framebuffer);
        }
        gl.setViewport(0, 0, width, height);
    }

    /**
     * Frees the GL objects and zeroes their ids, so a later begin sees framebuffer 0. The delete
     * calls follow hasBuffer because the depth attachment is a texture when it is set and a
     * renderbuffer otherwise.
     */
    @Override
    public void visit(GLStateCache gl)
    {
        if(framebuffer != 0)
        {
            scratchIds[0] = framebuffer;
            gl.deleteFramebuffers(1, scratchIds, 0);
            if(!hasBuffer)
            {
                scratchIds[0] = depthRenderbuffer;
                scratchIds[1] = depthAttachment;
                gl.deleteRenderbuffers(2, scratchIds, 0);
                scratchIds[0] = colorTexture;
                gl.deleteTextures(1, scratchIds, 0);
            } else
            {
                scratchIds[0] = colorTexture;
                scratchIds[1] = depthAttachment;
                gl.deleteTextures(2, scratchIds, 0);
                scratchIds[0] = depthRenderbuffer;
                gl.deleteRenderbuffers(1, scratchIds, 0);
            }
            framebuffer = 0;
            depthRenderbuffer = 0;
            depthAttachment = 0;
            colorTexture = 0;
        }
    }

    /**
     * Draws the color texture, or the depth attachment when there is none, as one quad. A positive
     * source size picks a sub-rectangle; otherwise the whole image is used.
     */
    public void drawRegion(GLStateCache gl, int srcX, int srcY, int srcW, int srcH)
    {
        ModelRenderer renderer = ShaderManager.getGraphics();
        if(framebuffer != 0)
        {
            ByteBuffer buffer = quadBuffer;
            float yBottom;
            float xRight;
            float vTop;
            float uRight;
            float vBottom;
            float uLeft;
            if(srcW > 0 && srcH > 0)
            {
                float invW = 1.0F / (float)width;
                float invH = 1.0F / (float)height;
                yBottom = -srcH;
                xRight = srcW;
                // v counts from the bottom: height 100, srcY 10 and srcH 20 give v from 0.9 at the
                // top to 0.7 at the bottom.
                vTop = (float)(height - srcY) * invH;
                uRight = (float)(srcX + srcW) * invW;
                vBottom = invH * (float)(height - srcY - srcH);
                uLeft = invW * (float)srcX;
            } else
            {
                yBottom = -height;
                xRight = width;
                vTop = 1.0F;
                uRight = 1.0F;
                vBottom = 0.0F;
                uLeft = 0.0F;
            }
            ((Buffer)buffer).clear();
            // Each vertex is x, y, u, v, with y running downward as negative values.
            buffer.putFloat(0.0F);
            buffer.putFloat(0.0F);
            buffer.putFloat(uLeft);
            buffer.putFloat(vTop);
            buffer.putFloat(0.0F);
            buffer.putFloat(yBottom);
            buffer.putFloat(uLeft);
            buffer.putFloat(vBottom);
            buffer.putFloat(xRight);
            buffer.putFloat(yBottom);
            buffer.putFloat(uRight);
            buffer.putFloat(vBottom);
            buffer.putFloat(xRight);
            buffer.putFloat(0.0F);
            buffer.putFloat(uRight);
            buffer.putFloat(vTop);
            ((Buffer)buffer).flip();
            RenderState state = RenderState.obtain();
            if(colorTexture != 0)
            {
                state.textureIds[0] = colorTexture;
            } else
            {
                state.textureIds[0] = depthAttachment;
            }
            state.dataSize = 6;
            state.byteData = quadBuffer;
            state.indexCount = 0;
            state.vertexOffset = 4;
            renderer.drawStandard(gl, state);
        }
    }

    @Override
    public boolean isReclaimable()
    {
        // True once the frame counter has moved past the last get.
        return lastUsed < Viewport.getFrameCounter();
    }

    public void end(GLStateCache gl)
    {
        if(framebuffer != 0)
        {
            gl.bindFramebuffer(36160, previousFbo);
            rendered = true;
        }
        // Pops GL state, then restores the matrices saved in begin.
        gl.popState();
        gl.setProjectionMatrix(savedProjection);
        gl.setView(savedView);
    }

    public int getFormat()
    {
        return format;
    }

    public int getDepthTexture(GLStateCache gl)
    {
        return hasBuffer ? depthAttachment : 0;
    }

    public String getName()
    {
        return name;
    }

    public void attachDepth(GLStateCache gl)
    {
        // Attaches the depth texture at most once between markUnused calls, and only when screen
        // copying is on.
        if(hasBuffer && !depthBound && Viewport.getScreenCopyLevel() > 0)
        {
            gl.bindFramebufferTexture(36160, 36128, 3553, 0, 0);
            gl.bindFramebufferTexture(36160, 36128, 3553, depthAttachment, 0);
            depthBound = true;
        }
    }

    /**
     * Matches a name string or another space by comparing the hash codes of the names.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = true;
        if(o instanceof String)
        {
            String other = (String)o;
            if(name.hashCode() != other.hashCode())
            {
                result = false;
            }
        } else
        if(o instanceof ImageSpace)
        {
            String otherName = ((ImageSpace)o).name;
            if(name.hashCode() != otherName.hashCode())
            {
                result = false;
            }
        } else
        {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public int computeSortKey(GLStateCache gl)
    {
        // The key is the color texture id, 0 before allocation and after visit.
        return colorTexture;
    }

    @Override
    public void release()
    {
        // Only the reported size is zeroed; the GL objects stay until visit.
        if(sizeBytes != 0)
        {
            sizeBytes = 0;
        }
    }

    @Override
    public String toString()
    {
        return "ImageSpace " + name;
    }

    public void markUnused()
    {
        depthBound = false;
    }
}
