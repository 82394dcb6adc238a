/*
 * Maps script function calls onto rendering, input, audio, storage, text and platform operations.
 * The dispatch method picks a case by the hash code of the called name and reads that case's
 * arguments from the Variant array. It usually writes its answer into the one shared result
 * Variant and returns it; cases with nothing to report return null. Names with no case go first to
 * the renderer and then to the platform, and a ScriptException is thrown if neither accepts them.
 * Some requests are only recorded in pendingAction, pendingArg and pendingName, and take effect
 * later through runPending or the Terrain helpers. The scene field must be set by startScene
 * before invoke, flushScene, stopScene, resumeScene or isSceneLoaded is used, since none of them
 * checks it for null.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Bridges script execution with the platform layer, exposing
 * a large set of built-in operations to the scripting language.
 */
public final class ScriptHost {
    /**
     * Source of settings, file bytes, flags, tint values, resource state and platform access;
     * every host call in dispatch goes through it.
     */
    protected Viewport host;
    /**
     * Frame engine that runPending pushes, switches and pops frames on; its isFinished state also
     * gates touch injection, touch reset, sound effects and the music restart.
     */
    protected Dialog2 engine;
    /**
     * Name that getFontRegistry and scaleLight load through Terrain.load; it stays null until a
     * script sets it, and scaleLight does nothing while it is null.
     */
    protected String pendingName;
    /**
     * Frame name for the next deferred push or switch; only runPending reads it, and a second
     * request before runPending replaces the first.
     */
    protected String pendingArg;
    /**
     * Deferred frame request: 0 means none, 1 pushes pendingArg, 2 switches to pendingArg, 3 pops.
     * runPending carries it out and sets it back to 0.
     */
    protected int pendingAction;
    /**
     * Music id last passed to playMusic, or 0 after stopMusic; runPending restarts this id when
     * the player's current id differs from it. It starts as the id playing when this object is
     * built.
     */
    protected int savedTime;
    /**
     * Script runtime created by startScene; it is null before that, so every method that
     * dereferences it needs startScene to have run first.
     */
    protected Effect2 scene;

    /**
     * One comparator shared by every script-driven sort; bind sets the script function name just
     * before each sort call.
     */
    protected ArgumentCallback argBinder = new ArgumentCallback();

    /**
     * Two-slot argument array reused for every comparison, so the script function gets the same
     * array object on each call with new contents.
     */
    protected Variant[] callArgs = new Variant[2];
    /**
     * Shared return slot: most value-producing cases overwrite it and return it, so a caller must
     * read or copy the value before the next dispatch call changes it.
     */
    protected Variant result = new Variant();
    /**
     * Reused output list for map keys or values when the script does not ask for a fresh list;
     * each such call clears it before filling it.
     */
    protected ObjectList sharedList = new ObjectList();
    /**
     * Reused list that fillFrameList clears and refills, so a frame list a script received earlier
     * changes on the next frame-list call.
     */
    protected ObjectList listBuffer = new ObjectList();
    /**
     * Scratch vector for the touch mapping in pickInPass and for reading matrix scale and angles
     * before they are written out.
     */
    protected Vector3 point3 = new Vector3();
    /**
     * Render state that the effect cases render into and then turn into a Variant for the script.
     */
    protected Camera paintState = new Camera();
    /**
     * Returned to scripts as an object by the view-matrix case, so each such call overwrites the
     * matrix a script received before.
     */
    protected Matrix4 matrix = new Matrix4();
    /**
     * Array Variant reused for the four current colour components.
     */
    protected Variant tempResult = new Variant();
    /**
     * Scratch matrix for pickInPass: first the inverted touch transform, then a saved copy of the
     * pending matrix.
     */
    protected Matrix4 worldMatrix = new Matrix4();

    /**
     * Lets a script function serve as a sort comparator: matches hands the two elements to the
     * function bound by name and returns the boolean the script gives back.
     */
    class ArgumentCallback implements BinaryMatcher {
        private String name;

        private ArgumentCallback() {
        }

        /**
         * Returns this so the one bound instance can be passed straight to sort; the name stays
         * set until the next bind.
         */
        public ArgumentCallback bind(String name) {
            this.name = name;
            return this;
        }

        @Override
        public boolean matches(Object a, Object b) {
            // List elements must be Variants, or this cast throws ClassCastException in the middle
            // of the sort.
            callArgs[0] = (Variant) a;
            callArgs[1] = (Variant) b;
            // Goes through invoke, so a scene must already exist when a sort with a script
            // comparator runs.
            return invoke(name, callArgs).asBoolean();
        }
    }

    /**
     * Host and engine are kept as given; no scene exists until startScene is called.
     */
    public ScriptHost(Viewport host, Dialog2 engine) {
        this.host = host;
        this.engine = engine;
        // Starts from whatever music id is already current, so the first runPending sees no
        // difference and restarts nothing.
        savedTime = MusicPlayer.getCurrentId();
    }

    public final String translate(String key) {
        // Returns whatever the host stores for the key; the lookup case in dispatch turns a null
        // answer into an empty result.
        return host.getSetting(key);
    }

    /**
     * Resumes the scene only while it is suspended; with no scene yet this throws
     * NullPointerException.
     */
    public final void flushScene() {
        if (scene.isSuspended()) {
            scene.resume();
        }
    }

    private Terrain getFontRegistry() {
        // Loads by pendingName on every call, so every Terrain query case depends on pendingName
        // having been set by its setter case.
        return Terrain.load(pendingName);
    }

    private String escapeRegex(String s) {
        // Puts a backslash before each regex metacharacter so split treats the separator
        // literally: "." becomes "\." and "a.b" then splits into "a" and "b" instead of a pattern
        // that matches every character.
        return s.replaceAll("([\\\\|\\(\\)\\{\\}\\,\\.\\+\\-\\$\\[\\]\\*\\?\\^])", "\\\\$1");
    }

    private int extractBits(int mask, int shift, int value) {
        // Shifts value left, masks, then shifts back: with mask 0xF0, shift 4 and value 0x2A,
        // 0x2A0 & 0xF0 is 0xA0 and >> 4 gives 0xA. The right shift is arithmetic, so a mask that
        // covers bit 31 can give a negative result.
        return ((value << shift) & mask) >> shift;
    }

    private int insertBits(int target, int shift, int mask, int value) {
        // Clears the mask bits at the shift position in target, then ORs in value shifted: target
        // 0xFF, shift 4, mask 0xF, value 0x3 gives 0xFF & ~0xF0 = 0x0F, then | 0x30 = 0x3F. value
        // is not masked before the OR, so any wider bits of value also land in target.
        return (target & ~(mask << shift)) | (value << shift);
    }

    // Picks the object under the current touch point, mapped into the pass's own space.
    private Variant pickInPass(RenderPass pass, int index) {
        // Starts from the current matrix, moves it by the target's offsets for this index, then
        // inverts it so a screen point maps into the pass's target space.
        worldMatrix.set(RenderContext.getCurrentMatrix());
        ImageSpace target = pass.renderTarget;
        float offsetX = CachedImage.getEdgeOffset(index, target.getWidth());
        float offsetY = CachedImage.getCornerOffset(index, target.getHeight());
        worldMatrix.translate(offsetX, offsetY, 0.0F);
        worldMatrix.invert();
        // Uses raw touch coordinates, not the viewport-scaled script coordinates that the touch
        // cases in dispatch return.
        point3.set(TouchInput.getX(), TouchInput.getY(), 0.0F);
        worldMatrix.transformPoint(point3);
        // The cast truncates toward zero, so a mapped 12.9 picks pixel 12.
        int x = (int) point3.x;
        int y = (int) point3.y;
        // worldMatrix is reused here to save the pending matrix, since its inverted contents are
        // no longer needed.
        Matrix4 model = RenderContext.getPendingMatrix();
        worldMatrix.set(model);
        // Picking runs under the pass's ortho matrix; the saved matrix is put back right after, so
        // later drawing still uses the original one.
        model.set(pass.orthoMatrix);
        Variant picked = ObjectPicker.pick(pass.capacity, x, y);
        model.set(worldMatrix);
        return picked;
    }

    // Year, month (1-based), day, hour, minute and second of a Unix time in seconds.
    private ObjectList toDateList(int seconds) {
        // Uses the JVM's default time zone, so the same seconds can give different fields on
        // differently configured devices.
        Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L widens to long first; int arithmetic would overflow for any value
        // above 2147483 seconds.
        calendar.setTime(new Date(seconds * 1000L));
        ObjectList list = new ObjectList();
        list.add(new Variant(calendar.get(Calendar.YEAR)));
        // Calendar months count from 0, so 1 is added to get 1 to 12.
        list.add(new Variant(calendar.get(Calendar.MONTH) + 1));
        list.add(new Variant(calendar.get(Calendar.DAY_OF_MONTH)));
        // HOUR_OF_DAY gives the 24-hour value, 0 to 23.
        list.add(new Variant(calendar.get(Calendar.HOUR_OF_DAY)));
        list.add(new Variant(calendar.get(Calendar.MINUTE)));
        list.add(new Variant(calendar.get(Calendar.SECOND)));
        return list;
    }

