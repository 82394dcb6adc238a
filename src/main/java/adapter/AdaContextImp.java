/*
 * Hosts a script-driven game on an Android SurfaceView. Surface callbacks, input and accelerometer
 * readings go to the ScriptBridge obtained from the application, and EglHelper manages an EGL
 * context owned by this view. Surface callbacks do no GL work themselves: postAndWait stores a
 * message code and blocks until whichever thread calls tick() does the work and notifies, so EGL
 * setup, rendering and teardown all happen on the tick thread. runFrame paces game.update() to the
 * game's frame rate. tick() renders and swaps only while a surface exists and the game is running,
 * and gameLock keeps update and graphics release from overlapping.
 */
package adapter;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import unnamed.GLStateCache;
import unnamed.ProtocolRequest;
import unnamed.ScriptBridge;
import unnamed.WindowSetup;

public class AdaContextImp extends SurfaceView implements ProtocolRequest, SurfaceHolder.Callback
{
    /**
     * Guards pendingMessage and carries the wait/notify handshake between the surface callbacks
     * and tick().
     */
    private static final Object messageLock = new Object();
    /**
     * Held around game.update() and game.releaseGraphics, so a surface teardown never runs in the
     * middle of an update.
     */
    private static final Object gameLock = new Object();
    private SensorEventListener sensorListener = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;

    /**
     * Starts true so destroySurface does nothing until startGame clears it.
     */
    private boolean ready = true;
    /**
     * lastKeyCode and keyDown together filter repeated down events and duplicate up events for the
     * most recent key only.
     */
    private int lastKeyCode;
    private boolean keyDown;
    /**
     * Set by the surface-changed message and cleared by surface-destroyed; tick() renders only
     * while it is true.
     */
    private boolean surfaceReady;

    /**
     * Reused by getRunInfo, so callers get the same array, overwritten on each call.
     */
    private int[] runInfo = new int[3];
    private int frameTime;
    private int loopTime;
    private int eventCount;
    private int width;
    private int height;
    /**
     * Built on the first surface change after each teardown and passed to game render and release;
     * null while no surface is usable.
     */
    private GLStateCache display;

    private SurfaceHolder surfaceHolder;
    private int pendingMessage;
    /**
     * Set by resumeGame and cleared by pauseGame; tick() renders only while it is true.
     */
    private boolean running;

    private EglHelper eglHelper;
    private AdaApplicationImp application;
    private ScriptBridge game;

    /**
     * Releases game graphics before tearing down EGL, because releasing needs the context still
     * current. Does nothing while ready is true or before EGL was set up.
     */
    private void destroySurface() {
        if (!ready && eglHelper != null) {
            System.out.println("onSurfaceDestroyed");
            synchronized (gameLock) {
                game.releaseGraphics(display);
            }
            display = null;
            eglHelper.destroy();
        }
    }

    private void initSurface() {
        if (display == null) {
            System.out.println("onSurfaceChanged");
            display = new GLStateCache(width, height);
        }
    }


    // hands a surface event to the render loop and waits until tick() has handled it
    private void postAndWait(int message) {
        try {
            synchronized (messageLock) {
                pendingMessage = message;
                // wait() releases messageLock so tick() can take it, clear the message and notify;
                // if tick() never runs, the surface callback stays blocked here.
                messageLock.wait();
            }
        } catch (Exception e) {
        }
    }

