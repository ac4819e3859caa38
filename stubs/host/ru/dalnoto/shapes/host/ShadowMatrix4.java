// Stand-in for libGDX's native Matrix4 math (column-major 4x4 float matrices).
package ru.dalnoto.shapes.host;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Matrix4.class)
public class ShadowMatrix4 {
    /** a = a * b. */
    @Implementation
    public static void mul(float[] a, float[] b) {
        float[] r = new float[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    r[col * 4 + row] += a[k * 4 + row] * b[col * 4 + k];
        System.arraycopy(r, 0, a, 0, 16);
    }

    /** Inverts m in place by Gauss-Jordan elimination; false, and m unchanged, when singular. */
    @Implementation
    public static boolean inv(float[] m) {
        double[][] w = new double[4][8];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) w[i][j] = m[i * 4 + j];
            w[i][4 + i] = 1;
        }
        for (int c = 0; c < 4; c++) {
            int pivot = c;
            for (int i = c + 1; i < 4; i++) if (Math.abs(w[i][c]) > Math.abs(w[pivot][c])) pivot = i;
            // A pivot below 1e-12 counts as singular here, so a nearly singular matrix can return
            // false where libGDX's native inv, which fails only on a zero determinant, would
            // invert it.
            if (Math.abs(w[pivot][c]) < 1e-12) return false;
            double[] t = w[c]; w[c] = w[pivot]; w[pivot] = t;
            double d = w[c][c];
            for (int j = 0; j < 8; j++) w[c][j] /= d;
            for (int i = 0; i < 4; i++) {
                if (i == c) continue;
                double f = w[i][c];
                for (int j = 0; j < 8; j++) w[i][j] -= f * w[c][j];
            }
        }
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) m[i * 4 + j] = (float) w[i][4 + j];
        return true;
    }

    /** Projects count vectors (x, y, z) of vecs, stride floats apart from offset, through mat. */
    @Implementation
    public static void prj(float[] mat, float[] vecs, int offset, int count, int stride) {
        for (int v = offset; v < offset + count * stride; v += stride) {
            float x = vecs[v], y = vecs[v + 1], z = vecs[v + 2];
            float w = 1f / (x * mat[3] + y * mat[7] + z * mat[11] + mat[15]);
            vecs[v] = (x * mat[0] + y * mat[4] + z * mat[8] + mat[12]) * w;
            vecs[v + 1] = (x * mat[1] + y * mat[5] + z * mat[9] + mat[13]) * w;
            vecs[v + 2] = (x * mat[2] + y * mat[6] + z * mat[10] + mat[14]) * w;
        }
    }
}
