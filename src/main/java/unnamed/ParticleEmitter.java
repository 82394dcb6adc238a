/*
 * Loads binary particle-effect descriptions and draws them either as pooled billboard particles or
 * as a ribbon trail. ParticleEffect parses an effect once, caches it in trailBuffer by numeric id,
 * and seeds per-particle start position, direction and random factors into shared static scratch
 * vectors. ParticleEmitter instances are cached in particleBuffer by a PooledIntList key, and each
 * owns either a fixed set of Particle objects from a global pool or one Trail ring buffer. Each
 * render call derives every particle's place in its repeating cycle from the frame number, gathers
 * live particles as (index, cycle time) pairs in sampleScratch, and packs them into batches of 24
 * in a RenderContext float buffer that is later handed to submitBatch. Released emitters queue in
 * emitters until releaseEmitters deletes their GL buffers.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Implements Block so particleBuffer can size, reclaim and look up emitters; all instances share
 * the static pool, scratch vectors and matrices declared below, so render and init calls must not
 * overlap.
 */
public final class ParticleEmitter implements Block {

    /**
     * Mutable state for one pooled particle; id is its fixed slot in particlePool, which is what
     * recycleParticle pushes back onto freeIndices.
     */
    static class Particle {
        public float startX;
        public float startY;
        public float startZ;
        public float posX;
        public float posY;
        public float posZ;
        public float velX;
        public float velY;
        public float velZ;
        public float dirX;
        public float dirY;
        public float dirZ;
        public float startTime;
        public float rotation;
        public float frame;
        public float uvOffset;
        public float uvScale;
        public float sizeMul;
        public float spinRate;
        public float spin;
        /**
         * Used as a 0/1 flag: 0 makes the next render of a dynamic emitter re-seed the particle.
         */
        public float active;
        public float lifetime;
        /**
         * Length of the particle's repeating cycle; render takes the elapsed time modulo this
         * value.
         */
        public float cycleLength;
        public int id;

        public Particle(int i) {
            id = i;
        }
    }

    /**
     * A parsed effect description, charged to MemoryBudget by the number of bytes its stream
     * consumed and keyed by loadId.
     */
    static class ParticleEffect implements Block {

        public int emitRate;
        public int shape;
        public int direction;
        public float radiusMax;
        public float radiusMin;
        public float lifeBase;
        public float lifeSpread;
        public boolean fixedSpawn;
        public boolean burst;
        public float delay;
        public float cycle;
        public float stepLength;
        public float lifeMean;
        public float lifeVariance;
        public float spread;
        public float heightSpread;
        public int depthMode;
        public int ready;
        public int worldSpace;
        public int rotationMode;
        public int frameSpeed;
        public int frameCount;
        public int frameColumns;
        public float[] uvRect;
        public String texturePath;
        private int sizeBytes;
        private int loadId;
        public int frameIndex;
        public int frameMode;
        public int trailCount;
        public float trailWidth;
        public float trailHeight;
        public float rotationBase;
        public float rotationSpread;
        public float xMean;
        public float xRange;
        public float yMean;
        public float yRange;
        public float zMean;
        public float zRange;
        public float angleMean;
        public float angleRange;
        public float[] distanceCurve;
        public float[] rotationCurve;
        public float[] sizeCurve;
        public float[] alphaCurve;
        public float[] blendCurve;
        public int startColor;
        public int endColor;
        public float motionMode;
        public float acceleration;
        public float linearSpeed;
        public float axisX;
        public float axisY;
        public float axisZ;
        private int lastUsed;

        /**
         * Fields are read in one fixed order with no tags or version, so any reordering here must
         * match the file layout exactly.
         */
        public ParticleEffect(int id) {
            try {
                DataInputStream dis = new DataInputStream(
                        new BufferedInputStream(FileStore.openStream(ValueUtil.formatName(id, ".pe"))));
                // The available count before reading; subtracting the count after all reads gives
                // sizeBytes, the amount charged to MemoryBudget.
                int av = dis.available();
                emitRate = dis.readInt();
                shape = dis.readInt();
                direction = dis.readInt();
                radiusMax = dis.readFloat();
                radiusMin = dis.readFloat();
                lifeBase = dis.readFloat();
                lifeSpread = dis.readFloat();
                fixedSpawn = dis.readBoolean();
                burst = dis.readBoolean();
                delay = dis.readFloat();
                cycle = dis.readFloat();
                stepLength = dis.readFloat();
                lifeMean = dis.readFloat();
                lifeVariance = dis.readFloat();
                spread = dis.readFloat();
                heightSpread = dis.readFloat();
                depthMode = dis.readInt();
                ready = dis.readInt();
                worldSpace = dis.readInt();
                rotationMode = dis.readInt();
                texturePath = dis.readUTF();
                frameIndex = dis.readInt();
                frameMode = dis.readInt();
                frameSpeed = dis.readInt();
                frameCount = dis.readInt();
                frameColumns = dis.readInt();
                // uvRect receives the texture quad of frameIndex, then becomes one frame cell:
                // width and height are divided by frameColumns and by the row count. For example,
                // a quad 1.0 wide and high, 4 columns and 6 frames gives 2 rows, so each cell is
                // 0.25 by 0.5.
                uvRect = new float[6];
                CachedImage.load(texturePath).getQuad(frameIndex, uvRect);
                uvRect[2] -= uvRect[0];
                uvRect[3] -= uvRect[1];
                uvRect[2] /= frameColumns;
                uvRect[3] /= Math.ceil((float) frameCount / frameColumns);
                trailCount = dis.readInt();
                trailWidth = dis.readFloat();
                trailHeight = dis.readFloat();
                // The length is a signed short, so a negative value makes the array allocation
                // throw, and the catch below reports it as a load failure.
                int length = dis.readShort();
                distanceCurve = new float[length];
                for (int i = 0; i < distanceCurve.length; i++)
                    distanceCurve[i] = dis.readFloat();
                rotationBase = dis.readFloat();
                rotationSpread = dis.readFloat();
                xMean = dis.readFloat();
                xRange = dis.readFloat();
                length = dis.readShort();
                rotationCurve = new float[length];
                for (int i = 0; i < rotationCurve.length; i++)
                    rotationCurve[i] = dis.readFloat();
                yMean = dis.readFloat();
                yRange = dis.readFloat();
                length = dis.readShort();
                sizeCurve = new float[length];
                for (int i = 0; i < sizeCurve.length; i++)
                    sizeCurve[i] = dis.readFloat();
                zMean = dis.readFloat();
                zRange = dis.readFloat();
                length = dis.readShort();
                alphaCurve = new float[length];
                for (int i = 0; i < alphaCurve.length; i++)
                    alphaCurve[i] = dis.readFloat();
                angleMean = dis.readFloat();
                angleRange = dis.readFloat();
                length = dis.readShort();
                blendCurve = new float[length];
                for (int i = 0; i < blendCurve.length; i++)
                    blendCurve[i] = dis.readFloat();
                startColor = dis.readInt();
                endColor = dis.readInt();
                // motionMode is a float field and the three axis fields are floats, but all four
                // are stored in the stream as ints.
                motionMode = dis.readInt();
                acceleration = dis.readFloat();
                linearSpeed = dis.readFloat();
                axisX = dis.readInt();
                axisY = dis.readInt();
                axisZ = dis.readInt();
                sizeBytes = av - dis.available();
                loadId = id;
                dis.close();
                MemoryBudget.allocate(sizeBytes);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw new ScriptException("Don't load particle " + id);
            }
        }

