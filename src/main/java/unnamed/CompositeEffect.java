/*
 * Plays a composite animation named by tag, counting 100 frame units per composite frame. setSlot
 * reloads the composite to size the slot, isHidden advances the frame by the shared playback
 * position, and drawComposite prepares the group once after each slot change before drawing within
 * picking bounds.
 */
package unnamed;

public final class CompositeEffect extends SpriteBase
{
    private boolean started;

    private boolean autoPrepare;

    public CompositeEffect(String tag, int slot, boolean autoPrepare)
    {
        this.tag = tag;
        this.autoPrepare = autoPrepare;
        // A negative slot is stored as is, without loading the composite or setting a frame count.
        if(slot < 0)
        {
            this.slot = slot;
        } else
        {
            setSlot(slot);
        }
    }

    @Override
    public IntList findEmptyList(int i, int i1)
    {
        return getComposite().getFrameAt(i, i1);
    }

    @Override
    public void setSlot(int i)
    {
        super.setSlot(i);
        started = true;
        Composite composite = Composite.load(tag);
        // Four frames give 400, trimmed to 300 when the slot is cyclic; a single-frame cyclic slot
        // keeps 100.
        frameCount = composite.getFrameCount(i) * 100;
        looping = composite.isCyclic(i);
        if(looping && frameCount > 100)
        {
            frameCount -= 100;
        }
        frame = 0;
    }

    @Override
    protected IntList createEmptyList(int i, int i1)
    {
        return getComposite().getFrame(i, i1);
    }

    @Override
    public void onTransform(float x, float y, float z)
    {
        if(!enabled)
        {
            RenderContext.setEnabled(false);
        }
        drawComposite(slot, frame, x, y, z);
        if(!enabled)
        {
            RenderContext.setEnabled(true);
        }
    }

    public void drawComposite(int slotId, int frameId, float x, float y, float z)
    {
        Composite composite = getComposite();
        // started is set only by setSlot, so renderGroup runs once per slot change and only with
        // autoPrepare.
        if(autoPrepare && started)
        {
            RenderContext.renderGroup(composite, slotId, children);
            started = false;
        }
        int delta = computeDelta(frameId);
        if(delta >= 0)
        {
            composite.applyMask(slotId, delta);
        }
        if(bounds != null)
        {
            ObjectPicker.setActive(bounds, savedState, composite);
        }

        PooledIntList list = PooledIntList.acquire();
        list.reset();
        list.push(instanceId);
        composite.draw(slotId, frameId, x, y, z, list, layer, speed, children, parentState, label);
        if(bounds != null)
        {
            ObjectPicker.reset();
        }
    }

    public Composite getComposite()
    {
        return Composite.load(tag);
    }

    @Override
    public boolean isHidden()
    {
        hidden = false;
        // Only a non-looping slot ends, once the frame reaches frameCount; layer mirrors the
        // frame.
        frame = SpriteBase.getPlaybackPosition() + frame;
        layer = frame;
        if(frame >= frameCount && !looping)
        {
            hidden = true;
        }
        return hidden;
    }

    @Override
    public String toString()
    {
        return "Composite " + tag + " : " + slot;
    }
}
