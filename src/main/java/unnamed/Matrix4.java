/*
 * Holds a 4x4 float matrix in sixteen fields named m<row><col> and treats vectors as columns, so
 * transformPointInto computes M·v. Transforms are composed by post-multiplying: translate, rotate,
 * scale, multiplyWith and multiply each put the new transform on the right, so it acts on a vector
 * before the matrix's existing transform does. Arbitrary-axis rotations and quaternion composition
 * pass through the lazily created temp matrix and stack Quaternion, which are scratch state reused
 * by every such call on the instance. Most methods ending in Into accept a null result and
 * allocate one, and they read all inputs into locals first so the result may be the input itself.
 */
package unnamed;

public final class Matrix4
{
    public static float[] tmpArray = new float[16];

    public float m00;

    public float m01;

    public float m02;

    public float m03;

    public float m10;

    public float m11;

    public float m12;

    public float m13;

    public float m20;

    public float m21;

    public float m22;

    public float m23;

    public float m30;

    public float m31;

    public float m32;

    public float m33;

    /**
     * Scratch quaternion, created on first need by ensureTemp or by the arbitrary-axis branch of
     * setAxisAngle; its contents are overwritten on each use.
     */
    public Quaternion stack;

    /**
     * Scratch matrix for rotate and multiplyWith, so that those calls don't allocate; each call
     * overwrites it before multiplying.
     */
    public Matrix4 temp;


    public Matrix4()
    {
        // Leaving the scratch fields null matters: if the constructor built temp eagerly, temp's
        // own constructor would build another, without end.
        stack = null;
        temp = null;

        setIdentity();
    }


    /**
     * Creates the two scratch objects only when missing, so repeated rotations reuse them.
     */
    private void ensureTemp()
    {
        if (temp == null) {
            temp = new Matrix4();
        }
        if (stack == null) {
            stack = new Quaternion();
        }
    }


    // angle is given in degrees
    private void setAxisAngle(float angle, float x, float y, float z)
    {
        // Row 3 and column 3 are reset first, so the matrix is a pure rotation with no translation
        // or projection part.
        m23  = 0; m13  = 0; m03  = 0;
        m32  = 0; m31  = 0; m30  = 0;
        m33  = 1;

        // The factor is π/180, turning degrees into radians; for example 90 becomes about 1.5708.
        angle *= 0.017453292f;

        // Only an exact unit axis takes one of the three direct branches; an axis such as (2, 0,
        // 0) or (0.6, 0.8, 0) falls through to the quaternion path.
        if (1      == x &&
            0      == y &&
            0      == z) {
                m32  = 0; m33  = 1;
                m30  = 0; m31  = 0;
                m20  = 0; m23  = 0;
                m13  = 0; m10  = 0;
                m03  = 0; m02  = 0;
                m01  = 0;
                m00  = 1;


                float sin = (float)Math.sin(angle);
                float cos = (float)Math.cos(angle);

                m11  = cos;
                m12  = -sin;
                m21  = sin;
                m22  = cos;

            } else if (0      == x &&
                    1      == y &&
                    0      == z) {
                float sin = (float)Math.sin(angle);
                float cos = (float)Math.cos(angle);


                m00  = cos; m01  = 0;
                m02  = sin; m03  = 0;
                m10  = 0;   m11  = 1;
                m12  = 0;   m13  = 0;
                m20  = -sin; m21  = 0;
                m22  = cos; m23  = 0;
                m30  = 0;   m31  = 0;
                m32  = 0;   m33  = 1;


            } else if (0      == x &&
                   0      == y &&
                   1      == z) {


                float sin = (float)Math.sin(angle);
                float cos = (float)Math.cos(angle);


                m00  = cos; m01  = -sin;
                m02  = 0;   m03  = 0;
                m10  = sin; m11  = cos;
                m12  = 0;   m13  = 0;
                m20  = 0;   m21  = 0;
                m22  = 1;   m23  = 0;
                m30  = 0;   m31  = 0;
                m32  = 0;   m33  = 1;


            } else {
                    // For any other axis the radian angle and the raw axis go to the stack
                    // quaternion, whose toMatrix then writes this matrix.
                    if (stack == null) {
                        stack = new Quaternion();
                    }
                    stack.setAxisAngle(angle, x, y, z);
                    stack.toMatrix(this);
                }
    }