        /**
         * Picks a direction at an angle drawn uniformly from [-spread, spread] degrees around +Y.
         * For spread 30, the angle falls in -30..30 and sin/cos tilt the unit vector within the XY
         * plane. With shape 1, a second angle from heightSpread also tilts it toward Z. The start
         * position is the origin. Results go only to the shared tmpNormal and tmpPos.
         */
        private void randomizeSpherical() {
            float angle = (float) Math.toRadians(spread * 2.0f * random.nextFloat() - spread);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            if (shape == 1) {
                float height = (float) Math.toRadians(heightSpread * 2.0f * random.nextFloat() - heightSpread);
                tmpNormal.set(sin * (float) Math.cos(height), cos, (float) Math.sin(height));
            } else {
                tmpNormal.set(sin, cos, 0.0f);
            }
            // The shape 1 vector (sin*cos(h), cos, sin(h)) is not unit length in general, so it
            // must be normalized here.
            tmpNormal.normalize();
            tmpPos.set(0.0f, 0.0f, 0.0f);
        }

        /**
         * Spawns on a ring around the origin. The radius is drawn uniformly from [radiusMin,
         * radiusMax], which places more points per unit area near the inner edge. The normal is
         * always +Y. The ring lies in XZ for shape 1 and in XY otherwise.
         */
        private void randomizeCircular() {
            float angle = (float) Math.toRadians(random.nextFloat() * 360.0f);
            float d = radiusMin + random.nextFloat() * (radiusMax - radiusMin);
            float x = (float) Math.cos(angle) * d;
            float sin = (float) Math.sin(angle) * d;
            tmpNormal.set(0.0f, 1.0f, 0.0f);
            tmpNormal.normalize();
            if (shape == 1) {
                tmpPos.set(x, 0.0f, sin);
            } else {
                tmpPos.set(x, sin, 0.0f);
            }
        }

        /**
         * Spawns uniformly in a box spanning ±radiusMax on the first axis and ±radiusMin on the
         * second. The axes map to XZ for shape 1 and XY otherwise.
         */
        private void randomizeRectangular() {
            float x = -radiusMax + random.nextFloat() * radiusMax * 2.0f;
            float y = -radiusMin + random.nextFloat() * radiusMin * 2.0f;
            tmpNormal.set(0.0f, 1.0f, 0.0f);
            tmpNormal.normalize();
            if (shape == 1) {
                tmpPos.set(x, 0.0f, y);
            } else {
                tmpPos.set(x, y, 0.0f);
            }
        }

        @Override
        public int size() {
            return sizeBytes;
        }

        /**
         * Draws every random factor for one particle and copies the spawn position and direction
         * out of the static scratch vectors. A direction outside 0..2 calls no spawn method, so
         * the particle takes whatever tmpPos and tmpNormal last held. initParticle only fills
         * fields; it does not touch the particle's timing.
         */
        public void initParticle(Particle particle) {
            float x = 0;
            // The two rotation factors are drawn only for rotationMode 0. putParticle reads
            // uvScale and uvOffset only in that mode, as rate and start value.
            if (rotationMode == 0)
                x = xMean - xRange + random.nextFloat() * 2.0f * xRange;
            float x1 = 0;
            if (rotationMode == 0)
                x1 = yMean - yRange + random.nextFloat() * 2.0f * yRange;
            float x2 = zMean - zRange + random.nextFloat() * 2.0f * zRange;
            float x3 = angleMean - angleRange + random.nextFloat() * 2.0f * angleRange;
            switch (direction) {
                case 0:
                    randomizeSpherical();
                    break;
                case 1:
                    randomizeCircular();
                    break;
                case 2:
                    randomizeRectangular();
                    break;
            }
            // The speed is drawn from rotationBase ± rotationSpread and stored in
            // particle.rotation. Local-space velocity is direction times speed. World-space keeps
            // the unit direction, because updateParticle rebuilds the velocity from rotation.
            float f3 = rotationBase - rotationSpread + rotationSpread * 2.0f * random.nextFloat();
            tmpVec.copyFrom(tmpNormal);
            if (worldSpace == 0) {
                tmpVec.scale(f3);
            }
            if (frameMode == 1) {
                particle.frame = ValueUtil.randomRange(frameCount);
            } else {
                particle.frame = 0;
            }
            particle.startX = tmpPos.x;
            particle.startY = tmpPos.y;
            particle.startZ = tmpPos.z;
            particle.posX = tmpPos.x;
            particle.posY = tmpPos.y;
            particle.posZ = tmpPos.z;
            particle.dirX = tmpNormal.x;
            particle.dirY = tmpNormal.y;
            particle.dirZ = tmpNormal.z;
            particle.velX = tmpVec.x;
            particle.velY = tmpVec.y;
            particle.velZ = tmpVec.z;
            particle.rotation = f3;
            particle.uvOffset = x;
            particle.uvScale = x1;
            particle.spinRate = x2;
            particle.sizeMul = 1.0f;
            particle.spin = x3;
        }

        /**
         * Moves a particle into world space. The start point is transformed by tmpMatA, which
         * renderParticlesWithFlags must set first. The direction is rotated, re-normalized and
         * scaled by speed times val, the matrix's largest axis scale. The emitter's travel, delta,
         * is subtracted so the particle stays behind as the emitter moves. Every value is rebuilt
         * from the particle's own fields, so calling this right after initParticle overwrote the
         * scratch vectors is fine.
         */
        public void updateParticle(Particle particle, float val, Vector3 delta) {
            tmpPos.set(particle.startX, particle.startY, particle.startZ);
            tmpVec.set(particle.dirX, particle.dirY, particle.dirZ);
            tmpMatA.transformPoint(tmpPos);
            // motionMode 1 ignores the matrix's rotation and applies the fixed ±90° rotations from
            // the static block instead: about Z when axisX is set and about X when axisZ is set.
            // axisY has no effect here.
            if (motionMode == 1) {
                if (axisX != 0) {
                    matRotZ.rotateVectorInPlace(tmpVec);
                }
                if (axisZ != 0) {
                    matRotX.rotateVectorInPlace(tmpVec);
                }
            } else {
                tmpMatA.rotateVectorInPlace(tmpVec);
            }
            tmpVec.normalize();
            tmpPos.subtract(delta);
            float m = particle.rotation * val;
            tmpVec.scale(m);
            particle.posX = tmpPos.x;
            particle.posY = tmpPos.y;
            particle.posZ = tmpPos.z;
            particle.velX = tmpVec.x;
            particle.velY = tmpVec.y;
            particle.velZ = tmpVec.z;
            particle.sizeMul = val;
        }

