/*
 * Collects DrawObject entries for one pass, sorts them, and replays them into GL through a
 * GLStateCache. One of the four setup methods builds orthoMatrix and modelViewMatrix, stores the
 * inverse in baseMatrix, seeds combinedMatrix, and sets useDepthPass, which later picks one of two
 * static comparators in render. addEntry appends entries and copies dirty ones into parentBatch.
 * drawCommands first redraws the parent's entries into the parent's target, then dispatches each
 * entry on slotNumber. Stencil levels live as ref/mask pairs in stateStack. The static scratch
 * matrix and blur shader state are shared by every instance.
 */
package unnamed;

/**
 * RenderPass collects draw calls and manages rendering state for a frame.
 */
public final class RenderPass {
    /**
     * Shared by every pass; drawCommands puts the parent's maskSource in its first texture slot
     * before copying the parent's target into its backdrop.
     */
    private static ModelState blurShaderState = new ModelState();
    /**
     * Scratch matrix shared by all passes and overwritten on each use in updateCamera and
     * drawCommands, so its contents never carry between calls.
     */
    private static Matrix4 tempMatrix = new Matrix4();
    /**
     * Used by render when useDepthPass is false, which the two camera setup methods set.
     */
    private static BinaryMatcher opaqueComparator;
    /**
     * Used by render when useDepthPass is true, which setupFullViewport and setupViewport set.
     */
    private static BinaryMatcher blendComparator;

    public int sortIndex;
    public int layerKey;
    public int stateFlags;
    /**
     * When set, addEntry forwards dirty entries here and drawCommands redraws them into its
     * renderTarget; drawCommands clears it while effects are disabled.
     */
    public RenderPass parentBatch;
    /**
     * When non-null, the parent's redrawn target is copied here, and drawModel keeps a typeId 2
     * model tied to the parent.
     */
    public ImageSpace backdrop;
    public boolean dirty;
    /**
     * Bound as texture 0 of blurShaderState during the backdrop copy.
     */
    public SortKeyed maskSource;
    /**
     * Set true by every setup method and false by reset.
     */
    public boolean drawn;
    /**
     * Chooses the sort order in render: true for screen setups, false for camera setups.
     */
    public boolean useDepthPass;
    /**
     * drawCommands calls markUnused on it without a check, so it must be non-null by then; reset
     * sets it to null.
     */
    public ImageSpace renderTarget;
    public ObjectList commandList;
    /**
     * Read from the parent pass by drawModel and bound as GL matrix slot 1.
     */
    public Matrix4 projectionMatrix;
    public Matrix4 viewMatrix;
    /**
     * Fixed at 32 preallocated levels; pushTransform copies into these instead of allocating.
     */
    public Matrix4[] matrixStack;
    public int stackDepth;
    public Matrix4 orthoMatrix;
    public Matrix4 modelViewMatrix;
    /**
     * Inverse of modelViewMatrix, used to strip this pass's view from entry transforms before the
     * parent's view is applied.
     */
    public Matrix4 baseMatrix;
    /**
     * Current transform that pushTransform saves and popTransform restores; each setup resets it
     * to the model-view.
     */
    public Matrix4 combinedMatrix;
    /**
     * Frustum planes taken from the product of orthoMatrix and modelViewMatrix.
     */
    public Frustum cameraState;
    public Camera viewportState;
    public Vector4 alphaState;
    public Matrix4 offsetMatrix;
    /**
     * Despite its name, holds the four depth constants written by updateViewport.
     */
    public Vector4 colorState;
    /**
     * Holds ref/mask pairs, so 8 ints give four levels; pushStencil has no bound check, and a
     * fifth push throws ArrayIndexOutOfBoundsException.
     */
    public int[] stateStack;
    public int stateStackSize;
    public QuadBatch geometryBuffer;
    public int capacity;

