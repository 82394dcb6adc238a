/*
 * Runs the game as an Android activity that links a platform SDK (SdkPlatform) with the script
 * game (Viewport). setupContent creates the SDK bridge and seeds settings, and createBridge builds
 * the Viewport that the view drives as its game. Script calls arrive through invokeMethod and
 * invoke and go on to the SDK. SDK results reach onResult, are queued, and are replayed on the
 * next onFrame through handleAction. Activity lifecycle events are forwarded to the SDK as named
 * actions once the bridge exists.
 */
package com.zenravio.engine10;

import adapter.AdaApplicationImp;

import android.app.ActivityManager;
import android.content.Intent;

import java.util.Arrays;

import unnamed.GameSettings;
import unnamed.JsBridge;
import unnamed.LinkedQueue;
import unnamed.ObjectList;
import unnamed.ResultListener2;
import unnamed.ScriptBridge;
import unnamed.ScriptBridge2;
import unnamed.SdkPlatform;
import unnamed.SessionHolder;
import unnamed.ProtocolRequest;
import unnamed.Variant;
import unnamed.Viewport;

public class Application
        extends AdaApplicationImp
        implements ResultListener2, ScriptBridge2
{
    private SdkPlatform bridge;
    private Viewport launcher;
    /**
     * Filled by onResult and drained by onFrame; both take its monitor, so results may arrive from
     * any thread.
     */
    private LinkedQueue messageQueue = new LinkedQueue();

    @Override
    public void setupContent()
    {
        // Until this runs bridge is null, and the lifecycle forwarders below send nothing.
        bridge = new SdkPlatform(this, this);
        SessionHolder.setSession(this);
        GameSettings.setIntSetting("Agent", 500);
        GameSettings.setIntSetting("Channel", 1);
    }

    /**
     * Converts a list Variant into an array of its elements' toString() values, so the SDK
     * receives strings; any other type yields null.
     */
    private Object[] unwrapArray(Variant variant) {
        // type 5 holds a list of values
        if (variant.getType() != 5) {
            return null;
        }
        ObjectList v = variant.getArray();
        Object[] args = new Object[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            args[i] = ((Variant) v.get(i)).toString();
        }
        return args;
    }

    private Variant wrapArray(Object[] args) {
        ObjectList array = new ObjectList();
        // Each element is cast to String, so a non-string SDK result throws ClassCastException.
        for (int i = 0; i < args.length;++i) {
            array.add(new Variant((String) args[i]));
        }
        return new Variant(array);
    }

    public void handleAction(Object[] args) {
        System.out.println("doAction " + Arrays.toString(args));
        // args[0] names the action and the remaining entries are its payload.
        String name = (String) args[0];
        if (name.equals("InitializeConfig")) {
            // entries come in triples: key, type, value (stringified)
            for (int i = 1; i < args.length; i += 3)
            {
                // args must hold 1 + 3n entries or reading a triple past the end throws; e.g.
                // InitializeConfig, Sound, Boolean, true sets the boolean setting Sound to true.
                String key = (String) args[i + 0];
                String stype = (String) args[i + 1];
                String value = (String) args[i + 2];
                if (stype.equals("Boolean")) {
                    GameSettings.setBooleanSetting(key, Boolean.parseBoolean(value));
                } else if (stype.equals("Number")) {
                    // A non-integer value throws NumberFormatException, and the remaining triples
                    // are not applied.
                    GameSettings.setIntSetting(key, Integer.parseInt(value));
                } else {
                    // Triples whose type is not Boolean, Number or String are skipped.
                    if (stype.equals("String")) {
                        GameSettings.setStringSetting(key, value);
                    }
                }
            }
        } else if (name.equals("RestartGame")) {
            // launcher is set in createBridge, so these actions need that to have run first.
            launcher.reset();
        } else if (name.equals("ExitGame")) {
            launcher.exit();
        }
    }

    @Override
    public ScriptBridge createBridge(ProtocolRequest pi) {

        GameSettings.setIntSetting("OS", 1);
        GameSettings.setIntSetting("Resolution", 1);
        GameSettings.setIntSetting("Quality", 1);
        // When called from the view's constructor, pi is that view, so the Viewport reaches exit,
        // URL opening and screen size through it.
        this.launcher = new Viewport(this, pi, new JsBridge());
        return launcher;
    }

    @Override
    public void onResult(Object[] args) {
        synchronized (messageQueue) {
            // Only queues the result; the action runs later in onFrame, on the thread that calls
            // onFrame.
            messageQueue.add(args);
        }
    }

    @Override
    public boolean invokeMethod(String name, Object args, Object result) {
       Variant[] vargs = (Variant[]) args;
       Variant r = (Variant) result;

        // The case is chosen by the name's hashCode alone; returning false signals that the name
        // is not handled here.
        switch (name.hashCode()) {
            case 44414001: {
                r.setInt(1);
                return true;
            }
            case -542156326: {
                // SDK results go back to the script as a list Variant of strings.
                r.assign(wrapArray(this.bridge.getResult()));
                return true;
            }
            case -1257113030: {
                r.setInt(1);
                return true;
            }
            case -65120089: {
                // vargs[0] is the action name and vargs[1] its argument list, unwrapped to
                // strings, or null when it is not a list.
                bridge.dispatchAction(vargs[0].getString(), unwrapArray(vargs[1]));
                return true;
            }
            case -1626702538: {
                r.setInt(this.bridge.getStatus());
                return true;
            }
            default: {
                return false;
            }
        }
    }

    // The script extension (JsBridge) reaches the SDK through these, as the session it is handed.
    @Override
    public Object invoke(String func, Object[] args) {
        // The device queries are answered here; other names are answered by invokeMethod, which
        // the engine asks next.
        switch (func.hashCode()) {
            case -849777381: {
                // Android has no udid.
                return "";
            }
            case 472058909: {
                // Android has no IDFA.
                return "00000000-0000-0000-0000-000000000000";
            }
            case 491580797: {
                return SdkPlatform.deviceInfo.get("devid");
            }
            case 1958493066: {
                return SdkPlatform.deviceInfo.get("mac");
            }
            case 2104323444: {
                // Free memory in MB.
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memory);
                // availMem is in bytes, so 1,610,612,736 bytes gives 1536; any fraction of a
                // megabyte is dropped.
                return Integer.valueOf((int) (memory.availMem / 1024 / 1024));
            }
            default: {
                // Unhandled names throw UnsupportedOperationException carrying the name.
                throw new UnsupportedOperationException(func);
            }
        }
    }

    @Override
    public Object[] getResults() {
        return bridge.getResult();
    }

    @Override
    public int getStatus() {
        return bridge.getStatus();
    }

    @Override
    public void dispatch(String func, Object[] args) {
        bridge.dispatchAction(func, args);
    }

    @Override
    public void onFrame() {
        // The whole queue is drained under the lock, so onResult waits while queued actions run.
        synchronized (messageQueue) {
            while (messageQueue.getSize() > 0) {
                handleAction((Object[]) messageQueue.removeFirst());
            }
        }
    }

    @Override
    public void showExitConfirm() {
        // When the SDK checks exit itself, it receives an Exit action instead of the default
        // confirmation.
        if (GameSettings.getBooleanSetting("AppWillCheckExit")) {
            bridge.dispatchAction("Exit", (Object[]) null);
        } else {
            super.showExitConfirm();
        }
    }

    @Override
    public boolean supportsPlatformSdk() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Lifecycle callbacks that arrive before setupContent has created the bridge are not
        // forwarded.
        if (this.bridge != null)
            this.bridge.dispatchAction("Result", new Object[] { Integer.valueOf(requestCode), Integer.valueOf(resultCode), data });
    }

    @Override
    public void onDestroy()
    {
        // Destroy is sent before super.onDestroy, while the activity is still whole; the other
        // forwarders send after calling super.
        if (this.bridge != null)
            this.bridge.dispatchAction("Destroy", (Object[]) null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (this.bridge != null)
            this.bridge.dispatchAction("Intent", new Object[] { intent });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (this.bridge != null)
            this.bridge.dispatchAction("Pause", (Object[]) null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (this.bridge != null)
            this.bridge.dispatchAction("Resume", (Object[]) null);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (this.bridge != null)
            this.bridge.dispatchAction("Start", (Object[]) null);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (this.bridge != null)
            this.bridge.dispatchAction("Stop", (Object[]) null);
    }
}
