/*
 * Turns a rectangular area into a touch button whose phase picks the animation slot shown. draw
 * records the current transform, clip rectangle and offscreen flag, and poll later uses that
 * snapshot to hit-test the touch point, either by inverting the matrix or by casting a ray at two
 * triangles. Only one button at a time holds the touch, kept in the static activeButton, and
 * updateTouch ends that hold when the primary touch state drops to 0. A press released this way
 * becomes phase 3, which poll reports once.
 */
package unnamed;

import java.util.Arrays;

public final class ButtonWidget
{
    /**
     * Set by setSource and read by the (width, height, scale) constructor, so it applies to every
     * button built that way until changed.
     */
    private static String sourcePath;

    /**
     * The button currently holding the touch, or null; poll lets a new press start only while this
     * is null.
     */
    private static ButtonWidget activeButton;

    private static boolean touchEnabled;

    private static int sourceType;

    /**
     * Set when a press turns into a release; the next updateTouch call then resets touch input
     * once more.
     */
    private static boolean needsRelease;

    /**
     * Quad corners shared by every hit test, reused instead of allocated per call.
     */
    private static Vector3 vecA = new Vector3();

    private static Vector3 vecB = new Vector3();

    private static Vector3 vecC = new Vector3();

    private static Vector3 vecD = new Vector3();

    private static Ray rayScratch = new Ray();

    private static Vector3 scratchVec = new Vector3();

    private static Matrix4 scratchMatrix = new Matrix4();

    /**
     * True when the last draw happened offscreen, which selects the matrix-inversion hit test over
     * the ray test.
     */
    private boolean usesMatrix;

    private boolean centered;

    /**
     * Stays false until the first draw, so poll returns 0 before the button has a recorded
     * transform.
     */
    private boolean active;

    private int state;

    private boolean disabled;

    /**
     * Maps a phase (0 idle, 1 pressed, 2 held, 3 released, 4 disabled) to an animation slot.
     */
    private int[] stateTable;

    private Matrix4 transform;

    private int[] bounds;

    /**
     * Copied in draw only when offscreen; a non-positive width or height turns the clip test off.
     */
    private float[] clipBounds;

    private int phase;

    /**
     * Lets the very first applyState keep the current frame instead of jumping to the last one.
     */
    private boolean firstFrame;

    private Animation2 animation;

    public ButtonWidget(int width, int height, int scale)
    {
        transform = new Matrix4();
        bounds = new int[4];
        clipBounds = new float[4];
        phase = 0;
        firstFrame = true;
        // Position comes from CachedImage offsets for this scale and size, while width and height
        // are used as given.
        bounds[0] = (int) CachedImage.getEdgeOffset(scale, width);
        bounds[1] = (int) CachedImage.getCornerOffset(scale, height);
        bounds[2] = width;
        bounds[3] = height;
        if(sourcePath != null)
        {
            animation = new Animation2(sourcePath, -1);
            animation.setSlot(0);
            initStateTable(sourceType);
        } else
        {
            // Without a preset source no animation is created, and the full table of set 4 is
            // used.
            initStateTable(4);
        }
    }

    public ButtonWidget(String source, int stateSet)
    {
        int k = 1;
        transform = new Matrix4();
        bounds = new int[4];
        clipBounds = new float[4];
        phase = 0;
        firstFrame = true;
        animation = new Animation2(source, -1);
        animation.setSlot(0);

        // The area comes from slot 0 at frame (0, 0); fewer than five entries is a script error.
        IntList list = animation.findEmptyList(0, 0);
        if(list.getSize() < 5)
        {
            throw new ScriptException("Area is undefined " + source);
        }

        // entries 1..4 hold x, y, width and height of the touch area
        for(; k < 5; k++)
        {
            bounds[k - 1] = list.get(k);
        }

        initStateTable(stateSet);
    }

    public static ButtonWidget getActive()
    {
        return activeButton;
    }

    /**
     * Going idle from pressed or held becomes the release phase 3 instead, so poll can report a
     * click. poll sets phase to 0 before calling this, which skips that path and cancels the press
     * silently.
     */
    private void setPhase(int i)
    {
        if(i == 0 && (phase == 1 || phase == 2))
        {
            applyState(3);
            phase = 3;
            needsRelease = true;
        } else
        {
            applyState(i);
            phase = i;
        }
    }

