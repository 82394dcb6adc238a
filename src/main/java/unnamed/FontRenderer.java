/*
 * Measures and draws text through per-font glyph atlases kept in a two-slot static registry.
 * configure stores the texture size, font name, point size and scale. The constructor reads these
 * values, so configure must run before init. init builds a renderer around a FontAtlas that caches
 * glyph geometry, and loadFontData loads the font image and per-quad widths used by the outline
 * branch of drawGlyph. drawText gets cached glyph info from the atlas and draws it, drawAll
 * flushes dirty atlases, and dispose resets them and drops the image.
 */
package unnamed;

public final class FontRenderer {

    private static String fontName;
    private static float[] charWidths;
    private static float fontSize;
    private static int textureSize;
    private static float scale;

    private static CachedImage fontData;

    /**
     * Indexed by renderer id. init(0) makes slot 1 share slot 0's object, so dispose and drawAll
     * can reach the same atlas twice.
     */
    private static FontRenderer[] instances = new FontRenderer[2];

    private FontAtlas glyphTable;

    private float spacing;
    private float altSpacing;

    private FontRenderer(int id, int glyphCount, int offsetX, int offsetY, float spaceWidth, float csSpaceWidth) {
        // Charges the atlas size against the "VideoMemory" setting using integer division: 256
        // glyphs, offsetX 16 and offsetY 8 give (4096 + 6144) / 1024 = 10.
        GameSettings.setIntSetting("VideoMemory", GameSettings.getIntSetting("VideoMemory") - (glyphCount * offsetX + offsetY * 768) / 1024);

        glyphTable = new FontAtlas(id, textureSize, glyphCount, offsetX, offsetY, spaceWidth, csSpaceWidth, scale);

        spacing = spaceWidth;
        altSpacing = csSpaceWidth;
    }

