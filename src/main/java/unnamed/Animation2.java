/*
 * Plays one slot of a clip looked up by tag, with frame positions scaled by 100. setSlot reads the
 * slot's frame count and looping flag from the clip. isHidden advances frame by the shared
 * playback position and reports when a non-looping run has ended. drawFrame renders the current
 * frame, sending a batch render only on the first draw after a slot change.
 */
package unnamed;

public final class Animation2 extends SpriteBase {

    private ObjectList events;

    private boolean started;

    public Animation2(String tag, int slot) {

        super();
        this.tag = tag;
        // A negative slot is stored without calling setSlot, so no clip is read and frameCount,
        // looping and started are left untouched.
        if (slot < 0) {
            this.slot = slot;
        } else {
            this.setSlot(slot);
        }
    }

    @Override
    public void setSlot(int slot) {

        super.setSlot(slot);
        this.started = true;
        AnimationClip c = AnimationClip.load(tag);
        // A slot with 12 frames gives frameCount 1200.
        frameCount = 100 * c.getFrameCount(slot);
        looping = c.isLooping(slot);
        // A looping slot with more than one frame loses one frame's worth of range, e.g. 1200
        // becomes 1100; a one-frame looping slot keeps 100.
        if (looping && (frameCount > 100)) {
            frameCount -= 100;
        }
        frame = 0;
    }

    public void setEvents(ObjectList events) {

        this.events = events;
    }

    public ObjectList getEvents() {

        return events;
    }

    @Override
    public IntList findEmptyList(int slot, int frame) {

        return getClip().getFrameImage(slot, frame);
    }

    @Override
    protected IntList createEmptyList(int slot, int frame) {

        return getClip().getImage(slot, frame);
    }

    @Override
    public void onTransform(float x, float y, float z) {

        RenderContext.flushLayer();
        RenderContext.rotate(x, y, z);
        drawFrame(slot, frame, 0f, 0f);
        RenderContext.finishLayer();
    }

    public void drawFrame(int slot, int frame, float x, float y) {

        AnimationClip c = getClip();

        // started is set only by setSlot, so renderBatch runs once per slot change.
        if (started) {
            RenderContext.renderBatch(c, slot, children);
            started = false;
        }

        int index = computeDelta(frame);
        // A negative index from computeDelta leaves the track time unchanged.
        if (index >= 0) {
            c.setTrackTime(slot, index);
        }

        PooledIntList ids = PooledIntList.acquire();
        ids.reset();
        ids.push(instanceId);
        c.render(slot, frame, x, y, ids, layer, speed, children, events, parentState, label);
    }

    public AnimationClip getClip() {

        return AnimationClip.load(tag);
    }

    @Override
    public boolean isHidden() {

        hidden = false;
        // Each call adds the playback position to frame and copies it into layer, so calling
        // isHidden twice in a tick advances twice.
        frame = SpriteBase.getPlaybackPosition() + frame;
        layer = frame;
        // A looping animation is never hidden here, however far frame grows.
        if ((frame >= frameCount) && (!looping)) {
            hidden = true;
        }

        return hidden;
    }

    @Override
    public String toString() {

        return "Animation " + tag + " : " + slot;
    }

}
/** EOF **/
