/*
 * Keeps a global bottom-to-top list of dialogs, each holding a stack of script frames and a
 * priority-ordered list of effects. Once per logic tick, tick() sets which lower dialogs are
 * paused or active from the looping and persistent flags above them, ticks all effects globally,
 * then runs the top frame of every registered dialog from bottom to top. Running a frame repeats
 * it repeatCount times, inserting queued effects and updating effects after each pass and dropping
 * effects whose update reports completion. Frame changes set a two-tick busy timer read by
 * isBusy(), and popping the last frame takes the dialog out of the registry.
 */
package unnamed;

/**
 * Stack of dialog layers (frames) with active effect lists, run each logic tick.
 */
public final class Dialog2 {

    /**
     * Registry of running dialogs in start order; index 0 is the bottom, and the last entry is the
     * top, which tick() never pauses.
     */
    private static ObjectList activeDialogs = new ObjectList();
    /**
     * Reused result of getFrameCounts: slot 0 holds the dialog count and slot 1 the frame total.
     */
    private static int[] frameCounts = new int[2];
    /**
     * Ticks left during which isBusy() reports true; starting a dialog or changing frames sets it
     * to 2, and tick() counts it down to 0.
     */
    private static int timer;
    /**
     * Shared argument array that sendToFrames fills before each invoke; nine slots cover the
     * single-digit counts taken from a name's last character.
     */
    private static Variant[] argBuffer = new Variant[9];

    private Viewport host;
    /**
     * Frame stack; runFrame executes only the last entry.
     */
    private ObjectList frames = new ObjectList();
    /**
     * Effects kept in ascending priority order by insertEffect.
     */
    private ObjectList effects = new ObjectList();
    /**
     * Effects queued by addPending; they join effects only at the start of the next flushEffects.
     */
    private ObjectList pendingEffects = new ObjectList();
    /**
     * When set, the dialogs below this one are paused on the next tick.
     */
    private boolean looping;
    private boolean active;
    /**
     * Persistent dialogs are never paused by tick() and are always marked active.
     */
    private boolean persistent;
    private boolean paused;
    private int repeatCount = 1;
    private int volume = 100;
    private int id;

    public Dialog2(Viewport host, boolean looping, boolean persistent) {
        this.host = host;
        this.looping = looping;
        this.persistent = persistent;
    }

    /**
     * Inserts queued effects first so they are updated in the same pass, then updates each effect
     * in priority order and removes those whose update returns true; after a removal the index
     * steps back so the shifted next entry is not skipped.
     */
    private void flushEffects() {
        int i = 0;
        if (pendingEffects.size() > 0) {
            for (int i1 = 0; i1 < pendingEffects.size(); i1++) {
                insertEffect((Effect2) pendingEffects.get(i1));
            }
            pendingEffects.clear();
        }
        for (; i < effects.size(); i++) {
            if (((Effect2) effects.get(i)).update()) {
                effects.removeAt(i);
                i--;
            }
        }
    }

    /** Update activity flags, update effects, and run the top frame of every dialog from bottom to top. */
    public static void tick() {
        int i = 0;
        int top = activeDialogs.size() - 1;
        if (top >= 0) {
            Dialog2 topDialog = (Dialog2) activeDialogs.get(top);
            topDialog.paused = false;
            topDialog.active = true;
            // carry becomes true at the first looping dialog met going down and stays true, so
            // every non-persistent dialog below a looping one gets paused.
            boolean carry = topDialog.looping;
            for (int i2 = top - 1; i2 >= 0; i2--) {
                Dialog2 dialog = (Dialog2) activeDialogs.get(i2);
                if (!dialog.persistent) {
                    // active takes the paused value from the previous tick, so a dialog newly
                    // covered by a looping one stays active for one more tick: with looping C on
                    // top of non-persistent B, the first tick sets B.paused to true while B.active
                    // stays true, and the second tick sets B.active to false.
                    dialog.active = !dialog.paused;
                    dialog.paused = carry;
                } else {
                    dialog.active = true;
                }
                carry = !carry ? dialog.looping : carry;
            }
            // Effects are ticked globally once, before any dialog's frame runs.
            Effect2.tickAll();
            // Every registered dialog runs here, paused or not, starting from the bottom.
            for (; i <= top; i++) {
                ((Dialog2) activeDialogs.get(i)).runFrame();
            }
            if (timer > 0) {
                timer--;
            }
        }
    }

