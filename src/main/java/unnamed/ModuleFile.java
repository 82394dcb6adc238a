/*
 * Loads a module file of sprite parts plus optional texture-set and palette names, caches it by
 * path, and draws it through its palette mesh. load returns the cached instance or parses a new
 * one, and stamps it with the current frame so isReclaimable keeps it until the frame counter
 * moves on. Each draw method may wrap drawing in a rotated layer and may get bone data from the
 * texture set. It then calls applyAnimation, whose result sits in the static activeParts and
 * drawOffset until the next palette.draw reads it. These statics and the scratch array are shared
 * by all modules, so the two calls must stay back to back.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public final class ModuleFile implements Block {
	/**
	 * Cache of loaded modules, looked up by file path in load and emptied by clearCaches.
	 */
	private static MemoryBuffer moduleCache = new MemoryBuffer(131072,
			262144);
	private SpriteDef[] parts;
	/**
	 * Parts for the current draw: this module's own parts, or scratchParts with some entries
	 * replaced. Written by applyAnimation and read right after by palette.draw.
	 */
	private static SpriteDef[] activeParts;
	/**
	 * Frame offset passed with activeParts to palette.draw: the caller's frame index, minus the
	 * matching rule's index when a replace rule applies.
	 */
	private static int drawOffset;
	private int lastUsedTime;
	/**
	 * Estimated memory cost: bytes consumed by the parts plus a fixed 128. It is charged to
	 * MemoryBudget on load and returned in release.
	 */
	private int dataSize;
	private static SpriteDef[] scratchParts;
	private String textureSetName, paletteName, fileName;

	public static void clearCaches() {
		moduleCache.clear();
		CachedMatrix.clearCache();
		Skeleton.clearCache();
	}

	static {
		MemoryBudget.register(moduleCache);
		// The shared scratch array starts with 16 parts. It grows when a replace rule matches a
		// module with more parts.
		scratchParts = new SpriteDef[16];
	}

	/**
	 * Parses a signed short part count, that many SpriteDef records, then a boolean-guarded UTF
	 * texture-set name and a boolean-guarded UTF palette name. Any failure, including a negative
	 * count or a truncated stream, is printed and becomes a ScriptException naming the path.
	 */
	private ModuleFile(String filePath) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(FileStore.openStream(filePath)));
			int partCount = in.readShort();
			this.parts = new SpriteDef[partCount];

			for (int i = 0; i < this.parts.length; i++) {
				int avail = in.available();
				this.parts[i] = new SpriteDef(in);
				// Each record's size is the drop in available(): 900 bytes before and 640 after
				// adds 260 to dataSize.
				this.dataSize = this.dataSize + avail - in.available();
			}

			if (in.readBoolean()) {
				this.textureSetName = in.readUTF();
			}

			if (in.readBoolean()) {
				this.paletteName = in.readUTF();
			}

			this.dataSize += 128;
			in.close();
			this.fileName = filePath;
			// Charged only after parsing succeeds; release gives back the same amount.
			MemoryBudget.allocate(this.dataSize);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new ScriptException("Don't load module " + filePath);
		}
	}

	/**
	 * On a miss the module is parsed and added to the cache. Both paths stamp lastUsedTime, so the
	 * module counts as in use for this frame.
	 */
	public static ModuleFile load(String filePath) {
		ModuleFile polyModel = (ModuleFile) moduleCache.getBlock(filePath);
		if (polyModel == null) {
			polyModel = new ModuleFile(filePath);
			moduleCache.addBlock(polyModel);
		}

		polyModel.lastUsedTime = Viewport.getFrameCounter();
		return polyModel;
	}

	/**
	 * The first event whose ReplaceRule has a source and whose key hashes like this module's path
	 * wins. Each part whose name passes the rule's tag filter is replaced by a render-target
	 * SpriteDef, copied from the original and then overwritten with fields read from the rule's
	 * source. Other parts stay as they are. Without a match the module's own parts and the
	 * unchanged frame index are used.
	 */
	private void applyAnimation(ObjectList events, int flags) {
		boolean matched = false;
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				Variant gdfEntry = (Variant) events.get(i);
				ReplaceRule replaceRule = (ReplaceRule) gdfEntry.getObject();
				if (replaceRule.source != null && this.fileName.hashCode() == replaceRule.key.hashCode()) {
					// The shared array only grows. Entries beyond this module's part count may
					// still hold parts of an earlier, larger module.
					if (scratchParts.length < this.parts.length) {
						scratchParts = new SpriteDef[this.parts.length];
					}
					for (int j = 0; j < this.parts.length; j++) {
						scratchParts[j] = this.parts[j];
						if (matchesFilter(scratchParts[j].name, replaceRule.sourceTags, replaceRule.targetTags)) {
							SpriteDef cpyPart = RenderContext.getRenderTarget();
							cpyPart.copyFrom(this.parts[j]);
							cpyPart.readFields(replaceRule.source);
							scratchParts[j] = cpyPart;
						}
					}

					// Frame index 10 with a rule index of 4 gives offset 6.
					drawOffset = flags - replaceRule.index;
					matched = true;
					activeParts = scratchParts;
					break;
				}
			}
		}

		if (!matched) {
			activeParts = this.parts;
			drawOffset = flags;
		}
		// Every active part, whether original or replaced, has its textures resolved before drawing.
		for (int i = 0; i < this.parts.length; i++) {
			activeParts[i].resolveTextures();
		}
	}

	/**
	 * Skips null names, names already in the map and names without the character code 46. Other
	 * names are mapped to their loaded image.
	 */
	private void registerFile(String fileName, ObjectHashMap fileMap) {
		if (fileName != null && !fileMap.containsKey(fileName)) {
			if (fileName.indexOf(46) < 0) {
				return;
			}

			fileMap.put(fileName, CachedImage.load(fileName));
		}

	}

	/**
	 * Exclusion wins: with an exclude list a name passes unless it is listed, and the allow list
	 * is ignored. With only an allow list the name must be in it; with neither, all names pass. An
	 * empty exclude array passes everything and an empty allow array passes nothing. Names are
	 * compared by hash code.
	 */
	private boolean matchesFilter(String check, String[] allow, String[] exclude) {
		boolean result = false;
		if (exclude != null) {
			for (int i = 0; i < exclude.length; i++) {
				if (check.hashCode() == exclude[i].hashCode()) {
					return result;
				}
			}

			result = true;
		} else if (allow != null) {
			for (int i = 0; i < allow.length; i++) {
				if (check.hashCode() == allow[i].hashCode()) {
					result = true;
					break;
				}
			}
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public int size() {
		return this.dataSize;
	}

	public IntList getTexture(int sequence, int sheetIndex) {
		Skeleton textureSet = this.getTextureSet();
		// Without a texture set the shared empty list is returned.
		return textureSet != null ? textureSet.sampleModule(sequence, sheetIndex) : SpriteBase.emptyList;
	}

	public IntList getTextureWithFallback(int sequence, int sheetIndex) {
		Skeleton textureSet = this.getTextureSet();
		// Without a texture set it falls back to the palette's bounds entry 0.
		return textureSet != null ? textureSet.sampleModuleShape(sequence, sheetIndex) : this.getPalette().getBounds(0);
	}

	/**
	 * A nonzero rotation flushes the current layer and opens a rotated one. That layer is finished
	 * on both the drawn and the hidden branch, so layers stay balanced. If the first part has
	 * typeId 3 the palette visibility test is skipped; typeId 1 refreshes the palette bounds
	 * first. The method reads parts[0], so the module needs at least one part.
	 */
	public void draw(float x, float y, float z, int frameIdx, ObjectList events) {
		if (RenderContext.canDraw()) {
			if (RenderContext.autoTest) {
				frameIdx = 0;
			}

			boolean hasTransform = x != 0.0F || y != 0.0F || z != 0.0F;
			if (hasTransform) {
				RenderContext.flushLayer();
				RenderContext.rotate(x, y, z);
			}

			boolean isSolid = this.parts[0].typeId == 3;
			Mesh palette = this.getPalette();
			if (isSolid || palette.isVisible(null, -1)) {
				if (this.parts[0].typeId == 1) {
					palette.updateBounds(null, palette.getIndices());
				}

				this.applyAnimation(events, frameIdx);
				palette.draw(null, activeParts, drawOffset);
				if (hasTransform) {
					RenderContext.finishLayer();
				}
			} else {
				if (hasTransform) {
					RenderContext.finishLayer();
				}

			}
		}
	}

	/**
	 * Same flow as draw, but with bone matrices for the sequence and sheet. Bounds come from the
	 * texture set's root sequence when there is one, and the texture set's events are dispatched
	 * after drawing.
	 */
	public void drawPart(int sequence, int sheetIndex, float x, float y, float z, PooledIntList tmpList, int frameIdx, ObjectList events, Variant target, String listener) {
		if (RenderContext.canDraw()) {
			boolean hasTransform = x != 0.0F || y != 0.0F || z != 0.0F;
			if (hasTransform) {
				RenderContext.flushLayer();
				RenderContext.rotate(x, y, z);
			}

			boolean isSolid = this.parts[0].typeId == 3;
			Mesh palette = this.getPalette();
			if (isSolid || palette.isVisible(null, -1)) {
				Skeleton textureSet = this.getTextureSet();
				// In test mode a looping sequence longer than one frame is pinned to frame 0 and
				// sheet 0.
				if (RenderContext.autoTest && textureSet != null && textureSet.isModuleLooping(sequence)
						&& textureSet.getModuleLength(sequence) > 1) {
					frameIdx = 0;
					sheetIndex = 0;
				}

				float[] boneData = null;
				if (textureSet != null) {
					boneData = textureSet.getBoneMatrices(sequence, sheetIndex);
				}

				if (this.parts[0].typeId == 1) {
					palette.updateBounds(boneData, textureSet != null ? textureSet.getRootSequence() : palette.getIndices());
				}

				this.applyAnimation(events, frameIdx);
				palette.draw(boneData, activeParts, drawOffset);
				if (textureSet != null) {
					textureSet.dispatchEvents(sequence, sheetIndex, tmpList, frameIdx, events, target, listener);
				}

				if (hasTransform) {
					RenderContext.finishLayer();
				}

			} else {
				if (hasTransform) {
					RenderContext.finishLayer();
				}

			}
		}
	}

	/**
	 * Blended form of drawPart: bone matrices mix two sequence/sheet pairs by blend, and test mode
	 * resets both sheet indices.
	 */
	public void drawPartScaled(int sequence, int sheetIndex, int nextSequence, int nextSheetIndex, float blend, float x,
			float y, float z, PooledIntList tmpList, int frameIdx, ObjectList events, Variant target, String listener) {
		if (RenderContext.canDraw()) {
			boolean hasTransform = x != 0.0F || y != 0.0F || z != 0.0F;
			if (hasTransform) {
				RenderContext.flushLayer();
				RenderContext.rotate(x, y, z);
			}

			boolean isSolid = this.parts[0].typeId == 3;
			Mesh palette = this.getPalette();
			if (isSolid || palette.isVisible(null, -1)) {
				Skeleton textureSet = this.getTextureSet();
				if (RenderContext.autoTest && textureSet != null && textureSet.isModuleLooping(sequence)
						&& textureSet.getModuleLength(sequence) > 1) {
					frameIdx = 0;
					nextSheetIndex = 0;
					sheetIndex = 0;
				}

				float[] boneData = null;
				if (textureSet != null) {
					boneData = textureSet.getBoneMatricesBlended(sequence, sheetIndex, nextSequence, nextSheetIndex, blend);
				}

				if (this.parts[0].typeId == 1) {
					palette.updateBounds(boneData, textureSet != null ? textureSet.getRootSequence() : palette.getIndices());
				}

				this.applyAnimation(events, frameIdx);
				palette.draw(boneData, activeParts, drawOffset);
				if (textureSet != null) {
					textureSet.dispatchEvents(nextSequence, sheetIndex, tmpList, frameIdx, events, target, listener);
				}

				if (hasTransform) {
					RenderContext.finishLayer();
				}

			} else {
				if (hasTransform) {
					RenderContext.finishLayer();
				}

			}
		}
	}

	/**
	 * Adds to the map the images named in each part's five texture slots, the texture set's meshes
	 * and the palette mesh. Each is added only when its name is not yet a key.
	 */
	public void collectNames(ObjectHashMap skeletons, ObjectList activeFiles) {
		for (int i = 0; i < this.parts.length; i++) {
			SpriteDef spriteDef = this.parts[i];

			for (int j = 0; j < 5; j++) {
				this.registerFile(spriteDef.textureNames[j], skeletons);
			}
		}

		Skeleton texSet = this.getTextureSet();
		if (texSet != null) {
			texSet.loadMeshes(skeletons);
		}

		if (this.paletteName != null && !skeletons.containsKey(this.paletteName)) {
			skeletons.put(this.paletteName, Mesh.getMesh(this.paletteName));
		}

	}

	/**
	 * True once the frame counter has passed the frame of the last load, so a module fetched this
	 * frame is kept.
	 */
	@Override
	public boolean isReclaimable() {
		return this.lastUsedTime < Viewport.getFrameCounter();
	}

	/** The names of the module's parts, the slots replace rules act on. */
	public Variant getSlotList() {
		Variant list = new Variant(new ObjectList());
		for (int i = 0; i < this.parts.length; i++) {
			list.append2(new Variant(this.parts[i].name));
		}
		return list;
	}

	public Skeleton getTextureSet() {
		return this.textureSetName != null ? Skeleton.getSkeleton(this.textureSetName) : null;
	}

	public Mesh getPalette() {
		return this.paletteName != null ? Mesh.getMesh(this.paletteName) : null;
	}

	/**
	 * Accepts another ModuleFile or a bare path String and compares hash codes only. Any other
	 * type fails the cast.
	 */
	@Override
	public boolean equals(Object object) {
		String string = (object instanceof ModuleFile) ? ((ModuleFile) object).fileName : (String) object;
		return this.fileName.hashCode() == string.hashCode();
	}

	@Override
	public int hashCode() {
		return this.fileName.hashCode();
	}

	/**
	 * Zeroing dataSize after returning it keeps a second release from returning the amount twice.
	 */
	@Override
	public void release() {
		parts = null;
		textureSetName = null;
		paletteName = null;
		MemoryBudget.addRemaining(dataSize);
		dataSize = 0;
	}
}
