/*
 * Holds static projection, view and model matrices for OpenGL ES and returns their product,
 * projection × view × model, as a new array. No model matrix exists until resetModel runs, so it
 * must come before pushMatrix, rotateModel, getMvpMatrix or getLightPosition. pushMatrix and
 * popMatrix save and restore the model matrix on a stack. Every caller shares this static state,
 * and nothing synchronizes it.
 */
package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public final class MatrixUtils
{
    private static float[] projectionMatrix;
    private static float[] viewMatrix;
    private static float[] modelMatrix;
    private static FloatBuffer eyeBuffer;
    private static Stack<float[]> matrixStack;
    
    static {
        MatrixUtils.projectionMatrix = new float[16];
        MatrixUtils.viewMatrix = new float[16];
        MatrixUtils.matrixStack = new Stack<float[]>();
    }
    
    public static void pushMatrix() {
        // The clone keeps the saved matrix independent of later edits to modelMatrix.
        MatrixUtils.matrixStack.push(MatrixUtils.modelMatrix.clone());
    }
    
    public static void popMatrix() {
        // The popped array becomes the live model matrix. Calling this with an empty stack throws
        // EmptyStackException.
        MatrixUtils.modelMatrix = MatrixUtils.matrixStack.pop();
    }
    
    public static float[] getLightPosition() {
        final float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, MatrixUtils.viewMatrix, 0, MatrixUtils.modelMatrix, 0);
        Matrix.multiplyMM(mvp, 0, MatrixUtils.projectionMatrix, 0, mvp, 0);
        final float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, mvp, 0);
        final float[] point = new float[4];
        // Multiplies the inverse of the MVP matrix by the clip-space point (1, 1, 0.95, 1), which
        // maps it back into model coordinates.
        Matrix.multiplyMV(point, 0, inverse, 0, new float[] { 1.0f, 1.0f, 0.95f, 1.0f }, 0);
        final float[] position = new float[3];
        // Divides by w, then doubles x and y only. For example, (1, 0.5, 3, 2) becomes (1, 0.5,
        // 1.5).
        position[0] = point[0] / point[3] * 2.0f;
        position[1] = point[1] / point[3] * 2.0f;
        position[2] = point[2] / point[3];
        return position;
    }
    
    public static void resetModel() {
        MatrixUtils.modelMatrix = new float[16];
        // Rotating by 0 degrees produces the identity, so the model matrix starts untransformed.
        Matrix.setRotateM(MatrixUtils.modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
    }
    
    public static void rotateModel(final float angle, final float x, final float y, final float z) {
        Matrix.rotateM(MatrixUtils.modelMatrix, 0, 180.0f, 0.0f, 0.0f, 1.0f);
    }
    
    public static void setLookAt(final float eyeX, final float eyeY, final float eyeZ, final float centerX, final float centerY, final float centerZ, final float upX, final float upY, final float upZ) {
        Matrix.setLookAtM(MatrixUtils.viewMatrix, 0, 0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        final float[] eye = { 0.0f, 0.0f, 3.0f };
        // Three floats at 4 bytes each need 12 bytes. The buffer is rewound to position 0 after
        // the put so that readers see all three values.
        final ByteBuffer eyeBytes = ByteBuffer.allocateDirect(12);
        eyeBytes.order(ByteOrder.nativeOrder());
        (MatrixUtils.eyeBuffer = eyeBytes.asFloatBuffer()).put(eye);
        ((Buffer) MatrixUtils.eyeBuffer).position(0);
    }
    
    public static void setOrtho(final float left, final float right, final float bottom, final float top, final float near, final float far) {
        Matrix.orthoM(MatrixUtils.projectionMatrix, 0, left, right, -1.0f, 1.0f, 1.0f, 10.0f);
    }
    
    public static float[] getMvpMatrix() {
        final float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, MatrixUtils.viewMatrix, 0, MatrixUtils.modelMatrix, 0);
        // Computes P·(V·M). multiplyMM reads mvp as input while writing to it; this order must
        // be kept.
        Matrix.multiplyMM(mvp, 0, MatrixUtils.projectionMatrix, 0, mvp, 0);
        return mvp;
    }
}
