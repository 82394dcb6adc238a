/*
 * Issues draw calls for meshes, text, trails, particles, quads and shadows through a GLStateCache.
 * Each entry point picks a shader variant, binds it, sets uniforms and textures, binds vertex data
 * and draws. bindProgram builds one ShaderLocations per program id and caches it, then copies its
 * locations into the renderer's fields. The bind helpers read those fields and skip a call when
 * the attribute is absent or the same buffer is already recorded as bound. The bound* fields
 * mirror GL binding state, so resetState or resetBoundBuffers is needed whenever bindings change
 * outside this class. Subclasses override getFlagMask to keep variant bits, and drawPrimitive to
 * change how a primitive is drawn.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ModelRenderer {
    /**
     * Holds six rows, allocated in the static block and left null until initAttributeNames fills
     * them.
     */
    public static final String[][] attributeNames;
    /**
     * Location of uni_Vec4Array in the bound program, copied by applyLocations, and the target of
     * the packed uploads in drawMesh, drawParticles and drawShadow.
     */
    protected int vec4ArrayUniform;
    /**
     * Reused lookup key: bindProgram overwrites its value for each cache query, so only a cache
     * miss allocates a new IntHolder to store.
     */
    private IntHolder programKey;
    /**
     * Location of uni_CameraPosition; when it is zero or above, bindProgram uploads constantColor
     * to it.
     */
    protected int cameraPositionUniform;
    /**
     * Shared by every renderer instance; bindProgram only reads it on a program switch.
     */
    private static float[] constantColor;
    private static String[] particleShaderNames;
    /**
     * This class only increments these two counters, once per useProgram call and once per texture
     * bind.
     */
    public static int programSwitches;
    public static int bindCount;
    /**
     * Maps program id to its ShaderLocations, so each renderer queries a program's locations only
     * once.
     */
    private ObjectHashMap locationCache;
    /**
     * Id of the program last passed to useProgram; resetState sets it to -1 so the next
     * bindProgram always switches.
     */
    protected int programId;
    /**
     * Attribute locations of the bound program, -1 when the program lacks that attribute; the bind
     * helpers skip -1.
     */
    protected int vertexAttrib;
    protected int coordAttrib;
    protected int normalAttrib;
    protected int tanAttrib;
    protected int colorAttrib;
    protected int boneAttrib;
    /**
     * Texture id last bound on each of units 0 to 7, with 0 meaning none recorded.
     */
    protected int[] boundTextures;
    /**
     * Buffer ids last bound per attribute, with 0 meaning none recorded; they let repeated binds
     * of the same buffer be skipped.
     */
    protected int boundVertexBuffer;
    protected int boundCoordBuffer;
    protected int boundNormalBuffer;
    protected int boundTangentBuffer;
    protected int boundColorBuffer;
    protected int boundBoneBuffer;
    protected int boundIndexBuffer;
    /**
     * Starts at -1 rather than 0 so the first bindVertexArray call is issued even for array 0.
     */
    protected int boundVertexArray;
    
    /**
     * Pairs each attribute name that ShaderLocations queries with its index, written as a string.
     */
    public static void initAttributeNames() {
        attributeNames[0] = new String[]{ "att_Vertex", "0" };
        attributeNames[1] = new String[]{ "att_Coord", "1" };
        attributeNames[2] = new String[]{ "att_Normal", "2" };
        attributeNames[3] = new String[]{ "att_Tan", "3" };
        attributeNames[4] = new String[]{ "att_Color", "4" };
        attributeNames[5] = new String[]{ "att_Bone", "5" };
    }
    
    /**
     * The new color reaches a shader only at the next program switch in bindProgram, not in the
     * program already bound.
     */
    public static void setConstantColor(final float r, final float g, final float b, final float a) {
        ModelRenderer.constantColor[0] = r;
        ModelRenderer.constantColor[1] = g;
        ModelRenderer.constantColor[2] = b;
        ModelRenderer.constantColor[3] = a;
    }
    
    public ModelRenderer() {
        this.locationCache = new ObjectHashMap();
        this.programKey = new IntHolder(0);
        this.boundTextures = new int[8];
        this.boundVertexBuffer = 0;
        this.boundCoordBuffer = 0;
        this.boundNormalBuffer = 0;
        this.boundTangentBuffer = 0;
        this.boundColorBuffer = 0;
        this.boundBoneBuffer = 0;
        this.boundIndexBuffer = 0;
        // -1 differs from every real array id, including 0, so nothing is assumed bound.
        this.boundVertexArray = -1;
    }
    
    /**
     * Element 0 of model-state row 0 selects the mode. Only mode 0 acts: it sets blend, depth and
     * cull from elements 1 to 3 and draws once. Any other mode draws nothing. drawPrimitive calls
     * this only when element 4 is positive.
     */
    private void applyEffect(final GLStateCache gl, final RenderState rs, final ModelState ms) {
        final float[] values = ms.values[0];
        switch ((int)values[0]) {
            case 0: {
                gl.setBlend((int)values[1]);
                gl.setDepth((int)values[2]);
                gl.setCullMode((int)values[3]);
                this.drawMesh(gl, rs);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Fails when the bound program has an attribute (location not -1) but the render state
     * supplies no buffer for it (id 0). drawMesh calls it only on the non-VAO path, and only when
     * the integer setting "OS" is 0.
     */
    private void checkVertexData(final RenderState rs) {
        if (this.vertexAttrib != -1 && rs.positionBuffer == 0) {
            throw new RuntimeException("Need vertex data");
        }
        if (this.coordAttrib != -1 && rs.uvBuffer == 0) {
            throw new RuntimeException("Need coord data");
        }
        if (this.normalAttrib != -1 && rs.normalBuffer == 0) {
            throw new RuntimeException("Need normal data");
        }
        if (this.tanAttrib != -1 && rs.tangentBuffer == 0) {
            throw new RuntimeException("Need tan data");
        }
        if (this.colorAttrib != -1 && rs.colorBuffer == 0) {
            throw new RuntimeException("Need color data");
        }
        if (this.boneAttrib != -1 && rs.boneBuffer == 0) {
            throw new RuntimeException("Need bone data");
        }
    }
    
    public void applyTint(final GLStateCache gl, final RenderState rs) {
        final RenderPass rl = ShaderManager.getResourceLoader();
        // These are the same tests that set bits 64 and 32 in the program selectors, so the offset
        // matrix is uploaded only in the cases that request those variants.
        if (rl.offsetMatrix.m30 > 0.0f || rl.offsetMatrix.m31 > 0.0f) {
            gl.setMatrix(0, rl.offsetMatrix);
        }
    }
    
    /**
     * Builds a variant bitmask and ANDs it with getFlagMask. For example, m30 = 0.5, m31 = 0, a
     * non-zero zOffset and no debug give 64|8 = 72. The base mask 0 turns that into 0,
     * FlowLightRenderer's 146 also gives 0, and OutlineRenderer's 255 keeps 72.
     */
    public int selectProgram(final GLStateCache gl, final String baseName, final RenderState rs) {
        final RenderPass rl = ShaderManager.getResourceLoader();
        int mask = (rl.offsetMatrix.m30 > 0.0f) ? 64 : 0;
        mask |= ((rl.offsetMatrix.m31 > 0.0f) ? 32 : 0);
        mask |= ((rs.zOffset != 0.0f) ? 8 : 0);
        mask |= (ShaderManager.isDebug() ? 2 : 0);
        mask &= this.getFlagMask();
        return ShaderManager.compile(gl, baseName, mask);
    }
    
    /**
     * Forgets every recorded binding so the next bind calls reach GL again; programId -1 also
     * forces bindProgram to re-select and reapply locations.
     */
    public void resetState() {
        this.resetBoundBuffers();
        for (int i = 0; i < 8; ++i) {
            this.boundTextures[i] = 0;
        }
        this.programId = -1;
    }
    
    /**
     * Normals are always read as 3 floats per vertex; id 0, a missing attribute or an
     * already-bound id make this a no-op.
     */
    public void bindNormals(final GLStateCache gl, final int id) {
        if (id != 0 && this.normalAttrib != -1 && this.boundNormalBuffer != id) {
            gl.bindBuffer(34962, id);
            gl.setVertexAttribPointer(this.normalAttrib, 3, 5126, false, 0, 0);
            this.boundNormalBuffer = id;
        }
    }
    
    /**
     * The cache is keyed on the id alone, so a later call with the same id but a different size
     * leaves the earlier pointer in place.
     */
    public void bindVertices(final GLStateCache gl, final int id, final int size) {
        if (id != 0 && this.vertexAttrib != -1 && this.boundVertexBuffer != id) {
            gl.bindBuffer(34962, id);
            gl.setVertexAttribPointer(this.vertexAttrib, size, 5126, false, 0, 0);
            this.boundVertexBuffer = id;
        }
    }
    
    /**
     * Binds through the vertex array when supported, else through the 4-component buffer; in white
     * mode argument 5 is set to (1,0,0,0) for this draw only and zeroed afterwards.
     */
    public void drawTriangles(final GLStateCache gl, final int vao, final int vbo, final int count) {
        if (!GLStateCache.vaoSupported) {
            this.bindVertices(gl, vbo, 4);
        }
        else {
            this.bindVertexArray(gl, vao);
        }
        if (Viewport.whiteMode) {
            gl.setArgValue(5, 1.0f, 0.0f, 0.0f, 0.0f);
        }
        gl.drawArrays(4, 0, count);
        if (Viewport.whiteMode) {
            gl.setArgValue(5, 0.0f, 0.0f, 0.0f, 0.0f);
        }
    }
    public void drawMesh(final GLStateCache gl, final RenderState rs) {
    	final ModelState ms = ShaderManager.getContext();
    	final SpriteDef mat = rs.material;
    	if (gl.hasArgLocation(0)) {
    	    gl.setMatrixValues(0, mat.params);
    	}
    	// Example: depth 0.5 and scale 4 give 2.0, which becomes 1.0 when loopMode is positive and
    	// stays 2.0 otherwise; offset below is clamped the same way.
    	float opacity = rs.depth * mat.scale;
    	if (mat.loopMode > 0) {
    	    if (opacity < -1.0f) {
    	        opacity = -1.0f;
    	    }
    	    if (opacity > 1.0f) {
    	        opacity = 1.0f;
    	    }
    	}
    	float offset = rs.depth * mat.speed;
    	if (mat.loopMode > 0) {
            if (offset < -1.0f) {
                offset = -1.0f;
            }
            if (offset > 1.0f) {
                offset = 1.0f;
            }
        }
    	gl.setArgValue(3, opacity, offset, rs.depth, rs.flags);
    	// applyCameraUniforms may write textureIds[6], so it has to run before bindTextures reads
    	// the ids.
    	this.applyCameraUniforms(gl, rs);
    	this.applyTint(gl, rs);
    	if (ms != null) {
            ms.applyTo(gl, rs);
        }
    	this.bindTextures(gl, rs);
    	if (!GLStateCache.vaoSupported) {
    	    if (GameSettings.getIntSetting("OS") == 0) {
    	        this.checkVertexData(rs);
    	    }
    	    this.bindVertices(gl, rs.positionBuffer, 3);
    	    // The coord attribute gets uvComponents * 2 floats per vertex, e.g. 2 components give
    	    // 4.
    	    this.bindCoords(gl, rs.uvBuffer, rs.uvComponents * 2);
    	    this.bindNormals(gl, rs.normalBuffer);
    	    this.bindTangents(gl, rs.tangentBuffer);
    	    this.bindColors(gl, rs.colorBuffer);
    	    this.bindIndices(gl, rs.indexBuffer);
    	}
    	else {
    	    this.bindVertexArray(gl, rs.vao);
    	}
    	// Without a bone buffer the mesh is drawn in one call; with one, drawing is split into
    	// parts, each with its own uniform block.
    	if (rs.boneBuffer == 0) {
    	    gl.drawElements(4, rs.vertexOffset, 5123, rs.indexCount);
    	}
    	else {
    	    this.bindBones(gl, rs.boneBuffer);
    	    // Packed parts: a count, then per part its index offset, index count,
    	    // vector count and that many triples of vec4 uniforms.
    	    final FloatBuffer buf = rs.vertexData;
    	    ((Buffer)buf).position(rs.index);
    	    final int subCount = (int)buf.get();
    	    for (int i = 0; i < subCount; ++i) {
    	        final int offset2 = (int)buf.get();
    	        final int indexCount = (int)buf.get();
    	        final int refCount = (int)buf.get();
    	        // Starts after the three header floats and adds refCount * 3 vec4s of 4 floats
    	        // each; e.g. refCount 2 skips 24 floats. Setting the position explicitly keeps the
    	        // parse aligned wherever the upload leaves the buffer.
    	        final int nextPos = buf.position() + refCount * 3 * 4;
    	        gl.setUniform4fBuffer(this.vec4ArrayUniform, refCount * 3, buf);
    	        gl.drawElements(4, indexCount, 5123, offset2);
    	        ((Buffer)buf).position(nextPos);
    	    }
    	}
    }
    
    
    /**
     * Uses "trail_t" when tint[1] is positive. The vertex array is set to 0 and the array buffer
     * unbound so that the attribute reads 4-float vertices straight from rs.byteData.
     * boundVertexBuffer is zeroed so a later bindVertices rebinds.
     */
    public void drawTrail(final GLStateCache gl, final RenderState rs) {
    	final String name = (rs.tint[1] > 0.0f) ? "trail_t" : "trail";
    	this.bindProgram(gl, this.selectProgram(gl, name, rs));
    	this.applyCameraUniforms(gl, rs);
    	this.applyTint(gl, rs);
    	if (GLStateCache.vaoSupported) {
    	    this.bindVertexArray(gl, 0);
    	}
    	if (gl.hasArgLocation(0)) {
    	    gl.setMatrixValues(0, rs.tint);
    	}
    	gl.bindBuffer(34962, 0);
    	this.boundVertexBuffer = 0;
    	this.bindTextures(gl, rs);
    	gl.setVertexAttribBuffer(this.vertexAttrib, 4, 5126, false, 0, rs.byteData);
    	gl.drawArrays(5, 0, rs.vertexOffset);
    }
    
    /**
     * Picks "font01" when texture slot 4 is empty and "font23" otherwise; tint and clipRect go to
     * matrices 0 and 1 before any textures are bound.
     */
    public void drawText(final GLStateCache gl, final RenderState rs) {
    	final String name = (rs.textureIds[4] == 0) ? "font01" : "font23";
    	this.bindProgram(gl, this.selectProgram(gl, name, rs));
    	gl.setMatrixValues(0, rs.tint);
    	gl.setMatrixValues(1, rs.clipRect);
    	this.bindTextures(gl, rs);
    	if (!GLStateCache.vaoSupported) {
    	    this.bindVertices(gl, rs.positionBuffer, 4);
    	}
    	else {
    	    this.bindVertexArray(gl, rs.vao);
    	}
    	if (Viewport.whiteMode) {
            gl.setArgValue(5, 1.0f, 0.0f, 0.0f, 0.0f);
        }
    	gl.drawArrays(4, 0, rs.vertexOffset);
    	if (Viewport.whiteMode) {
            gl.setArgValue(5, 0.0f, 0.0f, 0.0f, 0.0f);
        }
    }
    
    /**
     * The base class keeps no variant bits, so both selectors always compile with mask 0 here.
     */
    public int getFlagMask() {
        return 0;
    }
    
    /**
     * Colors are read as 4 floats per vertex, under the same skip rules as the other bind helpers.
     */
    public void bindColors(final GLStateCache gl, final int id) {
        if (id != 0 && this.colorAttrib != -1 && this.boundColorBuffer != id) {
            gl.bindBuffer(34962, id);
            gl.setVertexAttribPointer(this.colorAttrib, 4, 5126, false, 0, 0);
            this.boundColorBuffer = id;
        }
    }
    
    /**
     * A model state with a name supplies the shader and its own values after the bind; otherwise
     * "quadrangle" is used. Four vertices are drawn starting at indexCount, with rs.dataSize as
     * the mode argument.
     */
    public void drawQuad(final GLStateCache gl, final RenderState rs) {
        final ModelState ms = ShaderManager.getContext();
        if (ms != null && ms.name != null) {
            this.bindProgram(gl, this.selectSkinnedProgram(gl, ms.name, rs));
            ms.applyTo(gl, rs);
        }
        else {
            this.bindProgram(gl, this.selectSkinnedProgram(gl, "quadrangle", rs));
        }
        this.applyCameraUniforms(gl, rs);
        this.applyTint(gl, rs);
        this.bindTextures(gl, rs);
        if (!GLStateCache.vaoSupported) {
            this.bindVertices(gl, rs.positionBuffer, 4);
        }
        else {
            this.bindVertexArray(gl, rs.vao);
        }
        gl.drawArrays(rs.dataSize, rs.indexCount, 4);
    }
    
    /**
     * Adds bone (128), single-frame material (16) and flipped (4) bits to the ones selectProgram
     * uses. Example: a bone buffer, frameCount 1, nothing else gives 144. FlowLightRenderer's 146
     * keeps 144 and the base mask 0 drops it.
     */
    public int selectSkinnedProgram(final GLStateCache gl, final String baseName, final RenderState rs) {
        final RenderPass rl = ShaderManager.getResourceLoader();
        int mask = (rs.boneBuffer > 0) ? 128 : 0;
        mask |= ((rl.offsetMatrix.m30 > 0.0f) ? 64 : 0);
        mask |= ((rl.offsetMatrix.m31 > 0.0f) ? 32 : 0);
        mask |= ((rs.material != null && rs.material.frameCount == 1) ? 16 : 0);
        mask |= ((rs.zOffset != 0.0f) ? 8 : 0);
        mask |= (rs.flipped ? 4 : 0);
        mask |= (ShaderManager.isDebug() ? 2 : 0);
        mask &= this.getFlagMask();
        return ShaderManager.compile(gl, baseName, mask);
    }
    
    public void bindProgram(final GLStateCache gl, final int id) {
        // Switching only on a change avoids a useProgram call and a cache lookup when consecutive
        // draws share a program.
        if (this.programId != id) {
            this.programId = id;
            gl.useProgram(id);
            ++ModelRenderer.programSwitches;
            ShaderLocations locations = (ShaderLocations)this.locationCache.get(this.programKey.setValue(id));
            if (locations == null) {
                // Building the locations also enables the program's attribute arrays, which
                // happens only on this first miss per program.
                locations = new ShaderLocations(gl, id);
                this.locationCache.put(new IntHolder(id), locations);
            }
            // Overwrites all attribute and uniform fields, so they always describe the program
            // just bound.
            locations.applyLocations(this);
            if (this.cameraPositionUniform >= 0) {
                gl.setUniform4fArray(this.cameraPositionUniform, 1, ModelRenderer.constantColor, 0);
            }
        }
    }
    
    /**
     * Passes offset, count and 4 straight through as the three drawArrays arguments.
     */
    public void drawRange(final GLStateCache gl, final int offset, final int count) {
        gl.drawArrays(offset, count, 4);
    }
    
    /**
     * Same binding as drawTriangles without the white-mode argument.
     */
    public void drawSegments(final GLStateCache gl, final int vao, final int vbo, final int count) {
        if (!GLStateCache.vaoSupported) {
            this.bindVertices(gl, vbo, 4);
        }
        else {
            this.bindVertexArray(gl, vao);
        }
        gl.drawArrays(4, 0, count);
    }
    
    
    /**
     * Chooses one of four paths. A model state whose row-0 element 4 is positive hands the draw to
     * applyEffect. Two-frame materials draw twice, with cull mode 1 and then 2. A current color
     * alpha below 1 draws a pass with color writes off and depth writes on, then a color pass with
     * depth writes off. Anything else draws once.
     */
    public void drawPrimitive(final GLStateCache gl, final RenderState rs) {
    	final int defaultCull = 2;
    	final SpriteDef mat = rs.material;
    	this.bindProgram(gl, this.selectSkinnedProgram(gl, mat.name, rs));
    	final ModelState ms = ShaderManager.getContext();
    	if (ms != null && ms.values[0][4] > 0.0f) {
    	    this.applyEffect(gl, rs, ms);
    	}
    	else if (mat.frameCount == 2) {
    	    gl.setCullMode(1);
    	    this.drawMesh(gl, rs);
    	    gl.setCullMode(2);
    	    this.drawMesh(gl, rs);
    	}
    	else if (gl.getColorValue()[3] < 1.0f) {
    	    gl.setColorMask(false, false, false, false);
    	    gl.setCullMode(0);
    	    gl.flush();
    	    gl.setDepthMask(true);
    	    this.drawMesh(gl, rs);
    	    gl.setDepthMask(false);
    	    gl.setColorMask(true, true, true, true);
    	    this.drawMesh(gl, rs);
    	}
    	else {
    	    // heightHint above 0 selects cull mode 0; otherwise the default 2 is used.
    	    gl.setCullMode((mat.heightHint > 0) ? 0 : defaultCull);
    	    // typeId 5 is drawn with all color channels masked, so it changes no color.
    	    if (mat.typeId != 5) {
    	        this.drawMesh(gl, rs);
    	    }
    	    else {
    	        gl.setColorMask(false, false, false, false);
    	        this.drawMesh(gl, rs);
    	        gl.setColorMask(true, true, true, true);
    	    }
    	}
    }
    
    /**
     * Binds "shape" and client-side vertex data only when ShaderManager reports it is not
     * initialized; otherwise it draws with whatever program is already bound. Each vertex has
     * ncomp floats taken from rs.byteData.
     */
    public void drawLayer(final GLStateCache gl, final RenderState rs, final int ncomp) {
    	if (!ShaderManager.isInitialized()) {
    	    this.bindProgram(gl, this.selectProgram(gl, "shape", rs));
    	    if (GLStateCache.vaoSupported) {
    	        this.bindVertexArray(gl, 0);
    	    }
    	    gl.bindBuffer(34962, 0);
    	    this.boundVertexBuffer = 0;
    	}
    	gl.setVertexAttribBuffer(this.vertexAttrib, ncomp, 5126, false, 0, rs.byteData);
    	gl.drawArrays(rs.dataSize, rs.indexCount, rs.vertexOffset);
    }
    
    /**
     * Like drawQuad, but without camera or tint uniforms: a named model state's row 0 becomes
     * matrix 0, and rs.vertexOffset vertices are drawn.
     */
    public void drawPlain(final GLStateCache gl, final RenderState rs) {
    	final ModelState ms = ShaderManager.getContext();
    	if (ms != null && ms.name != null) {
    	    this.bindProgram(gl, this.selectProgram(gl, ms.name, rs));
    	    gl.setMatrixValues(0, ms.values[0]);
    	}
    	else {
    	    this.bindProgram(gl, this.selectProgram(gl, "quadrangle", rs));
    	}
    	this.bindTextures(gl, rs);
    	if (!GLStateCache.vaoSupported) {
    	    this.bindVertices(gl, rs.positionBuffer, 4);
    	}
    	else {
    	    this.bindVertexArray(gl, rs.vao);
    	}
    	gl.drawArrays(4, 0, rs.vertexOffset);
    }
    
    /**
     * Bone data is read as 4 floats per vertex under the same skip rules.
     */
    public void bindBones(final GLStateCache gl, final int bufId) {
        if (bufId != 0 && this.boneAttrib != -1 && this.boundBoneBuffer != bufId) {
            gl.bindBuffer(34962, bufId);
            gl.setVertexAttribPointer(this.boneAttrib, 4, 5126, false, 0, 0);
            this.boundBoneBuffer = bufId;
        }
    }
    
    /**
     * The vertex array change goes through gl.bindNoop; the cache skips repeated binds of the same
     * id.
     */
    public void bindVertexArray(final GLStateCache gl, final int vao) {
        if (this.boundVertexArray != vao) {
            gl.bindNoop(vao);
            this.boundVertexArray = vao;
        }
    }
    
    
    public void drawParticles(final GLStateCache gl, final RenderState rs) {
    	// The variant index is base + off. Example: a non-zero dataOffset with attributes 0 gives
    	// 2 + 0 = 2, which selects "particle30".
    	final int base = (rs.dataOffset == 0) ? 0 : 2;
    	final int off = (rs.attributes == 0) ? 0 : 1;
    	this.bindProgram(gl, this.selectProgram(gl, ModelRenderer.particleShaderNames[base + off], rs));
    	if (rs.transform != null) {
    	    gl.setMatrix(1, rs.transform);
    	}
    	this.applyCameraUniforms(gl, rs);
    	this.applyTint(gl, rs);
    	this.bindTextures(gl, rs);
    	if (!GLStateCache.vaoSupported) {
    	    this.bindVertices(gl, rs.positionBuffer, 4);
    	}
    	else {
    	    this.bindVertexArray(gl, rs.vao);
    	}
    	// Packed batches: a count, then per batch its particle count and 8 + 3 * count vec4 uniforms.
    	final FloatBuffer buf = rs.vertexData;
    	((Buffer)buf).position(rs.index);
    	final int subCount = (int)buf.get();
    	for (int i = 0; i < subCount; ++i) {
    	    final int refCount = (int)buf.get();
    	    // Eight vec4s per batch plus three per particle; e.g. 10 particles upload 38 vec4s
    	    // (152 floats) and draw 60 vertices, six per particle.
    	    final int uniCount = 8 + refCount * 3;
    	    final int nextPos = buf.position() + uniCount * 4;
    	    gl.setUniform4fBuffer(this.vec4ArrayUniform, uniCount, buf);
    	    gl.drawArrays(4, 0, refCount * 6);
    	    ((Buffer)buf).position(nextPos);
    	}
    }
    
    /**
     * Shader choice is the same as drawQuad, but vertices are 4 floats read from rs.byteData with
     * no buffer bound. The white-mode argument is set around the draw as in drawTriangles.
     */
    public void drawStandard(final GLStateCache gl, final RenderState rs) {
    	final ModelState ms = ShaderManager.getContext();
    	if (ms != null && ms.name != null) {
    	    this.bindProgram(gl, this.selectProgram(gl, ms.name, rs));
    	    ms.applyTo(gl, rs);
    	}
    	else {
    	    this.bindProgram(gl, this.selectProgram(gl, "standard", rs));
    	}
    	this.applyCameraUniforms(gl, rs);
    	if (GLStateCache.vaoSupported) {
    	    this.bindVertexArray(gl, 0);
    	}
    	gl.bindBuffer(34962, 0);
    	gl.setVertexAttribBuffer(this.vertexAttrib, 4, 5126, false, 0, rs.byteData);
    	this.boundVertexBuffer = 0;
    	this.bindTextures(gl, rs);
    	if (Viewport.whiteMode) {
            gl.setArgValue(5, 1.0f, 0.0f, 0.0f, 0.0f);
        }
    	gl.drawArrays(rs.dataSize, rs.indexCount, rs.vertexOffset);
    	if (Viewport.whiteMode) {
            gl.setArgValue(5, 0.0f, 0.0f, 0.0f, 0.0f);
        }
    }
    
    /**
     * Unlike the attribute helpers, id 0 is not skipped, so this also unbinds the index buffer
     * when one was recorded.
     */
    public void bindIndices(final GLStateCache gl, final int id) {
        if (this.boundIndexBuffer != id) {
            gl.bindBuffer(34963, id);
            this.boundIndexBuffer = id;
        }
    }
    
    /**
     * Textures and programId are left as they are; only buffer and vertex-array records are
     * cleared.
     */
    public void resetBoundBuffers() {
        this.boundVertexBuffer = 0;
        this.boundCoordBuffer = 0;
        this.boundNormalBuffer = 0;
        this.boundTangentBuffer = 0;
        this.boundColorBuffer = 0;
        this.boundBoneBuffer = 0;
        this.boundIndexBuffer = 0;
        this.boundVertexArray = -1;
    }
    
    
    /**
     * rs.index is a float count. ceil(index / 4) vec4s are uploaded from boneMatrices, and index /
     * 4 * 6 indices are drawn with integer division. Example: index 10 uploads 3 vec4s and draws
     * 12 indices.
     */
    public void drawShadow(final GLStateCache gl, final RenderState rs) {
    	this.bindProgram(gl, this.selectSkinnedProgram(gl, "shadowf", rs));
    	gl.setUniform4fArray(this.vec4ArrayUniform, (int)Math.ceil(rs.index / 4.0), rs.boneMatrices, 0);
    	gl.setArgValue(3, 0.0f, 0.0f, 0.0f, 0.0f);
    	this.bindTextures(gl, rs);
    	if (!GLStateCache.vaoSupported) {
    	    this.bindVertices(gl, rs.positionBuffer, 3);
    	    this.bindCoords(gl, rs.uvBuffer, 2);
    	    this.bindIndices(gl, rs.indexBuffer);
    	}
    	else {
    	    this.bindVertexArray(gl, rs.vao);
    	}
    	gl.drawElements(4, rs.index / 4 * 6, 5123, 0);
    }
    
    
    public void bindTangents(final GLStateCache gl, final int id) {
        if (id != 0 && this.tanAttrib != -1 && this.boundTangentBuffer != id) {
            gl.bindBuffer(34962, id);
            gl.setVertexAttribPointer(this.tanAttrib, 4, 5126, false, 0, 0);
            this.boundTangentBuffer = id;
        }
    }
    
    public void bindCoords(final GLStateCache gl, final int id, final int size) {
        if (id != 0 && this.coordAttrib != -1 && this.boundCoordBuffer != id) {
            gl.bindBuffer(34962, id);
            gl.setVertexAttribPointer(this.coordAttrib, size, 5126, false, 0, 0);
            this.boundCoordBuffer = id;
        }
    }
    
    /**
     * A zero id leaves the unit's existing binding untouched, and a unit the program does not use
     * is skipped, so its record stays unchanged.
     */
    public void bindTextures(final GLStateCache gl, final RenderState rs) {
        for (int i = 0; i < 8; ++i) {
            final int tex = rs.textureIds[i];
            if (tex != 0) {
                if (this.boundTextures[i] != tex) {
                    if (gl.hasTexUnit(i)) {
                        gl.activeTexture(33984 + i);
                        gl.bindTexture(3553, tex);
                        this.boundTextures[i] = tex;
                        ++ModelRenderer.bindCount;
                    }
                }
            }
        }
    }
    
    /**
     * Argument 1 holds the reciprocal target size, 0.001 times ValueUtil.getTime() and zOffset;
     * e.g. a width of 1280 gives 0.00078125. When the program uses texture unit 6, the pass's
     * depth texture is written into rs.textureIds[6], which changes the caller's state for later
     * binds.
     */
    public void applyCameraUniforms(final GLStateCache gl, final RenderState rs) {
    	final RenderPass rl = ShaderManager.getResourceLoader();
    	if (gl.hasArgLocation(1)) {
    	    gl.setArgValue(1, 1.0f / rl.renderTarget.getWidth(), 1.0f / rl.renderTarget.getHeight(), 0.001f * ValueUtil.getTime(), rs.zOffset);
    	}
    	if (gl.hasTexUnit(6)) {
    	    gl.setArgValue(2, rl.colorState.x, rl.colorState.y, rl.colorState.z, rl.colorState.w);
    	    rl.renderTarget.attachDepth(gl);
    	    rs.textureIds[6] = rl.renderTarget.getDepthTexture(gl);
    	    gl.setDepth(0);
    	}
    }
    
    static {
        attributeNames = new String[6][];
        ModelRenderer.constantColor = new float[4];
        ModelRenderer.particleShaderNames =new String[] { "particle20", "particle21", "particle30", "particle31" };
    }
    
    /**
     * Looks up once, per program, the uniform and attribute locations the renderer needs, storing
     * -1 for any the program lacks, and enables each attribute array it finds.
     */
    class ShaderLocations
    {
        public int cameraPositionLoc;
        public int vec4ArrayLoc;
        public int vertexLoc;
        public int coordLoc;
        public int normalLoc;
        public int tanLoc;
        public int colorLoc;
        public int boneLoc;
        
        public ShaderLocations(final GLStateCache gl, final int programId) {
            this.cameraPositionLoc = gl.getUniformLocation(programId, "uni_CameraPosition");
            this.vec4ArrayLoc = gl.getUniformLocation(programId, "uni_Vec4Array");
            this.vertexLoc = gl.getAttribLocation(programId, "att_Vertex");
            if (this.vertexLoc != -1) {
                gl.enableVertexAttribArray(this.vertexLoc);
            }
            this.coordLoc = gl.getAttribLocation(programId, "att_Coord");
            if (this.coordLoc != -1) {
                gl.enableVertexAttribArray(this.coordLoc);
            }
            this.normalLoc = gl.getAttribLocation(programId, "att_Normal");
            if (this.normalLoc != -1) {
                gl.enableVertexAttribArray(this.normalLoc);
            }
            this.tanLoc = gl.getAttribLocation(programId, "att_Tan");
            if (this.tanLoc != -1) {
                gl.enableVertexAttribArray(this.tanLoc);
            }
            this.colorLoc = gl.getAttribLocation(programId, "att_Color");
            if (this.colorLoc != -1) {
                gl.enableVertexAttribArray(this.colorLoc);
            }
            this.boneLoc = gl.getAttribLocation(programId, "att_Bone");
            if (this.boneLoc != -1) {
                gl.enableVertexAttribArray(this.boneLoc);
            }
        }
        
        /**
         * Copies every location, including -1 values, so a previous program's locations never
         * linger in the renderer.
         */
        public void applyLocations(final ModelRenderer renderer) {
            renderer.cameraPositionUniform = this.cameraPositionLoc;
            renderer.vec4ArrayUniform = this.vec4ArrayLoc;
            renderer.vertexAttrib = this.vertexLoc;
            renderer.coordAttrib = this.coordLoc;
            renderer.normalAttrib = this.normalLoc;
            renderer.tanAttrib = this.tanLoc;
            renderer.colorAttrib = this.colorLoc;
            renderer.boneAttrib = this.boneLoc;
        }
    }
}