    /**
     * Overwrites this matrix with this × other, so other's transform is applied to vectors first.
     */
    public Matrix4 multiply(Matrix4 other)
    {
        return multiplyInto(other, this);
    }


    public Vector3 getScale()
    {
        return getScaleInto(new Vector3());
    }


    /**
     * Divides each of the first three columns by its length to remove scale before reading angles;
     * a zero-length column makes a factor infinite. Angles come out in radians, and y lies in
     * [-π/2, π/2] because its second atan2 argument is never negative; the identity matrix gives
     * (0, 0, 0).
     */
    public Vector3 getEulerAngles(Vector3 result)
    {
        float xs = (float)(1 / Math.sqrt(m00 * m00 + m10 * m10 + m20 * m20));
        float ys = (float)(1 / Math.sqrt(m01 * m01 + m11 * m11 + m21 * m21));
        float zs = (float)(1 / Math.sqrt(m02 * m02 + m12 * m12 + m22 * m22));

        float m00 = this.m00 * xs;
        float m10 = this.m10 * xs;
        float m20 = this.m20 * xs;
        float m21 = this.m21 * ys;
        float m22 = this.m22 * zs;

        result.x = (float)Math.atan2(m21, m22);
        result.y = (float)Math.atan2(-m20, Math.sqrt(m21 * m21 + m22 * m22));
        result.z = (float)Math.atan2(m10, m00);

        return result;
    }

    /**
     * POST-MULTIPLY
     */
    public void translate(float x, float y, float z)
    {
        // Adds M·(x, y, z, 0) to the last column, which equals multiplying by a translation on the
        // right; from the identity, translate(1, 2, 3) sets m03 = 1, m13 = 2 and m23 = 3.
        m03 += m00 * x + m01 * y + m02 * z;
        m13 += m10 * x + m11 * y + m12 * z;
        m23 += m20 * x + m21 * y + m22 * z;
        m33 += m30 * x + m31 * y + m32 * z;

    }


    /**
     * Computes this × other, where entry (i, j) is row i of this dotted with column j of other.
     * All sixteen sums go into locals before any field is written, so result may be this or other
     * without corrupting the inputs still being read.
     */
    public Matrix4 multiplyInto(Matrix4 other, Matrix4 result)
    {
        if (result == null) {
            result = new Matrix4();
        }

        float m00 = this.m00 * other.m00 + this.m01 * other.m10 + this.m02 * other.m20 + this.m03 * other.m30;
        float m01 = this.m00 * other.m01 + this.m01 * other.m11 + this.m02 * other.m21 + this.m03 * other.m31;
        float m02 = this.m00 * other.m02 + this.m01 * other.m12 + this.m02 * other.m22 + this.m03 * other.m32;
        float m03 = this.m00 * other.m03 + this.m01 * other.m13 + this.m02 * other.m23 + this.m03 * other.m33;
        float m10 = this.m10 * other.m00 + this.m11 * other.m10 + this.m12 * other.m20 + this.m13 * other.m30;
        float m11 = this.m10 * other.m01 + this.m11 * other.m11 + this.m12 * other.m21 + this.m13 * other.m31;
        float m12 = this.m10 * other.m02 + this.m11 * other.m12 + this.m12 * other.m22 + this.m13 * other.m32;
        float m13 = this.m10 * other.m03 + this.m11 * other.m13 + this.m12 * other.m23 + this.m13 * other.m33;
        float m20 = this.m20 * other.m00 + this.m21 * other.m10 + this.m22 * other.m20 + this.m23 * other.m30;
        float m21 = this.m20 * other.m01 + this.m21 * other.m11 + this.m22 * other.m21 + this.m23 * other.m31;
        float m22 = this.m20 * other.m02 + this.m21 * other.m12 + this.m22 * other.m22 + this.m23 * other.m32;
        float m23 = this.m20 * other.m03 + this.m21 * other.m13 + this.m22 * other.m23 + this.m23 * other.m33;
        float m30 = this.m30 * other.m00 + this.m31 * other.m10 + this.m32 * other.m20 + this.m33 * other.m30;
        float m31 = this.m30 * other.m01 + this.m31 * other.m11 + this.m32 * other.m21 + this.m33 * other.m31;
        float m32 = this.m30 * other.m02 + this.m31 * other.m12 + this.m32 * other.m22 + this.m33 * other.m32;
        float m33 = this.m30 * other.m03 + this.m31 * other.m13 + this.m32 * other.m23 + this.m33 * other.m33;

        result.m00 = m00; result.m01 = m01;
        result.m02 = m02; result.m03 = m03;
        result.m10 = m10; result.m11 = m11;
        result.m12 = m12; result.m13 = m13;
        result.m20 = m20; result.m21 = m21;
        result.m22 = m22; result.m23 = m23;
        result.m30 = m30; result.m31 = m31;
        result.m32 = m32; result.m33 = m33;

        return result;
    }


