/*
 * Keeps a ring of up to 10000 float particle indices, mirrors it into a vertex buffer and draws it
 * as GL points. add writes the next slot, bindTo attaches the buffer to the renderer's index
 * attribute, and draw covers only the slots filled so far.
 */
package com.app.free.studio.libs;

import android.opengl.GLES20;

public final class ParticleBuffer
{
    private final int capacity = 10000;
    private int count;
    private final float[] data;
    private int head;
    private final VertexBuffer vertexBuffer;
    
    public ParticleBuffer(final int n) {
        this.data = new float[this.capacity];
        this.vertexBuffer = new VertexBuffer(this.data);
    }
    
    public final void add() {
        final int head = this.head;
        this.head = head + 1;
        if (this.count < this.capacity) {
            ++this.count;
        }
        if (this.head == this.capacity) {
            this.head = 0;
        }
        // Stores the next head value after wrapping, so at head 9999 the slot receives 0.
        this.data[head] = this.head;
        this.vertexBuffer.writeValues(this.data, head, 1);
    }
    
    public final void bindTo(final ParticleRenderer particleRenderer) {
        this.vertexBuffer.bindAttribute(0, particleRenderer.getIndexLocation(), 1, 4);
    }
    
    public final void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.count);
    }
}