    /**
     * Runs the top frame repeatCount times with rendering disabled on every pass but the last: a
     * count of 3 disables passes 0 and 1 and enables pass 2, and a count of 1 leaves rendering
     * enabled. Effects are flushed after every pass.
     */
    private void runFrame() {
        ScriptHost frame = (ScriptHost) frames.last();
        int count = repeatCount;
        for (int i = 0; i < count; i++) {
            frame.runPending();
            RenderContext.setDisabled(count > 1 && i < count - 1);
            flushEffects();
        }
    }

    /**
     * Stops and removes every frame whose scene script name equals name, stepping the index back
     * after each removal so the shifted entry is checked too.
     */
    private void removeFramesNamed(String name) {
        for (int i = 0; i < frames.size(); i++) {
            ScriptHost frame = (ScriptHost) frames.get(i);
            if (frame.getScene().getScriptName().equals(name)) {
                frame.stopScene();
                frames.removeAt(i);
                i--;
            }
        }
    }

    /**
     * True for two ticks after a dialog starts or its frames change.
     */
    public static boolean isBusy() {
        return timer > 0;
    }

    /**
     * Invoke {@code name} on the top frame of each other dialog that has it; the last character of {@code name} is
     * the argument count. Stops at the first match if requested.
     */
    public static int sendToFrames(String name, Variant value, boolean firstOnly, Dialog2 except) {
        int i = activeDialogs.size() - 1;
        int count = 0;
        // Walks from the top dialog down, skipping except and any dialog whose top frame lacks the
        // scene; the result counts invocations, so firstOnly yields 0 or 1.
        for (; i >= 0; i--) {
            Dialog2 dialog = (Dialog2) activeDialogs.get(i);
            if (dialog == except) {
                continue;
            }
            ScriptHost frame = (ScriptHost) dialog.frames.last();
            if (!frame.isSceneLoaded(name)) {
                continue;
            }
            // The argument count is the numeric value of the last character, so "onHit2" gives 2;
            // for 2 or more, the first n elements of value's array are unpacked, and otherwise
            // value itself is the only argument.
            int n = name.charAt(name.length() - 1) - 48;
            if (n > 1) {
                for (int j = 0; j < n; j++) {
                    argBuffer[j] = (Variant) value.getArray().get(j);
                }
            } else {
                argBuffer[0] = value;
            }
            frame.invoke(name, argBuffer);
            count++;
            if (firstOnly) {
                return count;
            }
        }
        return count;
    }

    /**
     * Script name of the top frame of the dialog at index i, in bottom-to-top order.
     */
    public static String frameNameAt(int i) {
        return ((ScriptHost) ((Dialog2) activeDialogs.get(i)).frames.last()).getScene().getScriptName();
    }

    /**
     * Stops every frame of every dialog, not just the top ones, then empties the registry; the
     * static timer is left unchanged.
     */
    public static void clearAll() {
        for (int i = 0; i < activeDialogs.size(); i++) {
            ObjectList list = ((Dialog2) activeDialogs.get(i)).frames;
            for (int j = 0; j < list.size(); j++) {
                ((ScriptHost) list.get(j)).stopScene();
            }
        }
        activeDialogs.clear();
    }

    public static void startDefault(Viewport host) {
        start(host, "start.cs", true, true);
    }

    /** Create a dialog with one frame from the given scene name and register it for ticking. */
    public static void start(Viewport host, String name, boolean looping, boolean persistent) {
        Dialog2 dialog = new Dialog2(host, looping, persistent);
        dialog.pushFrame(name);
        // The id is the dialog's position at registration, for example 0 for the first one, and is
        // not updated when dialogs below it are removed.
        dialog.id = activeDialogs.size();
        activeDialogs.add(dialog);
        timer = 2;
        host.requestFrames(3);
    }

    /**
     * Checks only inserted effects, not pending ones; ScriptResource.isReclaimable relies on this
     * to keep a script loaded while an effect still reports it.
     */
    public static boolean hasEffect(String name) {
        boolean found = false;
        for (int i = activeDialogs.size() - 1; i >= 0; i--) {
            Dialog2 dialog = (Dialog2) activeDialogs.get(i);
            for (int i1 = 0; i1 < dialog.effects.size(); i1++) {
                if (((Effect2) dialog.effects.get(i1)).hasFunctionFrom(name)) {
                    return true;
                }
            }
        }
        return found;
    }

    private ScriptHost createFrame(String name) {
        ScriptHost frame = new ScriptHost(host, this);
        frame.startScene(name, 16, 32, 256);
        return frame;
    }