    /**
     * Treats v as a point with w = 1, so the translation column is added; row 3 is ignored and no
     * division by w is done.
     */
    public Vector3 transformPointInto(Vector3 v, Vector3 result)
    {
        if (result == null) {
            result = new Vector3();
        }

        float x = v.x;
        float y = v.y;
        float z = v.z;


        result.x = m00 * x + m01 * y + m02 * z + m03;
        result.y = m10 * x + m11 * y + m12 * z + m13;
        result.z = m20 * x + m21 * y + m22 * z + m23;


        return result;
    }


    public Vector3 transformPoint(Vector3 v)
    {
        return transformPointInto(v, v);
    }


    public Vector3 getTranslation(Vector3 result)
    {
        result.x = m03;
        result.y = m13;
        result.z = m23;

        return result;
    }


    public Vector4 transformVector4(Vector4 v)
    {
        return transformVector4Into(v, v);
    }


    /**
     * Full 4x4 product with w taken from v; components are copied first so result may be v.
     */
    public Vector4 transformVector4Into(Vector4 v, Vector4 result)
    {
        if (result == null) {
            result = new Vector4();
        }

        float x = v.x;
        float y = v.y;
        float z = v.z;
        float w = v.w;


        result.x = m00 * x + m01 * y + m02 * z + m03 * w;
        result.y = m10 * x + m11 * y + m12 * z + m13 * w;
        result.z = m20 * x + m21 * y + m22 * z + m23 * w;
        result.w = m30 * x + m31 * y + m32 * z + m33 * w;

        return result;
    }


    public void setIdentity()
    {
        m00 = 1; m01 = 0; m02 = 0; m03 = 0;
        m10 = 0; m11 = 1; m12 = 0; m13 = 0;
        m20 = 0; m21 = 0; m22 = 1; m23 = 0;
        m30 = 0; m31 = 0; m32 = 0; m33 = 1;
    }


    /**
     * Converts q into temp and post-multiplies, so q's rotation is applied to vectors before the
     * existing transform.
     */
    public void multiplyWith(Quaternion q)
    {
        ensureTemp();
        q.toMatrix(temp);
        multiply(temp);
    }


    public void setTranslation(float x, float y, float z)
    {
        m03 = x;
        m13 = y;
        m23 = z;
    }


    /**
     * Composes a rotation onto the current matrix. The angle is given in degrees.
     */
    public void rotate(float angle, float x, float y, float z)
    {
        // temp.setAxisAngle may create temp's own stack quaternion for an arbitrary axis, separate
        // from this matrix's stack.
        ensureTemp();
        temp.setAxisAngle(angle, x, y, z);
        multiply(temp);
    }


    /**
     * Angles are in radians and fill only the upper-left 3x3 as Rz·Ry·Rx, so x is applied first;
     * translation, row 3 and m33 are left unchanged.
     */
    public void setEulerAngles(float x, float y, float z)
    {
        float cx  = (float)Math.cos(x);
        float sx  = (float)Math.sin(x);
        float cy  = (float)Math.cos(y);
        float sy  = (float)Math.sin(y);
        float cz  = (float)Math.cos(z);
        float sz  = (float)Math.sin(z);

        m00 = cy * cz;
        m01 = sx * sy * cz - cx * sz;
        m02 = cx * sy * cz + sx * sz;

        m10 = cy * sz;
        m11 = sx * sy * sz + cx * cz;
        m12 = cx * sy * sz - sx * cz;

        m20 = -sy;
        m21 = sx * cy;
        m22 = cx * cy;
    }