    private void sleepMillis(long millis) {
        // Zero or negative durations, which runFrame produces when a frame overruns its budget,
        // skip sleeping.
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (Exception e) {
            }
        }
    }

    private void initGl() {
        // The EGL display and context are created once and kept; later surface-created messages
        // only bind a new window surface.
        if (eglHelper == null) {
            System.out.println("onSurfaceCreated");
            // ES2 window surface with 24-bit depth and 8-bit stencil
            eglHelper = new EglHelper(new int[] { 12352, 4, 12339, 4, 12326, 8, 12325, 24, 12344 });
        }
        // bindSurface makes the context current on the calling thread, so the GL calls below and
        // all later rendering must run on this same thread.
        eglHelper.bindSurface(surfaceHolder);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glEnable(3024);
    }


    @Override
    public Object queryObject(String cmd) {
        return null;
    }

    public AdaContextImp(AdaApplicationImp application)
    {
        super(application);
        // The bridge is captured by the sensor listener below, which forwards the raw x, y and z
        // accelerometer values to it.
        ScriptBridge ctxImp = application.createBridge(this);

        this.application = application;
        this.game = ctxImp;
        sensorManager = (SensorManager) application.getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new SensorEventListener()
        {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {
            }

            @Override
            public void onSensorChanged(SensorEvent event)
            {
                ctxImp.onAccelerometerChanged(event.values[0], event.values[1], event.values[2]);
            }
        };

        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        surfaceHolder = getHolder();
        // Registering as callback routes surfaceCreated, surfaceChanged and surfaceDestroyed into
        // the message handshake.
        surfaceHolder.addCallback(this);
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    public void startGame() {
        // Clearing ready first lets destroySurface release any surface built before the game
        // started, so the game waits for fresh created and changed messages.
        ready = false;

        destroySurface();

        game.start();
    }

    public void resumeGame() {
        game.resume();
        // running is set only after game.resume(), so tick() cannot render before the game has
        // resumed.
        running = true;
    }

    /**
     * Holds one EGL display, config, context and window surface; the context outlives surfaces,
     * which bindSurface replaces.
     */
    static class EglHelper
    {
        private EGL10 egl;
        private EGLContext context;
        private EGLSurface surface;
        private EGLDisplay display;
        private EGLConfig config;

        public EglHelper(int[] attributes) {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl.eglInitialize(display, version);
            EGLConfig[] configs = new EGLConfig[1];
            int[] result = new int[1];
            // Only the first matching config is requested and kept.
            egl.eglChooseConfig(display, attributes, configs, 1, result);
            config = configs[0];
            // OpenGL ES 2 context
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] { 12440, 2, 12344 });
        }

        public void swapBuffers() {
            egl.eglSwapBuffers(display, surface);
        }

        public GL bindSurface(SurfaceHolder holder) {
            // An earlier surface is detached and destroyed before a new one is made, so only one
            // window surface exists at a time.
            if (surface != null) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
            }
            surface = egl.eglCreateWindowSurface(display, config, holder, null);
            egl.eglMakeCurrent(display, surface, surface, context);
            return context.getGL();
        }

        /**
         * Each handle is nulled after release, so a second call does nothing.
         */
        public void destroy() {
            if (surface != null) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
                surface = null;
            }
            if (context != null) {
                egl.eglDestroyContext(display, context);
                context = null;
            }
            if (display != null) {
                egl.eglTerminate(display);
                display = null;
            }
        }
    }

    @Override
    public void exitApp() {
        application.finish();
    }

    @Override
    public boolean openUrl(String cmd) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(cmd));
        application.startActivity(intent);
        return true;
    }

    public void runFrame() {
        // Frame budget in whole milliseconds: at 30 fps it is 1000 / 30 = 33, and an update taking
        // 10 ms leaves a 23 ms sleep; a frame rate of 0 throws ArithmeticException.
        int high = 1000 / game.getFrameRate();
        long start = System.currentTimeMillis();
        synchronized (gameLock) {
             game.update();
        }
        long end = System.currentTimeMillis();
        // frameTime is the update time only and is the first value getRunInfo reports.
        frameTime = (int)(end - start);
        sleepMillis(high - frameTime);
    }

    public void tick() {
        // Handling the message before rendering means a destroyed surface is released before any
        // render could use it.
        if (pendingMessage > 0) {
            // 1: surface created, 2: surface destroyed, 3: surface changed
            switch(pendingMessage) {
                case 1:
                    initGl();
                            break;
                case 2:
                    destroySurface();
                    surfaceReady = false;
                    break;
                case 3:
                    initSurface();
                    surfaceReady = true;
                    break;
            }
            // Notifying only after handling makes the blocked surface callback return once GL
            // state matches the event.
            synchronized (messageLock) {
                pendingMessage = 0;
                messageLock.notify();
            }
        }

        long start = System.currentTimeMillis();
        // end stays 0 unless a frame is rendered, making end - start negative so loopTime keeps
        // its last value; loopTime thus measures game.render alone, not the buffer swap.
        long end = 0L;
        if (surfaceReady && running) {
            if (game.isFrameReady()) {
                game.render(display);

                end = System.currentTimeMillis();
                eglHelper.swapBuffers();
            }
        } else {
            // With nothing to draw, the loop idles at roughly 60 passes per second instead of
            // spinning.
            sleepMillis(16L);
        }
        if (end - start > 0L)
            loopTime = (int)(end - start);
    }


    @Override
    public int[] getRunInfo() {
        runInfo[0] = frameTime;
        runInfo[1] = loopTime;
        runInfo[2] = eventCount;
        return runInfo;
    }

    @Override
    public int[] getScreenSize() {
        // Reports the size fixed by the first surfaceChanged, not the view's current size.
        return new int [] { width, height };
    }


    public void pauseGame()
    {
        game.pause();
        running = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A down event for the key already held is an auto-repeat and is not passed to the game.
        if ((lastKeyCode == keyCode) && (keyDown)) {
            return super.onKeyUp(keyCode, event);
        }
        lastKeyCode = keyCode;
        keyDown = true;
        game.keyPressed(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // An up event for a key already released is dropped, so keyReleased is not sent twice.
        if ((lastKeyCode == keyCode) && (keyDown == false)) {
            return super.onKeyUp(keyCode, event);
        }
        lastKeyCode = keyCode;
        keyDown = false;
        game.keyReleased(keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and up events carry one changed pointer at getActionIndex(); a move can change
        // several pointers at once, so every pointer is reported.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int p = event.getActionIndex();
                game.touchDown(event.getPointerId(p), event.getX(p), event.getY(p));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int p = event.getActionIndex();
                game.touchUp(event.getPointerId(p), event.getX(p), event.getY(p));
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                for ( int i = 0; i < pointerCount; ++i) {
                    game.touchMove(event.getPointerId(i), event.getX(i), event.getY(i));
                }
                break;
            }
        }
        // Returning true for every event keeps the view receiving the rest of each gesture.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is fixed at the first change, after WindowSetup.adjustResolution may rewrite
        // it; later changes keep that size.
        if ((this.width == 0) && (this.height == 0)) {
            Point point = new Point(width, height);
            WindowSetup.adjustResolution(getContext(), point);
            this.width = point.x;
            this.height = point.y;
        }
        // Blocks this callback until tick() has built the GLStateCache and marked the surface
        // ready.
        postAndWait(3);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        postAndWait(1);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waiting here makes the callback return only after game graphics and EGL have been
        // released.
        postAndWait(2);
    }
}
