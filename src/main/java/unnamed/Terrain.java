/*
 * Loads a walkable triangle mesh for one level from a binary stream and answers queries on it:
 * which triangle holds an x,z point, where a ray meets the mesh, how a step along a heading slides
 * against walls, and a path between two points. Loaded terrains live in a shared cache, and their
 * byte estimate is charged to MemoryBudget on load and returned on release. A point query descends
 * a quadtree of cells, a ray query descends an octree of boxes, and a path comes from a best-first
 * search over triangle neighbours followed by a funnel pass over the shared edges. Each public
 * query first resets the static result list and vertex pool and then fills resultPoints with x,z
 * points, which fillVertices copies out, so results hold only until the next query on any
 * instance.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implements the cache block contract: size reports the byte estimate, release drops the tables,
 * and equals and hashCode go by the source name.
 */
public final class Terrain implements Block {

    /**
     * Shared by every instance; load looks terrains up here by name before reading a file.
     */
    private static MemoryBuffer cache;

    static {
        cache = new MemoryBuffer(1048576, 2097152);
        MemoryBudget.register(cache);
    }
    /**
     * Triangles from the end of a found path back to its start, filled by buildPath and read by
     * traceEdge.
     */
    private ObjectList chain;
    /**
     * Open list for findPath; it is kept unsorted, and popMinCost scans it for the lowest
     * priority.
     */
    private ObjectList openSet;
    /**
     * Triangle indices gathered from the octree leaves the ray reaches; reused by every raycast
     * call.
     */
    private IntList hitIndices;
    /**
     * Bumped once per search; a triangle whose visitStamp differs has not been reached in the
     * current search, so the triangles need no reset between searches.
     */
    private int searchGeneration;
    private Triangle[] triangles;
    /**
     * Byte estimate: 128 per triangle, 2 per entry of each short table, plus the height map's own
     * count.
     */
    private int memoryBytes;
    /**
     * Octree over the triangles with its root at entry 0: 0 is an empty node, a negative value v
     * is a leaf starting at leafTriangles[-v-1], and a positive value is the index of the first of
     * eight consecutive child entries.
     */
    private short[] nodeLinks;
    /**
     * Leaf runs, each a count followed by that many triangle indices.
     */
    private short[] leafTriangles;
    /**
     * Quadtree over x,z: entry node+quadrant holds 0 for nothing, a negative value v for the cell
     * at cellTriangles[-v-1], or a positive base index of a child's four entries.
     */
    private short[] cellChildren;
    /**
     * Cell runs laid out like leafTriangles: a count, then triangle indices.
     */
    private short[] cellTriangles;
    /**
     * Mesh bounds; the quadtree splits the x,z extent and the octree splits the whole box.
     */
    private float minX;
    private float minY;
    private float minZ;
    private float maxX;
    private float maxY;
    private float maxZ;
    private HeightMap heightMap;
    private String sourceName;
    /**
     * Five x,z pairs: no offset, then two units back and forward on z, then on x.
     * findPathBetweenPoints tries them in order as fixed offsets; slide starts at index 2 and
     * scales them by speed.
     */
    private static float[] probeOffsets = {0.0F, 0.0F, 0.0F, -2.0F, 0.0F, 2.0F, -2.0F, 0.0F, 2.0F, 0.0F};
    /**
     * Scratch vectors shared by all instances and by Triangle, so any query overwrites them;
     * hitPoint also carries ray and edge hits from one method to the next.
     */
    private static Vector3 hitPoint = new Vector3();
    private static Vector3 tmpVector = new Vector3();
    private static Vector3 planePoint = new Vector3();
    /**
     * Preallocated points handed out by allocVertex. Each public query resets poolIndex to 0 and
     * can take at most 256 points before the next reset; points already in resultPoints are pool
     * objects that later queries reuse.
     */
    private static Vector2[] vertexPool;
    private static int poolIndex;
    /**
     * Output of the last query as x,z points, read by fillVertices.
     */
    private static ObjectList resultPoints;
    /**
     * Shared ray, set up from the screen by the picking methods or aimed straight down by
     * pathFromRay.
     */
    private static Ray ray;

    static {
        vertexPool = new Vector2[256];
        for (int i = 0; i < vertexPool.length; i++) {
            vertexPool[i] = new Vector2();
        }
        poolIndex = 0;
        resultPoints = new ObjectList();
        ray = new Ray();
    }

