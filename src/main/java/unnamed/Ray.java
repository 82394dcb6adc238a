/*
 * Casts rays of the form origin + direction * t against boxes, spheres and triangles, and builds a
 * ray through a screen point from projection and model matrices. The hit tests write the hit point
 * into a vector the caller supplies. Every instance shares the static scratch vectors and
 * matrices, so each call overwrites them. The sphere test assumes direction has unit length, which
 * both the constructor and setupRay provide.
 */
package unnamed;

// Ray: point = origin + (direction * t)
public final class Ray
{

	protected static final int TRACE_HIT = 2;
	protected static final int TRACE_MISS = 0;
	protected static final int TRACE_TOUCH = 1;

	private static Vector3 scratchVectors[] = new Vector3[5];

	private static Vector4 scratchVec4s[] = new Vector4[2];

	private static Matrix4 scratchMatrixA;
	private static Matrix4 scratchMatrixB;
	private static Matrix4 scratchMatrixC;
	private static int viewport[];
	private static float tRange[];

	static
	{
		int i = 0;
		for (int j = 0; j < scratchVectors.length; j++)
			scratchVectors[j] = new Vector3();

		for (; i < scratchVec4s.length; i++)
			scratchVec4s[i] = new Vector4();

		scratchMatrixA = new Matrix4();
		scratchMatrixB = new Matrix4();
		scratchMatrixC = new Matrix4();
		viewport = new int[4];
		tRange = new float[2];
	}

	/**
	 * Narrows the t interval by one slab side under the rule denom * t >= numer: a positive denom
	 * raises range[0], a negative one lowers range[1], and an empty interval returns false. A
	 * denom of 0 means the ray runs parallel to that side and passes only if numer <= 0.
	 */
	private boolean clipSlab(float denom, float numer, float range[])
	{
		float denomReciprocal = numer / denom;
		if (denom > 0)
		{
			if (denomReciprocal > range[1])
				return false;
			if (denomReciprocal > range[0])
				range[0] = denomReciprocal;
			return true;
		}
		if (denom < 0)
		{
			if (denomReciprocal < range[0])
				return false;
			if (denomReciprocal < range[1])
				range[1] = denomReciprocal;
			return true;
		}
		return numer <= 0;
	}

	public Vector3 direction;

	public Vector3 origin;

	public Ray()
	{
		origin = new Vector3();
		direction = new Vector3(0.0f, 0.0f, 1.0f);
	}

	public int intersectBox(Vector3 center, float width, float height, float length, Vector3 point)
	{
		Vector3 modOrigin = scratchVectors[0].copyFrom(origin).subtract(center);

		tRange[1] = Float.POSITIVE_INFINITY;
		tRange[0] = 0;
		float tmin = tRange[0];
		float tmax = tRange[1];
		// width, height and length act as half extents. Example: origin (-5,0,0), direction
		// (1,0,0), center at zero and half extents 1: the first clip sets range[0] to 4, the
		// second sets range[1] to 6, and the y and z clips pass with numer -1, so the result is
		// TRACE_HIT at (-1,0,0).
		if (!clipSlab(+direction.x, -modOrigin.x - width, tRange))
			return TRACE_MISS;
		if (!clipSlab(-direction.x, +modOrigin.x - width, tRange))
			return TRACE_MISS;
		if (!clipSlab(+direction.y, -modOrigin.y - height, tRange))
			return TRACE_MISS;
		if (!clipSlab(-direction.y, +modOrigin.y - height, tRange))
			return TRACE_MISS;
		if (!clipSlab(+direction.z, -modOrigin.z - length, tRange))
			return TRACE_MISS;
		if (!clipSlab(-direction.z, +modOrigin.z - length, tRange))
			return TRACE_MISS;
		if (tRange[0] != tmin || tRange[1] != tmax)
		{
			// The point is taken at range[0], which stays 0 when origin is inside the box; equal
			// bounds mean the ray only grazes the box.
			point.copyFrom(direction).scale(tRange[0]).add(origin);
			return (tRange[1] > tRange[0] ? TRACE_HIT : TRACE_TOUCH);
		}
		return TRACE_MISS;
	}