        /**
         * An effect can be reclaimed once no loadEffect call has touched it during the current
         * frame counter.
         */
        @Override
        public boolean isReclaimable() {
            return lastUsed < Viewport.getFrameCounter();
        }

        /**
         * Accepting an IntHolder lets trailBuffer find an effect from the shared keyHolder without
         * building one. Any other non-null type throws ClassCastException.
         */
        @Override
        public boolean equals(Object o) {
            int id = (o instanceof ParticleEffect) ? ((ParticleEffect) o).loadId : ((IntHolder) o).value;
            return loadId == id;
        }

        @Override
        public int hashCode() {
            return loadId;
        }

        /**
         * Zeroing sizeBytes makes size() report 0 afterwards and keeps a repeated release from
         * returning the bytes twice.
         */
        @Override
        public void release() {
            MemoryBudget.addRemaining(sizeBytes);
            sizeBytes = 0;
        }
    }

    /**
     * Ring buffer of segment pairs for a ribbon. Each pair holds a base point and a tip point
     * written together with one timestamp. head is the next slot to write, tail is the oldest
     * pair's first slot, and count is the number of pairs.
     */
    class Trail {

        public int head;
        public float stepTime;
        public float elapsed;
        public int count;
        public int tail;
        public Vector3[] segments;
        public float[] segmentTimes;
        public Vector3 leftEdge;
        public Vector3 rightEdge;

        public int lastFrame;

        public Trail(ParticleEffect effect) {
            leftEdge = new Vector3();
            rightEdge = new Vector3();
            lastFrame = 0;
            // Time advanced per buildTrail call. The tiny epsilon keeps it positive, and an
            // emitRate of 0 makes it Infinity.
            stepTime = 1.0f / effect.emitRate + 0.000001f;
            // The cast applies to lifeBase before doubling, so lifeBase 3.7 gives 6 slots, which
            // is 3 pairs; a lifeBase below 1 yields empty arrays.
            int count = (int) effect.lifeBase * 2;
            segments = new Vector3[count];
            segmentTimes = new float[count];
            for (int i = 0; i < segments.length; i++)
                segments[i] = new Vector3();
        }

        /**
         * Writes one pair at head and head+1. The arrays have even length and head advances by 2,
         * so a pair never straddles the wrap. With 6 slots, writes go to 0–1, 2–3 and 4–5, and
         * head then wraps to 0. Once count reaches capacity, tail moves forward one pair so the
         * oldest pair is overwritten.
         */
        private void addSegment(Vector3 v, Vector3 v1, float f) {
            segments[head].copyFrom(v);
            segmentTimes[head++] = f;
            segments[head].copyFrom(v1);
            segmentTimes[head++] = f;
            if (head >= segments.length) {
                head = 0;
            }
            if (count < segments.length / 2) {
                count++;
            } else {
                tail += 2;
                if (tail >= segments.length)
                    tail = 0;
            }
        }

        /**
         * Fills a sharp swing with extra pairs taken from the current skeleton's blended
         * transforms. The angle between the new segment's axis and the previous one is cut into
         * steps of radiusMin degrees. For example, 40° with radiusMin 10 gives 4 steps. Pairs are
         * then added at t = 0.75, 0.5 and 0.25, timestamped that fraction of stepTime earlier. It
         * must run after tmpCur and tmpLast are set, and before the current pair is added.
         */
        private void alignTrail(ParticleEffect effect) {
            tmpDelta.copyFrom(tmpCur).subtract(tmpLast).normalize();
            tmpCross.copyFrom(rightEdge).subtract(leftEdge).normalize();
            // If rounding pushes the dot product past 1, acos yields NaN. The early return is then
            // skipped, but the step count casts to 0 and nothing is inserted.
            float degrees = (float) Math.toDegrees(Math.acos(tmpDelta.dot(tmpCross)));
            float distance = effect.radiusMin;
            if (degrees < 1.5f * distance)
                return;
            int steps = (int) Math.ceil(degrees / distance);
            for (int i = 1; i < steps; i++) {
                float t = 1f - (float) i * (1f / (float) steps);
                Matrix4 blendedBone = Skeleton.current.getBlendedTransform(t);
                blendedBone.transformPoint(tmpCross.set(0f, effect.radiusMax, 0f));
                blendedBone.transformPoint(tmpDelta.set(0f, 0f, 0f));
                addSegment(tmpDelta, tmpCross, elapsed - t * stepTime);
            }
        }