    /**
     * Fields are read in a fixed order: a version that must be 6, a short-prefixed triangle list,
     * four short-prefixed short tables, six bound floats, then the height map. Counts are signed
     * shorts, so a count above 32767 reads as negative. Any failure, the version check included,
     * is printed and rethrown as GameException naming the terrain.
     */
    public Terrain(String name) {
        chain = new ObjectList();
        openSet = new ObjectList();
        hitIndices = new IntList();
        searchGeneration = 0;
        try {
            // Drops the last three characters of name and appends .ee, so map.xy is read from
            // map.ee.
            String realName = name.substring(0, name.length() - 3) + ".ee";
            DataInputStream dis = new DataInputStream(new BufferedInputStream(FileStore.openStream(realName)));
            int version = dis.readShort();
            if (version != 6) {
                throw new GameException("format error");
            } else {
                int triangleCount = dis.readShort();
                triangles = new Triangle[triangleCount];

                for (int i = 0; i < triangleCount; i++) {
                    triangles[i] = new Triangle(dis);
                }

                memoryBytes += triangleCount * 128;
                int nodeLinksLen = dis.readShort();
                nodeLinks = new short[nodeLinksLen];

                int i;
                for (i = 0; i < nodeLinksLen; i++) {
                    nodeLinks[i] = dis.readShort();
                }

                memoryBytes += nodeLinksLen * 2;
                i = dis.readShort();
                leafTriangles = new short[i];

                int idx;
                for (idx = 0; idx < i; idx++) {
                    leafTriangles[idx] = dis.readShort();
                }

                memoryBytes += i * 2;
                idx = dis.readShort();
                cellChildren = new short[idx];

                int idx2;
                for (idx2 = 0; idx2 < idx; idx2++) {
                    cellChildren[idx2] = dis.readShort();
                }

                memoryBytes += idx * 2;
                idx2 = dis.readShort();
                cellTriangles = new short[idx2];

                for (int j = 0; j < idx2; j++) {
                    cellTriangles[j] = dis.readShort();
                }

                memoryBytes += idx2 * 2;
                minX = dis.readFloat();
                minY = dis.readFloat();
                minZ = dis.readFloat();
                maxX = dis.readFloat();
                maxY = dis.readFloat();
                maxZ = dis.readFloat();
                heightMap = new HeightMap(dis);
                memoryBytes += heightMap.byteSize;
                dis.close();
                sourceName = name;
                // Charged only after every table has been read, so a failed load charges nothing.
                MemoryBudget.allocate(memoryBytes);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load terrain " + name);
        }
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Twice the signed area of a, b, c, that is, the cross product of a-c and b-c; its sign tells
     * on which side of the line through c and a the point b lies. For a=(1,0), b=(0,1), c=(0,0) it
     * gives 1*1-0*0=1, and swapping a and b gives -1.
     */
    private float orientation(Vector2 a, Vector2 b, Vector2 c) {
        return (a.x - c.x) * (b.y - c.y) - (a.y - c.y) * (b.x - c.x);
    }

    /**
     * Descends the quadtree from node nodeIdx over the given x,z bounds and returns the cell
     * offset into cellTriangles, or -1 when a child entry is 0. Quadrant bit 1 is set for x above
     * the middle and bit 2 for z above it, and points on a midline go to the lower half. For
     * bounds 0..100 and point (70,20) the middle is 50,50, so the quadrant is 1 and the search
     * goes on in x 50..100, z 0..50.
     */
    private int findCell(int nodeIdx, float px, float pz, float minX, float minZ, float maxX, float maxZ) {
        float midX = minX + (maxX - minX) * 0.5F;
        float midZ = minZ + (maxZ - minZ) * 0.5F;
        int quadrant = (px > midX ? 1 : 0) + (pz > midZ ? 2 : 0);
        short ref = cellChildren[nodeIdx + quadrant];
        if (ref < 0) {
            return -ref - 1;
        } else if (ref > 0) {
            switch (quadrant) {
                case 0:
                    return findCell(ref, px, pz, minX, minZ, midX, midZ);
                case 1:
                    return findCell(ref, px, pz, midX, minZ, maxX, midZ);
                case 2:
                    return findCell(ref, px, pz, minX, midZ, midX, maxZ);
                case 3:
                    return findCell(ref, px, pz, midX, midZ, maxX, maxZ);
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Copies resultPoints into out as x, z float pairs in order and returns the number of floats
     * written, so three points give six floats. The second value of each point holds the world z
     * coordinate.
     */
    public static int fillVertices(Variant out) {
        int pointCount = resultPoints.size();
        int byteIdx = 0;

        for (int i = 0; i < pointCount; i++) {
            Vector2 point = (Vector2) resultPoints.get(i);
            out.arrayElementAt(byteIdx++).setFloat(point.x);
            out.arrayElementAt(byteIdx++).setFloat(point.y);
        }
        return pointCount * 2;
    }

    /**
     * Returns the open entry with the lowest priority, taking the first one on ties, and removes
     * it by moving the last entry into its slot, so list order is not kept. The list must not be
     * empty; findPath calls this only while the open list has entries.
     */
    private Triangle popMinCost(ObjectList open) {
        float minCost = Float.MAX_VALUE;
        int size = open.size();
        int minIdx = -1;

        for (int i = 0; i < size; i++) {
            float cost = ((Triangle) open.get(i)).priority;
            if (cost < minCost) {
                minCost = cost;
                minIdx = i;
            }
        }

        Triangle result = (Triangle) open.get(minIdx);
        if (minIdx < size - 1) {
            open.set(minIdx, open.last());
        }

        open.removeLast();
        return result;
    }

    /**
     * Returns the cached terrain for name, or reads it and adds it to the cache; a failed read
     * throws GameException and caches nothing.
     */
    public static Terrain load(String name) {
        Terrain terrain = (Terrain) cache.getBlock(name);
        if (terrain == null) {
            terrain = new Terrain(name);
            cache.addBlock(terrain);
        }

        return terrain;
    }

    /**
     * Appends the triangle indices of every octree leaf whose box passes the ray test, walking
     * from node nodeIdx with box centre (cx, cy, cz) and half sizes hw, hh, hd. Nodes with link 0
     * are skipped, and the root at index 0 is entered without a box test. A triangle stored in
     * several leaves is appended once per leaf.
     */
    private void collectInBox(IntList out, Ray ray, int nodeIdx, float cx, float cy, float cz, float hw, float hh, float hd) {
        short link = nodeLinks[nodeIdx];
        if (link != 0 && (nodeIdx <= 0 || ray.intersectBox(tmpVector.set(cx, cy, cz), hw, hh, hd, hitPoint) >= 1)) {
            if (link < 0) {
                // 叶节点
                int leafIdx = -link - 1;
                // A leaf run is its count followed by the indices: with leafIdx 10 and
                // leafTriangles[10] = 3, entries 11 to 13 are appended.
                int end = leafIdx + leafTriangles[leafIdx] + 1;

                for (int i = leafIdx + 1; i < end; i++) {
                    out.add(leafTriangles[i]);
                }
            } else {
                // 内部节点，递归处理八个子节点
                float halfHW = hw * 0.5F;
                float halfHH = hh * 0.5F;
                float halfHD = hd * 0.5F;
                float left = cx - halfHW;
                float right = cx + halfHW;
                float top = cy + halfHH;
                float bottom = cy - halfHH;
                float front = cz - halfHD;
                float back = cz + halfHD;
                // Children are the entries link to link+7 in a fixed octant order, each half the
                // parent's size and centred half a parent half-size away; a parent at x 50 with hw
                // 50 has children at x 25 and 75, each with hw 25.
                int virtualIdx = link;
                collectInBox(out, ray, virtualIdx, left, top, front, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, left, bottom, front, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, right, top, front, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, right, bottom, front, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, left, top, back, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, left, bottom, back, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, right, top, back, halfHW, halfHH, halfHD);
                virtualIdx++;
                collectInBox(out, ray, virtualIdx, right, bottom, back, halfHW, halfHH, halfHD);
            }
        }
    }

    /**
     * Turns the triangle chain into corner points with a funnel pass. Each triangle's entry edge
     * is a portal, walked from the triangle after the start toward the end, and index 0 uses the
     * end point as a zero-width last portal. The apex begins at start; when a new portal point
     * crosses one leg of the funnel, the point at the end of that leg becomes the new apex, a copy
     * goes into path, and scanning resumes after that leg's portal. The end point is always added
     * last.
     */
    private void traceEdge(Vector2 start, Vector2 end, ObjectList path) {
        // The apex is a pool point changed in place, so path always receives copies of it.
        Vector2 apex = allocVertex().copyFrom(start);
        boolean findApex = true; // 是否正在寻找下一个拐点
        Vector2 leftPoint = null;
        Vector2 rightPoint = null;
        int leftIdx = 0;
        int rightIdx = 0;
        // chain ends with the start triangle, which has no entry edge, so the walk begins one
        // entry before it.
        int triSize = chain.size() - 2; // 跳过链尾的起点三角形

        Vector2 foundLeftPoint;
        Vector2 foundRightPoint;
        for (int i = triSize; i >= 0; i--) {
            Triangle tri = (Triangle) chain.get(i);
            if (i > 0) {
                foundLeftPoint = tri.vertices2d[tri.entryEdge];
                foundRightPoint = tri.vertices2d[(tri.entryEdge + 1) % 3];
            } else {
                foundRightPoint = end;
                foundLeftPoint = end;
            }

            if (findApex) {
                // 检查是否重合节点
                if ((apex.x == foundLeftPoint.x && apex.y == foundLeftPoint.y) || (apex.x == foundRightPoint.x && apex.y == foundRightPoint.y)) {
                    // A portal that touches the apex adds no corner, so it is skipped until the
                    // funnel can open.
                    continue;
                }

                // 设置初始状态
                path.add(allocVertex().copyFrom(apex));
                leftPoint = foundLeftPoint;
                rightPoint = foundRightPoint;
                leftIdx = rightIdx = i;
                findApex = false;
            } else {
                // The new right point lies past the left leg, so the left point is a corner;
                // setting i to leftIdx makes the loop continue from the portal after it.
                if (orientation(apex, leftPoint, foundRightPoint) < 0.0F) {
                    apex.copyFrom(leftPoint);
                    findApex = true;
                    i = leftIdx;
                    continue;
                }

                // Mirror case: the new left point lies past the right leg, so the right point
                // becomes the corner.
                if (orientation(apex, rightPoint, foundLeftPoint) > 0.0F) {
                    apex.copyFrom(rightPoint);
                    findApex = true;
                    i = rightIdx;
                    continue;
                }

                // A leg narrows only when the new point differs from the current one and lies
                // inside the leg; a wider point leaves the leg as it is.
                if ((leftPoint.x != foundLeftPoint.x || leftPoint.y != foundLeftPoint.y) && orientation(apex, leftPoint, foundLeftPoint) >= 0.0F) {
                    leftPoint = foundLeftPoint;
                    leftIdx = i;
                }

                if ((rightPoint.x != foundRightPoint.x || rightPoint.y != foundRightPoint.y) && orientation(apex, rightPoint, foundRightPoint) <= 0.0F) {
                    rightPoint = foundRightPoint;
                    rightIdx = i;
                }
            }
        }

        path.add(allocVertex().copyFrom(end));
    }

    /**
     * Fills chain with tri and then its parent links back to the search start. With reverse set,
     * tri is added twice, and traceEdge reads the extra copy at index 0 as the place of the end
     * point. findPath clears the start triangle's parent, which ends the walk.
     */
    private void buildPath(Triangle tri, boolean reverse) {
        chain.clear();
        if (reverse) {
            chain.add(tri);
        }

        chain.add(tri);

        while (tri.parent != null) {
            tri = tri.parent;
            chain.add(tri);
        }
    }

    /**
     * Meets the ray with the horizontal plane at height y and writes the point to result. A ray
     * whose y direction is within single-precision epsilon of zero counts as parallel, and a plane
     * behind the origin is a miss; both return false and leave result unchanged. For origin y 100,
     * direction y -1 and y 0, t is 100 and the point lies 100 units along the direction.
     * Overwrites the shared tmpVector and planePoint.
     */
    private static boolean intersectHeightPlane(Ray ray, float y, Vector3 result) {
        boolean hit = false;
        tmpVector.set(0.0F, 1.0F, 0.0F);
        float dot = tmpVector.dot(ray.direction);
        if (!(Math.abs(dot) < 1.1920929E-7F)) {
            planePoint.set(0.0F, y, 0.0F);
            float t = (tmpVector.dot(planePoint) - tmpVector.dot(ray.origin)) / dot;
            if (!(t < 0.0F)) {
                result.copyFrom(ray.direction).scale(t).add(ray.origin);
                hit = true;
            }
        }

        return hit;
    }

    /**
     * Hands out the next pool point without clearing it, so callers always set it or copy into it.
     */
    private static Vector2 allocVertex() {
        return vertexPool[poolIndex++];
    }

    @Override
    public int size() {
        // The byte estimate summed while loading; zero after release.
        return memoryBytes;
    }

    /**
     * Moves from (x, z) by speed along angleDeg and stores the single resulting point in
     * resultPoints. The heading uses sin for x and cos for z, so 0 degrees moves toward +z and 90
     * degrees toward +x. When the target is off the mesh, the move becomes a point beside the
     * blocking wall edge; the start point is kept when no such edge is found or the wall point is
     * itself off the mesh.
     */
    public void slide(float x, float z, float angleDeg, float speed) {
        // 移动后的位置x和z
        float testX = (float) (x + Math.sin(Math.toRadians((double) angleDeg)) * (double) speed);
        float testZ = (float) (z + Math.cos(Math.toRadians(angleDeg)) * speed);
        resultPoints.clear();
        poolIndex = 0;
        if (findTriangle(testX, testZ) >= 0) {
            resultPoints.add(allocVertex().set(testX, testZ));
        } else {
            int startIdx = findTriangle(x, z);
            if (startIdx < 0) {
                resultPoints.add(allocVertex().set(x, z));
            } else {
                Triangle startTri = triangles[startIdx];
                // Finds the edge of the start triangle crossed by the segment from the triangle's
                // centre, not from (x, z), toward the target; hitPoint gets the crossing moved two
                // units toward the centre.
                int intersectEdge = startTri.intersectEdge(testX, testZ, hitPoint);
                if (intersectEdge < 0) {
                    resultPoints.add(allocVertex().set(x, z));
                } else {
                    // The crossed edge leads to another triangle, so it is no wall; points around
                    // the target, scaled by speed, are probed for a different triangle whose
                    // crossed edge has no neighbour.
                    if (startTri.neighbors[intersectEdge] >= 0) {
                        boolean foundNeighbor = false;
                        int i = 2;

                        while (i < probeOffsets.length) {
                            float nx = testX + probeOffsets[i] * speed;
                            float nz = testZ + probeOffsets[i + 1] * speed;
                            int neighborIdx = findTriangle(nx, nz);
                            if (neighborIdx >= 0 && neighborIdx != startIdx) {
                                startTri = triangles[neighborIdx];
                                intersectEdge = startTri.intersectEdge(testX, testZ, hitPoint);
                                if (intersectEdge >= 0 && startTri.neighbors[intersectEdge] < 0) {
                                    foundNeighbor = true;
                                    break;
                                }
                            }

                            i += 2;
                        }

                        if (!foundNeighbor) {
                            resultPoints.add(allocVertex().set(x, z));
                            return;
                        }
                    }

                    // 查看墙面的坐标
                    Vector3 wallStart = startTri.vertices[(intersectEdge + 1) % 3];
                    Vector3 wallEnd = startTri.vertices[intersectEdge];
                    float deltaZ = wallEnd.z - wallStart.z;
                    float deltaX = wallEnd.x - wallStart.x;
                    float wallResX = testX, wallResZ = testZ;
                    if (deltaZ != 0.0F && deltaX != 0.0F) {
                        // 墙面没有水平或垂直
                        float slope = deltaZ / deltaX;
                        float slopeSq = slope * slope;
                        wallResX = (slopeSq * wallStart.x + slope * (testZ - wallStart.z) + testX) / (1.0F + slopeSq);
                        wallResZ = wallStart.z + slope * (wallResX - wallStart.x);
                        // 增加额外的偏转
                        Vector2 tmp = allocVertex().set(wallResX, wallResZ);
                        tmp.subtract(startTri.center2d);
                        tmp.normalize();
                        wallResX -= tmp.x * 10.0F;
                        wallResZ -= tmp.y * 10.0F;
                    } else {
                        // A wall along x keeps the target x and takes z from the nudged crossing;
                        // a wall along z keeps the target z and takes x from it.
                        if (deltaZ == 0.0F) {
                            // 墙面水平
                            wallResZ = hitPoint.z;
                        } else {
                            // 墙面垂直
                            wallResX = hitPoint.x;
                        }
                    }

                    // The wall point is used only when it lies on the mesh; otherwise the start
                    // point is kept.
                    if (findTriangle(wallResX, wallResZ) >= 0) {
                        z = wallResZ;
                        x = wallResX;
                    }

                    resultPoints.add(allocVertex().set(x, z));
                }
            }
        }
    }

    public boolean contains(float x, float z) {
        return findTriangle(x, z) >= 0;
    }

    /**
     * Finds the quadtree cell holding the point and tests only that cell's triangles, returning
     * the index of the first one that contains it. Returns -1 when the point falls in an empty
     * quadrant or no listed triangle holds it; on a shared edge the triangle listed first wins.
     */
    public int findTriangle(float x, float z) {
        int cellIdx = findCell(0, x, z, minX, minZ, maxX, maxZ);
        if (cellIdx >= 0) {
            int end = cellIdx + cellTriangles[cellIdx] + 1;
            cellIdx++;

            while (cellIdx < end) {
                if (triangles[cellTriangles[cellIdx]].containsPoint(x, z)) {
                    return cellTriangles[cellIdx];
                }

                cellIdx++;
            }
        }

        return -1;
    }

    /**
     * Returns the index of a triangle the ray meets and writes the point to result. Triangles from
     * the octree leaves are tested in the order collected, and the first hit wins. Without a hit,
     * the triangle whose centre lies nearest the ray's line is taken and the ray is met with a
     * horizontal plane at that centre's height; -1 is returned when that plane is missed.
     */
    public int raycast(Ray ray, Vector3 result) {
        float hw = (maxX - minX) / 2.0F;
        float hh = (maxY - minY) / 2.0F;
        float hd = (maxZ - minZ) / 2.0F;
        hitIndices.clear();
        collectInBox(hitIndices, ray, 0, minX + hw, minY + hh, minZ + hd, hw, hh, hd);
        int triIdx;

        if (hitIndices.getSize() > 0) {
            for (triIdx = 0; triIdx < hitIndices.getSize(); triIdx++) {
                Triangle tri = triangles[hitIndices.get(triIdx)];
                if (ray.intersectTriangle(tri.vertices[0], tri.vertices[1], tri.vertices[2], result)) {
                    return hitIndices.get(triIdx);
                }
            }
        }

        // Fallback over all triangles, by squared distance from each centre to the ray's line.
        float minDist = Float.MAX_VALUE;
        triIdx = -1;
        for (int i = 0; i < triangles.length; i++) {
            Triangle tri = triangles[i];
            float dist = tri.rayDistanceSquared(ray);
            if (dist < minDist) {
                minDist = dist;
                triIdx = i;
            }
        }

        Triangle tri = triangles[triIdx];
        if (intersectHeightPlane(ray, tri.center.y, result)) {
            // When the segment from the centre to the plane point crosses no edge, result becomes
            // the centre; otherwise intersectEdge has already written the crossing, moved two
            // units inward and with y set to 0.
            if (tri.intersectEdge(result.x, result.z, result) < 0) {
                result.copyFrom(tri.center);
            }
        } else {
            triIdx = -1;
        }

        return triIdx;
    }

    /**
     * Picks the mesh under screen point (ox, oy) using the pending and current matrices and the
     * viewport; resultPoints gets the hit's x,z or stays empty.
     */
    public void pickPoint(float ox, float oy) {
        Matrix4 projMatrix = RenderContext.getPendingMatrix();
        Matrix4 viewMatrix = RenderContext.getCurrentMatrix();
        int[] viewport = Viewport.getViewport();
        ray.setupRay(projMatrix, viewMatrix, viewport, ox, oy);
        resultPoints.clear();
        poolIndex = 0;
        if (raycast(ray, hitPoint) >= 0) {
            resultPoints.add(allocVertex().set(hitPoint.x, hitPoint.z));
        }
    }

    /**
     * The point where the screen ray at (x, y) meets the horizontal plane at the given height,
     * found without a mesh.
     */
    public static void probe(int x, int y, float height) {
        ray.setupRay(RenderContext.getPendingMatrix(), RenderContext.getCurrentMatrix(), Viewport.getViewport(), x, y);
        // Static, so it needs no terrain instance, yet it still resets the shared results and
        // pool.
        resultPoints.clear();
        poolIndex = 0;
        if (intersectHeightPlane(ray, height, hitPoint)) {
            resultPoints.add(allocVertex().set(hitPoint.x, hitPoint.z));
        }
    }

    /**
     * Paths from (startX, startZ) to the mesh point under the screen point, with the start
     * triangle found by probing near the start. resultPoints stays empty when raycast returns -1.
     */
    public void castRay(float startX, float startZ, float mouseX, float mouseY) {
        Matrix4 projMatrix = RenderContext.getPendingMatrix();
        Matrix4 viewMatrix = RenderContext.getCurrentMatrix();
        int[] viewport = Viewport.getViewport();
        ray.setupRay(projMatrix, viewMatrix, viewport, mouseX, mouseY);
        resultPoints.clear();
        poolIndex = 0;
        int startTri = -1;
        int triIdx = raycast(ray, hitPoint);
        if (triIdx >= 0) {
            findPathBetweenPoints(startTri, startX, startZ, triIdx, hitPoint.x, hitPoint.z, resultPoints);
        }
    }

    /**
     * Paths from start to target into resultPoints. With reproject set, a ray straight down from
     * height 99999 at the target picks the target triangle and may move hitPoint to the point
     * raycast writes; without it, findTriangle looks up the target triangle at the exact target.
     */
    public void pathFromRay(float startX, float startZ, float targetX, float targetZ, boolean reproject) {
        resultPoints.clear();
        poolIndex = 0;
        hitPoint.x = targetX;
        hitPoint.z = targetZ;
        byte startTri = -1;
        int targetOffsetIdx;
        if (reproject) {
            ray.origin.set(targetX, 99999.0F, targetZ);
            ray.direction.set(0.0F, -1.0F, 0.0F);
            targetOffsetIdx = raycast(ray, hitPoint);
        } else {
            targetOffsetIdx = startTri;
        }

        findPathBetweenPoints(startTri, startX, startZ, targetOffsetIdx, hitPoint.x, hitPoint.z, resultPoints);
    }

    /**
     * Resolves any triangle index left negative, then runs findPath. The start triangle is tried
     * at the start point and then two units off on each axis, while the path still begins at the
     * exact start; the end is looked up only at the exact point. Nothing is added to path when
     * either lookup fails.
     */
    public void findPathBetweenPoints(int startIdx, float startX, float startZ, int endIdx, float endX, float endZ, ObjectList path) {
        int i;
        if (startIdx < 0) {
            for (i = 0; i < probeOffsets.length; i += 2) {
                startIdx = findTriangle(probeOffsets[i] + startX, probeOffsets[i + 1] + startZ);
                if (startIdx >= 0) {
                    break;
                }
            }
        }

        if (startIdx >= 0) {
            if (endIdx < 0) {
                endIdx = findTriangle(endX, endZ);
            }

            if (endIdx >= 0) {
                Vector2 startPos = allocVertex().set(startX, startZ);
                Vector2 endPos = allocVertex().set(endX, endZ);
                findPath(triangles[startIdx], startPos, triangles[endIdx], endPos, path);
            }
        }
    }

    /**
     * Best-first search over triangle neighbours, followed by the funnel pass. Each reached
     * triangle stores its parent, entry edge, cost and stamp for this search, and its priority is
     * the straight distance from its centre to end plus edgeCost. The search stops as soon as
     * endTri shows up as a neighbour, not when it is popped. With both points in one triangle the
     * path is just start and end.
     */
    public void findPath(Triangle startTri, Vector2 start, Triangle endTri, Vector2 end, ObjectList path) {
        if (startTri == endTri) {
            path.add(allocVertex().copyFrom(start));
            path.add(allocVertex().copyFrom(end));
        } else {
            openSet.clear();
            searchGeneration++;
            // Search state lives on the triangles themselves; the new stamp marks which of them
            // this search has touched.
            startTri.visitStamp = searchGeneration;
            startTri.parent = null;
            // entryEdge -1 tells edgeCost and traceEdge that the start triangle was not entered
            // through an edge.
            startTri.entryEdge = -1;
            startTri.open = true;
            startTri.priority = 0.0F;
            startTri.pathCost = 0.0F;
            openSet.add(startTri);
            Triangle finalTri = null;

            boolean found = false;
            while (openSet.size() > 0 && !found) {
                finalTri = popMinCost(openSet);
                finalTri.open = false;

                for (int i = 0; i < finalTri.neighbors.length; i++) {
                    if (finalTri.neighbors[i] >= 0) {
                        Triangle neighborTri = triangles[finalTri.neighbors[i]];
                        // The end triangle is linked before the cost checks, so whichever expanded
                        // triangle first borders it becomes its parent.
                        if (neighborTri == endTri) {
                            neighborTri.parent = finalTri;
                            neighborTri.entryEdge = finalTri.neighborEdges[i];
                            found = true;
                            break;
                        }

                        // 未获取邻居 || 邻居为打开列表
                        if (neighborTri.visitStamp != searchGeneration || neighborTri.open) {
                            // 计算边的实际路径成本
                            float edgeCost = finalTri.edgeCost(i);
                            // A triangle not yet stamped is opened; one that is still open is
                            // re-parented only when this route gives a lower pathCost. Closed
                            // triangles are left alone.
                            if (neighborTri.visitStamp != searchGeneration) {
                                neighborTri.visitStamp = searchGeneration;
                                neighborTri.parent = finalTri;
                                neighborTri.entryEdge = finalTri.neighborEdges[i];
                                neighborTri.open = true;
                                neighborTri.heuristic = neighborTri.center2d.distance(end);
                                neighborTri.priority = neighborTri.heuristic + edgeCost;
                                neighborTri.pathCost = edgeCost;
                                openSet.add(neighborTri);
                            } else if (neighborTri.open && neighborTri.pathCost > edgeCost) {
                                neighborTri.parent = finalTri;
                                neighborTri.entryEdge = finalTri.neighborEdges[i];
                                neighborTri.priority = neighborTri.heuristic + edgeCost;
                                neighborTri.pathCost = edgeCost;
                            }
                        }
                    }
                }
            }

            if (!found) {
                // No route: trailing entries are removed until at most two remain, and nothing is
                // added.
                while (path.size() > 2) {
                    path.removeLast();
                }
            } else {
                buildPath(endTri, true);
                traceEdge(start, end, path);
            }
        }
    }

    @Override
    public boolean isReclaimable() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts another terrain or a name string, so a terrain can be compared with a plain
        // name; any other type fails the cast. Both sides are reduced to the hash code of the
        // name.
        String key = obj instanceof Terrain ? ((Terrain) obj).sourceName : (String) obj;
        return sourceName.hashCode() == key.hashCode();
    }

    @Override
    public int hashCode() {
        return sourceName.hashCode();
    }

    public float getHeight(float x, float z) {
        return heightMap.heightAt(x, z);
    }

    @Override
    public void release() {
        // Drops the loaded tables and returns the estimate to MemoryBudget; zeroing memoryBytes
        // keeps a second call from returning it again.
        triangles = null;
        nodeLinks = null;
        leafTriangles = null;
        cellChildren = null;
        cellTriangles = null;
        heightMap = null;
        MemoryBudget.addRemaining(memoryBytes);
        memoryBytes = 0;
    }

    /**
     * Coarse height lookup: the plane is split into 64-unit cells, and each cell maps through
     * cellIndices to a block of 64 heights laid out as 8 by 8 samples 8 units apart. Several cells
     * may share a block.
     */
    static class HeightMap {

        private short[] heights;
        /**
         * Bytes of both tables, added to the terrain's estimate.
         */
        private int byteSize;

        /**
         * Block number for each cell, row by row with width cells per row of z.
         */
        private short[] cellIndices;

        private int width;
        private int depth;
        /**
         * Offsets added to world x and z before the cell lookup.
         */
        private int originX;
        private int originZ;

        /**
         * Reads, in order, an int-prefixed height table, an int-prefixed cell table, then width,
         * depth and the two origins as shorts.
         */
        public HeightMap(DataInputStream dis) throws IOException {
            int vertexCount = dis.readInt();
            heights = new short[vertexCount];

            int i;
            for (i = 0; i < vertexCount; i++) {
                heights[i] = dis.readShort();
            }

            byteSize += vertexCount * 2;
            int cellCount = dis.readInt();
            cellIndices = new short[cellCount];

            for (i = 0; i < cellCount; i++) {
                cellIndices[i] = dis.readShort();
            }

            byteSize += cellCount * 2;
            width = dis.readShort();
            depth = dis.readShort();
            originX = dis.readShort();
            originZ = dis.readShort();
        }

        /**
         * Returns the sample of the 8-unit square that holds the point, or 0 outside the grid.
         * With origin 0, x 100 and z 70: lx 100, lz 70, cell (1, 1), row (70 & 63) >> 3 = 0,
         * column (100 & 63) >> 3 = 4, so the address is cellIndices[1 + width] * 64 + 4. The cast
         * truncates toward zero, so coordinates just below zero land in cell 0.
         */
        public float heightAt(float x, float z) {
            float height = 0.0F;
            int lx = (int) ((float) originX + x);
            int lz = (int) ((float) originZ + z);
            int cx = lx >> 6;

            if (cx >= 0 && cx < width) {
                int cz = lz >> 6;
                if (cz >= 0 && cz < depth) {
                    int address = (cellIndices[cx + cz * width] << 6) + ((lz & 63) >> 3 << 3) + ((lx & 63) >> 3);
                    height = (float) heights[address];
                }
            }

            return height;
        }
    }

    /**
     * Mesh triangle read from the stream, holding its x,z projection, neighbour links and the
     * per-search state that findPath writes. Edge i runs from vertex i to vertex (i+1) % 3.
     */
    static class Triangle {

        /**
         * Indexed by entry edge plus exit edge in edgeCost; the edge pairs {0,1}, {0,2} and {1,2}
         * map to edge values 0, 2 and 1.
         */
        public static final int[] vertexOrder = {0, 0, 2, 1};
        /**
         * Shared scratch for containsPoint, so each call overwrites the values of the last.
         */
        private static Vector2[] scratchVertices = new Vector2[3];

        /**
         * Sum of edge values along the route from the start, used to compare routes.
         */
        public float pathCost;
        public int visitStamp;
        public Triangle parent;
        /**
         * heuristic plus edgeCost; popMinCost orders the open list by it.
         */
        public float priority;
        /**
         * Edge of this triangle crossed on entry, taken from the parent's neighborEdges; -1 on the
         * start triangle.
         */
        public byte entryEdge;
        public boolean open;
        public float heuristic;
        public Vector3[] vertices = new Vector3[3];
        public Vector2[] vertices2d = new Vector2[3];
        /**
         * Per-edge values read with each vertex; edgeCost adds one of them per step.
         */
        public float[] edgeHeights = new float[3];
        /**
         * Triangle index across edge i, negative where there is none, which slide treats as a
         * wall.
         */
        public short[] neighbors = new short[3];
        /**
         * Index of the same edge inside the neighbouring triangle.
         */
        public byte[] neighborEdges = new byte[3];
        public Vector3 center;
        public Vector2 center2d;

        static {
            for (int i = 0; i < scratchVertices.length; i++) {
                scratchVertices[i] = new Vector2();
            }
        }

        /**
         * For each vertex reads x, y, z, an edge value, a neighbour index and the neighbour's
         * edge, then the centre as three floats.
         */
        public Triangle(DataInputStream dis) throws IOException {
            for (int i = 0; i < 3; i++) {
                vertices[i] = new Vector3(dis.readFloat(), dis.readFloat(), dis.readFloat());
                vertices2d[i] = new Vector2(vertices[i].x, vertices[i].z);
                edgeHeights[i] = dis.readFloat();
                neighbors[i] = dis.readShort();
                neighborEdges[i] = dis.readByte();
            }

            center = new Vector3(dis.readFloat(), dis.readFloat(), dis.readFloat());
            center2d = new Vector2(center.x, center.z);
        }

        /**
         * Cost of leaving through edge idx: pathCost plus the edge value picked by the pair of
         * entry and exit edges. Entering through edge 0 and leaving through edge 1 reads
         * vertexOrder[1] = 0, so edgeHeights[0]. For the start triangle v is (idx+1) % 3, which
         * makes idx 0, 1 and 2 read edgeHeights 0, 1 and 2.
         */
        public float edgeCost(int idx) {
            int v = entryEdge < 0 ? (idx + 1) % 3 : entryEdge;
            float perEdgeCost = pathCost + edgeHeights[vertexOrder[v + idx]];
            return perEdgeCost;
        }

        /**
         * Squared distance from the centre to the nearest point of the ray's line, found by
         * projecting the centre onto the direction. The projection assumes a unit direction, and
         * points behind the origin count too. Overwrites the shared tmpVector and planePoint.
         */
        public float rayDistanceSquared(Ray ray) {
            tmpVector.copyFrom(center).subtract(ray.origin);
            float proj = ray.direction.dot(tmpVector);
            planePoint.copyFrom(ray.direction).scale(proj).add(ray.origin);
            planePoint.subtract(center);
            return planePoint.x * planePoint.x + planePoint.y * planePoint.y + planePoint.z * planePoint.z;
        }

        /**
         * Barycentric test in x,z that counts points on the edges as inside. For vertices (0,0),
         * (10,0), (0,10) and point (2,3), u = 3000/10000 = 0.3 and v = 2000/10000 = 0.2, which sum
         * to 0.5, so it returns true. A degenerate triangle gives an infinite or NaN scale and
         * returns false.
         */
        public boolean containsPoint(float x, float z) {
            boolean residual = false;
            Vector2 edge1 = scratchVertices[0].copyFrom(vertices2d[2]).subtract(vertices2d[0]);
            Vector2 edge2 = scratchVertices[1].copyFrom(vertices2d[1]).subtract(vertices2d[0]);
            Vector2 toPoint = scratchVertices[2].set(x, z).subtract(vertices2d[0]);
            float dot00 = edge1.dot(edge1);
            float dot01 = edge1.dot(edge2);
            float dot02 = edge1.dot(toPoint);
            float dot11 = edge2.dot(edge2);
            float dot12 = edge2.dot(toPoint);
            float invDenom = 1.0F / (dot00 * dot11 - dot01 * dot01);
            float u = (dot11 * dot02 - dot01 * dot12) * invDenom;
            if (!(u < 0.0F) && !(u > 1.0F)) {
                float v = (dot00 * dot12 - dot01 * dot02) * invDenom;
                if (!(v < 0.0F) && !(v > 1.0F)) {
                    residual = u + v <= 1.0F;
                    return residual;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Returns the first edge, among those with a non-negative neighborEdges entry, crossed by
         * the segment from the centre to (destX, destZ), or -1. uA is the position along that
         * segment and uB the position along the edge, and both must lie in 0..1; parallel edges
         * are skipped. hitPoint gets the crossing moved two units toward the centre on x and z
         * with y set to 0, and is left unchanged when -1 is returned.
         */
        public int intersectEdge(float destX, float destZ, Vector3 hitPoint) {
            float startX = center2d.x;
            float startZ = center2d.y;

            for (int i = 0; i < 3; i++) {
                if (neighborEdges[i] >= 0) {
                    Vector3 v1 = vertices[(i + 1) % 3];
                    Vector3 v2 = vertices[i];
                    float x1 = v2.x;
                    float z1 = v2.z;
                    float x2 = v1.x;
                    float z2 = v1.z;
                    float denom = (destX - startX) * (z1 - z2) - (x1 - x2) * (destZ - startZ);
                    if (denom != 0.0F) {
                        float invDenom = 1.0F / denom;
                        float uA = ((x1 - startX) * (z1 - z2) - (x1 - x2) * (z1 - startZ)) * invDenom;
                        if (!(uA < 0.0F) && !(uA > 1.0F)) {
                            float uB = ((destX - startX) * (z1 - startZ) - (x1 - startX) * (destZ - startZ)) * invDenom;
                            if (!(uB < 0.0F) && !(uB > 1.0F)) {
                                float x = startX + uA * (destX - startX);
                                float z = z1 + uB * (z2 - z1);
                                // Each axis moves two units toward the centre; when a coordinate
                                // equals the centre's, it moves toward lower values.
                                float adjustedZ = z < startZ ? z + 2.0F : z - 2.0F;
                                float adjustedX = x < startX ? x + 2.0F : x - 2.0F;
                                hitPoint.x = adjustedX;
                                hitPoint.y = 0.0F;
                                hitPoint.z = adjustedZ;
                                return i;
                            }
                        }
                    }
                }
            }

            return -1;
        }
    }
}
