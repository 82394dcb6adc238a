/*
 * Caches audio clips as blocks in a memory-budgeted MemoryBuffer and drives one current music
 * track (kind 1) and effects (kind 2). loadMusic either decodes a .we file at once or builds a
 * streamed placeholder that only tracks play and pause flags while a full load is requested.
 * queueLoad decodes a player and queues it, and updatePending swaps it into the cache under the
 * same lock, carrying over playback and the current pointer. Most static methods use the cache, so
 * init must run first.
 */
package unnamed;

import java.io.DataInputStream;

public final class MusicPlayer implements Block {
    private static MemoryBuffer cache;
    private static boolean muted;
    private static MusicPlayer current;
    private static int effectCount;
    private static IntHolder idMap = new IntHolder(0);
    private static LinkedQueue pendingLoads = new LinkedQueue();
    private static int[] activeEffectIds = new int[16];
    private static int musicVolume = 100;
    private static int effectVolume = 100;
    private int lastUsed;
    private boolean playing;
    private boolean paused;
    private int size;
    private AdpcmPlayer player;
    private int id;
    private int kind;
    /**
     * True for placeholders built from a header only; they have no player, and their play state
     * lives in playing and paused.
     */
    private boolean streamed;

    private MusicPlayer(int id, int kind) {
        try {
            String path = ValueUtil.formatName(id, ".we");
            DataInputStream stream = new DataInputStream(FileStore.openStream(path));
            // size is the whole stream length including the 4-byte rate, and is the amount charged
            // to and later returned to MemoryBudget.
            this.size = stream.available();
            int rate = stream.readInt();
            byte[] data = new byte[stream.available() - 4];
            stream.readFully(data);
            stream.close();
            this.player = AdpcmPlayer.create(rate, data, kind == 1);
            this.id = id;
            this.kind = kind;
        } catch (Exception e) {
            throw new GameException("Don't load music " + id);
        }
    }

    private MusicPlayer(int id, int kind, boolean outline) {
        try {
            String path = ValueUtil.formatName(id, ".we");
            DataInputStream stream = new DataInputStream(FileStore.openStream(path));
            int rate = stream.readInt();
            // Only 44100 and 22050 are accepted; any other rate throws, the catch turns it into a
            // GameException, and loadMusic then prints it and returns null.
            if (rate == 44100 || rate == 22050) {
                this.size = stream.readInt();
                this.streamed = true;
                stream.close();
                // Asks for the file to be loaded later, passing the kind as text; no audio data is
                // kept by the placeholder.
                ValueUtil.requestLoad(path, String.valueOf(kind));
                this.id = id;
                this.kind = kind;
                return;
            }

            throw new Exception("Don't support rate" + id);
        } catch (Exception e) {
            throw new GameException("Don't load music outline " + id);
        }
    }

    /**
     * Pauses the current track only if it is playing, but always stops every cached effect.
     */
    public static void pauseMusic() {
        if (current != null && current.isPlaying()) {
            current.pause();
        }

        stopEffects();
    }

    public static void playMusic(int id) {
        MusicPlayer music = loadMusic(id, 1);
        if (music != null) {
            if (music != current) {
                if (current != null) {
                    current.stop();
                }

                current = music;
                music.play();
            }

            music.setVolume(muted ? 0.0F : (float)musicVolume);
        }
    }

    public static int getCurrentId() {
        return current != null ? current.id : 0;
    }

    public static void stopMusic() {
        if (current != null) {
            current.stop();
            current = null;
        }

    }

    public static void init() {
        // MusicMemory is in kilobytes and defaults to 2048 when unset or 0; for 2048 the buffer is
        // built with 1048576 and 2097152 bytes.
        int memory = GameSettings.getIntSetting("MusicMemory") == 0 ? 2048 : GameSettings.getIntSetting("MusicMemory");
        memory *= 1024;
        cache = new MemoryBuffer(memory / 2, memory);
        MemoryBudget.register(cache);
    }

    public static void setMusicVolume(int volume) {
        // The unmuted value is kept so unmuting can restore it; while muted, 0 is applied instead.
        musicVolume = volume;
        if (muted) {
            volume = 0;
        }

        LinkedQueue blocks = cache.getBlocks();

        for (int i = 0; i < blocks.getSize(); ++i) {
            MusicPlayer music = (MusicPlayer)blocks.get(i);
            // Only kind 1 blocks change, and streamed placeholders ignore setVolume.
            if (music.kind == 1) {
                music.setVolume((float)volume);
            }
        }

    }

    public static MusicPlayer loadMusic(int id, int kind) {
        // idMap is one shared key reused for every lookup; MusicPlayer.equals matches it by id.
        MusicPlayer music = (MusicPlayer)cache.getBlock(idMap.setValue(id));
        if (music == null) {
            try {
                // When exists2 is true the clip is decoded now; otherwise the streamed constructor
                // reads the header and requests a later load.
                boolean exists = FileStore.exists2(ValueUtil.formatName(id, ".we"), false);
                if (exists) {
                    music = new MusicPlayer(id, kind);
                } else {
                    music = new MusicPlayer(id, kind, true);
                }

                cache.addBlock(music);
                // The block's size is charged to MemoryBudget here and returned in release.
                MemoryBudget.allocate(music.size);
            } catch (Exception e) {
                // Any load failure, including a GameException from either constructor, is printed
                // and becomes a null return, which playMusic and playEffect skip.
                System.out.println(e.getMessage());
                return null;
            }
        }

        // Touching lastUsed on every lookup, cached or new, keeps the block from being reclaimed
        // during this frame.
        music.lastUsed = Viewport.getFrameCounter();
        return music;
    }

