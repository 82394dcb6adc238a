package unnamed;

/**
 * GL effect callback — invoked during the render phase, before the
 * pending shader batches are flushed.
 */
public interface Effect {

    /**
     * Apply the effect to the GL state.
     * @param gl GL state cache
     */
    void apply(GLStateCache gl);

}