        /**
         * Advances the ribbon by one step and writes its vertices into the RenderContext byte
         * buffer. It returns the write position, or -1 when fewer than two pairs remain. The tip
         * (0, radiusMax, 0) and the base origin are taken in world space. effect.delay and
         * effect.cycle act here as distance thresholds, not times.
         */
        public int buildTrail(int frame, CachedImage image, ParticleEffect effect) {

            int pos = -1;
            Matrix4 worldMatrix = RenderContext.getWorldMatrix();
            worldMatrix.transformPoint(tmpCur.set(0f, effect.radiusMax, 0f));
            worldMatrix.transformPoint(tmpLast.set(0f, 0f, 0f));

            elapsed += stepTime;
            int frameCounter = Viewport.getFrameCounter();
            float minDist = effect.delay;
            float maxDist = effect.cycle;
            float leftDist = tmpLast.distance(leftEdge);
            float rightDist = tmpCur.distance(rightEdge);

            // Starts a new ribbon only if the previous call was within 2 frames and either edge
            // moved past delay. That way the first pair comes from the last real position, not
            // from stale edges.
            if (count == 0 && frameCounter - lastFrame < 2 &&
                    (leftDist > minDist || rightDist > minDist)) {
                addSegment(leftEdge, rightEdge, elapsed - stepTime);
            }

            // A new pair is added only after an edge moves farther than cycle, which limits how
            // dense the segments can be.
            if (count > 0 && (leftDist > maxDist || rightDist > maxDist)) {
                if (Skeleton.current != null && Viewport.getQuality() > 0) {
                    alignTrail(effect);
                }
                addSegment(tmpLast, tmpCur, elapsed);
            }

            leftEdge.copyFrom(tmpLast);
            rightEdge.copyFrom(tmpCur);
            lastFrame = frameCounter;

            // Trim segments by age
            while (count > 0 && elapsed - segmentTimes[tail] > effect.lifeMean) {
                tail += 2;
                count--;
                if (tail >= segments.length)
                    tail = 0;
            }
            if (count >= 2) {
                // The first int is the vertex count, two per pair. Each vertex then takes 4
                // floats: a position and a u coordinate.
                ByteBuffer trailBuf = RenderContext.getBuffer(segments.length * 4 * 4);
                pos = trailBuf.position();
                trailBuf.putInt(count * 2);
                // Pairs are written newest first, starting just behind head and walking backwards.
                // The u coordinate grows by 0.98/(count-1) per pair. With count 3, the offsets are
                // 0, 0.49 and 0.98. The first-written point of each pair gets offset plus width,
                // and the second-written point gets the bare offset.
                float width = effect.frameMode == 0 ? 10.0f : 5.0f;
                float step = 0.98f / (count - 1);
                int index = head;
                float offset = 0;
                for (int i = 0; i < count; i++) {
                    // Wraps the backward walk from slot 0 to the array end. index stays even, so
                    // two decrements always land inside one pair.
                    if (index <= 0) {
                        index = segments.length;
                    }
                    Vector3 br = segments[--index];
                    Vector3 t = segments[--index];
                    trailBuf.putFloat(t.x);
                    trailBuf.putFloat(t.y);
                    trailBuf.putFloat(t.z);
                    trailBuf.putFloat(offset + width);
                    trailBuf.putFloat(br.x);
                    trailBuf.putFloat(br.y);
                    trailBuf.putFloat(br.z);
                    trailBuf.putFloat(0.0f + offset);
                    offset += step;
                }
            }
            return pos;
        }
    }

    /**
     * 16 floats appended unchanged to every batch header by putEmitterParams.
     */
    private static float[] quadUvs = {
            0, 1, 0, 0,
            0, 3, 0, 0,
            2, 3, 0, 0,
            2, 1, 0, 0
    };
    /**
     * Exactly fits initQuadBuffer's output: 24 quads × 6 vertices × 4 floats × 4 bytes = 2304
     * bytes.
     */
    private static ByteBuffer quadBuffer = ValueUtil.allocateBuffer(24 * 3 * 32);
    private static PooledIntList intPool;
    private static IntHolder keyHolder;
    private static Matrix4 matRotZ;
    private static Matrix4 matRotX;
    private static MemoryBuffer particleBuffer;
    private static MemoryBuffer trailBuffer;
    private static Particle[] particlePool;
    private static int[] freeIndices;
    private static int freeCount;
    private static float[] sampleScratch;
    private static ObjectList emitters;
    private static Vector3 tmpPos;
    private static Vector3 tmpNormal;
    private static Vector3 tmpVec;
    private static Vector3 tmpLast;
    private static Vector3 tmpCur;
    private static Vector3 tmpDelta;
    private static Vector3 tmpCross;
    private static Matrix4 tmpMatA;
    private static Matrix4 tmpMatB;
    private static Matrix4 tmpMatC;
    /**
     * 1/256, so the colour byte 255 maps to about 0.996 rather than 1.0.
     */
    private static float byteScale = 0.00390625f;
    private static Random random = new Random();

    static {
        intPool = new PooledIntList(1);
        keyHolder = new IntHolder(0);
        matRotZ = new Matrix4();
        matRotX = new Matrix4();
        // Fixed rotations, -90° about Z and 90° about X, applied to directions by updateParticle
        // in motionMode 1.
        matRotZ.rotate(-90.0f, 0.0f, 0.0f, 1.0f);
        matRotX.rotate(90.0f, 1.0f, 0.0f, 0.0f);
        particleBuffer = new MemoryBuffer(1024 * 1024, 1024 * 1024 * 2);
        trailBuffer = new MemoryBuffer(1024 * 256, 1024 * 512);
        MemoryBudget.register(particleBuffer);
        MemoryBudget.register(trailBuffer);
        // A global pool of 20971 particles shared by every emitter. freeIndices is a stack of free
        // slot ids, and freeCount is its height.
        particlePool = new Particle[20971];
        freeIndices = new int[20971];
        for (int i = 0; i < 20971; i++) {
            particlePool[i] = new Particle(i);
            freeIndices[i] = i;
        }
        freeCount = 20971;
        sampleScratch = new float[1024];
        emitters = new ObjectList();
        tmpPos = new Vector3();
        tmpNormal = new Vector3();
        tmpVec = new Vector3();
        tmpLast = new Vector3();
        tmpCur = new Vector3();
        tmpDelta = new Vector3();
        tmpCross = new Vector3();
        tmpMatA = new Matrix4();
        tmpMatB = new Matrix4();
        tmpMatC = new Matrix4();
    }

    /**
     * Effects are cached in trailBuffer, while emitters live in particleBuffer. The lookup goes
     * through the shared keyHolder, and a miss parses the file, which can throw ScriptException.
     * Stamping lastUsed keeps the effect from counting as reclaimable this frame.
     */
    private static ParticleEffect loadEffect(int id) {
        ParticleEffect result = (ParticleEffect) trailBuffer.getBlock(keyHolder.setValue(id));
        if (result == null) {
            result = new ParticleEffect(id);
            trailBuffer.addBlock(result);
        }
        result.lastUsed = Viewport.getFrameCounter();
        return result;
    }

    public static void releaseAll(GLStateCache gl) {
        particleBuffer.clear();
        releaseEmitters(gl);
    }

    /**
     * When the pool is empty, first asks particleBuffer to free 8 KiB of blocks. Only an emitter's
     * release() pushes particles back, so the single retry succeeds only if that freed at least
     * one emitter with particles.
     */
    private static Particle acquireParticle() {
        if (freeCount < 1) {
            particleBuffer.freeBytes(1024 * 8);
            if (freeCount < 1)
                throw new ScriptException("Particle item not enough");
        }
        int idx = freeIndices[--freeCount];
        return particlePool[idx];
    }

    public static void clearBuffer() {
        particleBuffer.clear();
    }

