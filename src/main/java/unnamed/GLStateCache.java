/*
 * Wraps GLES20 calls and caches rendering state so that uniforms and blend, cull and depth
 * settings reach GL only when they change, and only at draw time. Setters such as setModel,
 * setColor, setArgValue, setBlend and setDepth store values and mark them pending. drawArrays and
 * drawElements call flush, which uploads pending values to the bound program's uniform locations
 * and applies pending blend, cull and depth changes. useProgram loads the locations that
 * createProgram cached for that program and marks every uniform pending, so each program gets the
 * current values on its next draw. Viewports are saved by setViewport and restored by popState, in
 * pairs.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

import static android.opengl.GLES20.*;

public final class GLStateCache {
	/**
	 * Set to true by any instance's constructor when the extension string contains the vertex
	 * array object name; nothing here resets it to false.
	 */
	public static boolean vaoSupported = false;

	static final int MAX_TEXTURES = 8;
	static final int MAX_ATTRIBS = 6;
	static final int MAX_MATRICES = 4;

	/**
	 * Holds uni_Texture0 to uni_Texture7; useProgram binds sampler i to texture unit i.
	 */
	public static final String[] texUniformNames = new String[MAX_TEXTURES];
	static {
		for (int i = 0; i < MAX_TEXTURES; i++) {
			texUniformNames[i] = "uni_Texture" + i;
		}
	}

	/**
	 * Holds uni_Arg0 to uni_Arg5, the four-float argument slots filled by setArgValue and
	 * setMatrixValues.
	 */
	public static final String[] argUniformNames = new String[MAX_ATTRIBS];
	static {
		for (int i = 0; i < MAX_ATTRIBS; i++) {
			argUniformNames[i] = "uni_Arg" + i;
		}
	}

	/**
	 * Holds uni_Mat0 to uni_Mat3, the matrix slots filled by setMatrix and setMatrixRow.
	 */
	public static final String[] matUniformNames = new String[MAX_MATRICES];
	static {
		for (int i = 0; i < MAX_MATRICES; i++) {
			matUniformNames[i] = "uni_Mat" + i;
		}

	}

	/**
	 * Uniform locations for each linked program, added by createProgram and removed by
	 * deleteProgram.
	 */
	private HashMap<ProgramKey, ProgramUniforms> programs = new HashMap<ProgramKey, ProgramUniforms>();

	/**
	 * Reused for get and remove so lookups allocate no key; it is never stored in the map, because
	 * changing its id afterwards would corrupt a stored entry.
	 */
	private ProgramKey programKey = new ProgramKey(0);
	
	private float[] colorCache = new float[4];

	/**
	 * Stays -1 until the first useProgram.
	 */
	private int currentProgram = -1;
	private int boundFramebuffer = 0;
	private int boundTexture = 0;

	// uniforms for current program
	private int uniMVP, uniMPV, uniIVM, uniViewModel, uniProjection, uniModel, uniColor;
	
	private Matrix4 projMatrix = new Matrix4();
	private Matrix4 viewMatrix = new Matrix4();
	private Matrix4 modelMatrix = new Matrix4();  
	private float[] matrixBuffer = new float[16];
	/**
	 * False means the built-in matrix uniforms must be uploaded at the next flush; flush sets it
	 * to true after uploading, and every model, view or projection setter sets it back to false.
	 */
	private boolean dirty;
	
	/**
	 * These flags and colorDirty work like dirty: false means an upload is pending for that slot.
	 */
	private boolean[] argDirty = new boolean[MAX_ATTRIBS];
	private boolean[] matDirty = new boolean[MAX_MATRICES];
	private float[][] argValues = new float[MAX_ATTRIBS][4];
	private Matrix4[] matStacks = new Matrix4[MAX_MATRICES];
	private boolean colorDirty;
	
	private float[] colorValue = new float[4];
	// state, enabled, recalculate, value, cached
	private int[] blendState = new int[5]; 
	private int[] cullState = new int[5]; 
	private int[] depthState = new int[5]; 
	/**
	 * Copied from the bound program's ProgramUniforms; -1 marks a uniform the program lacks, and
	 * flush skips it.
	 */
	private int[] texUnitLocations = new int[MAX_TEXTURES];
	private int[] argLocations = new int[MAX_ATTRIBS];
	private int[] matLocations = new int[MAX_MATRICES];
	
	// [0] draw calls, [1] triangles
	public static int[] drawStats = new int[2];

	/**
	 * Holds the inverse of the view matrix, set by setView and reset to identity by setOrtho;
	 * tmpMatrix2 is scratch space for products and inverses.
	 */
	private Matrix4 tmpMatrix1 = new Matrix4();
	private Matrix4 tmpMatrix2 = new Matrix4();
	
	// saved viewports: x, y, width, height, changed flag
	private int[] stateStack = new int[64];
	/**
	 * setViewport pushes five ints per save, so the 64 slots hold twelve nested saves.
	 */
	private int stackPtr = 0;
	
	private int viewportX, viewportY, viewportWidth, viewportHeight;

	/**
	 * Needs a current GL context, because it queries the extension string and sets the viewport; w
	 * and h become the size setOrtho uses.
	 */
	public GLStateCache(int w, int h) {
		String extensions = getString(GL_EXTENSIONS);
		if (extensions.indexOf("GL_ARB_vertex_array_object") >= 0) {
			vaoSupported = true;
		}

		for (int i = 0; i < matStacks.length; i++) {
			matStacks[i] = new Matrix4();
		}
		
		GLES20.glViewport(0, 0,  w, h);
		viewportWidth = w;
		viewportHeight = h;
	}
	
	/**
	 * A positive cullState[1] enables culling and a negative one disables it; modes other than 1
	 * and 2 leave the culled face unchanged.
	 */
	private void applyCull() {
		if (cullState[1] != 0) {
			if (cullState[1] < 0) {
				glDisable(GL_CULL_FACE);
			} else {
				glEnable(GL_CULL_FACE);
			}
		}
		if (cullState[2] > 0) {
			switch (cullState[3]) {
			case 1:
				glCullFace(GL_FRONT);
				break;
			case 2:
				glCullFace(GL_BACK);
				break;
			}
		}
	}
	/**
	 * Uploads the inverse of the model matrix alone.
	 */
	private void uploadIVM() {
		tmpMatrix2.set(modelMatrix);
		tmpMatrix2.invert();
		tmpMatrix2.toArrayWithLayout(matrixBuffer, 0, true);
		glUniformMatrix4fv(uniIVM, 1, false, matrixBuffer, 0);
	}
	/**
	 * Uploads inverse view times model, so a model seeded from the view by resetModelToView comes
	 * out in world space.
	 */
	private void uploadModel() {
		tmpMatrix1.multiplyInto(modelMatrix, tmpMatrix2);
		tmpMatrix2.toArrayWithLayout(matrixBuffer, 0, true);
		glUniformMatrix4fv(uniModel, 1, false, matrixBuffer, 0);
	}
	private void applyBlend() {
		if (blendState[1] != 0) {
			if (blendState[1] < 0) {
				glDisable(GL_BLEND);
				// Depth writes are turned off while blending is on and back on when it is turned
				// off.
				glDepthMask(true);
			} else {
				glEnable(GL_BLEND);
				glDepthMask(false);

			}
		}
		if (blendState[2] > 0) {
			switch (blendState[3]) {
			// Mode 1 is alpha blending, 2 additive, 3 subtractive (destination less source); the
			// alpha factors differ per mode.
			case 1:
				glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE);
				glBlendEquation(GL_FUNC_ADD);
				break;
			case 2:
				glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE, GL_ONE, GL_ONE);
				glBlendEquation(GL_FUNC_ADD);
				break;
			case 3:
				glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE, GL_ONE, GL_ONE_MINUS_DST_COLOR);
				glBlendEquationSeparate(GL_FUNC_REVERSE_SUBTRACT, GL_FUNC_SUBTRACT);
				break;
			}
		}
	}
	/**
	 * Uploads projection times view.
	 */
	private void uploadMPV() {
		projMatrix.multiplyInto(viewMatrix, tmpMatrix2);
		tmpMatrix2.toArrayWithLayout(matrixBuffer, 0, true);
		glUniformMatrix4fv(uniMPV, 1, false, matrixBuffer, 0);
	}
	private void uploadProjection() {
		projMatrix.toArrayWithLayout(matrixBuffer, 0, true);
		glUniformMatrix4fv(uniProjection, 1, false, matrixBuffer, 0);
	}
	/**
	 * Disabling returns before the depth function is set, so a mode change made together with a
	 * disable is not sent to GL.
	 */
	private void applyDepth() {
		if (depthState[1] != 0) {
			if (depthState[1] < 0) {
				glDisable(GL_DEPTH_TEST);
				return;
			} else {
				glEnable(GL_DEPTH_TEST);
			}
		}
		if (depthState[2] > 0) {
			switch (depthState[3]) {
			case 1:
				glDepthFunc(GL_LEQUAL); 
				break;
			case 2:
				glDepthFunc(GL_GEQUAL); 
				break;
			case 3:
				glDepthFunc(GL_GREATER); 
				break;
			case 4:
				glDepthFunc(GL_LESS); 
				break;
			case 5:
				glDepthFunc(GL_EQUAL); 
				break;
			}
		}
	}
	/**
	 * Uploads projection times model; the view enters only through the model matrix, for example
	 * after resetModelToView.
	 */
	private void uploadMVP() {
		projMatrix.multiplyInto(modelMatrix, tmpMatrix2);
		tmpMatrix2.toArrayWithLayout(matrixBuffer, 0, true);
		glUniformMatrix4fv(uniMVP, 1, false, matrixBuffer, 0);
	}
	/**
	 * Uploads the model matrix, which already includes the view when it was seeded from it.
	 */
	private void uploadViewModel() {
		modelMatrix.toArrayWithLayout(matrixBuffer, 0, true);
		glUniformMatrix4fv(uniViewModel, 1, false, matrixBuffer, 0);
	}
	
	public String getString(int name) {
		return GLES20.glGetString(name);
	}

	
	/**
	 * Runs before every draw; each group is uploaded only if its flag is false and then marked
	 * done, and a built-in uniform is uploaded only when its location is non-negative.
	 */
	public void flush() {
		if (dirty) {

		} else {
			dirty = true;
			if (uniMVP >= 0) uploadMVP();
			if (uniViewModel >= 0) uploadViewModel();
			if (uniMPV >= 0) uploadMPV();
			if (uniIVM >= 0) uploadIVM();
			if (uniModel >= 0) uploadModel();
			if (uniProjection >= 0) uploadProjection();
		}
		
		for (int i = 0; i < MAX_MATRICES; i++) {
			if (matDirty[i]) {

			} else {
				if (matLocations[i] >= 0)  {
					matStacks[i].toArrayWithLayout(matrixBuffer, 0, true);
					glUniformMatrix4fv(matLocations[i], 1, false, matrixBuffer, 0);
				}
				matDirty[i] = true;
			}
		}

		for (int i = 0; i < MAX_ATTRIBS; i++) {
			if (argDirty[i]) {

			} else {
				if (argLocations[i] >= 0)  {
					glUniform4fv(argLocations[i], 1, argValues[i], 0);
				}
				argDirty[i] = true;
			}
		}
		if (colorDirty) {

		} else {
			if (uniColor >= 0)
				glUniform4fv(uniColor, 1, colorValue, 0);
			colorDirty = true;
		}

		// Index 4 takes the requested mode before applying, so a later setter can compare against
		// what GL now has.
		if (blendState[0] > 0) {
			blendState[4] = blendState[3];
			applyBlend();
			blendState[0] = 0;
			blendState[1] = 0;
			blendState[2] = 0;
		}
		if (cullState[0] > 0) {
			cullState[4] = cullState[3];
			applyCull();
			cullState[0] = 0;
			cullState[1] = 0;
			cullState[2] = 0;
		}
		if (depthState[0] > 0) {
			depthState[4] = depthState[3];
			applyDepth();
			depthState[0] = 0;
			depthState[1] = 0;
			depthState[2] = 0;
		}
	}

	public void generateMipmap(int target) {
		GLES20.glGenerateMipmap(target);
	}

	/**
	 * Returns the framebuffer this cache last bound, not one queried from GL, so a caller can
	 * restore it.
	 */
	public int bindFramebuffer(int target, int framebuffer) {
		GLES20.glBindFramebuffer(target, framebuffer);
		int bound = boundFramebuffer;
		boundFramebuffer = framebuffer;
		return bound;
	}

	public Matrix4 getViewMatrix() {
		return viewMatrix;
	}

	public int getAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	public void scaleModel(float x, float y, float z) {
		modelMatrix.scale(x, y, z);
		dirty = false;
	}

	public void clearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	/**
	 * If blendState[3] is unchanged, nothing is marked. Example with 0 applied: setBlend(2) sets
	 * enable 1 and reapply 1, and flush enables additive blending. A later setBlend(1) sets enable
	 * 0 and reapply 1, so only the function changes. setBlend(0) or any negative op sets enable
	 * -1, so flush disables blending and restores depth writes.
	 */
	public void setBlend(int op) {
		if (blendState[3] != op) {
			blendState[1] = op > 0 ? blendState[4] == 0 ? 1 : 0 : -1;
			blendState[2] = op > 0 && blendState[4] != op ? 1 : 0;
			blendState[3] = op;
			blendState[0] = 1;
		}
		
		
	}

	/**
	 * Counts one draw call and estimates triangles: a fan of 6 vertices adds 4, and any other mode
	 * adds count / 3, so 9 vertices add 3.
	 */
	public void drawArrays(int type, int offset, int count) {
		flush();
		GLES20.glDrawArrays(type, offset, count);
		drawStats[0]++;
		if (type == GLES20.GL_TRIANGLE_FAN) 
			drawStats[1] += count - 2;
		else 
			drawStats[1] += (count / 3);
	}

	public void framebufferRenderbuffer(int target, int attachment, int renderTarget, int texId) {
		GLES20.glFramebufferRenderbuffer(target, attachment, renderTarget, texId);
	}

	/**
	 * The program is unbound during the upload and then rebound, and the rebind marks every
	 * uniform pending again.
	 */
	public void texSubImage2D(int target, int offset, int a, int b, int w, int h, int format,  int type, ByteBuffer buffer) {
		int program = currentProgram;
		useProgram(0);
		GLES20.glTexSubImage2D(target, offset, a, b, w, h, format, type, buffer);
		useProgram(program);
	}

	public void deleteFramebuffers(int number, int[] buffers, int offset) {
		GLES20.glDeleteFramebuffers(number, buffers, offset);
	}

	/**
	 * Keeps the inverse of the view in tmpMatrix1 for uploadModel.
	 */
	public void setView(Matrix4 view) {
		viewMatrix.set(view);
		viewMatrix.invertInto(tmpMatrix1);
		dirty = false;
	}

	/**
	 * Saves the model matrix in a static pool of 64 shared by all instances; a push made while the
	 * pool is full is ignored.
	 */
	public void pushModel() {
		if (poolSize < matrixPool.length) {
			matrixPool[poolSize++].set(modelMatrix);
		}
	}

	/**
	 * Reads the current state into the shared scratch flag and calls GL only when the state
	 * differs; enableCap does the same.
	 */
	public void disableCap(int cap) {
		GLES20.glGetBooleanv(cap, boolScratch, 0);
		if (boolScratch[0]) 
			GLES20.glDisable(cap);

	}

	public void deleteBuffers(int number, int[] data, int offset) {
		GLES20.glDeleteBuffers(number, data, offset);

	}

	/**
	 * Does nothing on an empty pool.
	 */
	public void popModel() {
		if (poolSize > 0) {
			modelMatrix.set(matrixPool[--poolSize]);
			dirty = false;
		}
	}

	public void enableCap(int cap) {
		GLES20.glGetBooleanv(cap, boolScratch, 0);
		if (!boolScratch[0]) 
			GLES20.glEnable(cap);
	}

	/**
	 * Takes the same arguments as deleteBuffers but makes no GL call.
	 */
	public void releaseBuffersNoop(int number, int[] data, int offset) {
	}

	public void enableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	/**
	 * Same scheme as setBlend; modes 1 to 5 select LEQUAL, GEQUAL, GREATER, LESS and EQUAL, and a
	 * mode of 0 or below disables depth testing.
	 */
	public void setDepth(int mode) {
		if (depthState[3] != mode) {
			depthState[1] = mode > 0 ? depthState[4] == 0 ? 1 : 0 : -1;
			depthState[2] = mode > 0 && depthState[4] != mode ? 1 : 0;
			depthState[3] = mode;
			depthState[0] = 1;
		}		
	}

	public void bindRenderbuffer(int target, int renderbuffer) {
		GLES20.glBindRenderbuffer(target, renderbuffer);
	}

	public void setScissor(int x, int y, int w, int h) {
		GLES20.glScissor(x, y, w, h);
	}

	public void deleteRenderbuffers(int num, int[] rb, int offset) {
		GLES20.glDeleteRenderbuffers(num, rb, offset);
	}
	
	/**
	 * Returns a copy in an array that is reused on every call, so writes to it never reach the
	 * stored colour.
	 */
	public float[] getColorValue() {
		for (int i = 0; i < 4; i++) colorCache[i] = colorValue[i];
		return colorCache;
	}

	public int getUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	public Matrix4 getProjection() {
		return projMatrix;
	}

	public void setColorAlpha(float alpha) {
		colorValue[3] = alpha;
		colorDirty = false;
	}

	/**
	 * Maps x from 0 to the viewport width and y from the viewport height to 0, which puts the
	 * origin at the top left. It also resets view, inverse view and model to identity.
	 */
	public void setOrtho(float near, float far) {
		projMatrix.setOrtho(0, viewportWidth, viewportHeight, 0, near, far, true);
		viewMatrix.setIdentity();
		tmpMatrix1.setIdentity();
		modelMatrix.set(viewMatrix);
		dirty = false;
	}

	public void setModelPosition(float x, float y, float z) {
		modelMatrix.translate(x, y, z);
		dirty = false;
	}
	
	public void setModelRotation(float angle, float x, float y, float z) {
		modelMatrix.rotate(angle, x, y, z);
		dirty = false;
	}

	/**
	 * Program 0 only unbinds and keeps the previous locations. A program missing from the map also
	 * keeps the previous program's locations. For any other id, samplers are rebound and every
	 * uniform is marked pending.
	 */
	public void useProgram(int programId) {
		GLES20.glUseProgram(programId);
		currentProgram = programId;
		if (programId == 0) return;

		ProgramUniforms uniforms = programs.get(programKey.setProgramId(programId));
		if (uniforms != null) uniforms.applyTo(this);
		
		for (int i = 0; i < MAX_TEXTURES; i++) {
			if (texUnitLocations[i] != -1) {
				glUniform1i(texUnitLocations[i], i);
			}
		}
		
		dirty = false;
		colorDirty = false;
		for (int i = 0; i < MAX_ATTRIBS; i++) 
			argDirty[i] = false;
		for (int i = 0; i < MAX_MATRICES; i++) 
			matDirty[i] = false;
	}

	/**
	 * id must be in 0 to 5; the value is uploaded at the next flush if the program has uni_Arg of
	 * that index.
	 */
	public void setArgValue(int id, float x, float y, float z, float w) {
		float[] values = argValues[id];
		values[0] = x;
		values[1] = y;
		values[2] = z;
		values[3] = w;
		argDirty[id] = false;
	}

	/**
	 * Draws only where the stencil equals level under mask, leaves the stencil unchanged and turns
	 * colour writes back on.
	 */
	public void setStencilReplace(int level, int mask) {
		GLES20.glStencilFunc(GL_EQUAL, level, mask);
		glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
		glColorMask(true, true, true, true);
	}

	public void setTexParameter(int target, int param, float value) {
	  GLES20.glTexParameterf(target, param, value);
		
	}

	/**
	 * Passes mat to setColumnValues on matrix slot id and marks that slot pending.
	 */
	public void setMatrixRow(int id, int mat, float x, float y, float z, float w) {
		matStacks[id].setColumnValues(mat, x, y, z, w);
		matDirty[id] = false;
	}

	/**
	 * Writes the reference value into the stencil where the test passes, with colour writes off,
	 * so the pass only builds a mask.
	 */
	public void setStencilFunc(int stencilLevel, int levelRef, int mask) {
		GLES20.glStencilFunc(stencilLevel, levelRef, mask);
		glStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE);
		glEnable(GL_STENCIL_TEST);
		glColorMask(false, false, false, false);
	}
	/**
	 * Always pushes the previous viewport, even when it is unchanged, so each call needs one
	 * popState. The last int records whether glViewport was called, which lets popState skip a
	 * redundant call. Example: from 800x600, setViewport(0,0,256,256) pushes 0,0,800,600,1.
	 */
	public void setViewport(int x, int y, int w, int h) {
		boolean same = x == viewportX && y == viewportY && w == viewportWidth && h == viewportHeight;
		
		stateStack[stackPtr++] = viewportX;
		stateStack[stackPtr++] = viewportY;
		stateStack[stackPtr++] = viewportWidth;
		stateStack[stackPtr++] = viewportHeight;
		stateStack[stackPtr++] = same ? 0 : 1;
		
		viewportX = x;
		viewportY = y;
		viewportWidth = w;
		viewportHeight = h;
		
		if (!same) {
			GLES20.glViewport(x, y, w, h);
		}
	}

	public void bindFramebufferTexture(int target, int a, int b, int texId, int c) {
		GLES20.glFramebufferTexture2D(target, a, b, texId, c);
	}

	public void texImage2D(int target, int offset, int internalformat, int w, int h, int bord, int c, int type, ByteBuffer data) {
		GLES20.glTexImage2D(target, offset, internalformat, w, h, bord, c, type, data);
	}

	public void compressedTexImage2D(int target, int offset, int internalFormat, int w, int h, int bord, int imageSize, ByteBuffer data) {
		GLES20.glCompressedTexImage2D(target, offset, internalFormat, w, h, bord, imageSize, data);
	}

	public void readPixels(int i, int i2, int width, int height, int c, int type, ByteBuffer tmpPixels) {
		GLES20.glReadPixels(i, i2, width, height, c, type, tmpPixels);
	}

	public void setVertexAttribPointer(int index, int count, int type, boolean normalized, int vertexSize, int offset) {
		GLES20.glVertexAttribPointer(index, count, type, normalized, vertexSize, offset);
	}

	public void setVertexAttribBuffer(int index, int count, int type, boolean normalized, int size, ByteBuffer buffer) {
		GLES20.glVertexAttribPointer(index, count, type, normalized, size, buffer);
	}

	public void bufferData(int type, int dataSize, ByteBuffer data, int usage) {
		GLES20.glBufferData(type, dataSize, data, usage);
	}

	public void setUniform4fBuffer(int location, int count, FloatBuffer buffer) {
		GLES20.glUniform4fv(location, count, buffer);
	}

	public void setUniform4fArray(int location, int count, float[] data, int offset) {
		GLES20.glUniform4fv(location, count, data, offset);
	}

	public void setMatrix(int id, Matrix4 mat) {
		matStacks[id].set(mat);
		matDirty[id] = false;
	}

	/**
	 * Copies only the first four floats into argument slot id, the same storage setArgValue uses.
	 */
	public void setMatrixValues(int id, float[] mat4) {
		float[] dst = argValues[id];
		for (int i = 0; i < 4; i++) {
			dst[i] = mat4[i];
		}
		argDirty[id] = false;
	}

	public void genFramebuffers(int number, int[] buffer, int offset) {
		GLES20.glGenFramebuffers(number, buffer, offset);
	}

	public void setProjectionMatrix(Matrix4 iProjection) {
		projMatrix.set(iProjection);
		dirty = false;
	}

	/**
	 * The map entry is removed before the ids in the token are zeroed, since the key comes from
	 * token.kind.
	 */
	public void deleteProgram(Token token) {
		programs.remove(programKey.setProgramId(token.kind));
		GLES20.glDeleteProgram(token.kind);
		GLES20.glDeleteShader(token.start);
		GLES20.glDeleteShader(token.end);

		token.start = 0;
		token.end = 0;
		token.kind = 0;
	}

	/**
	 * On a failed compile, prints the source and throws with the shader log; a failed link throws
	 * with the program log. On success the token holds the vertex shader in start, the fragment
	 * shader in end and the program in kind.
	 */
	public void createProgram(Token prog, String vs, String fs, String[][] attribs) {
		int vertexId = glCreateShader(GL_VERTEX_SHADER);

		glShaderSource(vertexId, vs);
		glCompileShader(vertexId);

		int[] status = new int[1];
		glGetShaderiv(vertexId, GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			System.out.println(vs); throw new RuntimeException("Compile shader error : " + glGetShaderInfoLog(vertexId)); }

		int fragmentId = glCreateShader(GL_FRAGMENT_SHADER);

		glShaderSource(fragmentId, fs);
		glCompileShader(fragmentId);

		glGetShaderiv(fragmentId, GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			System.out.println(fs); throw new RuntimeException("Compile shader error : " + glGetShaderInfoLog(fragmentId)); }

		int programId = glCreateProgram();
		glAttachShader(programId, vertexId);
		glAttachShader(programId, fragmentId);

		// Each attribs row is a name and a decimal index; the bindings must come before
		// glLinkProgram because they take effect at link time, and a non-numeric index throws
		// NumberFormatException.
		for (int i = 0; i < attribs.length; i++)
			glBindAttribLocation(programId, Integer.parseInt(attribs[i][1]), attribs[i][0]);

		glLinkProgram(programId);

		glGetProgramiv(programId, GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			throw new RuntimeException("Link program error : " + glGetProgramInfoLog(programId)); }

		prog.start = vertexId;
		prog.end = fragmentId;
		prog.kind = programId;

		ProgramUniforms uniforms = new ProgramUniforms(programId);

		// A new key is stored here so that later reuse of programKey cannot change this entry.
		programs.put(new ProgramKey(programId), uniforms);
	}

	public void setDepthMask(boolean isDepthMask) {
		glDepthMask(isDepthMask);
	}

	public void setColorMask(boolean a, boolean b, boolean c, boolean d) {
		glColorMask(a, b, c, d);

	}

	public void setColor(float[] color) {
		for (int i = 0; i < 4; i++) colorValue[i] = color[i];
		colorDirty = false;
	}

	/**
	 * Returns the requested cull mode, which may not have been applied yet if no flush has run.
	 */
	public int getCullMode() {
		return cullState[3];
	}

	public void bindBuffer(int target, int bufferId) {
		GLES20.glBindBuffer(target, bufferId);
	}

	/**
	 * The parameter named GL_TRIANGLES holds whatever primitive mode is passed and hides the
	 * static import of the same name; triangles are counted as in drawArrays.
	 */
	public void drawElements(int GL_TRIANGLES, int numIndexes, int indexDataType, int offset) {
		flush();
		GLES20.glDrawElements(GL_TRIANGLES, numIndexes, indexDataType, offset);
		drawStats[0]++;
		if (GL_TRIANGLES == GLES20.GL_TRIANGLE_FAN) 
			drawStats[1] += numIndexes - 2;
		else 
			drawStats[1] += (numIndexes / 3);
	}

	public void genTextures(int number, int[] texIds, int offset) {
		GLES20.glGenTextures(number, texIds, offset);
	}

	/**
	 * Reflects the program applied most recently through useProgram.
	 */
	public boolean hasTexUnit(int i) {
		return texUnitLocations[i] >= 0;
	}


	public void disableStencil() {
		GLES20.glDisable(GL_STENCIL_TEST);
	}

	public void genBuffers(int number, int[] data, int offset) {
		GLES20.glGenBuffers(number, data, offset);
	}

	public boolean hasMatLocation(int i) {
		return matLocations[i] >= 0;
	}

	/**
	 * Pops the five ints in reverse push order and calls glViewport only if the matching
	 * setViewport did.
	 */
	public void popState() {
		boolean changed = stateStack[--stackPtr] == 1;
		viewportHeight = stateStack[--stackPtr];
		viewportWidth = stateStack[--stackPtr];
		viewportY = stateStack[--stackPtr];
		viewportX = stateStack[--stackPtr];
		if (changed) {
			GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
		}
	}

	/**
	 * Makes no GL call; bindNoop below does the same.
	 */
	public void genNoop(int number, int[] data, int offset) {
	}

	public void bindNoop(int type) { }
	
	public void deleteTextures(int number, int[] data, int offset) {
		GLES20.glDeleteTextures(number, data, offset);
	}

	public boolean hasArgLocation(int ff) {
		return argLocations[ff] >= 0;
	}

	/**
	 * Returns the texture this cache last bound, not one queried from GL, across all targets and
	 * units.
	 */
	public int bindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
		int bound = boundTexture;
		boundTexture = texture;
		return bound;
	}

	public Matrix4 getModelMatrix() {
		return modelMatrix;
	}

	/**
	 * A mutable map key compared by program id, with the id as its hash.
	 */
	static class ProgramKey {
		public int programId;

		public ProgramKey(int i) {
			programId = i;
		}

		public ProgramKey setProgramId(int i) {
			programId = i;
			return this;
		}

		@Override
		public boolean equals(Object o) {
			return ((ProgramKey)o).programId == programId;
		}

		@Override
		public int hashCode() {
			return programId;
		}
	}

	/**
	 * Queries every location once at link time; GL returns -1 for names the program lacks.
	 */
	static class ProgramUniforms {
		public int mvpLoc, viewModelLoc, mpvLoc, ivmLoc, projLoc, modelLoc, colorLoc;
		public int[] texLocations = new int[MAX_TEXTURES];
		public int[] argLocations = new int[MAX_ATTRIBS];
		public int[] matLocations = new int[MAX_MATRICES];

		public ProgramUniforms(int programId) {

			mvpLoc = glGetUniformLocation(programId, "uni_MatrixProjectionViewModel");
			mpvLoc = glGetUniformLocation(programId, "uni_MatrixProjectionView");
			ivmLoc = glGetUniformLocation(programId, "uni_MatrixIViewModel");
			viewModelLoc = glGetUniformLocation(programId, "uni_MatrixViewModel");
			projLoc = glGetUniformLocation(programId, "uni_MatrixProjection");
			modelLoc = glGetUniformLocation(programId, "uni_MatrixModel");
			colorLoc = glGetUniformLocation(programId, "uni_Color");

			for (int i = 0; i < MAX_TEXTURES; i++) {
				texLocations[i] = glGetUniformLocation(programId, GLStateCache.texUniformNames[i]);
			}
			for (int i = 0; i < MAX_ATTRIBS; i++) {
				argLocations[i] = glGetUniformLocation(programId, GLStateCache.argUniformNames[i]);
			}
			for (int i = 0; i < MAX_MATRICES; i++) {
				matLocations[i] = glGetUniformLocation(programId, matUniformNames[i]);
			}
		}

		/**
		 * Copies the locations into the cache, replacing those of the previous program.
		 */
		public void applyTo(GLStateCache parent) {
			parent.uniMVP = mvpLoc;
			parent.uniMPV = mpvLoc;
			parent.uniIVM = ivmLoc;
			parent.uniViewModel = viewModelLoc;
			parent.uniProjection = projLoc;
			parent.uniModel = modelLoc;
			parent.uniColor = colorLoc;

			for (int i = 0; i < MAX_TEXTURES; i++) {
				parent.texUnitLocations[i] = texLocations[i];
			}
			for (int i = 0; i < MAX_ATTRIBS; i++) {
				parent.argLocations[i] = argLocations[i];
			}
			for (int i = 0; i < MAX_MATRICES; i++) {
				parent.matLocations[i] = matLocations[i];
			}
		}
	}

	/**
	 * Same scheme as setBlend; mode 1 culls front faces, mode 2 culls back faces, and a mode of 0
	 * or below disables culling.
	 */
	public void setCullMode(int op) {
		if (cullState[3] != op) {
			cullState[1] = op > 0 ? cullState[4] == 0 ? 1 : 0 : -1;
			cullState[2] = op > 0 && cullState[4] != op ? 1 : 0;
			cullState[3] = op;
			cullState[0] = 1;
		}
	}

	/**
	 * Static and shared by all instances, as are the scratch flag and poolSize.
	 */
	private static Matrix4[] matrixPool = new Matrix4[64];
	private static boolean[] boolScratch = new boolean[1];
	static {
		for (int i = 0; i < matrixPool.length; i++) {
			matrixPool[i] = new Matrix4();
		}
	}
	
	private static int poolSize = 0;

	public void renderbufferStorage(int target, int format, int width, int height) {
		GLES20.glRenderbufferStorage(target, format, width, height);
	}

	public void genRenderbuffers(int num, int[] buf, int offset) {
		GLES20.glGenRenderbuffers(num, buf, offset);
	}

	public void setModel(Matrix4 iModel) {
		modelMatrix.set(iModel);
		dirty = false;
	}

	public void clear(int mask) {
		GLES20.glClear(mask);
	}

	/**
	 * After this, the model matrix includes the view, which uploadMVP and uploadViewModel rely on.
	 */
	public void resetModelToView() {
		modelMatrix.set(viewMatrix);
		dirty = false;
	}

	public void activeTexture(int target) {
		GLES20.glActiveTexture(target);
	}
}