    public static void unloadMusic(int id) {
        cache.remove(idMap.setValue(id));
    }

    public static void queueLoad(String fileName, String kindText) {
        // The id is the first four characters of the file name, so names must start with a
        // four-digit number.
        int id = Integer.parseInt(fileName.substring(0, 4));
        int kind = Integer.parseInt(kindText);
        MusicPlayer music = new MusicPlayer(id, kind);
        music.lastUsed = Viewport.getFrameCounter();
        synchronized(pendingLoads) {
            pendingLoads.add(music);
        }
    }

    public static void setMuted(boolean mute) {
        muted = mute;
        setMusicVolume(musicVolume);
        setEffectVolume(effectVolume);
    }

    public static void resetEffectCount() {
        effectCount = 0;
    }

    public static void setEffectVolume(int volume) {
        effectVolume = volume;
        if (muted) {
            volume = 0;
        }

        LinkedQueue blocks = cache.getBlocks();

        for (int i = 0; i < blocks.getSize(); ++i) {
            MusicPlayer music = (MusicPlayer)blocks.get(i);
            if (music.kind == 2) {
                music.setVolume((float)volume);
            }
        }

    }

    public static void updatePending() {
        synchronized(pendingLoads) {
            while (pendingLoads.getSize() > 0) {
                MusicPlayer loaded = (MusicPlayer)pendingLoads.removeFirst();
                // previous is whatever block the cache held under this id; it is removed and the
                // decoded block is added in its place.
                MusicPlayer previous = (MusicPlayer)cache.getBlock(idMap.setValue(loaded.id));
                cache.remove(idMap.setValue(loaded.id));
                cache.addBlock(loaded);
                MemoryBudget.allocate(loaded.size);
                // loaded.lastUsed still holds the frame set in queueLoad: queued at frame 100 and
                // drained at 110 gives 10, under 15, so a playing previous block hands over to the
                // real player, while at frame 115 it stays silent.
                int frame = Viewport.getFrameCounter();
                // Keep playing if the streamed placeholder was started recently.
                if (previous != null && previous.playing && frame - loaded.lastUsed < 15) {
                    loaded.play();
                    loaded.setVolume(muted ? 0.0F : (float)(loaded.kind == 1 ? musicVolume : effectVolume));
                }

                loaded.lastUsed = frame;
                // Repointing current lets stopMusic, pauseMusic and resumeMusic reach the decoded
                // player instead of the removed block.
                if (current == previous && previous != null) {
                    current = loaded;
                }
            }

        }
    }

    public static void clearAll() {
        cache.clear();
        current = null;
        synchronized(pendingLoads) {
            // Queued decodes are discarded too, so nothing queued before the clear reaches the
            // cache in the next updatePending.
            pendingLoads.clear();
        }
    }

    public static void playEffect(int id) {
        // Each effect id plays at most once until resetEffectCount; more than 16 distinct ids
        // before a reset still play but are not tracked.
        for (int i = 0; i < effectCount; ++i) {
            if (activeEffectIds[i] == id) {
                return;
            }
        }

        // A cached block keeps the kind it was first loaded with, whatever kind is asked for here.
        MusicPlayer effect = loadMusic(id, 2);
        if (effect != null) {
            if (effectCount < activeEffectIds.length) {
                activeEffectIds[effectCount++] = id;
            }
            effect.play();
            effect.setVolume(muted ? 0.0F : (float)effectVolume);
        }
    }

    public static void resumeMusic() {
        // Resumes only when isReady reports a paused state; for a streamed placeholder stop clears
        // paused, so a stopped one stays silent.
        if (current != null && current.isReady()) {
            current.play();
        }
    }

    public static void stopEffects() {
        LinkedQueue blocks = cache.getBlocks();

        for (int i = 0; i < blocks.getSize(); ++i) {
            MusicPlayer music = (MusicPlayer)blocks.get(i);
            if (music.kind == 2) {
                music.stop();
            }
        }

    }

    public boolean isReady() {
        // A decoded clip asks its player; a placeholder reports the flag set by pause and cleared
        // by play and stop.
        return !this.streamed ? this.player.isPaused() : this.paused;
    }

    public void stop() {
        if (this.streamed) {
            this.playing = false;
            this.paused = false;
        } else {
            this.player.detach();
        }

    }

    @Override
    public int size() {
        return this.size;
    }

    public boolean isPlaying() {
        return !this.streamed ? this.player.isActive() : this.playing;
    }

    public void setVolume(float volume) {
        if (!this.streamed) {
            this.player.setVolume(volume);
        }

    }

    @Override
    public boolean isReclaimable() {
        // The current track is never reclaimed, and neither is a block touched during the current
        // frame.
        return current != this && this.lastUsed < Viewport.getFrameCounter();
    }

    @Override
    public boolean equals(Object other) {
        // Accepts a MusicPlayer or an IntHolder key and compares ids; any other type throws
        // ClassCastException. hashCode returns the same id.
        int otherId = other instanceof MusicPlayer ? ((MusicPlayer)other).id : ((IntHolder)other).value;
        return this.id == otherId;
    }

    public void play() {
        if (this.streamed) {
            this.playing = true;
            this.paused = false;
        } else {
            this.player.resume();
        }

    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public void release() {
        if (this.player != null) {
            AdpcmPlayer.release(this.player);
            this.player = null;
        }

        // Returns the charge made in loadMusic or updatePending and zeroes size, so a second
        // release returns nothing more.
        MemoryBudget.addRemaining(this.size);
        this.size = 0;
    }

    public void pause() {
        if (!this.streamed) {
            this.player.pause();
        } else {
            this.playing = false;
            this.paused = true;
        }

    }
}
