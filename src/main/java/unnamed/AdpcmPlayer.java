/*
 * Plays mono 16-bit audio decoded from IMA ADPCM data on a fixed pool of eight background threads
 * that every player shares. create checks the rate, assigns the next id and registers the player
 * in the static map. resume hands the player to a free thread, or restarts the threads still
 * holding it after a pause. Each PlayThread loops: it opens a cached AudioTrack for the player's
 * rate, decodes one buffer through its AdpcmDecoder and writes it, then releases the track when
 * input ends or a reset is flagged. Players and threads share state directly through the player's
 * refCount and the thread's paused, needsReset and player fields.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.HashMap;

/**
 * This class allows playing ADPCM-encoded data.
 */

public final class AdpcmPlayer {
    /**
     * Registry of live players keyed by id; create adds entries and release removes them.
     */
    public static HashMap<Integer, AdpcmPlayer> players = new HashMap<Integer, AdpcmPlayer>();

    private int id;
    private int sampleRate;
    private byte[] data;
    private boolean looping;
    /**
     * Number of threads that have taken this player through play and not yet released it; isActive
     * reports whether it is above zero.
     */
    private int refCount;
    private boolean paused;

    /**
     * Last id handed out; create pre-increments it, so the first id is 1.
     */
    public static int nextId;

    public AdpcmPlayer(int id, int sampleRate, byte[] data, boolean looping) {
        this.id = id;
        this.sampleRate = sampleRate;
        this.data = data;
        this.looping = looping;
    }

    /**
     * Creates an AdpcmPlayer.
     *
     * @param rate        the sampling rate of the audio (must be 22050 or 44100)
     * @param data        an array of data encoded into ADPCM.
     * @param looping     indicates whether the stream is looping
     * @return a new AdpcmPlayer instance.
     */
    public static AdpcmPlayer create(int rate, byte[] data, boolean looping) {
        // Only the two rates that have a track and buffer in PlayThread are accepted; any other
        // rate throws before an id is used.
        if (rate != 44100 && rate != 22050)
            throw new RuntimeException("Don't support rate " + rate);

        AdpcmPlayer player = new AdpcmPlayer(++nextId, rate, data, looping);
        players.put(nextId, player);
        return player;
    }

    /**
     * Releases the given AdpcmPlayer instance.
     *
     * @param player the {@link AdpcmPlayer} instance to release.
     */
    public static void release(AdpcmPlayer player) {
        // Unpaused first, so the threads holding a paused player let it go.
        player.paused = false;
        player.detach();
        players.remove(player.getId());
    }

    public int getId() {
        return id;
    }

    /**
     * Hands this player's paused flag to every thread holding it. When paused, the threads stop
     * writing and keep their decoder; otherwise setPaused flags a reset, so each thread releases
     * the player on its next pass.
     */
    public void detach() {
        for (int i = 0; i < threads.length; i++)
            if (threads[i].getPlayer() == this)
                threads[i].setPaused(paused);
    }

    /**
     * Sets the playback volume.
     *
     * @param volume the playback volume between 0 and 100.
     */
    public void setVolume(float volume) {
        // Maps the 0 to 100 range onto the gain passed to setStereoVolume, e.g. 50 becomes 0.50005
        // and 100 becomes 1.0001; the thread applies it after its next written block.
        for (int i = 0; i < threads.length; i++)
            if (threads[i].getPlayer() == this)
                threads[i].setTargetVolume(volume * 0.010001f);
    }

    /**
     * Pauses playback of the stream.
     * <p>
     * Call {@link #resume} to restart playback of the stream at a later time.
     */
    public void pause() {
        paused = true;
        detach();
    }

    /**
     * Returns whether player is paused.
     *
     * @return {@code true} if the player is paused; {@code false} otherwise
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns whether player is attached to any {@code PlayThread}.
     *
     * @return {@code true} if the player is active; {@code false} otherwise
     */
    public boolean isActive() {
        return refCount > 0;
    }

    /**
     * Resumes playback of the stream.
     */
    public void resume() {
        // There are two cases. After a pause, only threads still holding this player restart it;
        // otherwise the first idle thread, one whose player is null, takes it, and if all eight
        // are busy nothing plays.
        boolean wasPaused = paused;
        paused = false;
        for (int i = 0; i < threads.length; i++) {
            PlayThread thread = threads[i];
            if (wasPaused) {
                if (thread.getPlayer() == this) {
                    thread.play(this);
                }
            } else {
                if (thread.getPlayer() == null) {
                    thread.play(this);
                    break;
                }
            }
        }
    }