	public int intersectSphere(Vector3 center, float radius, Vector3 hitPoint)
	{
		Vector3 toCenter = scratchVectors[0].copyFrom(origin).subtract(center);
		// toCenter holds origin minus center, so a value <= 0 here means origin is inside the
		// sphere or on its surface, and the larger root, the exit point, is returned as a touch.
		float intersection = toCenter.dot(toCenter) - radius * radius;
		if (intersection <= 0)
		{
			float k = direction.dot(toCenter);
			float t0 = (float) Math.sqrt(k * k - intersection) - k;
			hitPoint.copyFrom(direction).scale(t0).add(origin);
			return TRACE_TOUCH;
		}
		else
		{
			float b = direction.dot(toCenter);
			// With origin outside, b >= 0 means the centre is not ahead of the ray, so there is no
			// hit.
			if (b >= 0)
			{
				return TRACE_MISS;
			}
			float discriminant = b * b - intersection;
			if (discriminant < 0)
			{
				return TRACE_MISS;
			}
			// Discriminants under 0.0001 count as tangent and use t = -b. Example: origin
			// (0,0,-5), direction (0,0,1) and radius 1 give c 24, b -5 and discriminant 1, so t is
			// 4 and the hit is (0,0,-1).
			if (discriminant >= 0.0001f)
			{
				float t0 = -b - (float) Math.sqrt(discriminant);
				hitPoint.copyFrom(direction).scale(t0).add(origin);
				return TRACE_HIT;
			}
			hitPoint.copyFrom(direction).scale(-b).add(origin);
			return TRACE_TOUCH;
		}
	}

	public void setupRay(Matrix4 proj, Matrix4 model, int viewport[], float x, float y)
	{
		proj.multiplyInto(model, scratchMatrixC);
		scratchMatrixC.invert();

		// Screen y grows downward, so it is flipped against the viewport height before being
		// mapped to -1..1; in a viewport (0,0,800,600) the point (400,300) maps to (0,0).
		float cy = viewport[3] - y;
		scratchVec4s[0].x = 2 * (x - viewport[0]) / viewport[2] - 1;
		scratchVec4s[0].y = 2 * (cy - viewport[1]) / viewport[3] - 1;
		// Unprojecting z = -1 and z = 1 with the inverted product of proj and model gives the near
		// and far points; the near point becomes origin and the normalized difference becomes
		// direction.
		scratchVec4s[0].z = -1;
		scratchVec4s[0].w = 1;

		scratchVec4s[1].x = scratchVec4s[0].x;
		scratchVec4s[1].y = scratchVec4s[0].y;
		scratchVec4s[1].z = 1;
		scratchVec4s[1].w = 1;

		scratchMatrixC.transformVector4(scratchVec4s[0]);
		scratchVec4s[0].homogenize();
		scratchMatrixC.transformVector4(scratchVec4s[1]);
		scratchVec4s[1].homogenize();
		scratchVec4s[1].subtract(scratchVec4s[0]);
		origin.set(scratchVec4s[0].x, scratchVec4s[0].y, scratchVec4s[0].z);
		direction.set(scratchVec4s[1].x, scratchVec4s[1].y, scratchVec4s[1].z);
		direction.normalize();
	}

	public void copyFrom(Ray other)
	{
		direction.copyFrom(other.direction);
		origin.copyFrom(other.origin);
	}

	public boolean intersectTriangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 point)
	{
		// 1.19209290E-07 is the float machine epsilon; a determinant within it means the ray is
		// parallel to the triangle's plane.
		final float EPSILON = 1.19209290E-07F;

		Vector3 edge1 = scratchVectors[0].copyFrom(v1).subtract(v0);
		Vector3 edge2 = scratchVectors[1].copyFrom(v2).subtract(v0);
		Vector3 tmp = scratchVectors[2].copyFrom(edge1).cross(edge2);

		Vector3 tvec = scratchVectors[3].copyFrom(origin).subtract(v0);
		// tmp is the unnormalized normal edge1 × edge2; sign makes det positive so that the u, v
		// and t tests below work for either winding.
		float det = direction.dot(tmp);
		float sign;
		if (det > EPSILON)
		{
			sign = 1;
		}
		else if (det < -EPSILON)
		{
			sign = -1;
			det = -det;
		}
		else
		{
			return false;
		}

		Vector3 qvec = scratchVectors[4].copyFrom(tvec).cross(edge2);
		float u = direction.dot(qvec) * sign;
		if (u < 0)
		{
			return false;
		}
		// cross changes its receiver, as the copyFrom chains above rely on, so edge1 no longer
		// holds the edge after this line.
		float v = direction.dot(edge1.cross(tvec)) * sign;
		if (v < 0)
		{
			return false;
		}
		// u and v are barycentric weights still scaled by det, so a point inside the triangle has
		// u >= 0, v >= 0 and u + v <= det.
		if ((u + v) > det)
		{
			return false;
		}
		float t = -sign * tvec.dot(tmp);
		if (!(t >= 0))
		{
			return false;
		}

		if (point != null)
		{
			// t is scaled by det too, and dividing recovers the ray parameter of the hit.
			point.copyFrom(direction).scale(t / det).add(origin);
		}
		return true;
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("Origin:");
		result.append(origin).append(',');
		result.append("Direction:").append(direction);
		return result.toString();
	}
}