    public static void dispose(GLStateCache a) {
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                instances[i].glyphTable.reset(a);
            }
        }

        fontData = null;
    }

    private float measureChar(int id, int val) {
        // The result is measured with cs[0] taken as the glyph count and the glyphs starting at
        // index 1.
        char[] cs = ValueUtil.toChars(val);

        return measureChars(id, cs, 1, cs[0]);
    }

    private float measureString(int id, String s, boolean formatted) {
        int i;
        float w;

        int i2 = 0;
        // Atlas widths are stored at textureSize and rescaled to the requested size id. For
        // example, id 16 on a 32 texture gives 0.5, so glyphs 6 and 8 wide with spacing 1 measure
        // (7 + 9) * 0.5 = 8.
        float scaleFactor = (float)id / textureSize;

        // In formatted mode a leading '@' switches to the alternate spacing and a leading '#'
        // keeps normal spacing. Either marker is left out of the width. charAt(0) needs a
        // non-empty string, which measureText ensures.
        boolean csMode = formatted && s.charAt(0) == '@';
        boolean syntaxMode = formatted && s.charAt(0) == '#';
        float space = csMode ? altSpacing : spacing;
        if (csMode || syntaxMode) {
            i2 = 1;
        }

        i = i2;
        w = 0.0f;

        for (; i < s.length(); i++) {
            w += glyphTable.measureChar(s.charAt(i)) + space;
        }

        return w * scaleFactor;
    }

    private float measureChars(int id, char[] chars, int offset, int count) {
        float scaleFactor = (float)id / textureSize;
        float w = 0;

        for (int i = offset; i < offset + count; i++) {
            // Each glyph adds its width plus normal spacing, including after the last glyph.
            w += glyphTable.measureChar(chars[i]) + spacing;
        }

        return w * scaleFactor;
    }

    private int createVertexBuffer(GLStateCache a, int positions) {
        ShaderManager.getGraphics().resetBoundBuffers();

        int[] outBuf = new int[1];
        // Generates one name and binds it with bindNoop while the position buffer and attribute 0
        // (four floats per vertex, packed) are set. It then binds 0 before returning the name,
        // which drawGlyph caches in cachedInfo[5].
        a.genBuffers(1, outBuf, 0);

        a.bindNoop(outBuf[0]);
        a.bindBuffer(34962 /* GL_ARRAY_BUFFER */, positions);
        a.enableVertexAttribArray(0);
        a.setVertexAttribPointer(0, 4, 5126 /* GL_FLOAT */, false, 0, 0);

        a.bindNoop(0);

        return outBuf[0];
    }

    public static FontRenderer getInstance(int id) {
        return instances[id];
    }

    public static void loadFontData() {
        fontData = CachedImage.load(fontName);
        if (charWidths == null) {
            float[] quad = new float[6];
            charWidths = new float[fontData.getQuadCount()];

            for (int i = 0; i < charWidths.length; i++) {
                fontData.getQuad(i, quad);
                charWidths[i] = quad[0];
            }
        }
    }

    public static void init(int id, int glyphCount, int offsetX, int offsetY, float spaceWidth, float csSpaceWidth) {
        instances[id] = new FontRenderer(id, glyphCount, offsetX, offsetY, spaceWidth, csSpaceWidth);
        if (id == 0) {
            instances[1] = instances[0];
        }
    }

    public static void configure(int textureSize, String fontName, int fontSize, float scale) {
        FontRenderer.textureSize = textureSize;
        FontRenderer.fontName = fontName;
        FontRenderer.fontSize = fontSize;
        FontRenderer.scale = scale;
    }

    public static void drawAll(GLStateCache a) {
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                instances[i].glyphTable.flushIfDirty(a);
            }
        }
    }

    private void drawGlyph(GLStateCache a, int[] cachedInfo, int tint, int outlineTint, boolean crop, int clip, int corner) {
        // cachedInfo holds the texture id at 0, the position buffer at 1, the vertex value passed
        // along with it at 2, the corner-offset inputs at 3 and 4, and at 5 a vertex array name.
        // That name is built once, only when vertex arrays are supported and slot 5 is still 0.
        if (a.vaoSupported && cachedInfo[5] == 0) {
            cachedInfo[5] = createVertexBuffer(a, cachedInfo[1]);
        }

        float offsetX = CachedImage.getEdgeOffset(corner, cachedInfo[3] * 0.010001f);
        float offsetY = CachedImage.getCornerOffset(corner, cachedInfo[4]);

        if (offsetX != 0.0f || offsetY != 0.0f) {
            a.setModelPosition(offsetX, offsetY, 0.0f);
        }

        // With shaders initialized the geometry is drawn directly, and tint, crop and clip are not
        // used.
        if (ShaderManager.isInitialized()) {
            ShaderManager.getGraphics().drawTriangles(a, cachedInfo[5], cachedInfo[1], cachedInfo[2]);
        } else {
            RenderState s = RenderState.obtain();
            ModelRenderer gfx = ShaderManager.getGraphics();

            s.textureIds[3] = cachedInfo[0];

            Color2 tintColor = GameSettings.getColor(tint);
            Color2 outlineTintColor = GameSettings.getColor(outlineTint);

            // Values of clip of 2 or more put the outline colour in tint. clipRect then carries
            // textureSize, fontSize (only when crop is set) and the width of quad number tint, so
            // loadFontData must have run and tint must be below the quad count.
            if (clip >= 2) {
                s.textureIds[4] = fontData.computeSortKey(a);
                // A zero sort key from the font image cancels the draw after any model offset has
                // been applied.
                if (s.textureIds[4] == 0) {
                    return;
                }

                s.tint[0] = clip;
                s.tint[1] = outlineTintColor.red;
                s.tint[2] = outlineTintColor.green;
                s.tint[3] = outlineTintColor.blue;
                s.clipRect[0] = textureSize;
                s.clipRect[1] = crop ? fontSize : 0;
                s.clipRect[2] = charWidths[tint];
                s.clipRect[3] = 0.0f;
            } else {
                // Below 2 the fill colour goes in tint and the outline colour in clipRect, with
                // clipRect[0] left at 0.
                s.tint[0] = clip;
                s.tint[1] = tintColor.red;
                s.tint[2] = tintColor.green;
                s.tint[3] = tintColor.blue;

                s.clipRect[0] = 0.0f;
                s.clipRect[1] = outlineTintColor.red;
                s.clipRect[2] = outlineTintColor.green;
                s.clipRect[3] = outlineTintColor.blue;
            }

            s.positionBuffer = cachedInfo[1];
            s.vao = cachedInfo[5];
            s.vertexOffset = cachedInfo[2];

            gfx.drawText(a, s);
        }
    }

    public float getGlyphAdvance(int corner) {
        // Unscaled: the raw atlas width plus spacing, without the size rescale that measureText
        // applies.
        return glyphTable.measureChar(corner) + spacing;
    }

    public int getTextureSize() {
        return textureSize;
    }

    public float measureText(String s, int corner, int textureSize, boolean formatted) {
        // A null string measures the single character code in corner. An empty string measures 0,
        // so measureString never sees it.
        if (s == null) {
            return measureChar(textureSize, corner);
        } else {
            return s.length() > 0 ? measureString(textureSize, s, formatted) : 0.0f;
        }
    }

    public void drawText(GLStateCache a, String text, int corner, int tint, int outlineTint, boolean crop, int clip, int edge,
            boolean formatted) {
        // Follows the same null and empty convention as measureText. edge becomes the corner that
        // positions the glyph.
        if (text == null) {
            drawGlyph(a, glyphTable.getChar(a, corner), tint, outlineTint, crop, clip, edge);
        } else {
            if (text.length() > 0) {
                drawGlyph(a, glyphTable.getString(a, text, formatted), tint, outlineTint, crop, clip, edge);
            }
        }
    }

    public void drawTextAt(String text, int textureSize, float x, float y, int edge, int clip) {
        // Only an empty string returns early; null is passed on to drawLabel.
        if (text != null && text.length() < 1) {
            return;
        }

        RenderContext.flushLayer();
        RenderContext.rotate(x, y, 0.0f);

        // The textureSize parameter shadows the field, so the scale uses this.textureSize: clip 24
        // on a 32 texture scales x and y by 0.75.
        float scaleFactor = (float)clip / this.textureSize;
        RenderContext.translate(scaleFactor, scaleFactor, 1.0f);

        RenderContext.drawLabel(this, text, textureSize, edge);
        RenderContext.finishLayer();
    }
}
