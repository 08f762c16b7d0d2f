package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

/**
 * Static model, view and projection matrices for a single GL context. This class is not
 * thread-safe. resetModel must run before any method that reads modelMatrix, since modelMatrix
 * starts out null.
 */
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
        // Pushes a copy, so later edits to the model matrix do not change the saved state.
        MatrixUtils.matrixStack.push(MatrixUtils.modelMatrix.clone());
    }
    
    public static void popMatrix() {
        MatrixUtils.modelMatrix = MatrixUtils.matrixStack.pop();
    }
    
    /**
     * Unprojects the clip-space point (1, 1, 0.95) through the inverse MVP and divides by w. x and
     * y are then doubled.
     */
    public static float[] getLightPosition() {
        final float[] array = new float[16];
        Matrix.multiplyMM(array, 0, MatrixUtils.viewMatrix, 0, MatrixUtils.modelMatrix, 0);
        Matrix.multiplyMM(array, 0, MatrixUtils.projectionMatrix, 0, array, 0);
        final float[] array2 = new float[16];
        Matrix.invertM(array2, 0, array, 0);
        final float[] array3 = new float[4];
        Matrix.multiplyMV(array3, 0, array2, 0, new float[] { 1.0f, 1.0f, 0.95f, 1.0f }, 0);
        final float[] array4 = new float[3];
        array4[0] = array3[0] / array3[3] * 2.0f;
        array4[1] = array3[1] / array3[3] * 2.0f;
        array4[2] = array3[2] / array3[3];
        return array4;
    }
    
    public static void resetModel() {
        MatrixUtils.modelMatrix = new float[16];
        Matrix.setRotateM(MatrixUtils.modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
    }
    
    public static void rotateModel(final float n, final float n2, final float n3, final float n4) {
        // Every argument is ignored. Each call rotates the model by a fixed 180 degrees about z.
        Matrix.rotateM(MatrixUtils.modelMatrix, 0, 180.0f, 0.0f, 0.0f, 1.0f);
    }
    
    public static void setLookAt(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7, final float n8, final float n9) {
        // Every argument is ignored. The eye is fixed at (0, 0, 3), looking at the origin with +y
        // up.
        Matrix.setLookAtM(MatrixUtils.viewMatrix, 0, 0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        final float[] array = { 0.0f, 0.0f, 3.0f };
        // 12 bytes holds three 4-byte floats, the eye position.
        final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(12);
        allocateDirect.order(ByteOrder.nativeOrder());
        (MatrixUtils.eyeBuffer = allocateDirect.asFloatBuffer()).put(array);
        ((Buffer) MatrixUtils.eyeBuffer).position(0);
    }
    
    public static void setOrtho(final float n, final float n2, final float n3, final float n4, final float n5, final float n6) {
        // Only the left and right bounds are taken from the arguments. Bottom/top stay -1/1 and
        // near/far stay 1/10.
        Matrix.orthoM(MatrixUtils.projectionMatrix, 0, n, n2, -1.0f, 1.0f, 1.0f, 10.0f);
    }
    
    public static float[] getMvpMatrix() {
        final float[] array = new float[16];
        Matrix.multiplyMM(array, 0, MatrixUtils.viewMatrix, 0, MatrixUtils.modelMatrix, 0);
        // Computes P·(V·M). multiplyMM reads array as input while writing to it; this order must
        // be kept.
        Matrix.multiplyMM(array, 0, MatrixUtils.projectionMatrix, 0, array, 0);
        return array;
    }
}
