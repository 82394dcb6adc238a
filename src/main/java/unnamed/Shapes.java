/*
 * Draws simple shapes through ModelRenderer.drawLayer by filling a RenderState with a byte buffer
 * of floats and a count. drawVertices and drawRect reuse one 256-byte scratch buffer. drawArc
 * draws from a precomputed unit circle, placed and sized by the model matrix. writePoints stores a
 * point list in the RenderContext buffer, and drawBuffer later draws it from the start position it
 * returned.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class Shapes {

  private static ByteBuffer arcBuffer;    // 2896
  private static ByteBuffer scratch;      // 256

  static {
    // 2896 bytes hold the centre pair plus 361 unit-circle points, one per degree from 0 to 360,
    // at 8 bytes each: 8 + 361 * 8.
    arcBuffer = ValueUtil.allocateBuffer(2896);
    scratch = ValueUtil.allocateBuffer(256);
    MemoryBudget.allocate(arcBuffer.capacity());
    MemoryBudget.allocate(scratch.capacity());
    arcBuffer.putFloat(0.0F);
    arcBuffer.putFloat(0.0F);

    for (int angle = 0; angle <= 360; angle++) {
      double rad = Math.toRadians(angle);
      arcBuffer.putFloat((float) Math.cos(rad));
      arcBuffer.putFloat((float) Math.sin(rad));
    }

    ((Buffer) arcBuffer).flip();
  }

  public static int writePoints(ObjectList points) {
    int count = points.size();
    // The layout is a count followed by that many floats; the returned start position is what
    // drawBuffer takes as offset.
    ByteBuffer buf = RenderContext.getBuffer((count + 1) * 4);
    int start = buf.position();
    buf.putInt(count);

    for (int i = 0; i < count; i++) {
      Variant item = (Variant) points.get(i);
      buf.putFloat(item.getFloat());
    }

    return start;
  }

  public static void drawVertices(GLStateCache gl, float fromX, float fromY, float toX, float toY, float pivotX, float pivotY) {
    RenderState state = RenderState.obtain();
    ModelRenderer renderer = ShaderManager.getGraphics();
    ByteBuffer buf = scratch;
    ((Buffer) buf).clear();
    buf.putFloat(fromX);
    buf.putFloat(fromY);
    buf.putFloat(toX);
    buf.putFloat(toY);
    buf.putFloat(pivotX);
    buf.putFloat(pivotY);
    ((Buffer) buf).flip();
    state.byteData = buf;
    state.dataSize = 1;
    state.indexCount = 0;
    state.vertexOffset = 2;
    renderer.drawLayer(gl, state, 3);
  }

  public static void drawRect(GLStateCache gl, float x, float y, float width, float height, int thickness) {
    RenderState state = RenderState.obtain();
    ModelRenderer renderer = ShaderManager.getGraphics();
    ByteBuffer buf = scratch;

    ((Buffer) buf).clear();
    buf.putFloat(x + width);
    buf.putFloat(y + height);
    buf.putFloat(x + width);
    buf.putFloat(y);
    buf.putFloat(x);
    buf.putFloat(y);
    buf.putFloat(x);
    buf.putFloat(y + height);
    ((Buffer) buf).flip();
    state.byteData = buf;
    state.dataSize = thickness;
    state.indexCount = 0;
    state.vertexOffset = 4;
    renderer.drawLayer(gl, state, 2);
  }

  public static void drawArc(GLStateCache gl, float x, float y, float radius, float angle, int degrees, int mode) {
    RenderState state = RenderState.obtain();
    ModelRenderer renderer = ShaderManager.getGraphics();
    gl.pushModel();
    gl.setModelPosition(x, y, 0.0F);
    gl.setModelRotation(angle, 0.0F, 0.0F, 1.0F);
    gl.scaleModel(radius, radius, 1.0F);
    // The sweep is clamped to 360 degrees in either sign, so -400 gives 360. Outside mode 3 two
    // more vertices are drawn: a 90-degree arc uses the centre plus 91 rim points.
    int count = Math.min(360, Math.abs(degrees));
    state.byteData = arcBuffer;
    state.dataSize = mode;
    if (mode != 3) {
      state.indexCount = 0;
      count += 2;
      state.vertexOffset = count;
    } else {
      state.indexCount = 2;
      state.vertexOffset = count;
    }

    renderer.drawLayer(gl, state, 2);
    gl.popModel();
  }

  public static void drawBuffer(GLStateCache gl, ByteBuffer buffer, int offset, int dataSize) {
    RenderState state = RenderState.obtain();
    ModelRenderer renderer = ShaderManager.getGraphics();
    ((Buffer) buffer).position(offset);
    int valueCount = buffer.getInt();
    // Limit assumes four bytes per value, as writePoints writes.
    int sizeLimit = offset + 4 + valueCount * 4;
    ((Buffer) buffer).limit(sizeLimit);
    state.byteData = buffer;
    state.dataSize = dataSize;
    state.indexCount = 0;
    state.vertexOffset = valueCount / 2;
    renderer.drawLayer(gl, state, 2);
    ((Buffer) buffer).clear();
  }
}
