/*
 * Holds a view's field of view, clip distances, position, target, up vector, roll, zoom and four
 * custom floats, and turns them into a projection and a look-at matrix. toValue and fromValue move
 * this state to and from a 14-slot Variant array in one fixed order. setFov and setZoom keep
 * pixelScale in step with fov times zoom. reset restores the default view but leaves zoom, roll,
 * pixelScale and the custom values as they were.
 */
package unnamed;

public final class Camera
{

	/**
	 * Shared by every Camera and overwritten on each setRoll call, so setRoll allocates nothing.
	 */
	private static Matrix4 scratchMatrix = new Matrix4();
	private static Vector3 scratchVec = new Vector3();
	private float customParams[];
	private float fov;
	private float roll;
	private float nearPlane;
	private float farPlane;
	private float zoom;
	private Vector3 position;
	private Vector3 target;
	private Vector3 up;
	/**
	 * Sine of half the zoomed field of view divided by 1000; it stays 0 after construction until
	 * setFov or setZoom runs.
	 */
	private float pixelScale;

	public Camera()
	{
		customParams = new float[4];
		zoom = 1;
		position = new Vector3();
		target = new Vector3();
		up = new Vector3();
		pixelScale = 0;
		reset();
	}

	/**
	 * With fov 35 and zoom 1 the angle is 17.5 degrees and its sine is about 0.3007, so pixelScale
	 * becomes about 0.0003007.
	 */
	private void setSinHalfFov(float fovDegrees)
	{
		pixelScale = (float) Math.sin(Math.toRadians(fovDegrees / 2)) / 1000f;
	}

	public Variant toValue(Variant value) {
		int offset = 0;

		// Slot order is 0 fov, 1 near, 2 far, 3 to 5 position, 6 to 8 target, 9 roll, then 10 to
		// 13 the custom values; fromValue reads the same indices.
		value.arrayElementAt(offset++).setFloat(fov);
		value.arrayElementAt(offset++).setFloat(nearPlane);
		value.arrayElementAt(offset++).setFloat(farPlane);
		value.arrayElementAt(offset++).setFloat(position.x);
		value.arrayElementAt(offset++).setFloat(position.y);
		value.arrayElementAt(offset++).setFloat(position.z);
		value.arrayElementAt(offset++).setFloat(target.x);
		value.arrayElementAt(offset++).setFloat(target.y);
		value.arrayElementAt(offset++).setFloat(target.z);
		value.arrayElementAt(offset++).setFloat(roll);

		for (int i = 0; i < customParams.length; i++)
		{
			value.arrayElementAt(offset++).setFloat(customParams[i]);
		};

		return value;
	}

	public Vector3 getTarget()
	{
		return target;
	}

	public void setZoom(float zoom)
	{
		this.zoom = zoom;
		setSinHalfFov(fov * zoom);
	}

	public void reset()
	{
		position.set(0, 0, 10);
		target.set(0, 0, 0);
		up.set(0, 1, 0);

		fov = 35f;
		nearPlane = 100f;
		farPlane = 8000f;
	}

	public Camera fromValue(Variant value) {
		// Position and target are set first so that the setRoll call below builds the up vector
		// from the new view direction.
		setPositionAndTarget(value.arrayElementAt(3).getFloat(), value.arrayElementAt(4).getFloat(), value.arrayElementAt(5).getFloat(), 
				value.arrayElementAt(6).getFloat(), value.arrayElementAt(7).getFloat(), value.arrayElementAt(8).getFloat());
		
		setFov(value.arrayElementAt(0).getFloat());
		setRoll(value.arrayElementAt(9).getFloat());
		setNearFar(value.arrayElementAt(1).getFloat(), value.arrayElementAt(2).getFloat());
		
		for (int i = 0; i < customParams.length; i++)
		{
			setCustom(i, value.arrayElementAt(i + 10).getFloat());
		};
		
		return this;
	}

	public float getFov()
	{
		return fov;
	}

	public float getPixelScale()
	{
		return pixelScale;
	}

	public float getCustom(int index)
	{
		return customParams[index];
	}

	public Camera renderEffect(CompositeEffect instance, boolean release)
	{
		instance.getComposite().computeTransform(this, instance.slot, instance.frame, release);
		return this;
	}

	public Camera renderResource(String resource, int animation, int frame, boolean release)
	{
		Composite.load(resource).computeTransform(this, animation, frame, release);
		return this;
	}

	public void setFov(float fov)
	{
		this.fov = fov;
		setSinHalfFov(fov * zoom);
	}

	public void setNearFar(float nearPlane, float farPlane)
	{
		this.nearPlane = nearPlane;
		this.farPlane = farPlane;
	}

	public void setPositionAndTarget(float px, float py, float pz, float tx, float ty, float tz)
	{
		position.set(px, py, pz);
		target.set(tx, ty, tz);
	}

	public void setCustom(int index, float value)
	{
		customParams[index] = value;
	}

	public void computeMatrices(Matrix4 proj, Matrix4 model, float width, float height)
	{
		float t;
		float r;
		if (fov > 0)
		{
			// t is half the view height at the near plane: near 100, fov 35 and zoom 1 give
			// tan(17.5°) ≈ 0.3153, so t ≈ 31.53, and an 800 by 600 target gives r ≈ 42.04.
			t = nearPlane * (float) Math.tan(Math.toRadians(fov * zoom / 2));
			r = width / height * t;
			proj.setOrtho(-r, r, -t, t, nearPlane, farPlane, false);
		}
		else
		{
			// A fov of zero or less selects the other mode, in which the half extents are simply
			// half the width and half the height.
			t = height / 2;
			r = width / 2;
			proj.setOrtho(-r, r, -t, t, nearPlane, farPlane, true);
		}
		model.setLookAt(position.x, position.y, position.z, target.x, target.y, target.z, up.x, up.y, up.z);
	}

	public void copyFrom(Camera other)
	{
		for (int i = 0; i < customParams.length; i++)
			customParams[i] = other.customParams[i];
		pixelScale = other.pixelScale;
		zoom = other.zoom;
		position.copyFrom(other.position);
		target.copyFrom(other.target);
		up.copyFrom(other.up);
		fov = other.fov;
		roll = other.roll;
		nearPlane = other.nearPlane;
		farPlane = other.farPlane;
	}

	public float getNearPlane()
	{
		return nearPlane;
	}

	public void applyToGl()
	{
		// The fourth component is 1 when a fov is set and 0 otherwise, so the projection mode
		// travels with the eye position.
		ModelRenderer.setConstantColor(position.x, position.y, position.z, (fov > 0 ? 1 : 0));
	}

	public float getFarPlane()
	{
		return farPlane;
	}

	public Vector3 getPosition()
	{
		return position;
	}

	public void setRoll(float roll)
	{
		this.roll = roll;
		// Up is rebuilt from (0, 1, 0) each time: first a yaw about Y of atan2(dz, dx) + 90
		// degrees taken from the view direction, then the roll about Z. Looking straight down
		// negative Z gives atan2 = -90, so the yaw is 0 and a roll of 0 leaves up at (0, 1, 0).
		scratchMatrix.setIdentity();
		scratchVec.copyFrom(target).subtract(position);
		scratchMatrix.rotate((float) Math.toDegrees(Math.atan2(scratchVec.z, scratchVec.x)) + 90, 0, 1, 0);
		scratchMatrix.rotate(roll, 0, 0, 1);
		up.set(0, 1, 0);
		scratchMatrix.transformPoint(up);
		up.normalize();
	}
}