    private boolean hitTestRect(boolean padded, float x, float y)
    {
        boolean hit = false;
        // An unpadded test first rejects points outside the clip rectangle; a padded test, or a
        // clip with no positive area, skips that check.
        if(padded || !(clipBounds[2] > 0.0F) || !(clipBounds[3] > 0.0F) || !(x < clipBounds[0]) && !(x > clipBounds[0] + clipBounds[2]) && !(y < clipBounds[1]) && !(y > clipBounds[1] + clipBounds[3]))
        {
            float px, py;
            // pure scale and translation can be inverted directly, otherwise invert the full matrix
            if(transform.m01 == 0.0F && transform.m10 == 0.0F && transform.m12 == 0.0F && transform.m21 == 0.0F)
            {
                // Inverts x' = m00*x + m03 directly: with m00 = 2 and m03 = 10, a touch at 30 maps
                // to 30/2 - 10/2 = 10.
                px = x / transform.m00 - transform.m03 / transform.m00;
                py = y / transform.m11 - transform.m13 / transform.m11;
            } else
            {
                scratchMatrix.set(transform);
                scratchMatrix.invert();
                scratchMatrix.transformPoint(scratchVec.set(x, y, 0.0F));
                px = scratchVec.x;
                py = scratchVec.y;
            }

            // 24 units on each side keep a held touch on the button after small drifts; the first
            // press uses no padding.
            int padX = (padded) ? 24 : 0;
            int padY = (padded) ? 24 : 0;

            if(px > bounds[0] - padX && px < padX + (bounds[0] + bounds[2]) && py > bounds[1] - padY && py < padY + (bounds[1] + bounds[3]))
            {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Reads the Touch setting that turns on drawBounds, and when the primary state is 0 releases
     * the active button, turning its press into phase 3 through setPhase.
     */
    public static void updateTouch()
    {
        touchEnabled = GameSettings.getBooleanSetting("Touch");
        if(needsRelease)
        {
            TouchInput.reset();
            needsRelease = false;
        }

        if(TouchInput.getPrimaryState() == 0 && activeButton != null)
        {
            activeButton.setPhase(0);
            activeButton = null;
            TouchInput.reset();
        }
    }

    /**
     * stateSet must be 1 to 4; any other value leaves stateTable unchanged, which is null for a
     * new button. Held (index 2) maps to slot 0 in every set.
     */
    private void initStateTable(int stateSet)
    {
        switch(stateSet)
        {
            case 1:
                stateTable = (new int[]{
                                0, 0, 0, 0, 0
                            });
                break;

            case 2:
                stateTable = (new int[]{
                                0, 1, 0, 0, 0
                            });
                break;

            case 3:
                stateTable = (new int[]{
                                0, 1, 0, 2, 0
                            });
                break;

            case 4:
                stateTable = (new int[]{
                                0, 1, 0, 2, 3
                            });
                break;
        }
    }

    public static void setSource(String source, int type)
    {
        sourcePath = source;
        sourceType = type;
    }

    private boolean hitTestTriangles(boolean padded, float x, float y)
    {
        // The ray runs from the touch point through the pending matrix, the recorded transform and
        // the viewport.
        rayScratch.setupRay(RenderContext.getPendingMatrix(), transform, Viewport.getViewport(), x, y);

        int padX = (padded) ? 24 : 0;
        int padY = (padded) ? 24 : 0;

        // Bounds grow downward in y, so y is negated to build the quad, with padding pushed
        // outward on every side.
        vecA.set(bounds[0] - padX, -bounds[1] + padY, 0.0F);
        vecB.set(bounds[0] - padX, -(bounds[1] + bounds[3]) - padY, 0.0F);
        vecC.set(bounds[0] + bounds[2] + padX, -(bounds[1] + bounds[3]) - padY, 0.0F);
        vecD.set(padX + (bounds[0] + bounds[2]), padY + -bounds[1], 0.0F);

        // Shifts the quad so its lower edge sits at y = 0: bounds y 10 and height 20 give A.y -10
        // and B.y -30, which become 20 and 0.
        if(centered)
        {
            float offset = vecB.y;
            vecA.y -= offset;
            vecB.y -= offset;
            vecC.y -= offset;
            vecD.y -= offset;
        }

        return rayScratch.intersectTriangle(vecA, vecB, vecC, null) ? true : rayScratch.intersectTriangle(vecA, vecC, vecD, null);
    }

    private void drawBounds()
    {
        Vector3 scale = RenderContext.getWorldMatrix().getScale();
        // Level is how many 9-unit steps the scaled size exceeds 46, taking the smaller of width
        // and height, clamped to 0..3. Width 100 and height 50 at scale 1 give 3 and 0, so the
        // outline is red.
        int min = Math.min(3, Math.max((int)(bounds[2] * scale.x - 46F) / 9, 0));
        float f = bounds[3];
        int k = Math.min(min, Math.min(3, Math.max((int)(scale.y * f - 46F) / 9, 0)));
        switch(k)
        {
            case 0:
                RenderContext.pushScaledColor(255, 0, 0, 0.5F);
                break;

            case 1:
                RenderContext.pushScaledColor(0, 255, 0, 0.5F);
                break;

            case 2:
                RenderContext.pushScaledColor(0, 0, 255, 0.5F);
                break;

            default:
                RenderContext.pushScaledColor(255, 255, 255, 0.5F);
                break;
        }
        RenderContext.drawLine(bounds[0], bounds[1], bounds[2], bounds[3], true);
        RenderContext.popColor();
    }

    /**
     * A release (3) is turned back to idle as it is returned, so a click reaches only one caller.
     */
    private int consumePhase()
    {
        int i = phase;
        if(phase == 3)
        {
            phase = 0;
        }
        return i;
    }

    public static void releaseActive()
    {
        if(activeButton != null)
        {
            activeButton.reset();
        }
        activeButton = null;
    }

    /**
     * Only a change of slot touches the animation. Returning to the idle slot after the first time
     * jumps to its last frame rather than replaying it.
     */
    private void applyState(int i)
    {
        if(state != stateTable[i])
        {
            state = stateTable[i];
            if(animation != null)
            {
                animation.setSlot(state);
                if(i == 0 && !firstFrame)
                {
                    animation.setFrame(animation.frameCount - 1);
                }
                firstFrame = false;
            }
        }
    }

    private boolean checkTouch(boolean allowTouch)
    {
        float x = TouchInput.getX();
        float y = TouchInput.getY();
        return !usesMatrix ? hitTestTriangles(allowTouch, x, y) : hitTestRect(allowTouch, x, y);
    }

    /**
     * Returns the phase after this call, with a release returned once.
     */
    public int poll(boolean allowTouch)
    {
        int i = 0;
        // With no animation, a hidden one or a single frame, an idle button is forced back to the
        // idle slot.
        if((animation == null || animation.isHidden() || animation.frameCount == 1) && phase == 0)
        {
            applyState(0);
        }

        if(!active)
        {
            return i;
        }

        // When disabled, with touch disallowed, or while any button is active, no new press starts
        // here; only the button already holding the touch keeps tracking it.
        if(disabled || activeButton != null || !allowTouch)
        {
            if(activeButton == this)
            {
                if(allowTouch && phase != 3)
                {
                    // State 2 continues the touch, tested with padding. Leaving the area cancels
                    // without a release, and returning presses again.
                    if(TouchInput.getPrimaryState() == 2)
                    {
                        if(phase == 1 || phase == 2)
                        {
                            if(!checkTouch(true))
                            {
                                phase = 0;
                                setPhase(phase);
                            } else
                            {
                                phase = 2;
                            }
                        } else
                        if(checkTouch(true))
                        {
                            phase = 1;
                            setPhase(phase);
                        }
                    }
                    i = consumePhase();
                } else
                {
                    i = consumePhase();
                }
            } else
            {
                i = consumePhase();
            }
        } else
        {
            // A press needs primary state 1 and an unpadded hit; the button then owns the touch
            // and ObjectPicker is reset.
            if(TouchInput.getPrimaryState() == 1 && checkTouch(false))
            {
                setPhase(1);
                activeButton = this;
                ObjectPicker.reset();
            }
            i = consumePhase();
        }
        return i;
    }

    /**
     * Cancels any press without reporting a release and gives up the touch if held.
     */
    public void reset()
    {
        applyState(0);
        phase = 0;
        if(activeButton == this)
        {
            activeButton = null;
        }
    }

    public void draw(float x, float y, boolean centeredFlag)
    {
        int i = 0;
        // A release still pending at the next draw is dropped, so poll must collect it before
        // then.
        if(phase == 3)
        {
            phase = 0;
        }

        // A nonzero x or y is applied through rotate inside a flushLayer and finishLayer pair.
        boolean transformed = (x != 0.0F || y != 0.0F);
        if(transformed)
        {
            RenderContext.flushLayer();
            RenderContext.rotate(x, y, 0.0F);
        }

        transform.set(RenderContext.getCurrentMatrix());
        usesMatrix = RenderContext.isOffscreen();
        centered = centeredFlag;
        active = true;
        if(usesMatrix)
        {
            float[] fs = RenderContext.getClipRect();
            for(; i < fs.length; i++)
            {
                clipBounds[i] = fs[i];
            }
        }

        if(animation != null)
        {
            animation.drawFrame(animation.slot, animation.frame, 0.0F, 0.0F);
        }

        if(touchEnabled)
        {
            drawBounds();
        }

        if(transformed)
        {
            RenderContext.finishLayer();
        }
    }

    public void setAnimation(Animation2 anim)
    {
        animation = anim;
        anim.setSlot(0);
        anim.setFrame(0);
    }

    public void setDisabled(boolean disabled)
    {
        // Disabling goes to phase 4 and enabling to 0; from 4, enabling shows the idle slot with
        // no release.
        if(this.disabled != disabled)
        {
            this.disabled = disabled;
            setPhase(disabled ? 4 : 0);
            if(activeButton == this)
            {
                activeButton = null;
            }
        }
    }

    public Animation2 getAnimation()
    {
        return animation;
    }

    @Override
    public String toString()
    {
        return "Button " + Arrays.toString(bounds);
    }
}
