/*
 * Wraps a float array in a direct, native-order buffer so OpenGL ES 2.0 can read it as a vertex
 * attribute; bindAttribute points an attribute at it, and writeValues updates parts of it in
 * place.
 */
package com.app.free.studio.libs;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexBuffer {
    private final FloatBuffer buffer;

    public VertexBuffer(float[] data) {
        // Four bytes per float, allocated directly so GL can read the memory itself.
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        buffer = bb.asFloatBuffer();
        buffer.put(data);
    }

    public final void bindAttribute(int programHandle, int attribLocation,
            int size, int stride) {
        buffer.position(0);
        // size floats per vertex, stride bytes apart.
        GLES20.glVertexAttribPointer(attribLocation, size, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(attribLocation);
        buffer.position(0);
    }

    public final void writeValues(float[] v, int offset, int count) {
        buffer.position(offset);
        // Writes v[offset] to v[offset + count - 1] into the same positions.
        buffer.put(v, offset, count);
        buffer.position(0);
    }
}
