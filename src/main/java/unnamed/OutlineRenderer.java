/*
 * Adds an outline pass or a second blended pass to suitable materials and otherwise falls back to
 * the base drawPrimitive. drawOutlined returns true only when it has drawn the primitive itself. A
 * mask of 255 keeps every variant bit the selectors set.
 */
package unnamed;

public final class OutlineRenderer extends ModelRenderer
{
    public OutlineRenderer() {
        ShaderManager.loadSources(3);
        ShaderManager.loadSources(1);
        ShaderManager.loadSources(2);
    }
    
    /**
     * Two-frame materials and a current alpha below 1 go to the base path. Type-1 materials with a
     * positive alpha-state w get a cull-mode-1 outline pass in that color, then a normal pass.
     * Single-frame materials draw again with blend 1 and flags 1, and both settings are left in
     * place afterwards.
     */
    private boolean drawOutlined(final GLStateCache gl, final RenderState rs) {
    	boolean result = false;
    	if (rs.material.frameCount == 2 || gl.getColorValue()[3] < 1.0f) {
    	    result = false;
    	}
    	else if (ShaderManager.getResourceLoader().alphaState.w > 0.0f && rs.material.frameCount < 2 && rs.material.typeId == 1) {
    	    this.bindProgram(gl, this.selectSkinnedProgram(gl, "geometry_outline", rs));
    	    final int cullMode = gl.getCullMode();
    	    gl.setCullMode(1);
    	    final Vector4 color = ShaderManager.getResourceLoader().alphaState;
    	    gl.setArgValue(4, color.x, color.y, color.z, color.w);
    	    this.drawMesh(gl, rs);
    	    gl.setCullMode(cullMode);
    	    this.bindProgram(gl, this.selectSkinnedProgram(gl, rs.material.name, rs));
    	    this.drawMesh(gl, rs);
    	    result = true;
    	}
    	else if (rs.material.frameCount == 1) {
    	    this.bindProgram(gl, this.selectSkinnedProgram(gl, rs.material.name, rs));
    	    this.drawMesh(gl, rs);
    	    gl.setBlend(1);
    	    rs.flags = 1;
    	    this.drawMesh(gl, rs);
    	    result = true;
    	}
    	return result;
    }
    
    @Override
    public int getFlagMask() {
        return 255;
    }
    
    @Override
    public void drawPrimitive(final GLStateCache gl, final RenderState rs) {
        if (!this.drawOutlined(gl, rs)) {
            super.drawPrimitive(gl, rs);
        }
    }
}