    // Negative slot or frame falls back to the sprite's own; frames are given in hundredths.
    private void fillFrameList(int mode, SpriteBase sprite, int slot, int frame) {
        ObjectList list = this.listBuffer;
        // The buffer is cleared before the mode check, so even a failed lookup empties any list
        // handed out earlier.
        list.clear();
        IntList found;
        switch (mode) {
            case 0:
                // Frame arguments are in whole units and stored in hundredths, so frame 3 is
                // passed as 300; a negative slot or frame uses the sprite's current slot or frame
                // unchanged.
                found = sprite.findEmptyList(slot < 0 ? sprite.slot : slot, frame < 0 ? sprite.frame : frame * 100);
                break;
            case 1:
                found = sprite.getListForScale(slot < 0 ? sprite.slot : slot, frame < 0 ? sprite.frame : frame * 100,
                        frame >= 0);
                break;
            default:
                // Any mode other than 0 or 1 leaves result empty; the calling cases return result
                // without checking it.
                result.reset();
                return;
        }
        // An empty lookup gives an empty result rather than an empty array.
        if (found.getSize() > 0) {
            ValueUtil.copyInto(found, list);
            result.setArray(list);
        } else {
            result.reset();
        }
    }

    private void toDegrees(Vector3 vector) {
        // Multiplies each component by 180/π, so 1.5708 radians becomes about 90 degrees.
        vector.x *= 57.29578F;
        vector.y *= 57.29578F;
        vector.z = 57.29578F * vector.z;
    }

    private void writeVector(Vector3 vector, Variant dest) {
        // dest must already be an array Variant with at least three elements; the first three are
        // overwritten in x, y, z order.
        dest.arrayElementAt(0).setFloat(vector.x);
        dest.arrayElementAt(1).setFloat(vector.y);
        dest.arrayElementAt(2).setFloat(vector.z);
    }