    /**
     * The lookup key; equals and hashCode depend only on it.
     */
    private PooledIntList source;
    /**
     * bufferSize is the byte count charged to MemoryBudget, and cacheSize the count reserved in
     * ImageMemory. release() zeroes both, which also marks the emitter as released.
     */
    private int bufferSize;
    private int cacheSize;
    private ParticleEffect effect;
    private int quadVbo;
    private int vertexBuffer;
    private Trail trail;
    /**
     * The frame counter of the last obtain call; isReclaimable compares against it.
     */
    private int ownerFrame;
    /**
     * For world-space emitters: the frame of the previous render and whether one happened, used to
     * measure how far the emitter moved.
     */
    private int lastFrame;
    private boolean hasLastFrame;
    private Matrix4 transformMatrix;
    private Vector3 emitPos;
    private Vector3 emitDelta;
    private Vector3 emitPrev;
    private Particle[] particles;

    /**
     * Builds the static quad geometry for one batch and uploads it as an array buffer (34962 is
     * GL_ARRAY_BUFFER). Each of 24 quads has two triangles over corners 0=(left,top),
     * 1=(left,bottom), 2=(right,bottom) and 3=(right,top). Each vertex is 4 floats: i*3, the
     * corner index, x and y. The shared quadBuffer is overwritten each time but uploaded
     * immediately.
     */
    private void initQuadBuffer(GLStateCache gl) {
        float left = CachedImage.getEdgeOffset(effect.trailCount, effect.trailWidth);
        float top = -CachedImage.getCornerOffset(effect.trailCount, effect.trailHeight);
        float right = left + effect.trailWidth;
        float bottom = top - effect.trailHeight;
        ((Buffer) quadBuffer).clear();
        for (int i = 0; i < 24; i++) {
            float slot = i * 3;
            quadBuffer.putFloat(slot);
            quadBuffer.putFloat(0.0f);
            quadBuffer.putFloat(left);
            quadBuffer.putFloat(top);
            quadBuffer.putFloat(slot);
            quadBuffer.putFloat(1.0f);
            quadBuffer.putFloat(left);
            quadBuffer.putFloat(bottom);
            quadBuffer.putFloat(slot);
            quadBuffer.putFloat(2.0f);
            quadBuffer.putFloat(right);
            quadBuffer.putFloat(bottom);
            quadBuffer.putFloat(slot);
            quadBuffer.putFloat(0.0f);
            quadBuffer.putFloat(left);
            quadBuffer.putFloat(top);
            quadBuffer.putFloat(slot);
            quadBuffer.putFloat(2.0f);
            quadBuffer.putFloat(right);
            quadBuffer.putFloat(bottom);
            quadBuffer.putFloat(slot);
            quadBuffer.putFloat(3.0f);
            quadBuffer.putFloat(right);
            quadBuffer.putFloat(top);
        }
        ((Buffer) quadBuffer).flip();
        vertexBuffer = ValueUtil.createBuffer(gl, 34962, quadBuffer);
        if (GLStateCache.vaoSupported) {
            createVertexArray(gl);
        }
    }

    /**
     * t is the percentage of a particle's life, and the curve needs at least 101 entries. Below
     * 100, adjacent entries are interpolated linearly: t = 42.5 gives curve[42] plus half the step
     * to curve[43]. At 100 or above, curve[100] is returned.
     */
    private float sampleCurve(float[] curve, float t) {
        float result;
        int index = (int) t;
        if (index < 100) {
            float v0 = curve[index];
            float v1 = curve[index + 1];
            result = v0 + (t - index) * (v1 - v0);
        } else {
            result = curve[100];
        }
        return result;
    }

    /**
     * count is the number of floats used in sampleScratch, two per particle. The colour alpha
     * arrives here as scale and reaches putParticle as its alpha. flag1 mirrors X for shape 0
     * world-space effects when flag is set.
     */
    private int buildParticleData(int count, float val, float scale, boolean flag) {
        boolean flag1 = flag && effect.shape == 0 && effect.worldSpace == 1;
        val = effect.worldSpace == 0 && flag ? 1f : val;
        // Example: 100 floats means 50 particles. That gives ceil(50/24) = 3 batches and a size of
        // 3*33 + 50*12 + 8 = 707 floats, with the 8 covering the leading batch-count float.
        int quadCount = (int) Math.ceil((count / 2.0f) / 24);
        // a 33-float header per batch of 24 particles, 12 floats per particle
        int quadDataSize = quadCount * 33 + count / 2 * 12 + 8;
        FloatBuffer fb = RenderContext.getFloatBuffer(quadDataSize);
        int pos = fb.position();
        fb.put(quadCount);
        int quadIdx = 24;
        for (int i = 0; i < count; i += 2) {
            // Each batch opens with its particle count, capped at 24, followed by the 32
            // emitter-parameter floats.
            if (quadIdx == 24) {
                fb.put(Math.min((count - i) / 2, 24));
                putEmitterParams(fb, flag);
                quadIdx = 0;
            }
            quadIdx++;
            putParticle(fb, i, val, scale, flag, flag1);
        }
        return pos;
    }

    /**
     * Local-space effects without fixedSpawn look the same wherever they are used, so their key
     * shrinks to the effect id alone and all such uses share one emitter. Other effects key on the
     * whole source list. A new emitter is built with new PooledIntList(source) rather than keeping
     * intPool, which the next call resets.
     */
    public static ParticleEmitter obtain(PooledIntList source) {
        ParticleEffect effect = loadEffect(source.peek());
        if (effect.worldSpace == 0 && !effect.fixedSpawn) {
            source = intPool.reset().push(source.peek());
        }
        ParticleEmitter result = (ParticleEmitter) particleBuffer.getBlock(source);
        if (result == null) {
            result = new ParticleEmitter(new PooledIntList(source));
            particleBuffer.addBlock(result);
        }
        result.ownerFrame = Viewport.getFrameCounter();
        return result;
    }

    /**
     * Locks emitters because release() appends under the same lock. GL buffers are deleted here
     * rather than in release(), since only this path has a GLStateCache.
     */
    public static void releaseEmitters(GLStateCache gl) {
        synchronized (emitters) {
            for (int i = 0; i < emitters.size(); i++) {
                ParticleEmitter em = (ParticleEmitter) emitters.get(i);
                em.releaseResources(gl);
            }
            emitters.clear();
        }
    }

