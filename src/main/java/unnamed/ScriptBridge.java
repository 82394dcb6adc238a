package unnamed;

/**
 * The game as the surface view drives it: AdaContextImp calls these from its update and render
 * threads and from its input and sensor callbacks.
 */
public interface ScriptBridge {
    void update();

    /**
     * The GL state cache is passed on each call rather than kept.
     */
    void render(GLStateCache gl);

    /** Frees the GL resources while the context is still current. */
    void releaseGraphics(GLStateCache gl);

    int getFrameRate();

    /** True when a frame may be drawn. */
    boolean isFrameReady();

    /** Ends the game; called once when the view goes away. */
    void start();

    void pause();

    void resume();

    /**
     * Key and touch calls come from the view's input callbacks, not from the update or render
     * thread.
     */
    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void touchDown(int pointerId, float x, float y);

    void touchUp(int pointerId, float x, float y);

    void touchMove(int pointerId, float x, float y);

    void onAccelerometerChanged(float x, float y, float z);
}