    public Variant dispatch(Effect2 runner, String name, Variant[] args) {
        // Each case label is the String.hashCode of a script function name, and overloads of one
        // name get separate labels. There is no argument-count check, so a call with too few
        // arguments throws ArrayIndexOutOfBoundsException.
        switch (name.hashCode()) {
            case -2126254274:
                RenderContext.setViewId(args[0].asInt());
                return null;
            case -2090648763:
                // The end index is the start plus the length: "hello" with start 1 and length 3
                // gives "ell"; out-of-range values throw StringIndexOutOfBoundsException.
                result.setString(args[0].getString().substring(args[1].asInt(), args[1].asInt() + args[2].asInt()));
                return result;
            case -2078359409:
                // The parsed value is copied into the shared result through assign.
                result.assign(ValueUtil.parse(args[0].getString()));
                return result;
            case -2055969700:
                result.setObject(new Animation2(args[0].getString(), args[1].asInt()));
                return result;
            case -2055444833:
                RenderContext.flushLayer();
                return null;
            case -2055247305:
                ValueUtil.setSeed(args[0].asInt());
                return null;
            case -2055247304:
                ValueUtil.setSeedPair(args[0].asInt(), args[1].asInt());
                return null;
            case -2018908424: {
                // The two drawTextured forms differ only in offset: this one draws at 0, 0 with
                // its last int from args[2], the next reads x and y from args[2] and args[3] and
                // its last int from args[4]. args[1] is read both as a string and as an int.
                ImageRef imgRef = (ImageRef) args[0].getObject();
                RenderContext.drawTextured(
                        imgRef.loadImage(),
                        args[1].getString(),
                        args[1].asInt(),
                        imgRef.flipped,
                        imgRef.scale,
                        imgRef.width,
                        0.0F,
                        0.0F,
                        args[2].asInt()
                );
                return null;
            }
            case -2018908422: {
                ImageRef imgRef = (ImageRef) args[0].getObject();
                RenderContext.drawTextured(
                        imgRef.loadImage(),
                        args[1].getString(),
                        args[1].asInt(),
                        imgRef.flipped,
                        imgRef.scale,
                        imgRef.width,
                        args[2].getFloat(),
                        args[3].getFloat(),
                        args[4].asInt()
                );
                return null;
            }
            case -2011758052:
                host.loadFileBytes(args[0].getString(), args[1].getString());
                return null;
            case -2008538382:
                // The shorter ReplaceRule forms pass -1 for both ints, and the longer ones read
                // them from the script; the value argument goes in as a new Variant built from the
                // script's value.
                result.setObject(new ReplaceRule(args[0].getString(), -1, args[1].getString(), -1,
                        new Variant(args[2]), args[3].getString(), null));
                return result;
            case -2008538381: {
                // A type-0 last argument is passed on as a null list instead of being read as an
                // array; the other optional-list forms below do the same.
                ObjectList rules = args[4].getType() == 0 ? null : args[4].getArray();
                result.setObject(new ReplaceRule(args[0].getString(), -1, args[1].getString(), -1,
                        new Variant(args[2]), args[3].getString(), rules));
                return result;
            }
            case -2008538380:
                result.setObject(new ReplaceRule(args[0].getString(), args[1].asInt(), args[2].getString(),
                        args[3].asInt(), new Variant(args[4]), args[5].getString(), null));
                return result;
            case -2008538379: {
                ObjectList rules = args[6].getType() == 0 ? null : args[6].getArray();
                result.setObject(new ReplaceRule(args[0].getString(), args[1].asInt(), args[2].getString(),
                        args[3].asInt(), new Variant(args[4]), args[5].getString(), rules));
                return result;
            }
            case -2001811379: {
                // The separator is escaped first, and String.split drops trailing empty strings,
                // so "a,b,," split on "," gives two items.
                String[] parts = args[0].getString().split(escapeRegex(args[1].getString()));
                // The capacity is one more than the part count.
                ObjectList list = new ObjectList(parts.length + 1);
                for (int i = 0; i < parts.length; i++) {
                    list.add(new Variant(parts[i]));
                }
                result.setArray(list);
                return result;
            }
            case -1999996531:
                ((ParticleEffect) args[0].getObject()).stop();
                return null;
            case -1990370973:
                StringTranslator.loadResource(args[0].getString());
                return null;
            case -1975392870:
                RenderContext.popState();
                return result;
            case -1966667478:
                result.setFloat(ValueUtil.randomValue());
                return result;
            case -1966667477:
                result.setInt(ValueUtil.randomRange(args[0].asInt()));
                return result;
            case -1966667476:
                result.setInt(ValueUtil.seedRange(args[0].asInt(), args[1].asInt()));
                return result;
            case -1934672952: {
                ButtonWidget button = (ButtonWidget) args[0].getObject();
                // The button is polled before it is drawn, and the poll is told whether the runner
                // is running; the next form draws at args[1], args[2] and still returns the state
                // polled before drawing.
                result.setInt(button.poll(runner.isRunning()));
                button.draw(0.0F, 0.0F, false);
                return result;
            }
            case -1934672950: {
                ButtonWidget button = (ButtonWidget) args[0].getObject();
                int state = button.poll(runner.isRunning());
                button.draw(args[1].getFloat(), args[2].getFloat(), false);
                result.setInt(state);
                return result;
            }
            case -1934187245:
                // The third array comes through resolve, while the first two are read directly.
                result.setArray(
                        ValueUtil.mergeArrays(
                                args[0].getArray(),
                                args[1].getArray(),
                                args[2].resolve().getArray()
                        )
                );
                return result;
            case -1927375779:
                // Layers get odd hundreds per index: index 2 gives 500, and the form with a
                // sub-index of 7 gives 507. The paint cases further down use even hundreds, so
                // index 2 there gives 400.
                runner.setLayer((args[0].asInt() * 2 + 1) * 100);
                RenderContext.setLayer(args[0].asInt(), 0);
                return null;
            case -1927375778:
                runner.setLayer((args[0].asInt() * 2 + 1) * 100 + args[1].asInt());
                RenderContext.setLayer(args[0].asInt(), args[1].asInt());
                return null;
            case -1921341406:
                engine.rotateFrames();
                return null;
            case -1920549941:
                // These ReplaceRule forms have no value or string part, so both are passed as
                // null.
                result.setObject(new ReplaceRule(args[0].getString(), -1, args[1].getString(), -1, null, null, null));
                return result;
            case -1920549940: {
                ObjectList rules = args[2].getType() == 0 ? null : args[2].getArray();
                result.setObject(new ReplaceRule(args[0].getString(), -1, args[1].getString(), -1, null, null, rules));
                return result;
            }
            case -1920549939:
                result.setObject(new ReplaceRule(args[0].getString(), args[1].asInt(), args[2].getString(),
                        args[3].asInt(), null, null, null));
                return result;
            case -1920549938: {
                ObjectList rules = args[4].getType() == 0 ? null : args[4].getArray();
                result.setObject(new ReplaceRule(args[0].getString(), args[1].asInt(), args[2].getString(),
                        args[3].asInt(), null, null, rules));
                return result;
            }
            case -1905666138:
                MusicPlayer.playMusic(args[0].asInt());
                // Remembers the id so runPending can restart this track if another one replaces
                // it.
                savedTime = args[0].asInt();
                return null;
            case -1881671485: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                // Without a slot argument the sprite's current slot is used; the next form takes
                // the slot from args[1].
                result.setFloat(sprite.getVerticalAdvance(sprite.slot));
                return result;
            }
            case -1881671484: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setFloat(sprite.getVerticalAdvance(args[1].asInt()));
                return result;
            }
            case -1881657070: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setFloat(sprite.getHorizontalAdvance(sprite.slot));
                return result;
            }
            case -1881657069: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setFloat(sprite.getHorizontalAdvance(args[1].asInt()));
                return result;
            }
            case -1870761775:
                RenderContext.setCulling(true);
                return null;
            case -1849078587: {
                // The object must be an AnimatedModule, and args[1] must be an array with three
                // elements to receive x, y and z.
                Vector3 position = ((AnimatedModule) args[0].getObject()).currentOffset();
                args[1].arrayElementAt(0).setFloat(position.x);
                args[1].arrayElementAt(1).setFloat(position.y);
                args[1].arrayElementAt(2).setFloat(position.z);
                return null;
            }
            case -1846236208:
                ButtonWidget.releaseActive();
                return null;
            case -1840651903:
                RenderContext.rotate(args[0].getFloat(), args[1].getFloat(), 0.0F);
                return null;
            case -1840651902:
                RenderContext.rotate(args[0].getFloat(), args[1].getFloat(), args[2].getFloat());
                return null;
            case -1824645678:
                RenderContext.setLayerFlag(false);
                return null;
            case -1794594775:
                RenderContext.drawIndices(args[0].getArray(), true);
                return null;
            case -1759097887:
                RenderContext.drawLine(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(), args[3].getFloat(), true);
                return null;
            case -1753784462:
                RenderContext.adjustDepth(false);
                return null;
            case -1746358411: {
                // Screen touch to script coordinates: (raw − offset) / scale, rounded, so raw 330
                // with offset 30 and scale 2 gives 150. The forms with an argument read that touch
                // index.
                int x = Math.round((TouchInput.getX() - Viewport.getOffsetX()) / Viewport.getScale());
                result.setInt(x);
                return result;
            }
            case -1746358410: {
                int x = Math.round((TouchInput.getX(args[0].asInt()) - Viewport.getOffsetX()) / Viewport.getScale());
                result.setInt(x);
                return result;
            }
            case -1746357450: {
                int y = Math.round((TouchInput.getY() - Viewport.getOffsetY()) / Viewport.getScale());
                result.setInt(y);
                return result;
            }
            case -1746357449: {
                int y = Math.round((TouchInput.getY(args[0].asInt()) - Viewport.getOffsetY()) / Viewport.getScale());
                result.setInt(y);
                return result;
            }
            case -1740089501:
                ((ButtonWidget) args[0].getObject()).setAnimation((Animation2) args[1].getObject());
                return null;
            case -1706595569:
                host.getPlatform().showWebPage(args[0].getString(), args[1].getString());
                return null;
            case -1700757820:
                ((SpriteBase) args[0].getObject()).setChildren(
                        args[1].getType() == 0
                                ? null
                                : args[1].getArray()
                );
                return null;
            case -1694960650:
                RenderContext.setBatching(false);
                return null;
            case -1682924252:
                result.setInt(host.getResourceSize());
                return result;
            case -1667149593:
                result.setInt(TouchInput.acquireSlot());
                return result;
            case -1627343441:
                // sendToFrames is called statically but receives engine as its last argument.
                result.setInt(Dialog2.sendToFrames(args[0].getString(), args[1], args[2].asBoolean(), engine));
                return result;
            case -1597173095:
            // Two function names share this body; it returns the platform's pending result, or an
            // empty value when there is none.
            case -44271616: {
                String platformName = host.getPlatform().pollResult();
                if (platformName == null) {
                    result.reset();
                } else {
                    result.setString(platformName);
                }
                return result;
            }
            case -1590243855:
                SystemActions.perform(args[0].getString());
                return null;
            case -1583035850:
                // Skipped outside rendering, and scaleLight itself returns early while pendingName
                // is null.
                if (RenderContext.isRendering()) {
                    scaleLight(args[0].getFloat());
                }
                return null;
            case -1571300202:
                // getFontRegistry loads by pendingName, so that name must already be set.
                result.setFloat(getFontRegistry().getHeight(args[0].getFloat(), args[1].getFloat()));
                return result;
            case -1560965523:
                // Paint layers use even hundreds: index 3 gives 600, and the three-argument form
                // adds its sub-index on top.
                runner.setLayer((args[0].asInt() * 2 + 0) * 100);
                RenderContext.loadPaint(args[0].asInt(), 0, null);
                return null;
            case -1560965522:
                runner.setLayer((args[0].asInt() * 2 + 0) * 100);
                RenderContext.loadPaint(args[0].asInt(), 0, args[1]);
                return null;
            case -1560965521:
                runner.setLayer((args[0].asInt() * 2 + 0) * 100 + args[1].asInt());
                RenderContext.loadPaint(args[0].asInt(), args[1].asInt(), args[2]);
                return null;
            case -1545521604: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setString(sprite.label);
                return result;
            }
            case -1538362817:
                RenderContext.stencilWrite();
                return null;
            case -1508212279: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                // The sprite must be an AnimatedModule or the cast throws; the result is the slot
                // list's array.
                result.setArray(((AnimatedModule) sprite).getModule().getSlotList().getArray());
                return result;
            }
            case -1478424481:
                // The two-argument form passes true for the flag that the three-argument form
                // takes from args[2].
                result.setObject(new CompositeEffect(args[0].getString(), args[1].asInt(), true));
                return result;
            case -1478424480:
                result.setObject(new CompositeEffect(args[0].getString(), args[1].asInt(), args[2].asBoolean()));
                return result;
            case -1393276954:
                result.setObject(new LinkedQueue());
                return result;
            case -1393179633: {
                String platformName = host.getPlatform().pollResult();
                if (platformName == null) {
                    result.reset();
                } else {
                    // Newlines become the two characters "/n"; the input-dialog case turns "/n"
                    // and "/N" back into newlines.
                    String escaped = platformName.replaceAll("\n", "/n");
                    result.setString(escaped);
                }
                return result;
            }
            case -1378018408:
                // Script coordinates become screen coordinates (value × scale + offset) before
                // unproject, the reverse of the touch mapping, and the three result components are
                // written into args[3].
                writeVector(
                        ValueUtil.unproject(
                                args[0].getFloat() * Viewport.getScale() + Viewport.getOffsetX(),
                                args[1].getFloat() * Viewport.getScale() + Viewport.getOffsetY(),
                                args[2].getFloat()
                        ),
                        args[3].resolve()
                );
                return null;
            case -1364170889:
                // Rounds up and returns a float, so -1.5 gives -1.0 and 1.2 gives 2.0.
                result.setFloat((float) Math.ceil(args[0].getFloat()));
                return result;
            case -1353679759:
                RenderContext.setCulling(false);
                return null;
            case -1350729770:
                ((SpriteBase) args[0].getObject()).setEnabled(args[1].asBoolean());
                return null;
            case -1347213753:
                ((Matrix4) args[0].getObject()).getScaleInto(point3);
                // The matrix scale is written as three floats into the variable that args[1]
                // resolves to.
                writeVector(point3, args[1].resolve());
                return null;
            case -1320569657:
                DataStore.removeValue(args[0].getString());
                return null;
            case -1253090986:
                // Uses the Variant's own toString, so a value of any type can be turned into text.
                result.setString(args[0].toString());
                return result;
            case -1233137423:
                result.setInt(host.getTintR());
                return result;
            case -1233136462:
                result.setInt(host.getTintG());
                return result;
            case -1233135501:
                result.setInt(host.getTintB());
                return result;
            case -1223786435: {
                // A key with no setting gives an empty result instead of a null string.
                String text = translate(args[0].getString());
                if (text != null) {
                    result.setString(text);
                } else {
                    result.reset();
                }
                return result;
            }
            case -1220648455:
                host.setDrawEnabled(args[0].asBoolean());
                return null;
            case -1182290512:
                RenderContext.setTint(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(), args[3].getFloat());
                return null;
            case -1163155950:
                host.reset();
                return null;
            case -1142564935:
                FileStore.deleteFile(args[0].getString());
                return null;
            case -1135134037:
                // The shorter TextArea forms fill the missing value with new Variant(0) and its
                // int with 0.
                result.setObject(new TextArea(args[0].getString(), new Variant(0), 0, args[1].asInt(), args[2].asInt(),
                        args[3].asInt()));
                return result;
            case -1135134035:
                result.setObject(new TextArea(args[0].getString(), args[1], args[2].asInt(), args[3].asInt(),
                        args[4].asInt(), args[5].asInt()));
                return result;
            case -1135134034:
                result.setObject(new TextArea(args[0].getString(), args[1].getString(), new Variant(0), 0,
                        args[2].asInt(), args[3].asInt(), args[4].asInt(), args[5].asInt(), args[6].asInt()));
                return result;
            case -1135134032:
                result.setObject(new TextArea(args[0].getString(), args[1].getString(), args[2], args[3].asInt(),
                        args[4].asInt(), args[5].asInt(), args[6].asInt(), args[7].asInt(), args[8].asInt()));
                return result;
            case -1134532119:
                ((LinkedQueue) args[0].getObject()).addFirst(new Variant(args[1]));
                result.assign(args[1]);
                return result;
            case -1129166098: {
                ButtonWidget button = (ButtonWidget) args[0].getObject();
                result.setObject(button.getAnimation());
                return result;
            }
            case -1108900062:
                // One string sets both the image compression format and the file store's RGBA
                // directory.
                CachedImage.setCompressionFormat(args[0].getString());
                FileStore.setRgbaDir(args[0].getString());
                return null;
            case -1102673619:
                FileStore.loadPacks();
                return null;
            case -1091333471:
                result.setString(ValueUtil.encodeWith(host.getFileBytes(), args[0].getString()));
                return result;
            case -1071332756:
                // Removes from the tail; the cast requires every queued item to be a Variant.
                result.assign((Variant) ((LinkedQueue) args[0].getObject()).removeLast());
                return result;
            case -1053291089: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                // Returns the sprite's own children list, not a new list.
                result.setArray(sprite.children);
                return result;
            }
            case -1004558794:
                host.getPlatform().playVideo(args[0].getString(), args[1].asBoolean());
                return null;
            case -1000652972:
                RenderContext.setDepthRange(args[0].getFloat(), args[1].getFloat());
                return null;
            case -996236111:
                // Sets the name that getFontRegistry and scaleLight load later.
                pendingName = args[0].getString();
                return null;
            case -991651026:
                result.setString(ValueUtil.decodeKey(host.getFileBytes()));
                return result;
            case -986560608:
                result.setString(ValueUtil.decodeWith(host.getFileBytes(), args[0].getString()));
                return result;
            case -967483636:
                result.setString(ValueUtil.encodeKey(host.getFileBytes()));
                return result;
            case -964105898:
                result.setInt(engine.getRepeatCount());
                return result;
            case -950088683:
                result.setObject(new ParticleEffect(args[0].getString()));
                return result;
            case -937950537:
                result.setString(ValueUtil.transform(args[0].getString()));
                return result;
            case -933553187:
                // The last two values are multiplied by 1000 before reaching the host, so 5
                // becomes 5000.
                host.openOverlay(
                        args[0].getString(),
                        args[1].asInt(),
                        args[2].asInt() * 1000,
                        args[3].asInt() * 1000
                );
                return null;
            case -927566816:
                RenderContext.setLabel(args[0].getString());
                return null;
            case -907729948:
                result.setInt(((LinkedQueue) args[0].getObject()).getSize());
                return result;
            case -903520643:
                ((SpriteBase) args[0].getObject()).setFrame(args[1].asInt() * 100);
                return null;
            case -897212306:
                RenderContext.renderGroup(Composite.load(args[0].getString()), args[1].asInt(), null);
                return null;
            case -894746414:
                result.setFloat((float) Math.sqrt(args[0].getFloat()));
                return result;
            case -886136368:
                RenderContext.setFogRange(args[0].getFloat(), args[1].getFloat());
                return null;
            case -868971760:
                // drawText writes its answer into the shared result, which is then returned.
                host.drawText(result);
                return result;
            case -863633313:
                result.setBoolean(DataStore.save());
                return result;
            case -831972148:
                RenderContext.setColor3(args[0].asInt(), args[1].asInt(), args[2].asInt());
                return null;
            case -817699452:
                result.setBoolean(Dialog2.isBusy());
                return result;
            case -816500179: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setInt(sprite.getSlot());
                return result;
            }
            case -807672899:
                // The search starts at args[2]; the result is -1 when the text is not found.
                result.setInt(args[0].getString().indexOf(args[1].getString(), args[2].asInt()));
                return result;
            case -804281613:
                result.setInt(ValueUtil.random());
                return result;
            case -788613009:
                try {
                    // The decoded bytes are read as UTF-8; any exception, including a decode
                    // failure, leaves an empty result.
                    result.setString(new String(ValueUtil.decode(args[0].getString()), "UTF-8"));
                } catch (Exception e) {
                    result.reset();
                }
                return result;
            case -785566502:
                ButtonWidget.setSource(args[0].getString(), args[1].asInt());
                return null;
            case -766026562:
                result.setFloat((float) Math.floor(args[0].getFloat()));
                return result;
            case -764115704:
                ((ButtonWidget) args[0].getObject()).setDisabled(!args[1].asBoolean());
                return null;
            case -754597138:
                // With no argument the fill gets a null name; the one-argument form passes the
                // script's string.
                RenderContext.drawFilled(null);
                return null;
            case -754597137:
                RenderContext.drawFilled(args[0].getString());
                return null;
            case -730189122:
                result.assign(JsonConverter.parse(args[0].getString()));
                return result;
            case -719616053:
                ExternalActions.perform(args[0].getString());
                return null;
            case -693133939:
                // Only recorded here; runPending performs the push later.
                pendingArg = args[0].getString();
                pendingAction = 1;
                return null;
            case -692565051:
                // The first argument is y and the second x: (1, 1) gives 45 and (1, -1) gives 135.
                result.setFloat((float) Math.toDegrees(Math.atan2(args[0].getFloat(), args[1].getFloat())));
                return result;
            case -663360961:
                result.assign(TableReader.loadItem(args[0].asInt(), args[1].asInt(), args[2].asBoolean()));
                return result;
            case -663360960:
                // The four-argument form inserts an array before the flag.
                result.assign(TableReader.loadItem(args[0].asInt(), args[1].asInt(), args[2].getArray(),
                        args[3].asBoolean()));
                return result;
            case -627392192:
                result.setBoolean(RenderContext.hasFrameChanged());
                return result;
            case -603194355:
                // With no slot or frame given, -1 makes fillFrameList use the sprite's own values.
                fillFrameList(0, (SpriteBase) args[0].getObject(), -1, -1);
                return result;
            case -603194353:
                fillFrameList(0, (SpriteBase) args[0].getObject(), args[1].asInt(), args[2].asInt());
                return result;
            case -597710097:
                // Renders with the flag true and returns a new Variant; the two-argument form
                // writes into the caller's variable through resolve and returns null. The cases
                // further down do the same with the flag false.
                paintState.renderEffect((CompositeEffect) args[0].getObject(), true);
                result.assign(paintState.toValue(new Variant()));
                return result;
            case -597710096:
                paintState.renderEffect((CompositeEffect) args[0].getObject(), true);
                paintState.toValue(args[1].resolve());
                return null;
            case -597710095: {
                // A type-3 argument is used as the effect name; anything else is cast to
                // CompositeEffect and its tag is used.
                String effectName = args[0].getType() == 3
                        ? args[0].getString()
                        : ((CompositeEffect) args[0].getObject()).tag;
                paintState.renderResource(effectName, args[1].asInt(), args[2].asInt(), true);
                result.assign(paintState.toValue(new Variant()));
                return result;
            }
            case -591774235:
                ((SpriteBase) args[0].getObject()).setSpeed(args[1].asInt());
                return null;
            case -566007786: {
                // The projected screen point is mapped back to script coordinates: screen x 330
                // with offset 30 and scale 2 gives 150.
                Vector3 point = ValueUtil.project(args[0].getFloat(), args[1].getFloat());
                point.x = (point.x - Viewport.getOffsetX()) / Viewport.getScale();
                point.y = (point.y - Viewport.getOffsetY()) / Viewport.getScale();
                writeVector(point, args[2].resolve());
                return null;
            }
            case -546811362:
                ((SpriteBase) args[0].getObject()).setTracking(args[1].asBoolean());
                return null;
            case -463879139:
                result.setBoolean(getFontRegistry().contains(args[0].getFloat(), args[1].getFloat()));
                return result;
            case -455417496:
                result.setString(args[0].getString().replace(args[1].getString(), args[2].getString()));
                return result;
            case -453520786:
                // getScaleInto returns the vector it filled, here point3, which is written
                // straight to args[1].
                writeVector(((Matrix4) args[0].getObject()).getScaleInto(point3), args[1].resolve());
                return null;
            case -381918848:
                RenderContext.drawLine(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(), args[3].getFloat(), false);
                return null;
            case -371987545:
                ((Matrix4) args[0].getObject()).getEulerAngles(point3);
                toDegrees(point3);
                writeVector(point3, args[1].resolve());
                return null;
            case -371755118:
                RenderContext.popColor();
                return null;
            case -371755117:
                RenderContext.pushColor(args[0].asInt(), -1.0F);
                return null;
            case -371755115:
                // A negative first value is clamped to 0.
                RenderContext.pushScaledColor(Math.max(0, args[0].asInt()), args[1].asInt(), args[2].asInt(), -1.0F);
                return null;
            case -358740872:
                // Offscreen targets skip the 1, -1, 1 translate but still get adjustDepth(true).
                if (!RenderContext.isOffscreen()) {
                    RenderContext.translate(1.0F, -1.0F, 1.0F);
                }
                RenderContext.adjustDepth(true);
                return null;
            case -352744685:
                // The count minus one: with one dialog this gives 0, and with none -1.
                result.setInt(Dialog2.count() - 1);
                return result;
            case -327193223:
                result.setInt(engine.getId());
                return result;
            case -318620366:
                host.setScreenshotName(args[0].getString());
                return null;
            case -317972871:
                ((AnimatedModule) args[0].getObject()).setFrame(
                        args[1].asInt(),
                        args[2].asInt(),
                        args[3].asInt(),
                        args[4].getFloat()
                );
                return null;
            case -299064051:
                RenderContext.drawQuad(args[0].getFloat(), args[1].getFloat(), 0.0F, args[2].getFloat(), args[3].getFloat(),
                        0.0F);
                return null;
            case -299064049:
                RenderContext.drawQuad(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(), args[3].getFloat(),
                        args[4].getFloat(), args[5].getFloat());
                return null;
            case -277064392:
                RenderContext.stencilTest();
                return null;
            case -264712125:
                result.setString(FileStore.loadVersion());
                return result;
            case -247726135:
                result.setInt(TableReader.itemCount(args[0].asInt()));
                return result;
            case -211015951:
                MusicPlayer.unloadMusic(args[0].asInt());
                return null;
            case -210896415:
                host.closeResource();
                return null;
            case -186568267:
                ((TextArea) args[0].getObject()).setText(args[1], args[2].getString(), null);
                return null;
            case -186568266:
                ((TextArea) args[0].getObject()).setText(args[1], args[2].getString(), args[3].getString());
                return null;
            case -185436287:
                result.setObject(new ButtonWidget(args[0].getString(), args[1].asInt()));
                return result;
            case -185436286:
                result.setObject(new ButtonWidget(args[0].asInt(), args[1].asInt(), args[2].asInt()));
                return result;
            case -139670538:
                writeVector(
                        ValueUtil.unproject(
                                args[0].getFloat() * Viewport.getScale() + Viewport.getOffsetX(),
                                args[1].getFloat() * Viewport.getScale() + Viewport.getOffsetY()
                        ),
                        args[2].resolve()
                );
                return null;
            case -136516174:
                result.setObject(new ImageRef(args[0].getString(), args[1].asInt()));
                return result;
            case -116586916:
                RenderContext.applyMatrix((Matrix4) args[0].getObject());
                return null;
            case -73412604:
                // args[0] is read both as a string and as an int; the next form adds a position.
                RenderContext.drawGlyph(args[0].getString(), args[0].asInt(), 0.0F, 0.0F, args[1].asInt());
                return null;
            case -73412602:
                RenderContext.drawGlyph(args[0].getString(), args[0].asInt(), args[1].getFloat(), args[2].getFloat(),
                        args[3].asInt());
                return null;
            case -73287852:
                result.setObject(new ReplaceRule(args[0].getString(), new Variant(args[1]), args[2].getString(),
                        args[3].getString()));
                return result;
            case -61787980:
                fillFrameList(1, (SpriteBase) args[0].getObject(), -1, -1);
                return result;
            case -61787978:
                fillFrameList(1, (SpriteBase) args[0].getObject(), args[1].asInt(), args[2].asInt());
                return result;
            case -41466732:
                // The text-parameter forms pass 0 for an omitted third int, and their last
                // argument records which form was used: 0 and 1 without the flag, 2 and 3 with it.
                RenderContext.setTextParams(args[0].asInt(), args[1].asInt(), 0, args[2].asBoolean(), 2);
                return null;
            case -41466731:
                RenderContext.setTextParams(args[0].asInt(), args[1].asInt(), args[2].asInt(), args[3].asBoolean(), 3);
                return null;
            case -40305075:
                RenderContext.setColor4(args[0].getFloat(), 0.0F, 0.0F, 1.0F);
                return null;
            case -40305072:
                RenderContext.setColor4(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(), args[3].getFloat());
                return null;
            // The Terrain query runs on the terrain loaded by pendingName, from args[0], args[1]
            // toward the raw touch point; fillVertices then writes into the caller's variable, and
            // its int becomes the result.
            case 1437106:
                getFontRegistry().castRay(args[0].getFloat(), args[1].getFloat(), TouchInput.getX(),
                        TouchInput.getY());
                result.setInt(Terrain.fillVertices(args[2].resolve()));
                return result;
            case 1437109:
                getFontRegistry().pathFromRay(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(),
                        args[3].getFloat(), args[4].asBoolean());
                result.setInt(Terrain.fillVertices(args[5].resolve()));
                return result;
            case 4208094:
                // Draws the pass, then draws its render target's name as a symbol at 0, 0; the
                // next form takes the position and an int from the script.
                RenderContext.drawLayer((RenderPass) args[0].getObject(), 0);
                RenderContext.drawSymbol(
                        ((RenderPass) args[0].getObject()).renderTarget.getName(),
                        0.0F,
                        0.0F,
                        0,
                        0, 0, -1, -1
                );
                return null;
            case 4208097:
                RenderContext.drawLayer((RenderPass) args[0].getObject(), 0);
                RenderContext.drawSymbol(
                        ((RenderPass) args[0].getObject()).renderTarget.getName(),
                        args[1].getFloat(),
                        args[2].getFloat(),
                        args[3].asInt(),
                        0, 0, -1, -1
                );
                return null;
            case 38055557:
                result.setBoolean(host.handleInput(args[0].asInt(), args[1]));
                return result;
            case 70773923:
                RenderContext.stencilEnd();
                return null;
            case 81078048: {
                // markFrame runs before the transform; these forms then return the sprite's label.
                RenderContext.markFrame();
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                sprite.onTransform(0.0F, 0.0F, 0.0F);
                result.setString(sprite.label);
                return result;
            }
            case 81078050: {
                RenderContext.markFrame();
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                sprite.onTransform(args[1].getFloat(), args[2].getFloat(), 0.0F);
                result.setString(sprite.label);
                return result;
            }
            case 81078051: {
                RenderContext.markFrame();
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                sprite.onTransform(args[1].getFloat(), args[2].getFloat(), args[3].getFloat());
                result.setString(sprite.label);
                return result;
            }
            case 94848889:
                // The trig cases take degrees: cos 60 and sin 30 give 0.5, and tan 45 gives 1,
                // within float precision.
                result.setFloat((float) Math.cos(Math.toRadians(args[0].getFloat())));
                return result;
            case 97649242:
                result.setInt(host.getFrameCounter());
                return result;
            case 103696816:
                result.setString(ValueUtil.normalize(args[0].getString()));
                return result;
            case 106858507:
                result.setFloat((float) Math.pow(args[0].getFloat(), args[1].getFloat()));
                return result;
            case 109441674:
                result.setFloat((float) Math.sin(Math.toRadians(args[0].getFloat())));
                return result;
            case 110126867:
                result.setFloat((float) Math.tan(Math.toRadians(args[0].getFloat())));
                return result;
            case 123695619:
                // The no-argument form passes 0, 0, -1, -1 in place of a rectangle.
                RenderContext.drawClipRect(0.0F, 0.0F, -1.0F, -1.0F);
                return null;
            case 123695623:
                RenderContext.drawClipRect(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(), args[3].getFloat());
                return null;
            case 142479327:
                DataStore.putValue(args[0].getString(), args[1]);
                return null;
            case 153060575:
                result.setBoolean(DataStore.select(args[0].getString()));
                return result;
            case 157235680:
                host.setFlag(args[0].getString(), false);
                return null;
            case 186000466:
                ValueUtil.skip(args[0].asInt());
                return null;
            case 188061737: {
                ObjectList list = args[0].getArray();
                // Sorts the whole list in place, calling the named script function once per
                // comparison through argBinder.
                list.sort(0, list.size(), argBinder.bind(args[1].getString()));
                return null;
            }
            case 207089077:
                result.setInt(ValueUtil.nextSeed());
                return result;
            case 209417399:
                FontRenderer.configure(args[0].asInt(), args[1].getString(), args[2].asInt(), args[3].getFloat());
                return null;
            case 212506436:
                RenderContext.setTextParams(args[0].asInt(), args[1].asInt(), 0, false, 0);
                return null;
            case 212506437:
                RenderContext.setTextParams(args[0].asInt(), args[1].asInt(), args[2].asInt(), false, 1);
                return null;
            case 233290482:
                RenderContext.updateSizeLimit(0);
                return null;
            case 233290483:
                RenderContext.updateSizeLimit(args[0].asInt());
                return null;
            case 260900758: {
                TextArea textArea = (TextArea) args[0].getObject();
                result.setInt(textArea.getLineCount());
                return result;
            }
            case 263664210:
                FileStore.ensureDir(args[0].getString());
                return null;
            case 271926859: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                // The frame count is in hundredths and truncated: 300 gives 3 and 250 gives 2.
                result.setInt((int) (sprite.getFrameCount() * 0.010001F));
                return result;
            }
            case 282739296: {
                ObjectHashMap map = args[0].getMap();
                // With args[1] false the shared list is returned, so a later keys or values call
                // with false overwrites it; true gives a list of its own.
                ObjectList outList = args[1].asBoolean()
                        ? new ObjectList()
                        : sharedList;
                outList.clear();
                ObjectHashMap.MapView values = map.values();
                while (values.hasNext()) {
                    outList.add(values.next());
                }
                result.setArray(outList);
                return result;
            }
            case 346469694:
                result.assign((Variant) ((LinkedQueue) args[0].getObject()).removeFirst());
                return result;
            case 351795863:
                try {
                    // Encodes the string's UTF-8 bytes; any exception leaves an empty result.
                    result.setString(new String(ValueUtil.encode(args[0].getString().getBytes("UTF-8"), false)));
                } catch (Exception e) {
                    result.reset();
                }
                return result;
            case 357096402:
                result.assign(DataStore.getValue(args[0].getString()));
                return result;
            case 359690967:
                result.setInt(host.getResourceFlags());
                return result;
            case 376774597:
                RenderContext.drawBox(
                        ((ImageRef) args[0].getObject()).loadImage(),
                        args[1].getFloat(),
                        args[2].getFloat(),
                        args[3].getFloat(),
                        args[4].getFloat(),
                        args[5].asInt()
                );
                return null;
            case 378902920:
                RenderContext.drawIndices(args[0].getArray(), false);
                return null;
            case 398655557:
                // Touch state is reported only once the engine has finished; otherwise 0.
                if (getEngine().isFinished()) {
                    result.setInt(TouchInput.getPrimaryState());
                } else {
                    result.setInt(0);
                }
                return result;
            case 426410232:
                host.getPlatform().closeOverlays();
                return null;
            case 435400011: {
                // Script to screen coordinates: value × scale + offset, truncated, so 150 with
                // scale 2 and offset 30 gives 330; picking runs on the pendingName terrain.
                int x = (int) (args[0].asInt() * Viewport.getScale() + Viewport.getOffsetX());
                int y = (int) (args[1].asInt() * Viewport.getScale() + Viewport.getOffsetY());
                getFontRegistry().pickPoint(x, y);
                result.setInt(Terrain.fillVertices(args[2].resolve()));
                return result;
            }
            case 435400012:
                // This query goes through the static probe, not the terrain loaded by pendingName.
                Terrain.probe((int) (args[0].asInt() * Viewport.getScale() + Viewport.getOffsetX()),
                        (int) (args[1].asInt() * Viewport.getScale() + Viewport.getOffsetY()), args[2].getFloat());
                result.setInt(Terrain.fillVertices(args[3].resolve()));
                return result;
            case 435400013:
                getFontRegistry().slide(args[0].getFloat(), args[1].getFloat(), args[2].getFloat(),
                        args[3].getFloat());
                result.setInt(Terrain.fillVertices(args[4].resolve()));
                return result;
            case 484543176:
                result.setBoolean(DataStore.load());
                return result;
            case 500790796:
                // Measures with the font of the current view id; args[0] supplies both the string
                // and an int.
                result.setFloat(
                        FontRenderer.getInstance(RenderContext.getViewId())
                                .measureText(
                                        args[0].getString(),
                                        args[0].asInt(),
                                        args[1].asInt(),
                                        true
                                )
                );
                return result;
            case 553317626:
                // Only recorded; runPending pops the frame later.
                pendingAction = 3;
                return null;
            case 578089085:
                new ImageSpace(args[0].getString(), args[1].asInt(), args[2].asInt(), args[3].asInt(),
                        args[4].asInt(), 0);
                return null;
            case 578089086:
                new ImageSpace(args[0].getString(), args[1].asInt(), args[2].asInt(), args[3].asInt(),
                        args[4].asInt(), args[5].asInt());
                return null;
            case 582929851:
                RenderContext.setScale(args[0].getFloat(), args[1].getFloat(), args[2].getFloat());
                return null;
            case 620836352:
                try {
                    // Decode, then crypt with the key's UTF-8 bytes, then read as UTF-8; the
                    // opposite case further down runs crypt first and encode last. Any exception
                    // gives an empty result.
                    result.setString(new String(ValueUtil.crypt(ValueUtil.decode(args[0].getString()),
                            args[1].getString().getBytes("UTF-8")), "UTF-8"));
                } catch (Exception e) {
                    result.reset();
                }
                return result;
            case 631155827:
                Dialog2.start(host, args[0].getString(), args[1].asBoolean(), args[2].asBoolean());
                return null;
            case 631358838:
                ((LinkedQueue) args[0].getObject()).clear();
                return null;
            case 672778114: {
                int x = TouchInput.getX();
                int y = TouchInput.getY();
                // Picks at the raw touch point on the current layer, unlike pickInPass, which
                // first maps the point into the pass.
                result.assign(ObjectPicker.pick(RenderContext.getLayerId(), x, y));
                return result;
            }
            case 672778116:
                result.assign(pickInPass((RenderPass) args[0].getObject(), args[1].asInt()));
                return result;
            case 681844558:
                result.setBoolean(checkName(args[0].getString()));
                return result;
            case 715737934:
                // Gives 0 while a button is active or the runner is stopped; the gesture form does
                // the same with a gesture index.
                if (runner.isRunning() && ButtonWidget.getActive() == null) {
                    result.setInt(TouchInput.getPrimaryState());
                } else {
                    result.setInt(0);
                }
                return result;
            case 715737935:
                if (runner.isRunning() && ButtonWidget.getActive() == null) {
                    result.setInt(TouchInput.getGestureState(args[0].asInt()));
                } else {
                    result.setInt(0);
                }
                return result;
            case 787344294:
                result.setInt(host.getFrameDelay());
                return result;
            case 815830021:
                result.setBoolean(FileStore.exists2(args[0].getString(), true));
                return result;
            case 846228218:
                host.setFlag(args[0].getString(), true);
                return null;
            case 849995957:
                // Recorded for runPending, which switches to this frame.
                pendingArg = args[0].getString();
                pendingAction = 2;
                return null;
            case 867433675:
                DeviceControl.setMode(args[0].asInt(), args[1].asInt());
                return null;
            case 881070873:
                ShaderManager.parseSources(args[0].asInt());
                return null;
            case 927922184: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                // Uses the same hundredths truncation as the frame count, so 1299 gives 12.
                result.setInt((int) (sprite.getWrappedFrame() * 0.010001F));
                return result;
            }
            case 972112772:
                RenderContext.clearCachedShader();
                return null;
            case 972112773:
                RenderContext.getShader().setName(args[0].getString());
                return null;
            case 972112774:
                // A type-3 argument names a texture for the slot; any other value is read as
                // shader values.
                if (args[1].getType() == 3) {
                    RenderContext.getShader().setTexture(args[0].asInt(), args[1].getString());
                } else {
                    RenderContext.getShader().readValues(args[0].asInt(), args[1]);
                }
                return null;
            case 972112777:
                RenderContext.getShader().setValues(args[0].asInt(), args[1].getFloat(), args[2].getFloat(),
                        args[3].getFloat(), args[4].getFloat());
                return null;
            case 992586870: {
                // The three-value projection is mapped back to script coordinates the same way as
                // the two-value form.
                Vector3 point = ValueUtil.project(args[0].getFloat(), args[1].getFloat(), args[2].getFloat());
                point.x = (point.x - Viewport.getOffsetX()) / Viewport.getScale();
                point.y = (point.y - Viewport.getOffsetY()) / Viewport.getScale();
                writeVector(point, args[3].resolve());
                return null;
            }
            case 1002926804:
                paintState.renderEffect((CompositeEffect) args[0].getObject(), false);
                result.assign(paintState.toValue(new Variant()));
                return result;
            case 1002926805:
                paintState.renderEffect((CompositeEffect) args[0].getObject(), false);
                paintState.toValue(args[1].resolve());
                return null;
            case 1002926806: {
                String effectName = args[0].getType() == 3
                        ? args[0].getString()
                        : ((CompositeEffect) args[0].getObject()).tag;
                paintState.renderResource(effectName, args[1].asInt(), args[2].asInt(), false);
                result.assign(paintState.toValue(new Variant()));
                return result;
            }
            case 1017640786:
                result.setInt(RenderContext.getLayerId());
                return result;
            case 1052606391:
                // Same transform as the label-returning cases above, but returns nothing.
                RenderContext.markFrame();
                ((SpriteBase) args[0].getObject()).onTransform(0.0F, 0.0F, 0.0F);
                return null;
            case 1052606393:
                RenderContext.markFrame();
                ((SpriteBase) args[0].getObject()).onTransform(args[1].getFloat(), args[2].getFloat(), 0.0F);
                return null;
            case 1052606394:
                RenderContext.markFrame();
                ((SpriteBase) args[0].getObject()).onTransform(args[1].getFloat(), args[2].getFloat(),
                        args[3].getFloat());
                return null;
            case 1053982825: {
                ImageRef imgRef = (ImageRef) args[0].getObject();
                // Without an index argument the ImageRef's own index is used.
                RenderContext.drawTile(imgRef.loadImage(), imgRef.index);
                return null;
            }
            case 1053982826:
                RenderContext.drawTile(((ImageRef) args[0].getObject()).loadImage(), args[1].asInt());
                return null;
            case 1053982827: {
                ImageRef imgRef = (ImageRef) args[0].getObject();
                imgRef.loadImage().drawAt(imgRef.index, args[1].getFloat(), args[2].getFloat());
                return null;
            }
            case 1053982828:
                ((ImageRef) args[0].getObject()).loadImage().drawAt(args[1].asInt(), args[2].getFloat(),
                        args[3].getFloat());
                return null;
            case 1093319302:
                // The one-argument form passes null for the second string.
                result.setString(JsonConverter.toJsonString(args[0], null));
                return result;
            case 1093319303:
                result.setString(JsonConverter.toJsonString(args[0], args[1].getString()));
                return result;
            case 1097650307:
                ((LinkedQueue) args[0].getObject()).add(new Variant(args[1]));
                result.assign(args[1]);
                return result;
            case 1101712892:
                ((SpriteBase) args[0].getObject()).clearBounds();
                return null;
            case 1101712894:
                ((SpriteBase) args[0].getObject()).setBounds(args[1].asInt(), args[2]);
                return null;
            case 1129963338: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                // The sprite must be an Animation2 or the cast throws.
                result.setArray(((Animation2) sprite).getEvents());
                return result;
            }
            case 1158881378:
                FontRenderer.init(args[0].asInt(), args[1].asInt(), args[2].asInt(), args[3].asInt(),
                        args[4].getFloat(), args[5].getFloat());
                return null;
            case 1176175183:
                MusicPlayer.loadMusic(args[0].asInt(), args[1].asInt());
                return null;
            case 1218259636:
                host.setResourceFile(args[0].getString());
                return null;
            case 1218276405: {
                ImageRef imgRef = (ImageRef) args[0].getObject();
                // The texture coordinate is truncated to an int.
                result.setInt((int) imgRef.loadImage().getTexCoordX(imgRef.index));
                return result;
            }
            case 1218276406:
                result.setInt((int) ((ImageRef) args[0].getObject()).loadImage().getTexCoordX(args[1].asInt()));
                return result;
            case 1218290820: {
                ImageRef imgRef = (ImageRef) args[0].getObject();
                result.setInt((int) imgRef.loadImage().getTexCoordY(imgRef.index));
                return result;
            }
            case 1218290821:
                result.setInt((int) ((ImageRef) args[0].getObject()).loadImage().getTexCoordY(args[1].asInt()));
                return result;
            case 1239390427:
                result.setInt(engine.getVolume());
                return result;
            case 1265734566:
                RenderContext.endBillboard();
                return null;
            case 1270916942: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setString(sprite.tag);
                return result;
            }
            case 1272979824:
                RenderContext.enterBillboard(args[0].asBoolean(), args[1].asBoolean());
                return null;
            case 1276060119:
                RenderContext.drawNamedText(null, args[0].getString());
                return null;
            case 1276060120:
                RenderContext.drawNamedText(args[0].getString(), args[1].getString());
                return null;
            case 1336651773:
                engine.setLooping(args[0].asBoolean());
                return null;
            case 1385468352:
                result.setFloat((float) Math.round(args[0].getFloat()));
                return result;
            case 1388460608:
                // Arguments go in the order target, shift, mask, value.
                result.setInt(insertBits(args[0].asInt(), args[1].asInt(), args[2].asInt(), args[3].asInt()));
                return result;
            case 1391678658:
                RenderContext.drawLayer((RenderPass) args[0].getObject(), 0);
                return null;
            case 1391678659:
                RenderContext.drawLayer((RenderPass) args[0].getObject(), args[1].asInt());
                return null;
            case 1412580017:
                RenderContext.renderBatch(AnimationClip.load(args[0].getString()), args[1].asInt(), null);
                return null;
            case 1421467954: {
                ObjectHashMap map = args[0].getMap();
                ObjectList outList = args[1].asBoolean()
                        ? new ObjectList()
                        : sharedList;
                outList.clear();
                ObjectHashMap.MapView keySet = map.keys();
                while (keySet.hasNext()) {
                    outList.add(keySet.next());
                }
                result.setArray(outList);
                return result;
            }
            case 1424853332:
                RenderContext.drawSymbol(args[0].getString(), 0.0F, 0.0F, 0, 0, 0, -1, -1);
                return null;
            case 1424853335:
                RenderContext.drawSymbol(args[0].getString(), args[1].getFloat(), args[2].getFloat(), args[3].asInt(), 0, 0,
                        -1, -1);
                return null;
            case 1424853338: {
                float scale = Viewport.getScale();
                // Clip edges are scaled to screen units by truncation, so 15 at scale 1.5 gives
                // 22; the shorter forms pass 0, 0, -1, -1 instead.
                int left = (int) (args[3].asInt() * scale);
                int top = (int) (args[4].asInt() * scale);
                int right = (int) (args[5].asInt() * scale);
                int bottom = (int) (scale * args[6].asInt());
                RenderContext.drawSymbol(args[0].getString(), args[1].getFloat(), args[2].getFloat(), 0, left, top, right,
                        bottom);
                return null;
            }
            case 1428011569:
                RenderContext.drawFilled(args[0].getString());
                return null;
            case 1436411180:
                // Each $ is doubled: "a$b" gives "a$$b".
                result.setString(args[0].getString().replaceAll("\\$", "\\$\\$"));
                return result;
            case 1442756237:
                DataStore.commit();
                return null;
            case 1475611892:
                ((TextArea) args[0].getObject()).drawVisible(
                        args[1].asInt(),
                        args[2].asInt(),
                        args[3].getFloat(),
                        args[4].getFloat()
                );
                return null;
            case 1475640296:
                result.setString(Dialog2.frameNameAt(args[0].asInt()));
                return result;
            case 1532187899:
                result.setObject(new AnimatedModule(args[0].getString(), -1, false));
                return result;
            case 1532187900:
                result.setObject(new AnimatedModule(args[0].getString(), args[1].asInt(), false));
                return result;
            case 1532187901:
                result.setObject(new AnimatedModule(args[0].getString(), args[1].asInt(), args[2].asBoolean()));
                return result;
            case 1534176955:
                ValueUtil.reseed(args[0].asInt());
                return null;
            case 1539951093:
                // Divides by 1048576 and truncates, so 5767168 gives 5.
                result.setInt((int) (FileStore.getFreeSpace() / 1048576L));
                return result;
            case 1550934983:
                RenderContext.setQuality(args[0].asInt());
                return null;
            case 1562633074:
                MusicPlayer.setMusicVolume(args[0].asInt());
                return null;
            case 1601973143:
                MusicPlayer.stopMusic();
                // Clearing the remembered id stops runPending from restarting music.
                savedTime = 0;
                return null;
            case 1613773016:
                try {
                    // UTF-8 bytes are crypted with the key bytes and then encoded; any exception
                    // gives an empty result.
                    result.setString(ValueUtil.encode(ValueUtil.crypt(args[0].getString().getBytes("UTF-8"),
                            args[1].getString().getBytes("UTF-8")), false));
                } catch (Exception e) {
                    result.reset();
                }
                return result;
            case 1626490461:
                if (getEngine().isFinished()) {
                    // Injected touches use the script-to-screen mapping, rounded, and
                    // TouchInput.update runs straight after; nothing happens until the engine has
                    // finished.
                    TouchInput.enqueue(
                            0,
                            Math.round(args[0].asInt() * Viewport.getScale() + Viewport.getOffsetX()),
                            Math.round(args[1].asInt() * Viewport.getScale() + Viewport.getOffsetY()),
                            args[2].asInt()
                    );
                    TouchInput.update();
                }
                return null;
            case 1647024290: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                sprite.setFrame(args[1].asInt());
                // setFrame gets the value as given here, while the plain frame-setting case
                // multiplies by 100.
                result.setInt((int) (sprite.getFrameCount() * 0.010001F));
                return result;
            }
            case 1655149287:
                // With a zero field of view the current matrix is turned into a screen-to-script
                // matrix: the translation loses the offset and is then scaled by 1/scale, so m03
                // 50 with offset 10 and scale 2 becomes 20. Otherwise the world matrix is copied.
                // Either way the shared matrix field is returned.
                if (RenderContext.getDrawCamera().getFov() == 0.0F) {
                    matrix.set(RenderContext.getCurrentMatrix());
                    float scaleX = 1.0F / Viewport.getScale();
                    float scaleY = 1.0F / Viewport.getScale();
                    matrix.scale(scaleX, scaleY, 1.0F);
                    matrix.m03 -= Viewport.getOffsetX();
                    matrix.m13 -= Viewport.getOffsetY();
                    matrix.m03 = scaleX * matrix.m03;
                    matrix.m13 = scaleY * matrix.m13;
                } else {
                    matrix.set(RenderContext.getWorldMatrix());
                }
                result.setObject(matrix);
                return result;
            case 1655671480: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                ((AnimatedModule) sprite).transitionTo(args[1].asInt(), args[2].asInt());
                result.setInt((int) (sprite.getFrameCount() * 0.010001F));
                return result;
            }
            case 1663939676:
                RenderContext.setVertexOffset(0);
                return null;
            case 1663939677:
                RenderContext.setVertexOffset(args[0].asInt());
                return null;
            case 1674175823: {
                SpriteBase sprite = (SpriteBase) args[0].getObject();
                result.setBoolean(sprite.hidden);
                return result;
            }
            case 1675413508: {
                ImageRef imgRef = (ImageRef) args[0].getObject();
                // Returns true when the image is not an outline.
                result.setBoolean(!imgRef.loadImage().isOutline());
                return result;
            }
            case 1676194886:
                RenderContext.setTimeBase(args[0].asInt());
                return null;
            case 1681701536:
                MusicPlayer.setEffectVolume(args[0].asInt());
                return null;
            case 1704062009:
                host.closeOverlay();
                return null;
            case 1714749573:
                MusicPlayer.stopEffects();
                return null;
            case 1761278761:
                RenderContext.drawPolygon(args[0].getFloat(), args[1].getFloat(), args[2].asInt(), args[3].asInt(),
                        args[4].asInt(), true);
                return null;
            case 1774395399:
                result.setArray(toDateList(args[0].asInt()));
                return result;
            case 1828991431: {
                ImageRef imgRef = new ImageRef(args[0].getString(), args[1].asBoolean(), args[2].getFloat(),
                        args[3].asInt());
                result.setObject(imgRef);
                return result;
            }
            case 1836977352:
                RenderContext.drawWithPaint(args[0].getString(), args[1]);
                return null;
            case 1852888134:
                result.assign(ObjectPicker.getHitResults());
                return result;
            case 1878694584:
                // Sound effects play only once the engine has finished.
                if (engine.isFinished()) {
                    MusicPlayer.playEffect(args[0].asInt());
                }
                return null;
            case 1882134131:
                FileStore.setPatchEnabled(args[0].asBoolean());
                // Enabling the patch directory drops the cached scripts, so they load again from it.
                if (args[0].asBoolean()) {
                    Effect2.releaseCache();
                }
                return null;
            case 1910893181:
                RenderContext.translate(args[0].getFloat(), args[1].getFloat(), 1.0F);
                return null;
            case 1910893182:
                RenderContext.translate(args[0].getFloat(), args[1].getFloat(), args[2].getFloat());
                return null;
            case 1928320780:
                result.assign(RenderContext.getDrawCamera().toValue(new Variant()));
                return result;
            case 1928393311: {
                int packed = args[0].asInt();
                // The value packs two numbers as hundreds and remainder: 1203 gives 12 and 3.
                RenderContext.setViewport(packed / 100, packed % 100);
                return null;
            }
            case 1931033070:
                if (getEngine().isFinished()) {
                    // Touch state is reset only once the engine has finished.
                    TouchInput.reset();
                }
                return null;
            case 1937226257:
                host.requestFrames(args[0].asInt());
                return null;
            case 1941500487:
                host.getPlatform().showInput(
                        args[0].getString().replaceAll("/N|/n", "\n"),
                        args[1].getString(),
                        args[2].asInt(),
                        args[3].asInt()
                );
                return null;
            case 1948522691:
                result.setInt(MusicPlayer.getCurrentId());
                return result;
            case 1949573067:
                // Arguments go in the order mask, shift, value.
                result.setInt(extractBits(args[0].asInt(), args[1].asInt(), args[2].asInt()));
                return result;
            case 1953239602:
                RenderContext.setLayerFlag(true);
                return null;
            case 1969938922:
                RenderContext.drawPolygon(args[0].getFloat(), args[1].getFloat(), args[2].asInt(), args[3].asInt(),
                        args[4].asInt(), false);
                return null;
            case 1986406942: {
                float[] colors = RenderContext.currentColor();
                // Copies four components into tempResult, so currentColor must return at least
                // four floats.
                for (int i = 0; i < 4; i++) {
                    tempResult.arrayElementAt(i).setFloat(colors[i]);
                }
                result.assign(tempResult);
                return result;
            }
            case 1990482382:
                RenderContext.endBillboard();
                return null;
            case 2006572433:
                host.exit();
                return null;
            case 2013521639:
                // The no-argument form uses 100.
                engine.setVolume(100);
                return null;
            case 2013521640:
                engine.setVolume(args[0].asInt());
                return null;
            case 2036994156:
                RenderContext.popState();
                return null;
            case 2049129723:
                ((SpriteBase) args[0].getObject()).setOwner(null, args[1].getString());
                return null;
            case 2049129724:
                ((SpriteBase) args[0].getObject()).setOwner(new Variant(args[1]), args[2].getString());
                return null;
            case 2049996991:
                ((Animation2) args[0].getObject()).setEvents(
                        args[1].getType() == 0
                                ? null
                                : args[1].getArray()
                );
                return null;
            case 2065786573:
                RenderContext.popColor();
                return null;
            case 2065786574:
                // A negative value is clamped to 0, and -1 is passed in place of the first value.
                RenderContext.pushColor(-1, Math.max(0.0F, args[0].getFloat()));
                return null;
            case 2068266794: {
                TextArea textArea = (TextArea) args[0].getObject();
                result.setInt(textArea.getTotalHeight());
                return result;
            }
            case 2068281209: {
                TextArea textArea = (TextArea) args[0].getObject();
                result.setInt(textArea.getTotalWidth());
                return result;
            }
            case 2082924630:
                RenderContext.setBatching(true);
                return null;
            case 2136331246:
                engine.setRepeatCount(args[0].asInt());
                return null;
            case 2138860629:
                result.setObject(RenderContext.loadLayer(args[0].getString(), null));
                return result;
            case 2138860630:
                result.setObject(RenderContext.loadLayer(args[0].getString(), args[1]));
                return result;
            default: {
                PlatformHost platform = host.getPlatform();
                // Unmatched names go to the renderer first, with result as its output; only if it
                // declines does the platform get them, and if both decline a ScriptException names
                // the function.
                if (host.getRenderer().onEvent(runner, name, args, result)) {
                    return result;
                }
                if (!platform.invokeMethod(name, args, result)) {
                    throw new ScriptException("Invalid function :" + name);
                }
                return result;
            }
        }
    }

    public final Variant invoke(String funcName, Variant[] args) {
        // Used by ArgumentCallback during sorts, so it needs the scene as well.
        return scene.call(funcName, args);
    }

    public Viewport getHost() {
        return host;
    }

    public Dialog2 getEngine() {
        return engine;
    }

    public void scaleLight(float intensity) {
        // Returns early while pendingName is null, so nothing is drawn before a name is set.
        if (pendingName == null) {
            return;
        }
        Matrix4 m = RenderContext.getWorldMatrix();
        // The length of the world matrix's first column times intensity: a column of (2, 0, 0)
        // with intensity 0.5 gives 1. The rect is drawn at the matrix translation.
        float len = (float) Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10 + m.m20 * m.m20) * intensity;
        RenderContext.drawRect(
                Terrain.load(pendingName),
                m.m03,
                m.m13,
                m.m23,
                len
        );
    }

    public final void startScene(String name, int w, int h, int flags) {
        // A running scene is stopped before being replaced; a scene that exists but is not running
        // is replaced without a stop.
        if (scene != null) {
            if (scene.isRunning()) {
                scene.stop();
            }
        }
        scene = Effect2.create(this, w, h, flags, name, true);
    }

    public final boolean isSceneLoaded(String name) {
        // Asks the scene whether it defines the function; requires the scene to exist.
        return scene.hasFunction(name);
    }

    public final void stopScene() {
        // Stops only a running scene; requires the scene to exist.
        if (scene.isRunning()) {
            scene.stop();
        }
    }

    public void runPending() {
        // The music restart needs a remembered id, a different current id, no busy dialog and a
        // finished engine; the frame request runs after that check.
        if (savedTime != 0 && MusicPlayer.getCurrentId() != savedTime
                && !Dialog2.isBusy() && engine.isFinished()) {
            MusicPlayer.playMusic(savedTime);
        }
        switch (pendingAction) {
            case 1:
                engine.pushFrame(pendingArg);
                break;
            case 2:
                engine.switchFrame(pendingArg);
                break;
            case 3:
                engine.popFrame();
                break;
        }
        // Reset even when no action was pending, so each request is performed at most once.
        pendingAction = 0;
    }

    public final Effect2 getScene() {
        return scene;
    }

    public final void resumeScene() {
        // Suspends the scene unless it is already suspended; flushScene does the reverse.
        if (!scene.isSuspended()) {
            scene.suspend();
        }
    }

    public final boolean checkName(String name) {
        // Reads the same host flags that the flag-setting cases write.
        return host.hasFlag(name);
    }
}
