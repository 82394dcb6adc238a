/*
 * Keeps six planes, each stored as a unit normal and a distance taken from a combined matrix, and
 * tests spheres and axis-aligned boxes against them. extractPlanes must run before either test,
 * because the planes start as zero vectors. Both tests read normal·p + distance as the signed
 * distance of p from a plane, positive on the inner side.
 */
package unnamed;

public final class Frustum
{

	private Vector3 planes[] = new Vector3[6];
	private float planeDistances[] = new float[6];
	private Vector3 tmpPoint = new Vector3();

	public Frustum()
	{
		for (int i = 0; i < 6; i++)
			planes[i] = new Vector3();
	}

	/**
	 * Dividing both the normal and the distance by the normal's length keeps the plane the same
	 * but turns normal·p + distance into a true distance, which intersectsSphere compares with the
	 * radius.
	 */
	private void normalizePlane(int i)
	{
		Vector3 p = planes[i];
		float t = (float) (1.0 / Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z));
		p.x *= t;
		p.y *= t;
		p.z *= t;
		planeDistances[i] *= t;
	}

	public void extractPlanes(Matrix4 m)
	{
		// Each plane is the m30..m33 entries plus or minus the matching entries of the m0x, m1x or
		// m2x group.
		planes[0].x = m.m30 + m.m20;
		planes[0].y = m.m31 + m.m21;
		planes[0].z = m.m32 + m.m22;
		planeDistances[0] = m.m33 + m.m23;
		normalizePlane(0);

		planes[1].x = m.m30 - m.m20;
		planes[1].y = m.m31 - m.m21;
		planes[1].z = m.m32 - m.m22;
		planeDistances[1] = m.m33 - m.m23;
		normalizePlane(1);

		planes[2].x = m.m30 + m.m00;
		planes[2].y = m.m31 + m.m01;
		planes[2].z = m.m32 + m.m02;
		planeDistances[2] = m.m33 + m.m03;
		normalizePlane(2);

		planes[3].x = m.m30 - m.m00;
		planes[3].y = m.m31 - m.m01;
		planes[3].z = m.m32 - m.m02;
		planeDistances[3] = m.m33 - m.m03;
		normalizePlane(3);

		planes[4].x = m.m30 - m.m10;
		planes[4].y = m.m31 - m.m11;
		planes[4].z = m.m32 - m.m12;
		planeDistances[4] = m.m33 - m.m13;
		normalizePlane(4);

		planes[5].x = m.m30 + m.m10;
		planes[5].y = m.m31 + m.m11;
		planes[5].z = m.m32 + m.m12;
		planeDistances[5] = m.m33 + m.m13;
		normalizePlane(5);
	}

	public boolean intersectsSphere(Vector3 p, float radius)
	{
		for (int i = 0; i < 6; i++)
		{
			// Rejects only when the centre lies more than radius behind some plane, so a sphere
			// just outside a corner can still pass.
			if (planes[i].dot(p) + planeDistances[i] < -radius)
				return false;
		}
		return true;
	}

	public boolean intersectsBox(Vector3 center, Vector3 halfSize)
	{
		float cx = center.x + halfSize.x;
		float cy = center.y + halfSize.y;
		float cz = center.z + halfSize.z;
		float mx = center.x - halfSize.x;
		float my = center.y - halfSize.y;
		float mz = center.z - halfSize.z;

		Vector3 p = tmpPoint;
		// A plane is passed as soon as one of the eight corners is strictly in front of it; only
		// when all eight lie on or behind a single plane is the box reported outside.
		for (int i = 0; i < 6; i++)
		{
			p.set(cx, cy, cz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(cx, cy, mz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(cx, my, cz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(cx, my, mz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(mx, cy, cz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(mx, cy, mz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(mx, my, cz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			p.set(mx, my, mz);
			if (planes[i].dot(p) + planeDistances[i] > 0)
				continue;
			return false;
		}
		return true;
	}
}
