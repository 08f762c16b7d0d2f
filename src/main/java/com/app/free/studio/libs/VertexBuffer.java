package com.app.free.studio.libs;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Holds float data in a direct, native-order buffer so GLES20 can read it.
 */
public final class VertexBuffer {
    private final FloatBuffer buffer;

    public VertexBuffer(float[] data) {
        // Four bytes per float.
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        buffer = bb.asFloatBuffer();
        buffer.put(data);
    }

    public final void bindAttribute(int programHandle, int attribLocation,
            int size, int width) {
        buffer.position(0);
        // Always binds one float per vertex with a 4-byte stride, whatever size and width are
        // passed.
        GLES20.glVertexAttribPointer(attribLocation, 1, GLES20.GL_FLOAT, false, 4, buffer);
        GLES20.glEnableVertexAttribArray(attribLocation);
        buffer.position(0);
    }

    public final void writeValues(float[] v, int offset, int count) {
        buffer.position(offset);
        // Writes only the single value v[offset] into position offset; count is not used.
        buffer.put(v, offset, 1);
        buffer.position(0);
    }
}