    /**
     * Shape 2 builds a Trail; every other shape allocates pooled particles.
     */
    public ParticleEmitter(PooledIntList source) {
        effect = loadEffect(source.peek());
        if (effect.shape != 2) {
            if (effect.shape == 0) {
                transformMatrix = new Matrix4();
            }
            if (effect.worldSpace == 1 || effect.fixedSpawn) {
                emitPos = new Vector3();
                emitDelta = new Vector3();
                emitPrev = new Vector3();
            }
            // Sizes the particle set. Example: lifeMean 2, lifeVariance 0.5 and stepLength 1 give
            // stepCount 3. Then cycle 1, lifeBase 10 and lifeSpread 2 give 1*12*3 = 36 particles.
            int stepCount = (int) Math.ceil((effect.lifeMean + effect.lifeVariance) / effect.stepLength);
            int count = (int) (effect.cycle * (effect.lifeBase + effect.lifeSpread) * stepCount);
            particles = new Particle[count];
            int step = 1;
            float timeOffset = 0.0f;
            for (int i = 0; i < count; i++) {
                // The start-time spacing is the reciprocal of a rate drawn from lifeBase ±
                // lifeSpread. Burst effects use spacing 0, so every particle starts at the
                // beginning of its step.
                float lifeScale = 1f / (effect.lifeBase - effect.lifeSpread + random.nextFloat() * effect.lifeSpread * 2f);
                if (effect.burst) {
                    lifeScale = 0;
                }
                try {
                    particles[i] = acquireParticle();
                } catch (ScriptException e) {
                    for (int j = 0; j < i; j++)
                        recycleParticle(particles[j]);
                    throw e;
                }
                // Each particle's cycle restarts every stepLength*stepCount. startTime staggers
                // particles within a step by the accumulated spacing.
                particles[i].cycleLength = effect.stepLength * stepCount;
                particles[i].startTime = (step - 1) * effect.stepLength + timeOffset;
                particles[i].lifetime = effect.lifeMean - effect.lifeVariance + random.nextFloat() * 2f * effect.lifeVariance;
                particles[i].active = 0;
                // Static effects are seeded once here. World-space and fixedSpawn particles are
                // seeded at render time instead.
                if (effect.worldSpace != 1 && !effect.fixedSpawn) {
                    effect.initParticle(particles[i]);
                }
                timeOffset = timeOffset + lifeScale;
                // Once the spacing has filled one cycle, the next step begins. Past the last step
                // the loop stops early, leaving trailing slots null, and every loop over particles
                // stops at the first null.
                if (timeOffset >= effect.cycle) {
                    if (step > stepCount) {
                        break;
                    }
                    step++;
                    timeOffset = 0.0f;
                }
            }
            // Charges 100 bytes per particle plus 1024. A trail charges int(lifeBase) * 72 bytes
            // instead.
            bufferSize = count * 5 * 4 * 5 + 1024;
            cacheSize = 4096;
            this.source = source;
            MemoryBudget.allocate(bufferSize);
            ImageMemory.reserve(cacheSize);
        } else {
            trail = new Trail(effect);
            this.source = source;
            bufferSize = (int) effect.lifeBase * 9 * 2 * 4;
            MemoryBudget.allocate(bufferSize);
        }
    }

    /**
     * Skips drawing when the image is an outline, or when any world-matrix axis scale is below
     * 0.0001, which includes negative scales.
     */
    public void renderTrail(int frame) {
        CachedImage image = CachedImage.load(effect.texturePath);
        if (image.isOutline())
            return;
        RenderContext.getWorldMatrix().getScaleInto(tmpVec);
        if (tmpVec.x < 0.0001f || tmpVec.y < 0.0001f || tmpVec.z < 0.0001f)
            return;
        int pos = trail.buildTrail(frame, image, effect);
        if (pos >= 0) {
            RenderContext.drawEffectDual(this, image, pos, Viewport.getQuality() > 0 && effect.frameMode > 0);
        }
    }

    public void renderParticles(int frame, boolean visible) {
        if (!RenderContext.canDraw() || RenderContext.autoTest)
            return;
        if (isTrailless()) {
            renderParticlesWithFlags(frame, RenderContext.isBatching(), visible);
        } else {
            renderTrail(frame);
        }
    }

    /**
     * Draws the particle set for one frame. The chosen matrix goes into tmpMatA, which
     * updateParticle reads. World-space effects measure the emitter's motion and draw inside a
     * layer that is flushed before and finished after.
     */
    public void renderParticlesWithFlags(int frame, boolean flag, boolean visible) {
        CachedImage image = CachedImage.load(effect.texturePath);
        if (image.isOutline())
            return;
        tmpMatA.set(effect.worldSpace == 1 ? RenderContext.getWorldMatrix() : RenderContext.getCurrentMatrix());
        tmpMatA.getScaleInto(tmpVec);
        if (tmpVec.x < 0.0001f || tmpVec.y < 0.0001f || tmpVec.z < 0.0001f)
            return;
        // The largest axis scale, used as a uniform size and speed factor.
        float val = Math.max(Math.max(tmpVec.x, tmpVec.y), tmpVec.z);
        tmpMatB.setIdentity();
        if (effect.worldSpace == 1) {
            // If the previous render was within 150 frames, the movement since then becomes
            // emitDelta. Otherwise the delta is reset to zero, so a first render or a jump in
            // frames adds no displacement.
            if (hasLastFrame && Math.abs(lastFrame - frame) <= 150) {
                emitPrev.copyFrom(emitPos);
                tmpMatA.transformPoint(emitPos.set(0, 0, 0));
                emitDelta.copyFrom(emitPos).subtract(emitPrev);
            } else {
                tmpMatA.transformPoint(emitPos.set(0, 0, 0));
                emitDelta.set(0, 0, 0);
                hasLastFrame = true;
            }
            lastFrame = frame;
            // For shape 0, only the rotation part of the world matrix is kept, rebuilt from its
            // Euler angles. It is stored into transformMatrix after the batch is built.
            if (effect.shape == 0) {
                tmpMatC.set(RenderContext.getWorldMatrix());
                tmpMatC.getEulerAngles(tmpVec);
                tmpMatB.setEulerAngles(tmpVec.x, tmpVec.y, tmpVec.z);
            }
            RenderContext.flushLayer();
            RenderContext.applyClip();
        }
        int savedTimeBase = RenderContext.getTimeBase();
        // Effects with depthMode 1 draw with time base 2, and the saved base is restored after
        // drawing.
        boolean realTime = effect.depthMode == 1 && savedTimeBase != 2;
        if (realTime) {
            RenderContext.setTimeBase(2);
        }
        boolean dynamicParticles = effect.worldSpace == 1 || effect.fixedSpawn;
        float rate = effect.emitRate;
        // Converts the frame number to effect time. Example: emitRate 60 gives invRate ≈ 0.017667,
        // so frame 600 gives timeVal ≈ 6.0006 * 0.017667 ≈ 0.106.
        float invRate = 1f / rate + 0.001f;
        float timeVal = frame * 0.010001f * invRate;
        float[] buf = sampleScratch;
        int activeCount = 0;
        for (int i = 0; i < particles.length; i++) {
            float elapsed = timeVal - effect.delay;
            Particle par = particles[i];
            if (par == null)
                break;
            if (elapsed < par.startTime)
                continue;
            // The particle's position within its repeating cycle. The negated test below also
            // treats a NaN, as from a zero cycleLength, as dead.
            float cycleTime = (elapsed - par.startTime) % par.cycleLength;
            if (!(cycleTime <= par.lifetime)) {
                if (dynamicParticles)
                    par.active = 0;
                continue;
            }
            boolean usable = true;
            // Dynamic particles are re-seeded at the start of each cycle, after being inactive, or
            // on frame 0. When not visible they are skipped instead. emitPrev is reused as scratch
            // here, since emitDelta has already been computed from it.
            if (dynamicParticles && (cycleTime <= invRate || par.active == 0 || frame == 0)) {
                if (visible) {
                    effect.initParticle(par);
                    if (effect.worldSpace == 1) {
                        effect.updateParticle(par, val, emitPrev.copyFrom(emitDelta).scale(cycleTime * rate));
                    }
                    par.active = 1;
                } else {
                    usable = false;
                }
            }
            // sampleScratch holds 1024 floats, so at most 512 particles draw per call; any beyond
            // that are dropped.
            if (usable && activeCount + 2 <= buf.length) {
                buf[activeCount++] = i;
                buf[activeCount++] = cycleTime;
            }
        }
        float alpha = RenderContext.currentColor()[3];
        // Nearly transparent emitters build and draw nothing.
        if (activeCount > 0 && alpha > 0.010001f) {
            int posBefore = buildParticleData(activeCount, val, alpha, flag);
            if (transformMatrix != null)
                transformMatrix.set(tmpMatB);
            RenderContext.drawEffect(this, image, posBefore, effect.ready);
        }
        if (realTime) {
            RenderContext.setTimeBase(savedTimeBase);
        }
        if (effect.worldSpace == 1) {
            RenderContext.finishLayer();
        }
    }

