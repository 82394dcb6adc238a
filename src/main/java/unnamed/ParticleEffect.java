/*
 * Plays a particle effect keyed by a number read from the tag: Integer.parseInt takes all but its
 * last three characters, so "250abc" gives 250, and a shorter or non-numeric prefix throws. Each
 * draw builds an emitter from the instance id and that number.
 */
package unnamed;

public final class ParticleEffect extends SpriteBase
{
    private boolean visible;

    private int frameCount2;

    public ParticleEffect(String tag)
    {
        visible = true;
        frameCount2 = Integer.parseInt(tag.substring(0, tag.length() - 3));
        this.tag = tag;
    }

    public void stop()
    {
        visible = false;
    }

    @Override
    public void onTransform(float x, float y, float z)
    {
        boolean transformed = (x != 0.0F || y != 0.0F || z != 0.0F);
        if(transformed)
        {
            RenderContext.flushLayer();
            RenderContext.rotate(x, y, z);
        }
        createRenderable().renderParticles(frame, visible);
        if(transformed)
        {
            RenderContext.finishLayer();
        }
    }

    public ParticleEmitter createRenderable()
    {
        PooledIntList indices = PooledIntList.acquire();
        indices.reset();
        indices.push(instanceId);
        indices.push(frameCount2);
        return ParticleEmitter.obtain(indices);
    }

    @Override
    public boolean isHidden()
    {
        // Never hidden; only advances the frame by the shared playback position.
        hidden = false;
        frame += SpriteBase.getPlaybackPosition();
        return hidden;
    }

    @Override
    public void setFrame(int newFrame)
    {
        // Setting a frame makes the effect visible again after stop.
        frame = newFrame;
        visible = true;
    }

    @Override
    public String toString()
    {
        return "Particle " + frameCount2;
    }
}