    public void setOrtho(float left, float right, float bottom, float top, float near, float far, boolean isOpenGL)
    {
        // Starting from the identity leaves every entry not assigned below at 0, or 1 on the
        // diagonal.
        setIdentity();

        float dx = right - left;
        float dy = top   - bottom;
        float dz = far   - near;

        float rx = right + left;
        float ry = top   + bottom;
        float rz = far   + near;

        float type = 2;


        // With left = -1, right = 1, bottom = -1, top = 1, near = 1, far = 3 this gives m00 = 1,
        // m11 = 1, m22 = -2 / 2 = -1 and m23 = -(4 / 2) = -2.
        if (isOpenGL) {
            m00 = type / dx;    m03 = -(rx / dx);
            m11 = type / dy;    m13 = -(ry / dy);
            m22 = -type / dz;  m23 = -(rz / dz);
            m33 = 1;
        } else {
            // This branch uses 2·near and sets m32 = -1 and m33 = 0, the layout of a perspective
            // frustum, so w of a transformed point becomes -z.
            type = 2 * near;
            m00 = type / dx;  m02 =  rx / dx;
            m11 = type / dy;  m12 =  ry / dy;
            m32 = -1; m33 = 0;
            m22 = -rz / dz;  m23 = -(type / dz) * far;
        }
    }


    public void scaleAll(float scalar)
    {
        m00 *= scalar; m01 *= scalar; m02 *= scalar; m03 *= scalar;
        m10 *= scalar; m11 *= scalar; m12 *= scalar; m13 *= scalar;
        m20 *= scalar; m21 *= scalar; m22 *= scalar; m23 *= scalar;
        m30 *= scalar; m31 *= scalar; m32 *= scalar; m33 *= scalar;
    }


