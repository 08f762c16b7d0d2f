package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

/**
 * Same code as MatrixUtils but with separate static state. Calls to one class do not affect the
 * other.
 */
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
        // The model matrix stays null until resetModel runs, so pushing before that throws.
        MatrixHelper.matrixStack.push(MatrixHelper.modelMatrix.clone());
    }
    
    public static void popMatrix() {
        MatrixHelper.modelMatrix = MatrixHelper.matrixStack.pop();
    }
    
    public static float[] getLightPosition() {
        final float[] array = new float[16];
        Matrix.multiplyMM(array, 0, MatrixHelper.viewMatrix, 0, MatrixHelper.modelMatrix, 0);
        Matrix.multiplyMM(array, 0, MatrixHelper.projectionMatrix, 0, array, 0);
        final float[] array2 = new float[16];
        // The result is undefined if the MVP is singular. The orthographic setup keeps it
        // invertible.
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
        MatrixHelper.modelMatrix = new float[16];
        Matrix.setRotateM(MatrixHelper.modelMatrix, 0, 0.0f, 1.0f, 0.0f, 0.0f);
    }
    
    public static void rotateModel(final float n, final float n2, final float n3, final float n4) {
        // The arguments are unused. The rotation is always 180 degrees about z.
        Matrix.rotateM(MatrixHelper.modelMatrix, 0, 180.0f, 0.0f, 0.0f, 1.0f);
    }
    
    public static void setLookAt(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7, final float n8, final float n9) {
        // Fixed camera; the nine parameters have no effect.
        Matrix.setLookAtM(MatrixHelper.viewMatrix, 0, 0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        final float[] array = { 0.0f, 0.0f, 3.0f };
        final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(12);
        allocateDirect.order(ByteOrder.nativeOrder());
        (MatrixHelper.eyeBuffer = allocateDirect.asFloatBuffer()).put(array);
        ((Buffer) MatrixHelper.eyeBuffer).position(0);
    }
    
    public static void setOrtho(final float n, final float n2, final float n3, final float n4, final float n5, final float n6) {
        // Near 1 and far 10 bracket the eye distance of 3 set by setLookAt.
        Matrix.orthoM(MatrixHelper.projectionMatrix, 0, n, n2, -1.0f, 1.0f, 1.0f, 10.0f);
    }
    
    public static float[] getMvpMatrix() {
        final float[] array = new float[16];
        Matrix.multiplyMM(array, 0, MatrixHelper.viewMatrix, 0, MatrixHelper.modelMatrix, 0);
        Matrix.multiplyMM(array, 0, MatrixHelper.projectionMatrix, 0, array, 0);
        return array;
    }
}
