/*
 * Plays one module of a loaded ModuleFile as a sprite, keeping time in hundredths of a frame, so a
 * module of N frames spans N * 100 units. isHidden advances that clock each tick: it moves the
 * current frame, or, while a blend runs, it moves the source frame and drains blendRemaining.
 * transitionTo and setFrame start a blend from an earlier slot and frame, and progress turns what
 * is left into a weight that drawFrame and currentOffset pass to the skeleton. onTransform draws
 * at a position minus the root offset that currentOffset last stored, when offset tracking is on.
 */
package unnamed;

public final class AnimatedModule extends SpriteBase {

  private int blendFromModule;
  private int blendFromFrame;
  private float blendDuration;
  private float blendRemaining;
  private Vector3 offset;
  private boolean useOffset;

  public AnimatedModule(String tag, int slot, boolean useOffset) {
    this.tag = tag;
    setSlot(slot);
    enabled = true;
    if (useOffset) {
      offset = new Vector3();
    }

    this.useOffset = useOffset;
  }

  /**
   * Blend weight starts at 1 and falls toward 0; blendDuration 300 with 150 remaining gives 0.5.
   * Zero or negative remaining yields 0, which every caller here treats as no blend.
   */
  private float progress() {
    float result;
    if (blendRemaining > 0.0F) {
      result = blendRemaining / blendDuration;
    } else {
      result = 0.0F;
    }

    return result;
  }

  @Override
  public IntList findEmptyList(int first, int second) {
    return getModule().getTextureWithFallback(first, second);
  }

  @Override
  public void setSlot(int slot) {
    super.setSlot(slot);
    ModuleFile module = getModule();
    Skeleton skeleton = module.getTextureSet();
    // A slot must be non-negative exactly when the module has a skeleton, so slot -1 on a skeletal
    // module, or slot 0 on one without a skeleton, throws.
    if (skeleton != null && slot < 0 || skeleton == null && slot >= 0) {
      throw new GameException("Module index error " + tag + ":" + slot);
    }

    if (skeleton != null) {
      // A 4-frame module gives 400 units, and a non-looping one is cut to 300, so isHidden reports
      // it hidden once frame reaches 300.
      frameCount = skeleton.getModuleLength(slot) * 100;
      looping = skeleton.isModuleLooping(slot);
      if (!looping) {
        frameCount -= 100;
      }

      blendRemaining = 0.0F;
      frame = 0;
    }
  }

  /**
   * Only usable when constructed with useOffset true, because offset is allocated only then. The
   * vector is zeroed first, so a module without a skeleton reports no offset.
   */
  public Vector3 currentOffset() {
    ModuleFile module = getModule();
    Skeleton skeleton = module.getTextureSet();
    offset.set(0.0F, 0.0F, 0.0F);
    float blend = this.progress();
    if (skeleton != null) {
      if (blend > 0.0F) {
        skeleton.applyRootBlend(blendFromModule, blendFromFrame, slot, frame, blend, offset);
      } else {
        skeleton.applyRootFrame(slot, frame, offset);
      }
    }

    return offset;
  }

  @Override
  protected IntList createEmptyList(int first, int second) {
    return getModule().getTexture(first, second);
  }

  @Override
  public void onTransform(float x, float y, float z) {
    if (!enabled) {
      RenderContext.setEnabled(false);
    }

    if (useOffset) {
      // Uses the offset from the latest currentOffset call; it is not recomputed here.
      x -= offset.x;
      y -= offset.y;
      z -= offset.z;
    }

    drawFrame(blendFromModule, blendFromFrame, slot, frame, this.progress(), x, y, z);
    if (!enabled) {
      RenderContext.setEnabled(true);
    }
  }

  public void setFrame(int fromModule, int fromFrame, int toSlot, float remaining) {
    // setSlot clears the blend and the frame, so the blend fields are assigned after it. A
    // blendDuration of 1 makes progress equal remaining, so 0.25 gives a weight of 0.25.
    if (slot != toSlot) {
      setSlot(toSlot);
    }

    blendFromModule = fromModule;
    blendFromFrame = fromFrame * 100;
    blendRemaining = remaining;
    blendDuration = 1.0F;
  }

  public void drawFrame(int fromSlot, int fromFrame, int toSlot, int toFrame, float blend, float baseX, float baseY, float baseZ) {
    ModuleFile module = getModule();
    if (bounds != null) {
      ObjectPicker.setActive(bounds, savedState, module.getPalette());
    }

    Skeleton skeleton = module.getTextureSet();
    if (skeleton == null) {
      module.draw(baseX, baseY, baseZ, layer, children);
      if (bounds != null) {
        ObjectPicker.reset();
      }
    } else {
      int delta = computeDelta(toFrame);
      if (delta >= 0) {
        skeleton.updateModuleShape(toSlot, delta);
      }

      PooledIntList ids = PooledIntList.acquire();
      ids.reset();
      ids.push(instanceId);
      if (blend > 0.0F) {
        module.drawPartScaled(fromSlot, fromFrame, toSlot, toFrame, blend, baseX, baseY, baseZ, ids, layer, children, parentState, label);
      } else {
        module.drawPart(toSlot, toFrame, baseX, baseY, baseZ, ids, layer, children, parentState, label);
      }

      if (bounds != null) {
        ObjectPicker.reset();
      }

    }
  }

  public ModuleFile getModule() {
    return ModuleFile.load(tag);
  }

  @Override
  public boolean isHidden() {
    hidden = false;
    int elapsed = SpriteBase.getPlaybackPosition();
    // While a blend runs the target frame stays put; an elapsed value of 50 moves blendFromFrame
    // by 50 and takes remaining from 300 to 250.
    if (blendRemaining <= 0.0F) {
      frame += elapsed;
      if (frame >= frameCount && !looping) {
        hidden = true;
      }
    } else {
      blendFromFrame += elapsed;
      blendRemaining -= (float) elapsed;
    }

    layer += elapsed;
    return hidden;
  }

  /**
   * duration is in whole frames, so 3 gives blendDuration 300 and a starting weight of 1. The
   * current slot and frame become the blend source. slot is assigned directly, without setSlot's
   * check, and the module needs a skeleton here.
   */
  public void transitionTo(int newSlot, int duration) {
    blendDuration = duration * 100;
    blendFromModule = slot;
    blendFromFrame = frame;
    blendRemaining = blendDuration;
    slot = newSlot;
    ModuleFile module = getModule();
    Skeleton skeleton = module.getTextureSet();
    frameCount = skeleton.getModuleLength(newSlot) * 100;
    looping = skeleton.isModuleLooping(newSlot);
    if (looping && frameCount > 100) {
      frameCount -= 100;
    }

    frame = 0;
  }

  @Override
  public String toString() {
    return "Module " + tag + " : " + slot;
  }
}