    public void setLookAt(float eyeX, float eyeY, float eyeZ,
                          float centerX, float centerY, float centerZ,
                          float upX, float upY, float upZ)
    {

        // If eye equals center the forward length is zero and the division below yields non-finite
        // values; the same happens for the side vector when up is parallel to the view direction.
        float fx = centerX - eyeX;
        float fy = centerY - eyeY;
        float fz = centerZ - eyeZ;

        float f = 1 / (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
        fx *= f;
        fy *= f;
        fz *= f;


        // Side vector s = forward × up, then normalized; the up vector u = s × forward needs no
        // normalizing because s and forward are unit length and perpendicular.
        float sx = fy * upZ - fz * upY;
        float sy = fz * upX - fx * upZ;
        float sz = fx * upY - fy * upX;

        f = 1 / (float) Math.sqrt(sx * sx + sy * sy + sz * sz);

        sx *= f;
        sy *= f;
        sz *= f;


        float ux = sy * fz - sz * fy;
        float uy = sz * fx - sx * fz;
        float uz = sx * fy - sy * fx;


        // Rows hold s, u and -forward, so the view direction maps to -z.
        m00 = sx; m01 = sy; m02 = sz; m03 = 0;
        m10 = ux; m11 = uy; m12 = uz; m13 = 0;
        m20 = -fx; m21 = -fy; m22 = -fz; m23 = 0;
        m30 = 0;  m31 = 0;  m32 = 0;  m33 = 1;


        // Post-multiplying by the translation (-eye) stores -R·eye in the last column, which moves
        // the eye to the origin.
        translate(-eyeX, -eyeY, -eyeZ);
    }


    public void setColumnValues(int column, float x, float y, float z, float w)
    {
        // Column indexes outside 0 to 3 are ignored without error.
        switch (column) {
            case 0:
                m00 = x; m10 = y;
                m20 = z; m30 = w;
                break;
            case 1:
                m01 = x; m11 = y;
                m21 = z; m31 = w;
                break;
            case 2:
                m02 = x; m12 = y;
                m22 = z; m32 = w;
                break;
            case 3:
                m03 = x; m13 = y;
                m23 = z; m33 = w;
                break;
            default: break;
        }
    }


    public void setColumn(int column, Vector3 v)
    {
        // Writes w = 0, so the column is set as a direction; for column 3 this also makes m33
        // zero.
        setColumnValues(column, v.x, v.y, v.z, 0);
    }


    public void set(Matrix4 other)
    {
        // Copies only the sixteen entries; the scratch fields of each matrix stay its own.
        m00 = other.m00; m01 = other.m01; m02 = other.m02; m03 = other.m03;
        m10 = other.m10; m11 = other.m11; m12 = other.m12; m13 = other.m13;
        m20 = other.m20; m21 = other.m21; m22 = other.m22; m23 = other.m23;
        m30 = other.m30; m31 = other.m31; m32 = other.m32; m33 = other.m33;
    }


    /**
     * Overwrites this matrix from q and leaves q unchanged.
     */
    public void set(Quaternion q)
    {
        q.toMatrix(this);
    }


    public void toArray(float[] result, int offset)
    {
        // Writes twelve floats from offset: slots 0-2, 4-6 and 8-10 take the three upper-left
        // columns, slots 3, 7 and 11 take m03, m13 and m23, and the bottom row is not written.
        result[offset++] = m00; result[offset++] = m10; result[offset++] = m20; result[offset++] = m03;
        result[offset++] = m01; result[offset++] = m11; result[offset++] = m21; result[offset++] = m13;
        result[offset++] = m02; result[offset++] = m12; result[offset++] = m22; result[offset++] = m23;
    }


    public void toArrayWithLayout(float[] result, int offset, boolean isColumnMajor)
    {
        // Column-major puts column 0 in slots 0-3, as OpenGL expects; row-major puts row 0 there.
        // Either way sixteen slots from offset must exist.
        if (isColumnMajor) {
            result[offset++] = m00; result[offset++] = m10; result[offset++] = m20; result[offset++] = m30;
            result[offset++] = m01; result[offset++] = m11; result[offset++] = m21; result[offset++] = m31;
            result[offset++] = m02; result[offset++] = m12; result[offset++] = m22; result[offset++] = m32;
            result[offset++] = m03; result[offset++] = m13; result[offset++] = m23; result[offset++] = m33;
        } else {
            result[offset++] = m00; result[offset++] = m01; result[offset++] = m02; result[offset++] = m03;
            result[offset++] = m10; result[offset++] = m11; result[offset++] = m12; result[offset++] = m13;
            result[offset++] = m20; result[offset++] = m21; result[offset++] = m22; result[offset++] = m23;
            result[offset++] = m30; result[offset++] = m31; result[offset++] = m32; result[offset++] = m33;
        }
    }


    public Vector3 rotateVector(Vector3 v, Vector3 result)
    {
        if (result == null) {
            result = new Vector3();
        }

        float x = v.x;
        float y = v.y;
        float z = v.z;


        // Uses only the upper-left 3x3, treating v as a direction with w = 0, so translation has
        // no effect.
        result.x = m00 * x + m01 * y + m02 * z;
        result.y = m10 * x + m11 * y + m12 * z;
        result.z = m20 * x + m21 * y + m22 * z;

        return result;
    }


    public Vector3 rotateVectorInPlace(Vector3 v)
    {
        return rotateVector(v, v);
    }


    /**
     * Multiplies columns, which equals post-multiplying by diag(x, y, z, 1); a factor of exactly 1
     * skips its column.
     */
    public void scale(float x, float y, float z)
    {
        if (x != 1) {
            m00 *= x;
            m10 *= x;
            m20 *= x;
            m30 *= x;
        }
        if (y != 1) {
            m01 *= y;
            m11 *= y;
            m21 *= y;
            m31 *= y;
        }
        if (z != 1) {
            m02 *= z;
            m12 *= z;
            m22 *= z;
            m32 *= z;
        }
    }


    public Matrix4 invert()
    {
        return invertInto(this);
    }


    public Matrix4 invertInto(Matrix4 result)
    {
        if (result == null) {
            result = new Matrix4();
        }

        // t0 to t5 are 2x2 minors of rows 0 and 1, t6 to t11 of rows 2 and 3; the determinant is
        // their Laplace expansion, and the same minors build the adjugate below.
        float t0 = m00 * m11 - m01 * m10;
        float t1 = m00 * m12 - m02 * m10;
        float t2 = m00 * m13 - m03 * m10;
        float t3 = m01 * m12 - m02 * m11;
        float t4 = m01 * m13 - m03 * m11;
        float t5 = m02 * m13 - m03 * m12;
        float t6 = m20 * m31 - m21 * m30;
        float t7 = m20 * m32 - m22 * m30;
        float t8 = m20 * m33 - m23 * m30;
        float t9 = m21 * m32 - m22 * m31;
        float t10 = m21 * m33 - m23 * m31;
        float t11 = m22 * m33 - m23 * m32;


        float det = (t0 * t11 - t1 * t10 + t2 * t9 + t3 * t8 - t4 * t7 + t5 * t6);

        // Only a determinant of exactly zero is rejected; a tiny nonzero one passes and yields
        // very large entries.
        if (Math.abs(det) <= 0) {
            throw new RuntimeException("This matrix cannot be inverted");
        }

        // computed into locals first, since result may be this matrix
        float r00 =  (m11 * t11 - m12 * t10 + m13 * t9);
        // Each r entry is a signed cofactor placed transposed, giving the adjugate. For diag(2, 2,
        // 2, 2): t0 = t11 = 4, det = 16, r00 = 2·4 = 8, and scaling by 1/16 gives 0.5.
        float r10 = -(m10 * t11 - m12 * t8 + m13 * t7);
        float r20 =  (m10 * t10 - m11 * t8 + m13 * t6);
        float r30 = -(m10 * t9 - m11 * t7 + m12 * t6);

        float r01 = -(m01 * t11 - m02 * t10 + m03 * t9);
        float r11 =  (m00 * t11 - m02 * t8 + m03 * t7);
        float r21 = -(m00 * t10 - m01 * t8 + m03 * t6);
        float r31 =  (m00 * t9 - m01 * t7 + m02 * t6);

        float r02 =  (m31 * t5 - m32 * t4 + m33 * t3);
        float r12 = -(m30 * t5 - m32 * t2 + m33 * t1);
        float r22 =  (m30 * t4 - m31 * t2 + m33 * t0);
        float r32 = -(m30 * t3 - m31 * t1 + m32 * t0);

        float r03 = -(m21 * t5 - m22 * t4 + m23 * t3);
        float r13 =  (m20 * t5 - m22 * t2 + m23 * t1);
        float r23 = -(m20 * t4 - m21 * t2 + m23 * t0);
        float r33 =  (m20 * t3 - m21 * t1 + m22 * t0);

        result.m00 = r00; result.m10 = r10; result.m20 = r20; result.m30 = r30;
        result.m01 = r01; result.m11 = r11; result.m21 = r21; result.m31 = r31;
        result.m02 = r02; result.m12 = r12; result.m22 = r22; result.m32 = r32;
        result.m03 = r03; result.m13 = r13; result.m23 = r23; result.m33 = r33;

        // Dividing the adjugate by the determinant completes the inverse.
        result.scaleAll(1.0f / det);

        return result;
    }


    /**
     * Each scale factor is the length of one of the first three columns, so scale(2, 3, 4) on the
     * identity reads back (2, 3, 4); a negative scale reads back as positive.
     */
    public Vector3 getScaleInto(Vector3 result)
    {
        result.x = (float) Math.sqrt(m00 * m00 + m10 * m10 + m20 * m20);
        result.y = (float) Math.sqrt(m01 * m01 + m11 * m11 + m21 * m21);
        result.z = (float) Math.sqrt(m02 * m02 + m12 * m12 + m22 * m22);

        return result;
    }


    /**
     * Touches only the diagonal, unlike scale, so on a rotated matrix the off-diagonal terms keep
     * their old scale.
     */
    public void scaleDiagonal(float x, float y, float z)
    {
        m00 *= x;
        m11 *= y;
        m22 *= z;
    }


    @Override
    public String toString()
    {
        // Prints rows top to bottom using the default locale's number format.
        return "Matrix(\n"
                + String.format("%f\t%f\t%f\t%f", m00, m01, m02, m03) + "\n"
                + String.format("%f\t%f\t%f\t%f", m10, m11, m12, m13) + "\n"
                + String.format("%f\t%f\t%f\t%f", m20, m21, m22, m23) + "\n"
                + String.format("%f\t%f\t%f\t%f", m30, m31, m32, m33) + "\n"
                + ")";
    }
}
