/*
 * Keeps static projection, view and model matrices for OpenGL ES drawing and combines them as
 * projection × view × model. The model matrix starts null, so resetModel must run before
 * pushMatrix, rotateModel, getMvpMatrix or getLightPosition. pushMatrix and popMatrix save and
 * restore the model matrix on a stack. All state is static and unsynchronized, and it is shared by
 * every caller of the class.
 */
package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public final class MatrixHelper
{
    private static float[] projectionMatrix;
    private static float[] viewMatrix;
    private static float[] modelMatrix;
    private static FloatBuffer eyeBuffer;
    private static Stack<float[]> matrixStack;
    
    static {
        MatrixHelper.projectionMatrix = new float[16];
        MatrixHelper.viewMatrix = new float[16];
        MatrixHelper.matrixStack = new Stack<float[]>();
    }
    
    public static void pushMatrix() {
        // Pushes a clone, so later changes to the model matrix leave the saved copy as it was.
        MatrixHelper.matrixStack.push(MatrixHelper.modelMatrix.clone());
    }
    
    public static void popMatrix() {
        // Replaces the model matrix with the saved array. Popping without a matching push throws
        // EmptyStackException.
        MatrixHelper.modelMatrix = MatrixHelper.matrixStack.pop();
    }
    
    public static float[] getLightPosition() {
        final float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, MatrixHelper.viewMatrix, 0, MatrixHelper.modelMatrix, 0);
        Matrix.multiplyMM(mvp, 0, MatrixHelper.projectionMatrix, 0, mvp, 0);
        final float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, mvp, 0);
        final float[] point = new float[4];
        // Inverting the MVP matrix maps the clip-space point (1, 1, 0.95, 1) back into model
        // space.
        Matrix.multiplyMV(point, 0, inverse, 0, new float[] { 1.0f, 1.0f, 0.95f, 1.0f }, 0);
        final float[] position = new float[3];
        // After the divide by w, x and y are doubled but z is not. For example, a result of (0.5,
        // 0.25, 2, 0.5) gives (2, 1, 4).
        position[0] = point[0] / point[3] * 2.0f;
        position[1] = point[1] / point[3] * 2.0f;
        position[2] = point[2] / point[3];
        return position;
    }
    
    public static void resetModel() {
        MatrixHelper.modelMatrix = new float[16];
        // A rotation of 0 degrees yields the identity matrix.
        Matrix.setRotateM(MatrixHelper.modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
    }
    
    public static void rotateModel(final float angle, final float x, final float y, final float z) {
        Matrix.rotateM(MatrixHelper.modelMatrix, 0, 180.0f, 0.0f, 0.0f, 1.0f);
    }
    
    public static void setLookAt(final float eyeX, final float eyeY, final float eyeZ, final float centerX, final float centerY, final float centerZ, final float upX, final float upY, final float upZ) {
        Matrix.setLookAtM(MatrixHelper.viewMatrix, 0, 0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        final float[] eye = { 0.0f, 0.0f, 3.0f };
        // The 12 bytes hold the three eye floats. Native byte order and the reset to position 0
        // let readers start at the first float.
        final ByteBuffer eyeBytes = ByteBuffer.allocateDirect(12);
        eyeBytes.order(ByteOrder.nativeOrder());
        (MatrixHelper.eyeBuffer = eyeBytes.asFloatBuffer()).put(eye);
        ((Buffer) MatrixHelper.eyeBuffer).position(0);
    }
    
    public static void setOrtho(final float left, final float right, final float bottom, final float top, final float near, final float far) {
        Matrix.orthoM(MatrixHelper.projectionMatrix, 0, left, right, -1.0f, 1.0f, 1.0f, 10.0f);
    }
    
    public static float[] getMvpMatrix() {
        final float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, MatrixHelper.viewMatrix, 0, MatrixHelper.modelMatrix, 0);
        Matrix.multiplyMM(mvp, 0, MatrixHelper.projectionMatrix, 0, mvp, 0);
        return mvp;
    }
}