    /**
     * Reads the vertex count written by buildTrail and limits the buffer to count*16 bytes, 4
     * floats per vertex. The buffer is cleared afterwards so its position and limit do not affect
     * the next user. useRed fills texture slot 5 and raises tint[1].
     */
    public void drawBuffered(GLStateCache gl, ByteBuffer src, CachedImage img, int pos, boolean useRed) {
        RenderState data = RenderState.obtain();
        if (useRed) {
            data.textureIds[5] = RenderContext.postKey.computeSortKey(gl);
        }
        ((Buffer) src).position(pos);
        int quads = src.getInt();
        ((Buffer) src).limit(src.position() + quads * 16);
        data.textureIds[0] = img.computeSortKey(gl);
        data.byteData = src;
        data.vertexOffset = quads;
        data.tint[0] = 0.1f;
        data.tint[1] = useRed ? 0.5f : 0.0f;
        ModelRenderer renderer = ShaderManager.getGraphics();
        gl.resetModelToView();
        renderer.drawTrail(gl, data);
        ((Buffer) src).clear();
    }

    /**
     * The quad geometry is created on first use, and again after releaseResources zeroes
     * vertexBuffer. length is the position returned by buildParticleData.
     */
    public void submitBatch(GLStateCache gl, FloatBuffer buf, CachedImage image, int length, float val) {
        if (vertexBuffer == 0) {
            initQuadBuffer(gl);
        }
        RenderState data = RenderState.obtain();
        data.dataOffset = effect.shape;
        data.attributes = effect.rotationMode;
        data.textureIds[0] = image.computeSortKey(gl);
        data.positionBuffer = vertexBuffer;
        data.vao = quadVbo;
        data.zOffset = val;
        data.vertexData = buf;
        data.index = length;
        data.transform = transformMatrix;
        ShaderManager.getGraphics().drawParticles(gl, data);
    }

    /**
     * Unpacks 0xRRGGBB into three channels scaled by 1/256, ignoring the top byte and writing 0 as
     * the fourth value. For example, 0xFF8000 gives about 0.996, 0.5 and 0.
     */
    private void putColor(FloatBuffer fb, int color) {
        fb.put(((0xff0000 & color) >> 16) * byteScale);
        fb.put(((0xff00 & color) >> 8) * byteScale);
        fb.put((color & 0xff) * byteScale);
        fb.put(0.0f);
    }