    static {
        blurShaderState.name = "smblur";
        // Returns true when the first entry ranks above the second: higher tickCount wins; on a
        // tie, if the first entry's tileIndex is positive, a lower groupId wins, then higher
        // priority, then higher edgeRatio; otherwise higher priority, then higher userData
        // hashCode, then higher vertexCount. Example with equal tickCount and first tileIndex 1:
        // groupIds 2 and 3 give true, 3 and 2 give false.
        opaqueComparator = new BinaryMatcher() {
            @Override
            public boolean matches(Object obj, Object obj2) {
                boolean z = false;
                DrawObject drawObject = (DrawObject) obj;
                DrawObject drawObject2 = (DrawObject) obj2;

                // Compare tick count
                if (drawObject.tickCount >= drawObject2.tickCount) {
                    z = drawObject.tickCount > drawObject2.tickCount;

                    if (!z) {
                        if (drawObject.tileIndex > 0) {
                            if (drawObject.groupId <= drawObject2.groupId) {
                                z = drawObject.groupId < drawObject2.groupId;

                                if (!z && drawObject.priority >= drawObject2.priority) {
                                    if (drawObject.priority > drawObject2.priority) {
                                        return true;
                                    }
                                    if (drawObject.edgeRatio > drawObject2.edgeRatio) {
                                        return true;
                                    }

                                }
                            }
                        } else if (drawObject.priority >= drawObject2.priority) {
                            // Compare priority
                            z = drawObject.priority > drawObject2.priority;
                            if (!z) {
                                // Compare hash
                                int hashCode = drawObject.userData.hashCode();
                                int hashCode2 = drawObject2.userData.hashCode();
                                if (hashCode >= hashCode2) {
                                    z = hashCode > hashCode2;
                                    if (!z) {
                                        if (drawObject.vertexCount > drawObject2.vertexCount) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return z;
            }
        };
        // Returns true when the first entry ranks above the second: higher frameIndex wins. On a
        // tie, it compares further only when depths match, the first entry is visible, and both
        // bankSlots share a block of 64. It then checks higher bankSlot, then higher slotNumber,
        // then higher userData hashCode. Example: bankSlots 70 and 65 both shift to 1, so 70 wins;
        // 130 and 65 shift to 2 and 1, so the result is false.
        blendComparator = new BinaryMatcher() {
            @Override
            public boolean matches(Object obj, Object obj2) {
                boolean z = false;
                DrawObject drawObject = (DrawObject) obj;
                DrawObject drawObject2 = (DrawObject) obj2;

                if (drawObject.frameIndex >= drawObject2.frameIndex) {
                    z = drawObject.frameIndex > drawObject2.frameIndex;
                    // Only ordered further within the same depth and bank group
                    if (!z && drawObject.depth == drawObject2.depth && drawObject.isVisible
                            && (drawObject.bankSlot >> 6) == (drawObject2.bankSlot >> 6)
                            && drawObject.bankSlot >= drawObject2.bankSlot) {
                        z = drawObject.bankSlot > drawObject2.bankSlot;
                        if (!z && drawObject.slotNumber >= drawObject2.slotNumber) {
                            z = drawObject.slotNumber > drawObject2.slotNumber;
                            // With either userData null, a full tie stays false.
                            if (!z && drawObject.userData != null && drawObject2.userData != null) {
                                // Compare hashcode
                                return drawObject.userData.hashCode() > drawObject2.userData.hashCode();
                            }
                        }
                    }
                }
                return z;
            }
        };
    }

    /**
     * capacity sizes the QuadBatch and is kept in the capacity field.
     */
    public RenderPass(int capacity) {
        commandList = new ObjectList();
        projectionMatrix = new Matrix4();
        viewMatrix = new Matrix4();
        matrixStack = new Matrix4[32];
        stackDepth = 0;
        orthoMatrix = new Matrix4();
        modelViewMatrix = new Matrix4();
        baseMatrix = new Matrix4();
        combinedMatrix = new Matrix4();
        cameraState = new Frustum();
        viewportState = new Camera();
        alphaState = new Vector4();
        offsetMatrix = new Matrix4();
        colorState = new Vector4();
        stateStack = new int[8];
        stateStackSize = 0;
        geometryBuffer = new QuadBatch(capacity);
        // Allocate matrix stack
        for (int i = 0; i < matrixStack.length; i++) {
            matrixStack[i] = new Matrix4();
        }
        // Store capacity
        this.capacity = capacity;
    }

    /**
     * Leaves GL untouched when no stencil level was pushed, and keeps stateStack so enableStencil
     * can restore the same test.
     */
    private void disableStencil(GLStateCache stateCache) {
        if (stateStackSize >= 2) {
            // GL_STENCIL_TEST
            stateCache.disableCap(2960);
        }
    }

    /**
     * Updates camera matrices and state.
     */
    private void updateCamera() {
        // Combines the projection with the current model-view so the frustum planes include any
        // camera offset and scale already applied.
        tempMatrix.set(orthoMatrix);
        tempMatrix.multiply(modelViewMatrix);
        cameraState.extractPlanes(tempMatrix);
    }

    /**
     * Updates depth scaling constants from the camera's near and far planes.
     */
    private void updateViewport() {
        float nearPlane = viewportState.getNearPlane();
        float farPlane = viewportState.getFarPlane();
        // With ratio r = far/near, the values are (1-r)/2 and (r+1)/2, plus each divided by far;
        // near 1 and far 100 give -49.5, 50.5, -0.495, 0.505. A near plane of 0 makes r infinite.
        float alpha = (1.0F - farPlane / nearPlane) / 2.0F;
        float scaleFactor = (farPlane / nearPlane + 1.0F) / 2.0F;
        colorState.set(alpha, scaleFactor, alpha / farPlane, scaleFactor / farPlane);
    }

    /**
     * Pops the stencil state, restoring the previous test or disabling it.
     */
    private void popStencil(GLStateCache gl) {
        // Drops the top pair if there is one, then re-applies the new top. With four ints it falls
        // to two and re-applies stateStack[0] and [1]; with two or zero, stencil is disabled.
        if (stateStackSize >= 2) {
            stateStackSize -= 2;
        }
        if (stateStackSize >= 2) {
            gl.setStencilReplace(stateStack[stateStackSize - 2], stateStack[stateStackSize - 1]);
        } else {
            gl.disableStencil();
        }
    }

    /**
     * Writes a rectangle into the stencil buffer and pushes the matching test.
     * A negative size pops the stencil state instead.
     */
    private void drawStencilMask(GLStateCache gl, float x, float y, float width, float height, int mode, int ref, int writeMask, int testMask) {
        // A negative width or height pops instead of drawing. mode, ref and writeMask shape the
        // mask write, then ref with testMask becomes the active test.
        if (width >= 0.0F && height >= 0.0F) {
            gl.setStencilFunc(mode, ref, writeMask);
            // Clears the initialized flag, which drawCommands otherwise sets per entry from
            // isActive, before the mask rectangle is drawn.
            ShaderManager.setInitialized(false);
            Shapes.drawRect(gl, x, y, width, height, 6);
            pushStencil(gl, ref, testMask);
        } else {
            popStencil(gl);
        }
    }

    /**
     * Applies the new pair at once, so later draws are tested against it until popStencil.
     */
    private void pushStencil(GLStateCache gl, int ref, int mask) {
        stateStack[stateStackSize++] = ref;
        stateStack[stateStackSize++] = mask;
        gl.setStencilReplace(ref, mask);
    }

    private static void drawImage(GLStateCache gl, DrawObject entry) {
        int flip = -1;
        ImageSpace image = (ImageSpace) entry.userData;
        // Undo the screen offset for screen-space images
        if (image.isScreen() && (Viewport.getOffsetX() != 0.0F || Viewport.getOffsetY() != 0.0F)) {
            Matrix4 transform = gl.getModelMatrix();
            transform.m03 -= Viewport.getOffsetX();
            transform.m13 -= Viewport.getOffsetY();
            gl.setModel(transform);
        }
        gl.setModelPosition(entry.offsetY, entry.alphaValue, 0.0F);
        // Non-screen images at resolution 0 or below draw unscaled; otherwise dividing by
        // Viewport.getScale() cancels that factor, so scale 2 gives 0.5, or -0.5 on y when
        // flipped.
        if (Viewport.getResolution() <= 0 && !image.isScreen()) {
            gl.scaleModel(1.0F, !entry.isFlipped ? 1 : flip, 1.0F);
        } else {
            gl.scaleModel(1.0F / Viewport.getScale(), (!entry.isFlipped ? 1 : flip) / Viewport.getScale(), 1.0F);
        }
        float offsetX = CachedImage.getEdgeOffset(entry.vertexCount, image.getWidth());
        float offsetY = CachedImage.getCornerOffset(entry.vertexCount, image.getHeight());
        // The edge and corner offsets come from vertexCount and the image size; the y offset is
        // negated, and the call is skipped when both are zero.
        if (offsetX != 0.0F || offsetY != 0.0F) {
            gl.setModelPosition(offsetX, -offsetY, 0.0F);
        }
        image.drawRegion(gl, entry.anchorX, entry.stepIndex, entry.layerIndex, entry.frameTotal);
    }

    private void drawModel(GLStateCache gl, Renderer renderer, DrawObject entry) {
        SpriteDef params = (SpriteDef) entry.buffer;
        RenderPass parent = parentBatch;
        if (parent != null) {
            // A typeId 2 model drops the parent when the parent has no backdrop; otherwise the
            // parent's projection and view go to matrix slots 1 and 2.
            if (parent.backdrop == null && params.typeId == 2) {
                parent = null;
            } else {
                gl.setMatrix(1, parent.projectionMatrix);
                gl.setMatrix(2, parent.viewMatrix);
            }
        }
        ((Mesh) entry.userData).render(gl, renderer.floatBuffer, entry.vertexCount, entry.anchorX, params, entry.offsetY, entry.drawOrder, parent != null, false);
        // Resets cull mode so the mesh's culling does not carry into later entries.
        gl.setCullMode(0);
    }

    /**
     * Copies an image to the default framebuffer, flipped vertically.
     */
    private static void copyToScreen(GLStateCache gl, ImageSpace image) {
        // Does nothing unless the screen copy level is at least 1.
        if (Viewport.getScreenCopyLevel() >= 1) {
            // GL_FRAMEBUFFER
            int previous = gl.bindFramebuffer(36160, 0);
            int width = GameSettings.screenWidth;
            int height = GameSettings.screenHeight;
            gl.setViewport(0, 0, width, height);
            gl.setOrtho(1.0F, -1.0F);
            gl.setBlend(1);
            gl.setDepth(0);
            // Stretches the image over the screen and flips y, so a 640x360 image on a 1280x720
            // screen scales by 2 and -2.
            gl.scaleModel((float) width / image.getWidth(), -((float) height / image.getHeight()), 1.0F);
            image.drawRegion(gl, 0, 0, -1, -1);
            // Flushes before rebinding so the queued draw lands in framebuffer 0.
            gl.flush();
            gl.bindFramebuffer(36160, previous);
        }
    }

    /**
     * Draws one image into another, clearing the target first.
     */
    private static void blitInto(GLStateCache gl, ImageSpace source, ImageSpace target) {
        target.begin(gl);
        // Format 2 targets get only a depth clear; all others are cleared to transparent black.
        if (target.getFormat() == 2) {
            // GL_DEPTH_BUFFER_BIT
            gl.clear(256);
        } else {
            gl.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
            // GL_COLOR_BUFFER_BIT
            gl.clear(16384);
        }
        gl.setOrtho(1.0F, -1.0F);
        gl.setBlend(1);
        gl.setDepth(0);
        // Scales the source to fill the target with y flipped, so 512x512 into 256x256 gives 0.5
        // and -0.5.
        gl.scaleModel((float) target.getWidth() / source.getWidth(), -((float) target.getHeight() / source.getHeight()), 1.0F);
        source.drawRegion(gl, 0, 0, -1, -1);
        target.end(gl);
    }

    /**
     * Applies camera offset to view matrix.
     */
    private void applyCameraOffset() {
        Vector3 position = viewportState.getPosition();
        float offsetX = Viewport.getOffsetX();
        float offsetY = Viewport.getOffsetY();

        // Apply camera offset translation
        if (offsetX != 0.0F || offsetY != 0.0F) {
            // Only half the viewport offset is used here, with y negated; setupFullViewport
            // applies the full offset.
            modelViewMatrix.translate(offsetX / 2.0F, -offsetY / 2.0F, 0.0F);
        }

        // Apply position translation
        modelViewMatrix.translate(position.x, position.y, 0.0F);

        // Apply scale transformation
        float scale = Viewport.getScale();
        // The translate, scale, translate-back sequence scales about the camera position, so
        // position (100,50) stays fixed at scale 2 while (110,50) moves to (120,50).
        modelViewMatrix.scale(scale, scale, scale);

        // Translate back to origin
        modelViewMatrix.translate(-position.x, -position.y, 0.0F);
    }

    private void enableStencil(GLStateCache gl) {
        // Mirrors disableStencil, enabling the test again and re-applying the top pair only when
        // one exists.
        if (stateStackSize >= 2) {
            // GL_STENCIL_TEST
            gl.enableCap(2960);
            gl.setStencilReplace(stateStack[stateStackSize - 2], stateStack[stateStackSize - 1]);
        }
    }

    public void pushTransform() {
        // Pushes past 32 levels are dropped without error, so a later pop restores the 32nd saved
        // matrix.
        if (stackDepth < matrixStack.length) {
            matrixStack[stackDepth++].set(combinedMatrix);
        }
    }

    public void render() {
        // Sorts the whole list in place and draws nothing; drawCommands replays the list in this
        // order.
        if (!useDepthPass) {
            // Camera passes
            commandList.sort(0, commandList.size(), opaqueComparator);
        } else {
            // Screen passes
            commandList.sort(0, commandList.size(), blendComparator);
        }
    }

    /**
     * Sets up full viewport orthographic projection.
     */
    public void setupFullViewport() {
        int[] viewport = Viewport.getViewport();
        // viewport[2] and viewport[3] serve as width and height.
        orthoMatrix.setOrtho(0.0F, viewport[2], viewport[3], 0.0F, 1.0F, -1.0F, true);
        modelViewMatrix.setIdentity();

        // Apply model offset/translation
        if (Viewport.getOffsetX() != 0.0F || Viewport.getOffsetY() != 0.0F) {
            modelViewMatrix.translate(Viewport.getOffsetX(), Viewport.getOffsetY(), 0.0F);
        }

        // Apply model scale
        modelViewMatrix.scale(Viewport.getScale(), Viewport.getScale(), 1.0F);
        // Must follow every change to modelViewMatrix so baseMatrix stays its inverse.
        modelViewMatrix.invertInto(baseMatrix);
        combinedMatrix.set(modelViewMatrix);
        // Mark as set up, sorted in screen order
        drawn = true;
        useDepthPass = true;
    }

    /**
     * Sets up viewport with specific dimensions.
     *
     * @param width viewport width
     * @param height viewport height
     */
    public void setupViewport(int width, int height) {
        orthoMatrix.setOrtho(0.0F, width, height, 0.0F, 1.0F, -1.0F, true);
        modelViewMatrix.setIdentity();

        // Scales only at a positive resolution, matching the branch drawImage uses to undo the
        // scale.
        if (Viewport.getResolution() > 0) {
            modelViewMatrix.scale(Viewport.getScale(), Viewport.getScale(), 1.0F);
        }

        modelViewMatrix.invertInto(baseMatrix);
        combinedMatrix.set(modelViewMatrix);
        drawn = true;
        useDepthPass = true;
    }

    /**
     * Draws the collected entries.
     * <p>
     * When a parent batch is present, its entries are first redrawn into its
     * render target and optionally blurred into its backdrop.
     * </p>
     *
     * @param gl GL state cache
     * @param renderer frame renderer
     */
    public void drawCommands(GLStateCache gl, Renderer renderer) {
        gl.setProjectionMatrix(orthoMatrix);
        gl.setView(modelViewMatrix);
        viewportState.applyToGl();
        // Throws NullPointerException if no render target was assigned since reset.
        this.renderTarget.markUnused();
        ShaderManager.setResourceLoader(this);
        gl.resetModelToView();
        // Clearing the field keeps the parent dropped for this and later frames until it is
        // assigned again.
        if (parentBatch != null && !Viewport.isEffectsEnabled()) {
            parentBatch = null;
        }
        if (!Viewport.debugDraw && parentBatch != null) {
            ImageSpace target = parentBatch.renderTarget;
            RenderPass parent = parentBatch;
            target.begin(gl);
            // Clears only depth (GL_DEPTH_BUFFER_BIT), so color already in the parent target is
            // kept.
            gl.clear(256);
            // GL_SCISSOR_TEST
            gl.enableCap(3089);
            // Keeps a 4-pixel border untouched; a 256x256 target gets the box 4,4,248,248.
            gl.setScissor(4, 4, target.getWidth() - 8, target.getHeight() - 8);
            gl.setBlend(0);
            gl.setCullMode(0);
            gl.setDepth(1);
            gl.resetModelToView();
            gl.setProjectionMatrix(parent.orthoMatrix);
            for (int i = 0; i < parent.commandList.size(); i++) {
                DrawObject entry = (DrawObject) parent.commandList.get(i);
                // Multiplying by this pass's inverse view leaves the entry's own transform, which
                // is then re-based on the parent's model-view.
                baseMatrix.multiplyInto(entry.transform, tempMatrix);
                gl.setModel(parent.modelViewMatrix.multiplyInto(tempMatrix, tempMatrix));
                ((Mesh) entry.userData).render(gl, renderer.floatBuffer, entry.vertexCount, entry.anchorX, (SpriteDef) entry.buffer, entry.offsetY, 0.0F, false, true);
            }
            gl.disableCap(3089);
            target.attachDepth(gl);
            target.end(gl);
            if (parent.backdrop != null) {
                ShaderManager.setContext(blurShaderState);
                blurShaderState.textures[0] = parent.maskSource;
                blitInto(gl, target, parent.backdrop);
                // Clears the shader context so the blur state does not reach this pass's own
                // entries.
                ShaderManager.setContext((ModelState) null);
            }
        }
        // Compared by reference, so two arrays with equal contents still trigger a color set.
        float[] lastTint = null;
        for (int i = 0; i < commandList.size(); i++) {
            DrawObject entry = (DrawObject) commandList.get(i);
            // isActive comes from markMergeable and marks entries that may continue the previous
            // entry's state.
            ShaderManager.setInitialized(entry.isActive);
            // Zeroes drawOrder on the entry itself, so the change outlasts this call.
            if (entry.drawOrder != 0 && !Viewport.isEffectsEnabled()) {
                entry.drawOrder = 0;
            }
            if (Viewport.debugDraw) {
                gl.setCullMode(2);
                // Forces blend mode 2 through tileIndex, since tileIndex is what setBlend receives
                // below.
                entry.tileIndex = 2;
            }
            gl.setModel(entry.transform);
            // Only change the tint when it differs from the previous entry
            if (lastTint != entry.matrixValues) {
                gl.setColor(entry.matrixValues);
                lastTint = entry.matrixValues;
            }
            ShaderManager.setContext(entry.state);
            gl.setBlend(entry.tileIndex);
            gl.setDepth(entry.groupId);
            // Slots with no case draw nothing but still change model, color, shader context, blend
            // and depth.
            switch (entry.slotNumber) {
                case 10:
                    Shapes.drawRect(gl, entry.offsetY, entry.alphaValue, entry.lineWeight, entry.angle, entry.isFlipped ? 6 : 2);
                    break;
                case 11:
                    Shapes.drawArc(gl, entry.offsetY, entry.alphaValue, entry.vertexCount, entry.anchorX, entry.stepIndex, entry.isFlipped ? 6 : 3);
                    break;
                case 12:
                    Shapes.drawVertices(gl, entry.offsetY, entry.alphaValue, entry.lineWeight, entry.angle, entry.fadeWeight, entry.zoomLevel);
                    break;
                case 13:
                    Shapes.drawBuffer(gl, renderer.byteBuffer, entry.vertexCount, entry.isFlipped ? 4 : 2);
                    break;
                case 20:
                    ((NinePanel) entry.buffer).renderLabel(gl, (CachedImage) entry.userData, (String) entry.cachedData, entry.vertexCount, entry.isFlipped, entry.anchorX, entry.stepIndex);
                    break;
                case 21:
                    ((NinePanel) entry.buffer).renderPanel(gl, (CachedImage) entry.userData, entry.offsetY, entry.alphaValue, entry.vertexCount, entry.isFlipped);
                    break;
                case 22:
                    ((CachedImage) entry.userData).drawRegions(gl, entry.vertexCount, entry.drawOrder);
                    break;
                case 30:
                    ((TextArea) entry.userData).drawDecorations(gl, (CachedImage) entry.buffer, entry.vertexCount, entry.anchorX);
                    break;
                case 31:
                    ((TextArea) entry.userData).drawBuckets(gl, entry.vertexCount, entry.anchorX);
                    break;
                case 32:
                    ((TextArea) entry.userData).drawLines(gl, entry.vertexCount, entry.anchorX);
                    break;
                case 33:
                    ((FontRenderer) entry.userData).drawText(gl, (String) entry.buffer, entry.vertexCount, entry.anchorX, entry.stepIndex, entry.isFlipped, entry.layerIndex, entry.frameTotal, true);
                    break;
                case 40:
                    drawModel(gl, renderer, entry);
                    break;
                case 41:
                    ((ParticleEmitter) entry.userData).submitBatch(gl, renderer.floatBuffer, (CachedImage) entry.buffer, entry.vertexCount, entry.drawOrder);
                    break;
                case 42:
                    ((ParticleEmitter) entry.userData).drawBuffered(gl, renderer.byteBuffer, (CachedImage) entry.buffer, entry.vertexCount, entry.isFlipped);
                    break;
                case 50:
                    CustomDraw.dispatch(gl, entry);
                    break;
                case 51:
                    // The rectangle is offsetY, alphaValue, lineWeight and angle; vertexCount is
                    // the mode, anchorX the ref, stepIndex the write mask, and layerIndex the test
                    // mask.
                    drawStencilMask(gl, entry.offsetY, entry.alphaValue, entry.lineWeight, entry.angle, entry.vertexCount, entry.anchorX, entry.stepIndex, entry.layerIndex);
                    break;
                case 52:
                    // Changes the stencil function without touching stateStack.
                    gl.setStencilFunc(entry.vertexCount, entry.anchorX, entry.stepIndex);
                    break;
                case 53:
                    pushStencil(gl, entry.vertexCount, 255);
                    break;
                case 54:
                    popStencil(gl);
                    break;
                case 55:
                    QuadBatch.submit(gl, (CachedImage) entry.userData, (float[]) entry.buffer, entry.vertexCount);
                    break;
                case 60:
                    // Nested pass, drawn without the current stencil
                    gl.setBlend(0);
                    gl.resetModelToView();
                    disableStencil(gl);
                    renderer.renderSprite(gl, (RenderPass) entry.userData, entry.vertexCount);
                    enableStencil(gl);
                    // The nested pass may change the color, so the next entry must set its tint
                    // again.
                    lastTint = null;
                    break;
                case 61:
                    drawImage(gl, entry);
                    break;
                case 62:
                    disableStencil(gl);
                    copyToScreen(gl, (ImageSpace) entry.userData);
                    // Clears the renderer's batch flag after copyToScreen changed framebuffer,
                    // viewport and blend state.
                    renderer.isBatchStarted = false;
                    enableStencil(gl);
                    break;
                case 63:
                    disableStencil(gl);
                    blitInto(gl, (ImageSpace) entry.userData, (ImageSpace) entry.buffer);
                    enableStencil(gl);
                    break;
                default:
                    break;
            }
        }
    }

    public void addEntry(DrawObject entry) {
        // Recursive, so a dirty entry also reaches the parent's parent when that pass has one.
        commandList.add(entry);
        // Dirty entries are also recorded in the parent batch
        if (parentBatch != null && entry.isDirty) {
            parentBatch.addEntry(entry);
        }
    }

    public void setupWithState(Camera viewport) {
        int[] viewportSize = Viewport.getViewport();
        viewport.computeMatrices(orthoMatrix, modelViewMatrix,
                          viewportSize[2], viewportSize[3]);

        viewportState.copyFrom(viewport);

        // Cameras without a field of view get the screen offset and scale
        if (viewport.getFov() == 0.0F) {
            applyCameraOffset();
        }

        // Runs after the offset so the frustum and inverse match the final model-view.
        updateCamera();
        updateViewport();

        modelViewMatrix.invertInto(baseMatrix);
        combinedMatrix.set(modelViewMatrix);
        // Mark as set up, sorted in camera order
        drawn = true;
        useDepthPass = false;
    }

    public void setupWithStateAndSize(Camera viewport, int width, int height) {
        viewportState.copyFrom(viewport);
        // Computes from the stored copy, and unlike setupWithState applies no screen offset even
        // when fov is 0.
        viewportState.computeMatrices(orthoMatrix, modelViewMatrix, width, height);

        updateCamera();
        updateViewport();

        modelViewMatrix.invertInto(baseMatrix);
        combinedMatrix.set(modelViewMatrix);
        // Mark as set up, sorted in camera order
        drawn = true;
        useDepthPass = false;
    }

    /**
     * Flags entries that can continue the previous entry's draw state.
     */
    public void markMergeable() {
        // Compares neighbors in current list order, so it belongs after sorting; a later sort
        // would leave stale flags.
        for (int i = 1; i < commandList.size(); i++) {
            DrawObject previous = (DrawObject) commandList.get(i - 1);
            DrawObject entry = (DrawObject) commandList.get(i);
            // Requires the same slot, the same userData and state objects by reference; pairs that
            // fail, and slots 30 to 32, keep isActive unchanged.
            if (previous.slotNumber == entry.slotNumber && previous.userData == entry.userData && previous.state == entry.state) {
                switch (previous.slotNumber) {
                    case 30:
                    case 31:
                    case 32:
                        break;
                    case 33:
                        // Text entries continue only if anchorX, stepIndex, layerIndex and
                        // isFlipped all match.
                        entry.isActive = previous.anchorX == entry.anchorX && previous.stepIndex == entry.stepIndex && previous.layerIndex == entry.layerIndex && previous.isFlipped == entry.isFlipped;
                        break;
                    default:
                        entry.isActive = previous.drawOrder == entry.drawOrder;
                        break;
                }
            }
        }
    }

    public void reset() {
        renderTarget = null;
        commandList.clear();
        stackDepth = 0;
        sortIndex = 0;
        layerKey = 0;
        // Empties the stencil stack without changing GL state, so a test left enabled stays on
        // until something disables it.
        stateStackSize = 0;
        parentBatch = null;
        backdrop = null;
        dirty = false;
        drawn = false;
        // Only these parts of offsetMatrix and alphaState are cleared; the matrices set by the
        // setup methods are kept.
        offsetMatrix.m30 = 0.0F;
        offsetMatrix.m31 = 0.0F;
        alphaState.w = 0.0F;
        stateFlags = 3;
    }

    public void popTransform() {
        // Popping an empty stack leaves combinedMatrix unchanged.
        if (stackDepth > 0) {
            combinedMatrix.set(matrixStack[--stackDepth]);
        }
    }
}
