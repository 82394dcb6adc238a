/*
 * Hosts the game loop: the constructor runs the edition script and sets up the global caches, and
 * the platform then drives update and render. update waits for a nonzero screen size before laying
 * out the screen. After that it either does the full reinitialisation that reset asked for or runs
 * one logic tick inside acquireFrame/releaseFrame. isFrameReady gates render with the
 * pendingFrames countdown. render skips frames after a quality or resolution change, queries GL
 * extensions on its first pass, and otherwise draws the frame, the debug stats and any requested
 * screenshot.
 */
package unnamed;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class Viewport implements ScriptBridge {
	protected ScriptHost eventHandler;
	protected PlatformHost platform;
	protected ProtocolRequest host;
	protected EventListener3 renderer;
	protected PacketChannel overlay;
	protected HttpRequest3 resourceFile;
	/**
	 * exited stops update and isFrameReady for good. paused blocks isFrameReady, and blocks update
	 * unless the platform SDK is present. initializing and needsStartup are set by reset; each is
	 * cleared by the first update or render that handles it.
	 */
	protected boolean exited, paused, screenReady, initializing, needsStartup;
	protected boolean drawEnabled = true;
	/**
	 * pendingFrames is the countdown for isFrameReady. skipFrames counts render calls to drop
	 * after a setting change. statsCounter and lastCount sample Variant.instanceCount for the
	 * stats.
	 */
	protected int lastCount, pendingFrames, skipFrames, statsCounter;
	protected String screenshotName;
	/**
	 * Accelerometer axes times ten, truncated: 0.57 becomes 5.
	 */
	protected int[] tintScaled = new int[3];
	protected static float scale, offsetX, offsetY, zoom;
	public static boolean whiteMode = false;
	/** Debug drawing: passes skip their offscreen parent and every entry draws with blend mode 2. */
	public static boolean debugDraw = false;
	protected long startTime, lastActiveTime;
	/**
	 * Advanced once per logic tick and once per reinitialisation. ModuleFile stamps modules with
	 * it and compares against it to decide what may be reclaimed.
	 */
	protected static int frameCounter = 0;
	/**
	 * Holds x, y, width and height; layoutScreen always sets it to the full real screen at the
	 * origin.
	 */
	protected static int[] viewport = new int[4];
	/**
	 * Both start at -1, so the first read counts as a change unless the setting itself is -1.
	 */
	protected static int resolutionMode = -1, qualityLevel = -1;
	protected static boolean packedDepthStencil, depthTexture;

	/**
	 * Runs every tick. A changed Quality setting clears all image spaces and drops the next two
	 * render calls; screen settings are reloaded either way.
	 */
	private void updateQuality() {
		int newQuality = GameSettings.getIntSetting("Quality");
		if (newQuality != qualityLevel) {
			ImageSpace.clearAll();
			skipFrames = 2;
		}

		qualityLevel = newQuality;
		GameSettings.loadScreenSettings();
	}

	public static int[] getViewport() {
		return viewport;
	}

	public static float getScale() {
		return scale;
	}

	public static float getZoom() {
		return zoom;
	}

	/**
	 * Same check as updateQuality for the Resolution setting, but without reloading screen
	 * settings.
	 */
	private void updateResolution() {
		int newResolution = GameSettings.getIntSetting("Resolution");
		if (newResolution != resolutionMode) {
			ImageSpace.clearAll();
			resolutionMode = newResolution;
			skipFrames = 2;
		}
	}

	public static boolean hasDepthTexture() {
		return depthTexture;
	}

	public static void incrementFrameCounter() {
		frameCounter++;
	}

	public static int getQuality() {
		return qualityLevel;
	}

	/** Effects (offscreen parent passes, blur, soft edges) are drawn above quality 0. */
	public static boolean isEffectsEnabled() {
		return qualityLevel > 0;
	}

	/**
	 * Above 0 the screen space is drawn into its own framebuffer and copied to the display; at
	 * quality 0 it is drawn to the display directly.
	 */
	public static int getScreenCopyLevel() {
		return qualityLevel;
	}

	/**
	 * Each copied row is w*4 bytes placed at offset row*w*4. The read buffer is cleared after
	 * every row so the next read fills it from the start.
	 */
	private void captureScreen(GLStateCache gl) {
		ByteBuffer readBuffer = ValueUtil.allocateBuffer(16384);
		int w = GameSettings.screenWidth;
		int h = GameSettings.screenHeight;
		byte[] pixels = new byte[w * h * 4];

		// read one RGBA row at a time, bottom-up, so the image ends up top-down
		for (int row = 0; row < h; row++) {
			gl.readPixels(0, h - row - 1, w, 1, 6408, 5121, readBuffer);
			readBuffer.get(pixels, row * w * 4, w * 4);
			((Buffer) readBuffer).clear();
		}

		platform.saveBitmap(screenshotName, w, h, pixels);
	}

	/**
	 * The edition script runs before the White setting is read. The closing reset makes the first
	 * update and render do their full setup.
	 */
	public Viewport(PlatformHost platform, ProtocolRequest host, EventListener3 renderer) {
		this.platform = platform;
		this.host = host;
		this.renderer = renderer;
		this.eventHandler = new ScriptHost(this, null);
		FileStore.setPatchEnabled(true);
		loadConfig("edition.cs");
		whiteMode = GameSettings.getBooleanSetting("White");
		MemoryBudget.reset();
		ImageMemory.init();
		CachedMatrix.initCache();
		Skeleton.initCache();
		MusicPlayer.init();
		reset();
	}

	/**
	 * The value of the chosen pair is truncated to an int, and 0 is returned when no minimum is
	 * met. With pairs 1.5, 10, 2.0, 20: ratio 1.7 gives 10, 2.1 gives 20 and 1.2 gives 0.
	 */
	private float getRatioScale(float a, float b) {
		Variant ratio = GameSettings.getSettingValue("MaxScreenRatio");
		float result = 0;
		a /= b;

		// pairs of (minimum ratio, value); the last matching pair wins
		for (int i = 0; i < ratio.getArray().size(); i += 2) {
			if (a >= ratio.arrayElementAt(i).getFloat()) {
				result = ratio.arrayElementAt(i + 1).asInt();
			}
		}

		return result;
	}

	/**
	 * Screens no wider than MinScreenW:MinScreenH scale to MinScreenW wide and may grow to
	 * MaxScreenH tall. Wider screens scale to MinScreenH high and may grow to MaxScreenW wide.
	 * Example with a 960x640 minimum and a 1280x720 maximum: 1920x1080 takes the wide branch,
	 * scale = 1080/640 = 1.6875, and the width 1920/1.6875 = 1137.8 fits under 1280. So ScreenW is
	 * 1137 and ScreenH 640 before any ratio margin.
	 */
	private void layoutScreen(int realW, int realH) {
		float maxW = GameSettings.getIntSetting("MaxScreenW");
		float maxH = GameSettings.getIntSetting("MaxScreenH");
		float minW = GameSettings.getIntSetting("MinScreenW");
		float minH = GameSettings.getIntSetting("MinScreenH");
		float w = realW;
		float h = realH;
		float screenW = minW;
		float screenH = maxH;
		GameSettings.setIntSetting("RealScreenW", realW);
		GameSettings.setIntSetting("RealScreenH", realH);

		if (w / h <= minW / minH) {
			scale = w / minW;
			float scaledH = h / scale;
			if (scaledH > maxH) {
				// This branch only runs when w/h is below minW/maxH, so the kept height is
				// w*maxH/minW, the pixel height of maxH logical units. The rest is split above and
				// below. A 1080x1920 screen keeps 810 pixels with offsetY 555, and ScreenH stays
				// at maxH.
				offsetY = (h - w / Math.max(w / h, minW / maxH)) / 2;
			} else {
				offsetY = 0;
				screenH = scaledH;
			}
			// zoom is the logical height relative to MinScreenH; the wide branch keeps it at 1.
			zoom = screenH / minH;
		} else {
			scale = h / minH;
			screenW = w / scale;
			if (screenW > maxW) {
				// The kept width is maxW*scale, the pixel width of maxW logical units, and the
				// rest is split left and right.
				offsetX = (w - Math.min(w / h, maxW / minH) * h) / 2;
				screenW = maxW;
			} else {
				offsetX = 0;
			}
			zoom = 1;
			screenH = minH;
		}

		// The margin comes from the MaxScreenRatio pairs for the longer side. n real pixels go to
		// the offset; the logical width loses 2n/scale and the logical height loses n/scale.
		if (screenW > screenH) {
			float n = getRatioScale(screenW, screenH);
			offsetX += n;
			screenW -= 2 * n / scale;
		} else {
			float n = getRatioScale(screenH, screenW);
			offsetY += n;
			screenH -= n / scale;
		}

		GameSettings.setIntSetting("ScreenW", (int) screenW);
		GameSettings.setIntSetting("ScreenH", (int) screenH);
		viewport[2] = realW;
		viewport[3] = realH;
		viewport[0] = 0;
		viewport[1] = 0;
	}

	private void drawLayer(GLStateCache gl, int val) {
		FontRenderer.getInstance(0).drawText(gl, null, val, 1, 0, false, 1, 0, true);
	}

	/**
	 * When the built shaders no longer match the quality level, they are disposed. Quality 0 then
	 * gets FlowLightRenderer and any other level OutlineRenderer, and two frames are requested
	 * from isFrameReady.
	 */
	private void initRenderState(GLStateCache gl) {
		if (ShaderManager.getCurrentShader() != qualityLevel) {
			ShaderManager.disposeAll(gl);
			ModelRenderer q = qualityLevel == 0 ? new FlowLightRenderer() : new OutlineRenderer();
			ShaderManager.setGraphics(q);
			requestFrames(2);
			ShaderManager.setCurrentShader(qualityLevel);
		}
	}

	/**
	 * Calls the script's Main_0 once and then stops it. Used for the edition script at
	 * construction and the config script on each reinitialisation.
	 */
	private void loadConfig(String name) {
		Effect2 e = Effect2.create(eventHandler, 0, 0, 0, name, false);
		e.call("Main_0", (Variant[]) null);
		e.stop();
	}

	public static boolean supportsPackedDepthStencil() {
		return packedDepthStencil;
	}

	/**
	 * Drawn only in debug mode once a resource loader exists. Numbers go down a column, with 2h
	 * steps between groups. The bind, program, draw and triangle counters are zeroed after being
	 * shown, so each reading covers the time since the previous stats draw.
	 */
	private void drawStats(GLStateCache gl) {
		if (GameSettings.debugMode && ShaderManager.getResourceLoader() != null) {
			gl.setOrtho(1, -1);
			gl.setBlend(1);
			gl.setDepth(0);
			gl.setColor(RenderContext.unitColor);
			FontRenderer font = FontRenderer.getInstance(0);
			if (font != null) {
				// Scaling by 18 over the texture size makes text 18 units tall, and h equals the
				// texture size. For example, a 36-unit texture gives scale 0.5 and h 36.
				float scale = 18.0f / font.getTextureSize();
				float h = 18.0f / (float) scale;
				gl.pushModel();
				gl.scaleModel(scale, scale, 1);
				gl.setModelPosition(4, 4, 0);
				int draws = GLStateCache.drawStats[0];
				int tris = GLStateCache.drawStats[1];
				int binds = ModelRenderer.bindCount;
				int swaps = ModelRenderer.programSwitches;
				drawLayer(gl, ImageMemory.getFreeMemory());
				ShaderManager.setInitialized(true);
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, MemoryBudget.getRemaining());
				gl.setModelPosition(0, h * 2, 0);
				drawLayer(gl, Effect2.getLastCallCount());
				int[] info = host.getRunInfo();
				gl.setModelPosition(0, h, 0);
				// Skipped when neither run-info value is positive, which avoids dividing by zero.
				if (info[0] > 0 || info[1] > 0) {
					drawLayer(gl, 1000 / Math.max(info[0], info[1]));
				}
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, info[0]);
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, info[1]);
				gl.setModelPosition(0, h * 2, 0);
				drawLayer(gl, Dialog2.totalEffects());
				gl.setModelPosition(0, h, 0);
				int[] effectStats = Dialog2.getFrameCounts();
				drawLayer(gl, effectStats[0]);
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, effectStats[1]);
				gl.setModelPosition(0, h * 2, 0);
				drawLayer(gl, tris);
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, draws);
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, binds);
				gl.setModelPosition(0, h, 0);
				drawLayer(gl, swaps);
				gl.setModelPosition(0, h * 2, 0);
				// Variant.instanceCount is sampled and zeroed on every sixth stats draw, at
				// counter values 0 through 5. The last sample is shown in between.
				if (statsCounter++ >= 5) {
					lastCount = Variant.instanceCount;
					Variant.instanceCount = 0;
					statsCounter = 0;
				}
				drawLayer(gl, lastCount);
				ModelRenderer.bindCount = 0;
				ModelRenderer.programSwitches = 0;
				GLStateCache.drawStats[0] = 0;
				GLStateCache.drawStats[1] = 0;
				gl.popModel();
				ShaderManager.setInitialized(false);
			}
		}
	}

	public static float getOffsetY() {
		return offsetY;
	}

	/**
	 * Searches the string GL returns for these extension names. Either vendor's name counts for
	 * each feature.
	 */
	private void queryExtensions(GLStateCache gl) {
		String str = gl.getString(7939);
		packedDepthStencil = str.contains("GL_OES_packed_depth_stencil") || str.contains("GL_EXT_packed_depth_stencil");
		depthTexture = str.contains("GL_OES_depth_texture") || str.contains("GL_ARB_depth_texture");
	}

	public static int getResolution() {
		return resolutionMode;
	}

	public static int getFrameCounter() {
		return frameCounter;
	}

	public static float getOffsetX() {
		return offsetX;
	}

	public int getResourceSize() {
		return this.resourceFile.getState();
	}

	public int getResourceFlags() {
		return this.resourceFile.getTotal();
	}

	public int getResourceExtra() {
		return this.resourceFile.getProgress();
	}

	public void closeResource() {
		if (this.resourceFile != null) {
			this.resourceFile.start();
		}

		this.resourceFile = null;
	}

	public EventListener3 getRenderer() {
		return this.renderer;
	}

	public void closeOverlay() {
		if (this.overlay != null) {
			this.overlay.close();
			this.overlay = null;
		}
	}

	public int getTintG() {
		return this.tintScaled[1];
	}

	/**
	 * Records when the app was paused, for update's ten-minute exit check. With the platform SDK
	 * music is only muted; otherwise it is paused. Touch state is reset so no press outlives the
	 * pause.
	 */
	@Override
	public synchronized void pause() {
		this.lastActiveTime = System.currentTimeMillis();
		if (this.platform.supportsPlatformSdk()) {
			MusicPlayer.setMuted(true);
		} else {
			MusicPlayer.pauseMusic();
		}

		TouchInput.reset();
		this.paused = true;
	}

	@Override
	public void keyPressed(int value) {
	}

	@Override
	public void touchMove(int pointerId, float x, float y) {
		if (this.drawEnabled) {
			// Action codes: 1 for down, 2 for move, 0 for up. Nothing is queued while drawing is
			// disabled.
			TouchInput.enqueue(pointerId, (int) x, (int) y, 2);
		}
	}

	@Override
	public void releaseGraphics(GLStateCache gl) {
		ImageMemory.releaseAll(gl);
		ParticleEmitter.releaseAll(gl);
		ShaderManager.disposeAll(gl);
		FontRenderer.dispose(gl);
		QuadBatch.release(gl);
	}

	public boolean hasFlag(String flag) {
		return this.host.openUrl(flag);
	}

	public PlatformHost getPlatform() {
		return this.platform;
	}

	/**
	 * Milliseconds per frame from the larger run-info rate: 60 gives 16 in integer division, and 0
	 * when neither is positive.
	 */
	public int getFrameDelay() {
		int[] runInfo = this.host.getRunInfo();
		return runInfo[0] > 0 || runInfo[1] > 0 ? 1000 / Math.max(runInfo[0], runInfo[1]) : 0;
	}

	/**
	 * Runs unless the app has exited, a render is in progress, or it is paused without the
	 * platform SDK. Until the host reports a nonzero screen size, the call returns without doing
	 * anything else.
	 */
	@Override
	public synchronized void update() {
		if (!this.exited && (!this.paused || this.platform.supportsPlatformSdk()) && !RenderContext.isRendering()) {
			// exit after ten minutes in the background
			if (this.paused && this.platform.supportsPlatformSdk() && System.currentTimeMillis() - this.lastActiveTime > 600000L) {
				this.exit();
			} else {
				if (!this.screenReady) {
					int[] screenSize = this.host.getScreenSize();
					if (screenSize[0] == 0 || screenSize[1] == 0) {
						return;
					}

					this.layoutScreen(screenSize[0], screenSize[1]);
					ImageSpace.initScreens();
					ModelRenderer.initAttributeNames();
					this.screenReady = true;
				}

				// Reinitialisation asked for by reset. It drops scene globals, clears the caches,
				// runs the config script and starts the default dialog. It then calls start on any
				// pending request and drops it, and closes the overlay. It takes the place of the
				// normal tick for this call.
				if (this.initializing) {
					Dialog2.clearAll();
					ObjectHashMap.MapView keyIterator = Effect2.globals.keys();
					ObjectList sceneNames = new ObjectList();

					// collect the names whose first character sorts after 'Z'
					while (keyIterator.hasNext()) {
						String key = (String) keyIterator.next();
						if (key.charAt(0) > 'Z') {
							sceneNames.add(key);
						}
					}

					for (int i = 0; i < sceneNames.size(); ++i) {
						Effect2.removeGlobalAsync((String) sceneNames.get(i));
					}

					// Advancing the counter before clearing lets modules stamped in the previous
					// frame count as reclaimable.
					incrementFrameCounter();
					AnimationClip.clearCache();
					Composite.clearCache();
					ModuleFile.clearCaches();
					MusicPlayer.clearAll();
					ParticleEmitter.clearBuffer();
					TableReader.clearCache();
					Terrain.clearCache();
					DataStore.close();
					Effect2.releaseCache();
					Skeleton.clearCache();
					CachedImage.clearAll();
					MusicPlayer.clearAll();
					Mesh.flushPending();
					ImageMemory.unloadAll();
					this.loadConfig("config.cs");
					Dialog2.startDefault(this);
					if (this.resourceFile != null) {
						this.resourceFile.start();
						this.resourceFile = null;
					}

					if (this.overlay != null) {
						this.overlay.close();
						this.overlay = null;
					}

					this.initializing = false;
				} else {
					// Resource queues are serviced outside the frame lock. The counter, the
					// settings checks and the dialog tick run between acquireFrame and
					// releaseFrame, and any exception is printed and rethrown with the script
					// stack trace.
					AnimationClip.unloadAll();
					Composite.unloadQueued();
					CachedImage.reloadAll();
					MusicPlayer.updatePending();
					Mesh.unloadPending();
					Skeleton.flushPending();
					TouchInput.update();
					FontRenderer.loadFontData();
					ObjectPicker.clearPool();
					ButtonWidget.updateTouch();
					MusicPlayer.resetEffectCount();

					try {
						RenderContext.acquireFrame();
						incrementFrameCounter();
						this.updateResolution();
						Dialog2.tick();
						this.updateQuality();
						RenderContext.releaseFrame();
					} catch (Exception e) {
						System.out.println();
						e.printStackTrace(System.out);
						throw new ScriptException(Effect2.stackTrace());
					}
				}

			}
		}
	}

	public void setResourceFile(String path) {
		if (this.resourceFile != null) {
			this.resourceFile.start();
		}

		this.resourceFile = new HttpRequest3(path);
	}

	public void exit() {
		this.exited = true;
		this.host.exitApp();
	}

	@Override
	public int getFrameRate() {
		// A FramesPerSecond of 0 means 30.
		int targetFps = GameSettings.getIntSetting("FramesPerSecond");
		return targetFps == 0 ? 30 : targetFps;
	}

	public String getSetting(String key) {
		return (String) this.host.queryObject(key);
	}

	@Override
	public void onAccelerometerChanged(float r, float g, float b) {
		tintScaled[0] = (int) (r * 10);
		tintScaled[1] = (int) (g * 10);
		tintScaled[2] = (int) (b * 10);
	}

	@Override
	public void keyReleased(int value) {
	}

	@Override
	public void touchDown(int pointerId, float x, float y) {
		if (this.drawEnabled) {
			TouchInput.enqueue(pointerId, (int) x, (int) y, 1);
		}
	}

	/**
	 * GPU resource queues are flushed on every call, even calls that are then skipped.
	 */
	@Override
	public void render(GLStateCache gl) {
		ImageMemory.flushAll(gl);
		ParticleEmitter.releaseEmitters(gl);
		FontRenderer.drawAll(gl);
		// After a change skipFrames is 2. The first call drops it to 1 and returns without
		// drawing; the second drops it to 0, resets the renderer state and draws.
		if (skipFrames > 0) {
			ModelRenderer g = ShaderManager.getGraphics();
			if (--skipFrames <= 0) {
				if (g != null) {
					g.resetState();
				}
			} else {
				RenderContext.releaseCurrent();
				return;
			}
		}

		// The first render after reset only queries extensions and disposes shaders; drawing
		// starts on the next call.
		if (this.needsStartup) {
			this.queryExtensions(gl);
			ShaderManager.disposeAll(gl);
			needsStartup = false;
			RenderContext.releaseCurrent();
		} else {
			try {
				this.initRenderState(gl);
				if (RenderContext.handleEvent(gl)) {
					this.drawStats(gl);
				}

				RenderContext.releaseCurrent();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				String string = e.toString();
				throw new ScriptException(string);
			}

			// The screenshot is taken after the frame is drawn, once per request.
			if (this.screenshotName != null) {
				this.captureScreen(gl);
				this.screenshotName = null;
			}
		}
	}

	public void drawText(Variant value) {
		if (this.overlay == null) {
			value.setString("");
		} else {
			this.overlay.readInto(value);
		}
	}

	/**
	 * Only one overlay exists at a time; the previous one is closed first.
	 */
	public void openOverlay(String title, int baseChar, int size, int lineHeight) {
		if (this.overlay != null) {
			this.closeOverlay();
		}
		this.overlay = new PacketChannel(title, baseChar, size, lineHeight);
	}

	/**
	 * Reads in.available() bytes with a single read and submits them under key. If the file cannot
	 * be read, an empty body is submitted so the key is still sent. Does nothing without a pending
	 * request.
	 */
	public void loadFileBytes(String key, String path) {
		if (this.resourceFile != null) {
			try {
				InputStream in = FileStore.openFile(path);
				byte[] data = new byte[in.available()];
				in.read(data, 0, data.length);
				in.close();
				this.resourceFile.submitBody(key, data);
			} catch (Exception e) {
				this.resourceFile.submitBody(key, new byte[0]);
			}
		}
	}

	public void setFlag(String key, boolean value) {
		if (this.resourceFile != null) {
			this.resourceFile.submit(key, value);
		}
	}

	/**
	 * Toggling drawing resets touch state, dropping any input in progress.
	 */
	public void setDrawEnabled(boolean enabled) {
		this.drawEnabled = enabled;
		TouchInput.reset();
	}

	public boolean handleInput(int code, Variant value) {
		// With no overlay every input counts as handled.
		return this.overlay == null ? true : this.overlay.send(code, value);
	}

	/**
	 * While pendingFrames is still above zero after the decrement, the slot is released and false
	 * returned. After reset sets 4, three acquired frames are discarded and the fourth is drawn;
	 * resume's 2 discards one. Once the count is at or below zero, each acquired frame is ready
	 * and the count keeps falling.
	 */
	@Override
	public boolean isFrameReady() {
		boolean ready = false;
		if (!this.exited && !this.paused && RenderContext.acquireFromPool()) {
			if (--this.pendingFrames > 0) {
				RenderContext.releaseCurrent();
			} else {
				ready = true;
			}
		}

		return ready;
	}

	@Override
	public void start() {
		if (this.resourceFile != null) {
			this.resourceFile.start();
		}

		if (this.overlay != null) {
			this.overlay.close();
		}

		this.renderer.onStop();
	}

	public int getTintB() {
		return this.tintScaled[2];
	}

	/**
	 * Makes the next update reinitialise and the next render query extensions, and holds off
	 * drawing for four frames.
	 */
	public void reset() {
		this.startTime = System.currentTimeMillis();
		this.initializing = true;
		this.needsStartup = true;
		this.renderer.onStart();
		this.pendingFrames = 4;
	}

	@Override
	public synchronized void resume() {
		if (this.platform.supportsPlatformSdk()) {
			MusicPlayer.setMuted(false);
		} else {
			MusicPlayer.resumeMusic();
		}

		TouchInput.reset();
		this.paused = false;
		pendingFrames = 2;
	}

	/**
	 * Raises the countdown to at least frames and never lowers it, so frames-1 acquired frames are
	 * released before one is drawn.
	 */
	public void requestFrames(int frames) {
		pendingFrames = Math.max(pendingFrames, frames);
	}

	@Override
	public void touchUp(int pointerId, float x, float y) {
		if (this.drawEnabled) {
			TouchInput.enqueue(pointerId, (int) x, (int) y, 0);
		}
	}

	/**
	 * render captures on its next drawn frame and then clears the name.
	 */
	public void setScreenshotName(String name) {
		this.screenshotName = name;
	}

	public byte[] getFileBytes() {
		return this.resourceFile.getResult();
	}

	public int getTintR() {
		return this.tintScaled[0];
	}
}