    /**
     * Writes 12 floats for one particle. idx points at its (index, cycle time) pair, and t is the
     * percentage of its life used, so 1.5 of 3 gives 50. flag flips Y through sign, and flag3
     * flips X velocity.
     */
    private void putParticle(FloatBuffer fb, int idx, float scale, float alpha, boolean flag, boolean flag3) {
        Particle particle = particles[(int) sampleScratch[idx + 0]];
        float lifetime = sampleScratch[idx + 1];
        float t = lifetime / particle.lifetime * 100.0f;
        float sign = flag ? -1 : 1;
        // Size is spinRate times the size curve. It is then scaled by the matrix scale for shape
        // 1, or by sizeMul otherwise.
        float scaleV = (effect.sizeCurve.length > 0 ? particle.spinRate * sampleCurve(effect.sizeCurve, t) : particle.spinRate) *
                (effect.shape == 1 ? scale : particle.sizeMul);
        float spin = (effect.alphaCurve.length > 0 ? particle.spin * sampleCurve(effect.alphaCurve, t) : particle.spin) * alpha;
        // Travel along the velocity uses the distance curve scaled by lifetime/100 when present,
        // and the raw cycle time otherwise.
        float timeFactor = effect.distanceCurve.length > 0 ? 0.010001f * particle.lifetime * sampleCurve(effect.distanceCurve, t) : lifetime;
        float px = particle.posX + (flag3 ? -particle.velX : particle.velX) * timeFactor;
        float py = particle.posY + particle.velY * timeFactor * sign;
        float pz = particle.posZ + timeFactor * particle.velZ;
        float factor = effect.radiusMax;
        float m = particle.sizeMul * factor;
        // Spherical spawns are pushed out from the centre along their direction by
        // radiusMax*sizeMul.
        if (m != 0f && effect.direction == 0) {
            px += particle.dirX * m;
            py += (flag ? -1 : 1) * particle.dirY * m;
            pz += particle.dirZ * m;
        }
        if (effect.motionMode != 0.0f) {
            // Mode 2 adds linearSpeed*time plus 50*acceleration*time² along each enabled axis,
            // divided by the scale for local-space effects. Example: speed 10, acceleration 0.2,
            // time 2 and scale 1 give 20 + 40 = 60.
            if (effect.motionMode == 2) {
                float travel = effect.linearSpeed * sign * lifetime +
                        50 * effect.acceleration * lifetime * lifetime / (effect.worldSpace == 1 ? 1 : scale);
                if (effect.axisX != 0) {
                    px += travel;
                }
                if (effect.axisY != 0) {
                    py += travel * sign * (effect.shape == 0 ? -scale : scale);
                }
                if (effect.axisZ != 0) {
                    pz += travel;
                }
            }
            // Mode 3 rotates the point by the same angle law, in degrees, about each enabled axis
            // in the order X, Y, Z. The pivot sits at pos minus start. For particles whose pos
            // equals start, as initParticle leaves them, that pivot is the origin.
            if (effect.motionMode == 3) {
                double angle = effect.linearSpeed * sign * lifetime +
                        50 * effect.acceleration * lifetime * lifetime;
                if (effect.shape == 0) {
                    angle = -angle;
                }
                angle = Math.toRadians(angle);
                float sin = (float) Math.sin(angle);
                float cos = (float) Math.cos(angle);
                float dx = particle.startX - particle.posX;
                float dy = particle.startY - particle.posY;
                float dz = particle.startZ - particle.posZ;
                float ox = px + dx;
                float oy = py + dy;
                float oz = pz + dz;
                float newY;
                if (effect.axisX != 0.0f) {
                    newY = oy * cos - oz * sin;
                    oz = oz * cos + oy * sin;
                    oy = newY;
                }
                if (effect.axisY != 0.0f) {
                    newY = ox * cos - oz * sin;
                    oz = oz * cos + ox * sin;
                    ox = newY;
                }
                if (effect.axisZ != 0.0f) {
                    newY = ox * cos - oy * sin;
                    oy = oy * cos + ox * sin;
                    ox = newY;
                }
                px = ox - dx;
                py = oy - dy;
                pz = oz - dz;
            }
        }
        float time = 0;
        // For rotationMode 0: uvOffset plus uvScale times time, with time taken from the rotation
        // curve when present, scaled by lifetime/100.
        if (effect.rotationMode == 0) {
            time = (effect.rotationCurve.length > 0 ? particle.lifetime * 0.010001f * sampleCurve(effect.rotationCurve, t) : lifetime)
                    * particle.uvScale + particle.uvOffset;
        }
        float frame = particle.frame;
        // Frame animation driven by life. Example: t 50, frameSpeed 3 and frameCount 8 give phase
        // ≈ 0.5005 and frame 4. The epsilon keeps the value just above the whole number.
        if (effect.frameMode == 2) {
            float phase = 0.010001f * t * effect.frameSpeed % 1;
            frame = (int) (effect.frameCount * phase) + 0.000001f;
        }
        float blend = effect.blendCurve.length > 0 ? sampleCurve(effect.blendCurve, t) : 1f;
        fb.put(px);
        fb.put(py);
        fb.put(pz);
        fb.put(0);
        fb.put(time);
        fb.put(scaleV);
        fb.put(spin);
        fb.put(frame);
        fb.put(blend);
        // Both branches write three more floats, so every particle is exactly 12 floats, matching
        // the size computed in buildParticleData.
        if (effect.rotationMode == 1) {
            fb.put(particle.velX);
            fb.put(particle.velY);
            fb.put(particle.velZ);
            return;
        } else {
            fb.put(0);
            fb.put(0);
            fb.put(0);
            return;
        }
    }

    /**
     * Writes 32 floats: the UV cell, frameCount, frameColumns, ±1 and 0 from flag, the 16 quadUvs,
     * and the two colours. Together with the batch count float, these make up the 33-float header.
     */
    private void putEmitterParams(FloatBuffer floats, boolean flag) {
        floats.put(effect.uvRect[0]);
        floats.put(effect.uvRect[1]);
        floats.put(effect.uvRect[2]);
        floats.put(effect.uvRect[3]);
        floats.put(effect.frameCount);
        floats.put(effect.frameColumns);
        if (!flag) {
            floats.put(-1.0f);
            floats.put(0);
        } else {
            floats.put(1.0f);
            floats.put(0);
        }
        floats.put(quadUvs);
        putColor(floats, effect.startColor);
        putColor(floats, effect.endColor);
    }

    /**
     * deleteBuffers with count 1 and offset 0 covers handles[0], the vertex buffer. Zeroing
     * vertexBuffer makes submitBatch rebuild the geometry on later use.
     */
    private void releaseResources(GLStateCache gl) {
        int[] handles = new int[] {vertexBuffer, quadVbo};
        gl.genNoop(1, handles, 1);
        gl.deleteBuffers(1, handles, 0);
        vertexBuffer = 0;
        particles = null;
        trail = null;
    }

    /**
     * Records attribute 0 as 4 GL_FLOAT values (5126) per vertex with stride 0, matching
     * initQuadBuffer's layout.
     */
    private void createVertexArray(GLStateCache gl) {
        ShaderManager.getGraphics().resetBoundBuffers();
        int[] vaoHolder = new int[1];
        gl.releaseBuffersNoop(1, vaoHolder, 0);
        quadVbo = vaoHolder[0];
        gl.bindNoop(quadVbo);
        gl.bindBuffer(34962, vertexBuffer);
        gl.enableVertexAttribArray(0);
        gl.setVertexAttribPointer(0, 4, 5126, false, 0, 0);
        gl.bindNoop(0);
    }

    @Override
    public int size() {
        return bufferSize;
    }

    /**
     * An emitter can be reclaimed once obtain has not returned it during the current frame
     * counter.
     */
    @Override
    public boolean isReclaimable() {
        return ownerFrame < Viewport.getFrameCounter();
    }

    public boolean isTrailless() {
        return trail == null;
    }

    /**
     * Returns the effect's worldSpace value.
     */
    public int getBlendMode() {
        return effect.worldSpace;
    }

    /**
     * Accepting a PooledIntList lets particleBuffer.getBlock(source) match emitters by key. Any
     * other type throws ClassCastException.
     */
    @Override
    public boolean equals(Object o) {
        PooledIntList that = o instanceof ParticleEmitter ? ((ParticleEmitter) o).source : (PooledIntList) o;
        return source.equals(that);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    /**
     * The size check makes release run once: after the first call both sizes are zero, so
     * particles are not pushed back twice and the emitter is not queued twice. Trail emitters pass
     * the check through bufferSize alone.
     */
    @Override
    public void release() {
        if (bufferSize != 0 || cacheSize != 0) {
            if (particles != null) {
                for (int i = 0; i < particles.length; i++) {
                    Particle p = particles[i];
                    if (p == null)
                        break;
                    recycleParticle(p);
                }
            }
            MemoryBudget.addRemaining(bufferSize);
            ImageMemory.releaseBytes(cacheSize);
            bufferSize = 0;
            cacheSize = 0;
            synchronized (emitters) {
                emitters.add(this);
            }
        }
    }

    /**
     * Pushes the slot id back onto the free stack with no duplicate check, so each particle must
     * be recycled only once.
     */
    private static void recycleParticle(Particle p) {
        freeIndices[freeCount++] = p.id;
    }
}