    /**
     * Fixed pool; the static initialiser below starts all eight threads when the class loads, and
     * they wait until handed a player.
     */
    public static PlayThread[] threads = new PlayThread[8];

    static {
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new PlayThread();
            threads[i].start();
        }
    }

    /**
     * Stops all audio thread {@link AdpcmPlayer.PlayThread}
     */
    public static void stopAll() {
        // Each stop clears running, wakes the thread and joins it, so this blocks until every loop
        // has ended.
        for (int i = 0; i < threads.length; i++) {
            threads[i].stop();
        }
    }

    static class PlayThread implements Runnable {
        public static final int minBufferSize22k = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        public static final int minBufferSize44k = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        /**
         * Minimum buffer size in bytes times 1000, divided by the sample rate; e.g. a minimum of
         * 8820 bytes at 44100 gives 200. writeBlock sleeps this long once input runs out.
         */
        public static final int bufferMs22k = 1000 * minBufferSize22k / 22050;
        public static final int bufferMs44k = 1000 * minBufferSize44k / 44100;

        private boolean running = true;
        private AudioTrack track22k, track44k;
        private AudioTrack currentTrack;
        private AdpcmDecoder decoder;
        private float targetVolume;
        private float currentVolume;
        private boolean needsReset;
        private AdpcmPlayer player;
        private boolean paused;
        /**
         * Rounded down to a multiple of 4 because decode fills four bytes, two 16-bit samples, per
         * input byte; e.g. 3530 becomes 3528.
         */
        private final byte[] buffer22k = new byte[(minBufferSize22k / 4) * 4];

        private final byte[] buffer44k = new byte[(minBufferSize44k / 4) * 4];

        private byte[] currentBuffer;
        private Thread thread;

        private PlayThread() {}

        /**
         * Runs once per track session. Tracks are created lazily per rate and kept for reuse,
         * while releaseTrack clears currentTrack. A track the platform left uninitialised is not
         * played; needsReset makes writeBlock skip writing and makes run release it straight away.
         */
        private void openTrack() {
            if (currentTrack == null) {
                if (player.sampleRate == 22050) {
                    if (track22k == null) {
                        track22k = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize22k, AudioTrack.MODE_STREAM);
                    }
                    currentBuffer = buffer22k;
                    currentTrack = track22k;
                } else {
                    if (track44k == null) {
                        track44k = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize44k, AudioTrack.MODE_STREAM);
                    }
                    currentBuffer = buffer44k;
                    currentTrack = track44k;
                }

                if (currentTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    needsReset = true;
                } else {
                    currentTrack.play();
                    currentTrack.setStereoVolume(currentVolume, currentVolume);
                }
            }
        }

        private void writeBlock() {
            // Checked before decoding: a stream whose input ended in the previous block sleeps,
            // then flags a reset instead of writing.
            boolean done = !decoder.hasMoreInput();

            if (done) {
                try {
                    Thread.sleep(player.sampleRate == 22050 ? bufferMs22k : bufferMs44k);
                } catch (Exception ex) {
                    // ignored
                }

                needsReset = true;
            }

            if (!needsReset) {
                decoder.decode(currentBuffer);
                currentTrack.write(currentBuffer, 0, currentBuffer.length);

                // Volume changes from setTargetVolume take effect only here, after a block has
                // been written.
                if (currentVolume != targetVolume) {
                    currentTrack.setStereoVolume(targetVolume, targetVolume);
                    currentVolume = targetVolume;
                }
            }
        }

        /**
         * A paused thread keeps its decoder and player, so playback can continue from the same
         * input position; otherwise both are dropped and the thread becomes idle for resume to
         * pick.
         */
        private void releaseTrack() {
            currentTrack = null;
            player.refCount--;
            if (!paused) {
                decoder = null;
                player = null;
            }
        }

        public void stop() {
            running = false;
            try {
                synchronized (this) {
                    notify();
                }
                thread.join();
            } catch (Exception e) {
                // ignored
            }
        }

        public void start() {
            // Daemon thread with a 16 KB stack request, so the pool does not keep the process
            // alive.
            thread = new Thread(null, this, "PlayThread", 1024 * 16);
            thread.setDaemon(true);
            thread.start();
        }

        public void setTargetVolume(float volume) {
            targetVolume = volume;
        }

        public void play(AdpcmPlayer player) {
            this.player = player;
            // An existing decoder is kept, so a paused thread continues where it stopped rather
            // than starting the data over.
            if (decoder == null) {
                decoder = new AdpcmDecoder(player.data, player.looping);
            }
            player.refCount++;
            paused = false;
            synchronized (this) {
                notify();
            }
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
            // Only a thread with a decoder has a track session to end; run releases it on its next
            // pass when not paused.
            if (decoder != null) {
                needsReset = true;
            }
            synchronized (this) {
                notify();
            }
        }

        public AdpcmPlayer getPlayer() {
            return player;
        }

        @Override
        public void run() {
            while (running) {
                // Works only while a decoder is present and not paused. Each pass writes one
                // buffer, then releases the track if writeBlock or setPaused flagged a reset.
                if (decoder != null && !paused) {
                    openTrack();
                    writeBlock();
                    if (needsReset) {
                        needsReset = false;
                        releaseTrack();
                    }
                } else {
                    try {
                        synchronized (this) {
                            // Checked again under the lock, so a play or stop in between is not missed.
                            if (running && (decoder == null || paused)) {
                                wait();
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * Decodes 4-bit IMA ADPCM into 16-bit samples. The input starts with a two-byte little-endian
     * initial predictor, followed by packed nibbles, high nibble first.
     */
    static class AdpcmDecoder {
        // the standard IMA ADPCM tables: 89 step sizes and the step index change per nibble
        private static int[] stepTable = {
                7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28,
                31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
                130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494,
                544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
                2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
                9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
        };
        private static int[] indexTable = {
                -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8
        };
        private int inputPos;
        private byte[] input;
        private int predictor;
        private int stepIndex;
        private int step;
        private boolean loop;

        public AdpcmDecoder(byte[] input, boolean loop) {
            this.input = input;
            this.loop = loop;
            reset();
        }

        /**
         * diff sums step/8, plus step/2, step/4 and step for nibble bits 1, 0 and 2, while bit 3
         * chooses the sign. E.g. step 7 and nibble 5 give 0 + 1 + 7 = 8, which is added to the
         * predictor. The predictor is clamped to the 16-bit range and the step index to 0..88, the
         * last index of stepTable.
         */
        private int decodeNibble(int nibble) {
            int diff = (step >> 3);
            if ((nibble & 2) > 0) diff += (step >> 1);
            if ((nibble & 1) > 0) diff += (step >> 2);
            if ((nibble & 4) > 0) diff += step;
            if ((nibble & 8) > 0)
                predictor -= diff;
            else
                predictor += diff;

            if (predictor < -32768) predictor = -32768;
            if (predictor > 32767) predictor = 32767;

            stepIndex += indexTable[nibble];

            if (stepIndex > 88) stepIndex = 88;
            if (stepIndex < 0) stepIndex = 0;

            step = stepTable[stepIndex];
            return predictor;
        }

        /**
         * Little-endian. For negative values the masks take the low 16 bits of two's complement,
         * e.g. -2 writes 0xFE then 0xFF.
         */
        private void writeShort(byte[] buffer, int offset, int val) {
            buffer[offset + 0] = (byte) (val & 0xff);
            buffer[offset + 1] = (byte) ((val & 0xff00) >> 8);
        }

        public boolean hasMoreInput() {
            return inputPos < input.length;
        }

        /**
         * Requires at least two input bytes. They give the signed starting predictor, and decoding
         * starts at index 2 with step 7, the table's first entry.
         */
        public void reset() {
            inputPos = 2;
            predictor = (short) ((0xff & input[0]) | ((0xff & input[1]) << 8));
            stepIndex = 0;
            step = 7;
        }

        public void decode(byte[] output) {
            // output.length must be a multiple of 4, or the second writeShort would index past the
            // end; the PlayThread buffers are rounded for this.
            for (int i = 0; i < output.length; i += 4) {
                int nibble1, nibble2;
                if (hasMoreInput()) {
                    byte b = input[inputPos++];
                    nibble1 = decodeNibble((b & 0xf0) >> 4);
                    nibble2 = decodeNibble(b & 0xf);

                } else {
                    // Past the end of input, a slot gets two zero samples; a looping stream also
                    // rewinds, so later slots decode from the start again.
                    if (loop) reset();
                    nibble1 = 0;
                    nibble2 = 0;
                }
                writeShort(output, i + 0, nibble1);
                writeShort(output, i + 2, nibble2);
            }
        }
    }
}