    /**
     * Returns the shared static array, overwritten on each call: two dialogs with 1 and 3 frames
     * give {2, 4}.
     */
    public static int[] getFrameCounts() {
        frameCounts[0] = activeDialogs.size();
        frameCounts[1] = 0;
        for (int i = 0; i < activeDialogs.size(); i++) {
            int[] counts = frameCounts;
            int j = counts[1];
            counts[1] = ((Dialog2) activeDialogs.get(i)).frames.size() + j;
        }
        return frameCounts;
    }

    public static int count() {
        return activeDialogs.size();
    }

    /**
     * Counts only inserted effects and leaves out pending ones.
     */
    public static int totalEffects() {
        int i = activeDialogs.size() - 1;
        int total = 0;
        for (; i >= 0; i--) {
            total += ((Dialog2) activeDialogs.get(i)).effects.size();
        }
        return total;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Matches by hashCode, searches pending effects before active ones and stops only the first
     * match; the effect is not taken out of either list here.
     */
    public void removeEffect(int hash) {
        int i1 = 0;
        for (int i2 = 0; i2 < pendingEffects.size(); i2++) {
            Effect2 effect = (Effect2) pendingEffects.get(i2);
            if (effect.hashCode() == hash) {
                effect.stop();
                return;
            }
        }
        for (; i1 < effects.size(); i1++) {
            Effect2 effect = (Effect2) effects.get(i1);
            if (effect.hashCode() == hash) {
                effect.stop();
                return;
            }
        }
    }

    /** Queue an effect to be inserted by the next {@link #flushEffects()}. */
    public void addPending(Effect2 effect) {
        pendingEffects.add(effect);
    }

    /**
     * Replaces the top: the current top frame is stopped and dropped, any remaining frames with
     * the same script name are removed, and a new frame for name goes on top. With no frames yet,
     * as in start(), it only adds the frame.
     */
    public void pushFrame(String name) {
        if (frames.size() > 0) {
            ((ScriptHost) frames.removeLast()).stopScene();
            removeFramesNamed(name);
        }
        frames.add(createFrame(name));
        timer = 2;
    }

    /**
     * Removes and stops the top frame. If frames remain, the one beneath is flushed and its
     * engine's repeat count is set to 1; if none remain, the dialog leaves the registry and the
     * popped frame's engine gets a repeat count of 2.
     */
    public void popFrame() {
        ScriptHost top = (ScriptHost) frames.removeLast();
        top.stopScene();
        timer = 2;
        if (frames.size() > 0) {
            ScriptHost previous = (ScriptHost) frames.last();
            previous.flushScene();
            previous.getEngine().setRepeatCount(1);
        } else {
            activeDialogs.remove(this);
            top.getEngine().setRepeatCount(2);
        }
    }

    public int getId() {
        return id;
    }

    public void setVolume(int i) {
        // Clamps to the range 0 to 100, so 150 becomes 100 and -5 becomes 0.
        volume = Math.max(0, Math.min(i, 100));
    }

    /** Insert {@code effect} after the last entry whose priority is not greater, keeping ascending priority order. */
    public void insertEffect(Effect2 effect) {
        int index;
        // Scans backward from the end, so equal priorities keep their arrival order: inserting
        // priority 3 into [1,3,3,5] stops at index 3, after both 3s.
        for (index = effects.size(); index > 0; index--) {
            Effect2 previous = (Effect2) effects.get(index - 1);
            if (effect.getPriority() >= previous.getPriority()) {
                break;
            }
        }
        effects.insert(index, effect);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Stops every frame below the top and keeps only the top one, which stays running.
     */
    public void rotateFrames() {
        for (int i = 0; i < frames.size() - 1; i++) {
            ((ScriptHost) frames.get(i)).stopScene();
        }
        ScriptHost top = (ScriptHost) frames.last();
        frames.clear();
        frames.add(top);
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    /**
     * Unlike pushFrame, this resumes and keeps the current top frame, unless its script name
     * equals name, in which case removeFramesNamed stops and removes it; the new frame is then
     * pushed above.
     */
    public void switchFrame(String name) {
        if (frames.size() > 0) {
            ((ScriptHost) frames.last()).resumeScene();
            removeFramesNamed(name);
        }
        frames.add(createFrame(name));
        timer = 2;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * True when the dialog is persistent or when the last tick marked it active.
     */
    public boolean isFinished() {
        return persistent || active;
    }
}
