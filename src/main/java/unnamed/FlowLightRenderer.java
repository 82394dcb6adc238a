/*
 * Renders materials through the base ModelRenderer, restricting shader variant bits to a fixed
 * subset and, for materials whose name contains "flowlight", drawing with texture names 1 and 2
 * temporarily cleared.
 */
package unnamed;

public final class FlowLightRenderer extends ModelRenderer
{
    public FlowLightRenderer() {
        ShaderManager.loadSources(3);
        ShaderManager.loadSources(1);
    }
    
    @Override
    public int getFlagMask() {
        // 146 is 128|16|2, so of the bits that selectSkinnedProgram sets, only bone (128),
        // single-frame (16) and debug (2) survive.
        return 146;
    }
    
    @Override
    public void drawPrimitive(final GLStateCache gl, final RenderState rs) {
    	final SpriteDef mat = rs.material;
    	// For "flowlight" materials, texture names 1 and 2 are hidden
    	// during the draw and restored after it.
    	if (mat.name.indexOf("flowlight") >= 0) {
    	    final String tmpA = mat.textureNames[1];
    	    final String tmpB = mat.textureNames[2];
    	    mat.textureNames[1] = null;
    	    mat.textureNames[2] = null;
    	    // The names are put back only after a normal return, so if the base draw throws,
    	    // entries 1 and 2 stay null.
    	    super.drawPrimitive(gl, rs);
    	    mat.textureNames[1] = tmpA;
    	    mat.textureNames[2] = tmpB;
    	}
    	else {
    	    super.drawPrimitive(gl, rs);
    	}
    }
}
