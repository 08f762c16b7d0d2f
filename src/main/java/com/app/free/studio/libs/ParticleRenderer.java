/*
 * Draws an animated point cloud with OpenGL ES 2.0. The vertex shader places each point from the
 * elapsed time and its a_Index value, and the fragment shader tints a point-sprite texture. The
 * constructor compiles the program and looks up its locations, so it needs a current GL context.
 * draw selects the program, adds 1000 particles, sets the uniforms and binds the index attribute.
 * beginFrame's draw call relies on the program and binding that draw leaves active.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.os.locker.R;

public final class ParticleRenderer
{
	private long startTime;
	
    /**
     * This is the attribute location that ParticleBuffer binds its index values to.
     */
    private final int indexLocation;
    private int program;
    private final int resolutionLocation;
    private final int textureLocation;
    private final int timeLocation;
    
    private ParticleBuffer particles;
    
    public ParticleRenderer() {
    	
        // The vertex shader scales y by resolution.x/resolution.y and sets the point size from
        // 1/pos.z. The fragment shader multiplies v_Color by the texture sampled at gl_PointCoord.
        this.program = CropUtils.createProgram("uniform float u_Time;attribute float a_Index;uniform vec2 resolution;varying vec3 v_Color;vec3 posf2(float t, float i) {\treturn vec3(      sin(t+i*.9553) +      sin(t*1.311+i) +      sin(t*1.4+i*1.53) +      sin(t*1.84+i*.76),      sin(t+i*.79553+2.1) +      sin(t*1.311+i*1.1311+2.1) +      sin(t*1.4+i*1.353-2.1) +      sin(t*1.84+i*.476-2.1),      sin(t+i*.5553-2.1) +      sin(t*1.311+i*1.1-2.1) +      sin(t*1.4+i*1.23+2.1) +      sin(t*1.84+i*.36+2.1)\t)*.2;}vec3 posf0(float t) {  return posf2(t,-1.)*3.5;}vec3 posf(float t, float i) {  return posf2(t*.3,i) + posf0(t);}vec3 push(float t, float i, vec3 ofs, float lerpEnd) {  vec3 pos = posf(t,i)+ofs;    vec3 posf = fract(pos+.5)-.5;    float l = length(posf)*2.;  return (- posf + posf/l)*(1.-smoothstep(lerpEnd,1.,l));}void main()                    {                float time = u_Time;float vertexId =  a_Index;float t = time*.2;float i = vertexId+sin(vertexId)*100.;    vec3 pos = posf(t,i);  vec3 ofs = vec3(0);  for (float f = -10.; f < 0.; f++) {\t  ofs += push(t+f*.05,i,ofs,2.-exp(-f*.1));  }  ofs += push(t,i,ofs,.999);    pos -= posf0(t);    pos += ofs;      pos.yz *= mat2(.8,.6,-.6,.8);  pos.xz *= mat2(.8,.6,-.6,.8);    pos *= 1.;  pos.z += .7;    pos.xy *= .6/pos.z;  gl_Position = vec4(pos.x, pos.y*resolution.x/resolution.y, pos.z*.1, 1);  gl_PointSize = 1./pos.z *2.0;    v_Color = vec3(abs(ofs/max(length(ofs),1e-9))*.3+.7);}", "precision highp  float;uniform sampler2D u_Unit;varying vec3 v_Color;void main(){ gl_FragColor = vec4(v_Color , 1.0)* texture2D(u_Unit, gl_PointCoord);}");
        
        this.timeLocation = GLES20.glGetUniformLocation(this.program, "u_Time");
        this.textureLocation = GLES20.glGetUniformLocation(this.program, "u_Unit");
        this.resolutionLocation = GLES20.glGetUniformLocation(this.program, "resolution");
        this.indexLocation = GLES20.glGetAttribLocation(this.program, "a_Index");
        
        // Sets time zero for the u_Time uniform; resetTime moves it.
        this.startTime = System.nanoTime();
        
        // The buffer starts empty, and draw fills it 1000 indices at a time.
        this.particles = new ParticleBuffer(10000);
    }
    
    public final void resetTime()
    {
    	this.startTime = System.nanoTime();
    }
    
    public static int loadTexture(final Context context, final int n) {
        int textureId = 0;
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // A zero name means no texture was created, so 0 is returned.
        if (textures[0] != 0) {
            final BitmapFactory.Options inOptions = new BitmapFactory.Options();
            // Loads the pixels at the drawable's stored size, without density scaling.
            inOptions.inScaled = false;
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.start, inOptions);
            if (bitmap == null) 
            {
                // Frees the generated name when decoding fails, so the method returns 0.
                GLES20.glDeleteTextures(1, textures, 0);
            } 
            else 
            {
            	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            	// The mipmapped minification filter needs the glGenerateMipmap call that follows
            	// the upload.
            	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0); // Upload the bitmap to the bound texture
            	GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            	bitmap.recycle(); // Release memory bitmap
            	// Unbinds so that later texture calls cannot change this texture.
            	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            	textureId = textures[0];
            }
        }
        return textureId;
    }
    
    public final int getIndexLocation()
    {
    	return this.indexLocation;
    }
    
    public final void draw(final int textureId, final int width, final int height) {
        GLES20.glUseProgram(this.program);
        // Converts nanoseconds to seconds. For example, 2,500,000,000 ns since startTime gives
        // 2.5.
        final float seconds = (System.nanoTime() - this.startTime)/1e9f;
        // Adds 1000 indices per call. After 10 calls the 10000-slot ring is full, and further
        // calls overwrite the oldest slots.
        for (int i = 0; i < 1000; ++i)
        {
        	this.particles.add();
        }
        GLES20.glUniform1f(this.timeLocation, seconds);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 0, the unit made active above.
        GLES20.glUniform1i(this.textureLocation, 0);
        // Width and height feed the shader's aspect correction of y.
        GLES20.glUniform2f(this.resolutionLocation, width, height);
        this.particles.bindTo(this);
    }
    
    public final void beginFrame(final int width, final int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending makes overlapping points sum their colors, so dense regions brighten.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        // Draws the points filled so far, using the program and attribute binding left by draw.
        this.particles.draw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
