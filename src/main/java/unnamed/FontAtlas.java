/*
 * Renders glyphs on demand into the cells of one alpha texture, and turns each string into a
 * cached vertex buffer of textured quads. getString and getChar look in stringCache first and
 * otherwise call buildString, which sends each character through drawGlyph. drawGlyph asks
 * cacheGlyph for an atlas slot; glyphMap and a recency list decide which cells are reused.
 * Evicting cells marks every cached string dirty, and flushIfDirty then deletes their buffers. The
 * static scratch buffers are shared by all instances.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * 文字をテクスチャアトラスにキャッシュし、文字列ごとの頂点バッファを作るフォント
 */
public final class FontAtlas
 {
	/**
	 * Triples of (first code, end code exclusive, base glyph index) read from the .def asset;
	 * findGlyphMetrics scans them linearly.
	 */
	private int[] ranges;

	/**
	 * Index 0 holds the fallback metrics for characters outside every range, and its top is the
	 * baseline reference in drawGlyph.
	 */
	private GlyphMetrics[] glyphs;
	/**
	 * テクスチャアトラス上の各セルのテクスチャ座標
	 */
	private float[] texCoords;
	/**
	 * テクスチャアトラスの1セルの大きさ
	 */
	private int cellWidth, cellHeight;

	/**
	 * 文字を描画するビットマップとキャンバスとペイント
	 */
	private Bitmap atlasBitmap;
	private Canvas canvas;
	private Paint paint;

	/**
	 * テクスチャアトラスの大きさとセルの数
	 */
	private int atlasWidth, atlasHeight, slotCount;

	/**
	 * テクスチャアトラスの空きセルを管理する配列
	 */
	private int[] freeSlots;
	/**
	 * Count of valid entries at the front of freeSlots, used as a stack: cacheGlyph pops from the
	 * end and evictions push onto it.
	 */
	private int freeCount;

	/**
	 * 通常の文字間隔、上下反転した全角文字の文字間隔、数字以外の文字と空白の幅の倍率
	 */
	private float defaultAdvance, altAdvance, spaceScale;

	/**
	 * キャッシュした文字列の文字数の上限
	 */
	private int maxStrings;

	/**
	 * 文字キャッシュ
	 */
	private HashMap<CacheKey, CacheNode> glyphMap = new HashMap<CacheKey, CacheNode>(4096);

	/**
	 * 文字列キャッシュ
	 */
	private HashMap<Object, int[]> stringCache = new HashMap<Object, int[]>(8192);

	/**
	 * 検索に使い回すキー
	 */
	private CacheKey lookupKey = new CacheKey();

	/**
	 * Recency list with head as the most recently used glyph and tail as the least; next links
	 * point toward head, prev toward tail.
	 */
	private CacheNode head, tail;

	/**
	 * 文字列の1文字ごとの頂点座標を一時保管
	 */
	private static ByteBuffer vertexBuffer = allocateNativeBuffer(49152);
	/**
	 * 文字をアトラスに描画する際に一時的にピクセルを保管
	 */
	private static int[] pixelData = new int[4096], pixelRow = new int[64];
	/**
	 * One byte per cell pixel, filled in cacheGlyph and uploaded as an alpha sub-image.
	 */
	private static ByteBuffer pixelBuffer = ByteBuffer.allocate(4096);
	/**
	 * Single-element array for passing GL object names in and out; static, so shared.
	 */
	private static int[] scratch = new int[1];

	private int textureId;
	/**
	 * 次の更新で文字列キャッシュを破棄するか
	 */
	private boolean dirty;

	/**
	 * Running total of quads in cached strings since the last flush; buildString compares it with
	 * maxStrings.
	 */
	private int quadCount;

	private char[] charBuf = new char[1];
	/**
	 * Character after the one being drawn, set by buildString for drawGlyph's combining-mark
	 * check.
	 */
	private char nextChar;
	/**
	 * Metrics of the previously drawn glyph; drawGlyph also writes the character into this shared
	 * metrics object's codepoint.
	 */
	private GlyphMetrics lastGlyph;

	public FontAtlas(int typefaceId, int fontSize, int textureWidth, int textureHeight, int maxStrings, float defaultAdvance, float altAdvance, float spaceScale)
	 {
		Typeface tf = Typeface.createFromAsset(FileStore.getContext().getAssets(), "font" + typefaceId + ".bin");
		try
		 {
			DataInputStream in = new DataInputStream(FileStore.getContext().getAssets().open("font" + typefaceId + ".def"));
			// .def layout: count of range ints, the ints, glyph count, then five floats per glyph.
			ranges = new int[in.readInt()];
			for (int i = 0; i < ranges.length; i++)
				ranges[i] = in.readInt();
			glyphs = new GlyphMetrics[in.readInt()];
			for (int i = 0; i < glyphs.length; i++)
				glyphs[i] = new GlyphMetrics(in, fontSize, textureWidth, textureHeight);
			in.close();
			// The space advance is forced to a quarter of the font size, whatever the table says.
			findGlyphMetrics(' ').advance = fontSize * 0.25f;
		 }
		catch (Exception e)
		 {
			e.printStackTrace();
			// Any read error becomes an unchecked exception, so construction fails outright.
			throw new RuntimeException("Don't load font " + typefaceId);
		 }
		// 4 pixels of padding above and below, matching the +8 in GlyphMetrics and the 4-pixel
		// offsets in cacheGlyph and drawGlyph.
		cellHeight = fontSize + 8;
		atlasWidth = textureWidth;
		atlasHeight = textureHeight;
		// Width is the height rounded up to a multiple of 4, e.g. fontSize 21 gives height 29 and
		// width ceil(7.25)*4 = 32.
		cellWidth = (int)(Math.ceil(cellHeight / 4f) * 4);
		// Whole cells per row times per column, e.g. a 512x512 atlas with 32x29 cells holds 16*17
		// = 272 slots.
		slotCount = (atlasWidth / cellWidth) * (atlasHeight / cellHeight);
		// The bitmap is a single cell; each glyph is drawn here and then copied to its slot in the
		// texture.
		atlasBitmap = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(atlasBitmap);
		paint = new Paint();
		paint.setTypeface(tf);
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		freeSlots = new int[slotCount];
		for (int i = 0; i < slotCount; i++)
			freeSlots[i] = (slotCount - i - 1);
		freeCount = slotCount;
		this.spaceScale = spaceScale;
		this.defaultAdvance = defaultAdvance;
		this.altAdvance = altAdvance;
		this.maxStrings = maxStrings;
	 }

	/**
	 * Returns the atlas slot for character, creating the texture on first use. A hit only moves
	 * the node to head; a miss takes a free slot, renders the glyph and uploads it.
	 */
	private int cacheGlyph(GLStateCache glState, int character)
	 {
		if (textureId == NO_TEXTURE)
			initTexture(glState);
		final int slot;
		CacheNode node = touchGlyph(character);
		if (node != null)
			slot = node.slot;
		else
		 {
			if (glyphMap.size() == slotCount)
			 {
				// A full atlas is cut by a quarter in one go, e.g. 272 entries drop to 204. Cached
				// strings may use the freed cells, so dirty forces them to be flushed.
				int requiredCount = slotCount >> 2;
				while (glyphMap.size() > slotCount - requiredCount)
				 {
					node = evictOldest();
					freeSlots[freeCount++] = node.slot;
				 }
				dirty = true;
			 }
			int cellId = freeSlots[--freeCount];
			node = new CacheNode(character, cellId);
			pushHead(node);
			// Overwrites the whole cell with pixelData, clearing the previous glyph before
			// drawing.
			atlasBitmap.setPixels(pixelData, 0, cellWidth, 0, 0, cellWidth, cellHeight);
			charBuf[0] = (char)character;
			GlyphMetrics gm = findGlyphMetrics(character);
			float xPos = 4 - gm.left;
			float yPos = 4 + gm.top;
			// A black 5-pixel stroke, a black fill, then a white fill give the glyph a dark
			// outline.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(5f);
			canvas.drawText(charBuf, 0, 1, xPos, yPos, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(charBuf, 0, 1, xPos, yPos, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(charBuf, 0, 1, xPos, yPos, paint);
			((Buffer)pixelBuffer).clear();
			for (int row = 0; row < cellHeight; row++)
			 {
				atlasBitmap.getPixels(pixelRow, 0, cellWidth, 0, row, cellWidth, 1);
				for (int col = 0; col < cellWidth; col++)
				 {
					// Opaque pixels store brightness in 128..255 (white 255, black 128); partly
					// transparent ones store alpha/2 in 0..127, so one byte carries both fill and
					// edge coverage.
					int value = pixelRow[col] & 255;
					int alpha = pixelRow[col] >> 24 & 255;
					if (alpha >= 255)
					 {
						pixelBuffer.put((byte)(value / 2 + 128));
						continue;
					 }
					pixelBuffer.put((byte)(alpha / 2));
				 }
			 }
			((Buffer)pixelBuffer).flip();

			// Slots run row by row, e.g. slot 20 with 16 columns is column 4, row 1.
			int columnCount = atlasWidth / cellWidth;
			slot = node.slot;
			int oldTexture = glState.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
			glState.texSubImage2D(
			 GLES20.GL_TEXTURE_2D,
			 0,
			 cellWidth * (slot % columnCount),
			 cellHeight * (slot / columnCount),
			 cellWidth,
			 cellHeight,
			 GLES20.GL_ALPHA,
			 GLES20.GL_UNSIGNED_BYTE,
			 pixelBuffer
			);
			// Restores the previous binding so the caller's texture state is unchanged.
			if (oldTexture != textureId)
				glState.bindTexture(GLES20.GL_TEXTURE_2D, oldTexture);
		 }
		return slot;
	 }

	/**
	 * バッファを作成
	 * @param bufferSize 割り当て
	 * @return 作成されたバッファ
	 */
	private static ByteBuffer allocateNativeBuffer(int bufferSize)
	 {
		ByteBuffer bb = ByteBuffer.allocateDirect(bufferSize);
		bb.order(ByteOrder.nativeOrder());
		return bb;
	 }

	/**
	 * Digits and code points above U+3000 keep full width; every other character, U+3000 included,
	 * is scaled by spaceScale.
	 */
	private float charScale(int character)
	 {
		return (character > '9' || character < '0') && character <= '\u3000' ? spaceScale : 1f;
	 }

	/**
	 * Creates the texture and precomputes the normalized top-left UV of each slot, two floats per
	 * slot.
	 */
	private void initTexture(GLStateCache glState)
	 {
		textureId = createTexture(glState);
		int columnCount = atlasWidth / cellWidth;
		texCoords = new float[slotCount * 2];
		int n = 0;
		for (int i = 0; i < slotCount; i++)
		 {
			int x = cellWidth * (i % columnCount);
			int y = cellHeight * (i / columnCount);
			texCoords[n++] = (float)x / atlasWidth;
			texCoords[n++] = (float)y / atlasHeight;
		 }
	 }

	/**
	 * Appends one quad of six vertices, each four floats (x, y, u, v), to vertexBuffer and returns
	 * the pen advance. A nonzero dashes is the width the glyph is stretched to.
	 */
	private float drawGlyph(GLStateCache glState, int character, float x, boolean inverted, float dashes)
	 {
		int slot = cacheGlyph(glState, character);
		float scale = charScale(character);
		// Only characters above 255 are turned when inverted is set.
		boolean flipped = inverted && character > 255;
		GlyphMetrics metric = findGlyphMetrics(character);
		float glyphLeft = x + metric.left - 4;
		// Measured from the fallback glyph's top so glyphs share a baseline; minus 4 removes the
		// cell padding.
		float glyphTop = glyphs[0].top - metric.top - 4;
		float glyphRight = glyphLeft + metric.boxWidth * scale;
		float glyphBottom = glyphTop + metric.boxHeight;
		// 幅のない結合文字が重なる場合は位置をずらす
		if (metric.advance == 0f && (lastGlyph != null && lastGlyph.advance == 0f || nextChar == '\u0e33') && (lastGlyph.codepoint < '\u0e38' || lastGlyph.codepoint > '\u0e3a' || nextChar == '\u0e33'))
		 {
			// Shifts the quad by boxHeight minus top.
			float offsetY = metric.top - metric.boxHeight;
			glyphTop -= offsetY;
			glyphBottom -= offsetY;
		 }
		lastGlyph = metric;
		lastGlyph.codepoint = character;
		float u0 = texCoords[slot * 2 + 0];
		float v0 = texCoords[slot * 2 + 1];
		float u1 = u0 + metric.texWidth;
		float v1 = v0 + metric.texHeight;
		float tmp;
		if (dashes != 0f)
		 {
			// Trims a third of the texture from each side, moves the quad 4 right and 6 down, and
			// sets the right edge to dashes + 4, stretching the glyph's middle across that width.
			tmp = metric.texWidth / 3f;
			glyphLeft += 4;
			glyphTop += 6;
			glyphBottom += 6;
			u1 -= tmp;
			glyphRight = dashes + 4;
			u0 += tmp;
		 }
		// Two triangles: (left,top),(left,bottom),(right,bottom) and
		// (left,top),(right,bottom),(right,top). When flipped, the positions rotate a quarter turn
		// while the UVs stay, so the image turns with them.
		vertexBuffer.putFloat(glyphLeft);
		vertexBuffer.putFloat(flipped ? glyphBottom : glyphTop);
		vertexBuffer.putFloat(u0);
		vertexBuffer.putFloat(v0);
		vertexBuffer.putFloat(flipped ? glyphRight : glyphLeft);
		vertexBuffer.putFloat(glyphBottom);
		vertexBuffer.putFloat(u0);
		vertexBuffer.putFloat(v1);
		vertexBuffer.putFloat(glyphRight);
		vertexBuffer.putFloat(flipped ? glyphTop : glyphBottom);
		vertexBuffer.putFloat(u1);
		vertexBuffer.putFloat(v1);
		vertexBuffer.putFloat(glyphLeft);
		vertexBuffer.putFloat(flipped ? glyphBottom : glyphTop);
		vertexBuffer.putFloat(u0);
		vertexBuffer.putFloat(v0);
		vertexBuffer.putFloat(glyphRight);
		vertexBuffer.putFloat(flipped ? glyphTop : glyphBottom);
		vertexBuffer.putFloat(u1);
		vertexBuffer.putFloat(v1);
		vertexBuffer.putFloat(flipped ? glyphLeft : glyphRight);
		vertexBuffer.putFloat(glyphTop);
		vertexBuffer.putFloat(u1);
		vertexBuffer.putFloat(v0);
		tmp = metric.advance * scale;
		// Advance is the scaled glyph advance plus fixed spacing: altAdvance for turned glyphs,
		// defaultAdvance otherwise.
		return flipped ? altAdvance + tmp : defaultAdvance + tmp;
	 }

	/**
	 * 1つバッファを作成し返す
	 * @param glState 描画に使うOpenGLステート
	 * @param target GLES20.GL_ARRAY_BUFFERとGLES20.GL_ELEMENT_ARRAY_BUFFER
	 * @param buffer バッファにセットするデータ
	 * @return 作成されたバッファのId
	 */
	private static int uploadBuffer(GLStateCache glState, int target, ByteBuffer buffer)
	 {
		// Each call creates a new buffer object; its id goes into the draw info and is deleted in
		// flushStrings.
		glState.genBuffers(1, scratch, 0);
		glState.bindBuffer(target, scratch[0]);
		glState.bufferData(target, buffer.limit(), buffer, GLES20.GL_STATIC_DRAW);
		return scratch[0];
	 }

	/**
	 * Unlinks the tail and removes its map entry; the caller returns its slot to freeSlots.
	 */
	private CacheNode evictOldest()
	 {
		CacheNode node = tail;
		if (tail != head)
		 {
			tail = tail.next;
			tail.prev = null;
		 }
		else
			head = tail = null;
		glyphMap.remove(lookupKey.reuse(node.key));
		return node;
	 }

	private void pushHead(CacheNode node)
	 {
		if (head != null)
		 {
			node.prev = head;
			head.next = node;
			head = node;
		 }
		else
			head = tail = node;
		// Stores a new CacheKey because lookupKey changes on every lookup.
		glyphMap.put(new CacheKey(node.key), node);
	 }

	/**
	 * Builds and caches the vertex buffer for a whole string. With inverted set, a leading '@' is
	 * skipped and turns wide glyphs, and a leading '#' is skipped and adds a '_' quad stretched
	 * across the string width.
	 */
	private int[] buildString(GLStateCache glState, String str, Object key, boolean inverted)
	 {
		boolean atSign = inverted && str.charAt(0) == '@';
		boolean tally = inverted && str.charAt(0) == '#';
		int strLength = str.length();
		// Quarter of the font size times spaceScale, which equals measureChar(' ').
		float spaceWidth = 0.25f * (cellHeight - 8) * spaceScale;
		((Buffer)vertexBuffer).clear();
		float strWidth = 0f;
		int spaceCount = 0;
		for (int i = atSign || tally ? 1 : 0; i < strLength; i++)
		 {
			if (i < strLength - 1)
				nextChar = str.charAt(i + 1);
			char ch = str.charAt(i);
			if (ch == ' ')
			 {
				strWidth += spaceWidth;
				spaceCount++;
				continue;
			 }
			// Control characters add neither width nor a quad.
			if (ch < ' ')
			 {
				spaceCount++;
				continue;
			 }
			// vertexBuffer holds 49152 bytes at 96 per quad, so 512 quads.
			strWidth += drawGlyph(glState, ch, strWidth, atSign, 0.0f);
		 }
		if (tally)
		 {
			drawGlyph(glState, '_', 0f, false, strWidth);
			spaceCount--;
		 }
		((Buffer)vertexBuffer).flip();
		// Quads are the characters minus the prefix and the skipped ones, and the '#' underline
		// adds one back. Example "#ab c": 5 - (1 + 1 - 1) = 4 quads (a, b, c, _).
		int endIndex = strLength - ((atSign || tally ? 1 : 0) + spaceCount);
		// Draw info: texture id, vertex buffer id, vertex count (6 per quad), width times 100 as
		// an int, line height (the font size), and a sixth entry starting at 0.
		int[] drawInfo = new int[] { textureId, uploadBuffer(glState, GLES20.GL_ARRAY_BUFFER, vertexBuffer), endIndex * 6, (int)(strWidth * 100f), cellHeight - 8, 0 };
		// Compared before this string's quads are added; once the limit is reached, the next
		// flushIfDirty drops every cached string.
		if (quadCount >= maxStrings)
			dirty = true;
		stringCache.put(key, drawInfo);
		quadCount += endIndex;
		return drawInfo;
	 }

	/**
	 * テクスチャを作成し返す
	 * @param glState 描画に使うOpenGLステート
	 * @return 作成されたテクスチャのId
	 */
	private int createTexture(GLStateCache glState)
	 {
		glState.genTextures(1, scratch, 0);
		// Binds the new texture, sets its parameters and allocates an atlas-sized image, then
		// restores the previous binding.
		int oldTexture = glState.bindTexture(3553, scratch[0]);
		glState.setTexParameter(3553, 10242, 33071f);
		glState.setTexParameter(3553, 10243, 33071f);
		glState.setTexParameter(3553, 10241, 9729f);
		glState.setTexParameter(3553, 10240, 9729f);
		ByteBuffer buffer = allocateNativeBuffer(atlasWidth * atlasHeight);
		glState.texImage2D(3553, 0, 6406, atlasWidth, atlasHeight, 0, 6406, 5121, buffer);
		glState.bindTexture(3553, oldTexture);
		return scratch[0];
	 }

	/**
	 * Moves a cached character's node to head; a miss returns null and leaves the list unchanged.
	 */
	private CacheNode touchGlyph(int character)
	 {
		CacheNode n = glyphMap.get(lookupKey.reuse(character));
		if (n != null && n != head)
		 {
			if (n != tail)
			 {
				n.next.prev = n.prev;
				n.prev.next = n.next;
			 }
			else
			 {
				tail = tail.next;
				tail.prev = null;
			 }
			n.next = null;
			n.prev = head;
			head.next = n;
			head = n;
		 }
		return n;
	 }

	private GlyphMetrics findGlyphMetrics(int character)
	 {
		int i = 0;
		GlyphMetrics r;
		while (i < ranges.length)
		 {
			int start = ranges[i + 0];
			int end = ranges[i + 1];
			if (character >= start && character < end)
			 {
				// The +1 skips the fallback at index 0, e.g. range (32, 127, 0) maps 'A' (65) to
				// glyphs[34].
				int glyphIndex = ranges[i + 2] + (character - start) + 1;
				r = glyphs[glyphIndex];
				return r;
			 }
			i += 3;
		 }
		r = glyphs[0];
		return r;
	 }

	private static final int NO_TEXTURE = 0;

	/**
	 * Deletes each cached string's vertex buffer, after passing its sixth entry to
	 * glState.genNoop.
	 */
	private void flushStrings(GLStateCache glState)
	 {
		for (int[] info : stringCache.values())
		 {
			glState.genNoop(1, info, 5);
			glState.deleteBuffers(1, info, 1);
		 }
		stringCache.clear();
	 }

	public void flushIfDirty(GLStateCache glState)
	 {
		if (dirty)
		 {
			quadCount = 0;
			dirty = false;
			flushStrings(glState);
		 }
	 }

	/**
	 * Pixel advance of one character without the fixed spacing, scaled the same way as in
	 * drawGlyph.
	 */
	public float measureChar(int ch)
	 {
		return findGlyphMetrics(ch).advance * charScale(ch);
	 }

	/**
	 * Deletes the texture and forgets all glyphs and strings; the next glyph request recreates the
	 * texture.
	 */
	public void reset(GLStateCache glState)
	 {
		if (textureId != NO_TEXTURE)
		 {
			scratch[0] = textureId;
			glState.deleteTextures(1, scratch, 0);
			textureId = NO_TEXTURE;
		 }
		glyphMap.clear();
		head = tail = null;
		for (int i = 0; i < slotCount; i++)
			freeSlots[i] = (slotCount - i - 1);
		freeCount = slotCount;
		dirty = true;
		flushIfDirty(glState);
	 }

	/**
	 * Single characters are cached under CacheKey keys and strings under String keys, so the two
	 * never match in stringCache.
	 */
	public int[] getChar(GLStateCache glState, int ch)
	 {
		int[] crd = stringCache.get(lookupKey.reuse(ch));
		return crd == null ? buildString(glState, String.valueOf((char)ch), new CacheKey(ch), false) : crd;
	 }

	public int[] getString(GLStateCache glState, String str, boolean inverted)
	 {
		int[] crd = stringCache.get(str);
		return crd == null ? buildString(glState, str, str, inverted) : crd;
	 }

	class GlyphMetrics
	 {
		public int codepoint;
		public float advance, boxWidth, boxHeight, top, left, texWidth, texHeight;

		/**
		 * Scales the normalized table values by fontSize, rounding boxes up and padding them by 8.
		 * E.g. width 0.5 at size 24 gives 20 pixels, and texWidth 20/512 in a 512-wide texture.
		 */
		public GlyphMetrics(DataInputStream di, int fontSize, float atlasWidth, float atlasHeight) throws IOException
		 {
			advance = di.readFloat();
			boxWidth = di.readFloat();
			boxHeight = di.readFloat();
			top = di.readFloat();
			left = di.readFloat();
			boxWidth = (float)Math.ceil(boxWidth * fontSize) + 8f;
			boxHeight = (float)Math.ceil(boxHeight * fontSize) + 8f;
			texWidth = boxWidth / atlasWidth;
			texHeight = boxHeight / atlasHeight;
			left = (float)Math.floor(left * fontSize);
			top = (float)Math.ceil(top * fontSize);
			advance *= fontSize;
		 }
	 }

	class CacheNode
	 {
		public CacheNode next, prev;
		public int key;
		public int slot;

		public CacheNode(int key, int slot)
		 {
			this.key = key;
			this.slot = slot;
		 }

		@Override
		public boolean equals(Object o)
		 {
			return key == ((CacheNode)o).key;
		 }
	 }

	/**
	 * Mutable int key hashed by its value, so lookups can reuse one instance.
	 */
	class CacheKey
	 {
		public int value;

		public CacheKey()
		 {
		 }

		public CacheKey(int value)
		 {
			this.value = value;
		 }

		/**
		 * Changes the value and returns this; the result must not be stored as a map key.
		 */
		public CacheKey reuse(int value)
		 {
			this.value = value;
			return this;
		 }

		@Override
		public boolean equals(Object o)
		 {
			return o instanceof CacheKey && value == ((CacheKey)o).value;
		 }

		@Override
		public int hashCode()
		 {
			return value;
		 }
	 }
 }
