/*
 * Draws a textured grid through a GL program whose uniforms carry touch ripples, a blur ratio and
 * elapsed time. The static touches list holds twelve slots shared by every instance and by the
 * view's touch handler. Each frame, draw packs each slot's position and age into one float array.
 * The constructor builds the mesh, compiles the program and looks up its locations, so it needs a
 * current GL context; shader sources are cached in static fields while each instance links its own
 * program. buildMesh runs again whenever the view size changes.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.lockscreen.LockSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.Stack;

public final class RippleProgram {
    /**
     * The static block adds all twelve slots; later code only overwrites them with set, and draw
     * reads indices 0 to 11.
     */
    public static TouchHistory touches = new TouchHistory();

    static {
        // These start with time 0, so in draw their age sits at the 30-second cap until a touch or
        // cue sets them.
        touches.points.add(new TouchPoint(0.5F, 0.5F, 0L));
        touches.points.add(new TouchPoint(0.25F, 0.5F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.25F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.0F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.5F, 0L));
        touches.points.add(new TouchPoint(0.25F, 0.5F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.25F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.0F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.0F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.0F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.0F, 0L));
        touches.points.add(new TouchPoint(0.5F, 0.0F, 0L));
    }

    /**
     * Uploaded as u_Ratio; setProgress writes only index 1.
     */
    float[] ratios;
    /**
     * Base for u_progress, the seconds since the last restart.
     */
    long startTimeNs;
    /**
     * Whether a wallpaper style is set; with one, neither the constructor nor the timed cue moves
     * any slot.
     */
    boolean styled;
    int program;
    /**
     * Start of the current 3-second cue period; 0 until the first wake-mode draw.
     */
    private long cueStartMs;
    private long frameTimeMs;
    private int vertexCount;
    /**
     * World width and height of the grid, passed as uWidthSpan and uHeightSpan.
     */
    private float widthSpan;
    private float heightSpan;
    /**
     * Sent as the anim uniform, which adds the moving lights in the fragment shader.
     */
    private boolean animating;
    /**
     * Attribute and uniform locations, looked up once in the constructor for this instance's
     * program.
     */
    private int wavePowerLoc;
    private int ratioLoc;
    private int touchLoc;
    private int mvpLoc;
    private int widthSpanLoc;
    private int heightSpanLoc;
    private int aPositionLoc;
    private int aTexCoordLoc;
    private int sTextureLoc;
    private int sBlurTextureLoc;
    private int animLoc;
    private int resolutionLoc;
    private int progressLoc;
    /**
     * Pixel size given to the constructor, sent as the resolution uniform.
     */
    private float screenWidth;
    private float screenHeight;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * When true, draw runs the 3-second cue.
     */
    private boolean wakeMode;
    private Random random;
    /**
     * Either 1 or -1; picks slot 10 or 11 for the next cue.
     */
    private int cueSign;
    /**
     * Sources shared by all instances, loaded on first construction.
     */
    private static String vertexSource = null;
    private static String fragmentSource = null;

    public RippleProgram(final GLSurfaceView glSurfaceView, final int screenWidth, final int screenHeight, final float widthSpan, final float depth, final boolean wakeMode) {
        ratios = new float[]{0.0F, 0.0F, 1.0F};
        vertexCount = 0;
        this.widthSpan = 2.3166022F;
        cueStartMs = 0L;
        random = new Random();
        cueSign = 1;
        animating = false;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        startTimeNs = System.nanoTime();
        styled = LockSettings.hasWallpaperStyle(glSurfaceView.getContext());
        this.wakeMode = wakeMode;
        buildMesh(screenWidth, screenHeight, widthSpan, depth);
        if (vertexSource == null || fragmentSource == null) {
            vertexSource = Native.getVis(glSurfaceView.getContext());
            // The fragment stage shows sTexture alone when vRatio[1] is above 1.5; otherwise it
            // mixes sTexture and sBlurTexture by t = vRatio[1] / (vRatio[2] - vRatio[0]), so 0,
            // 0.5, 1 gives an even mix. With anim set, it adds five coloured lights moving about
            // the centre, each fading as 1 / (100 x distance) and driven by u_progress.
            fragmentSource = "precision highp float;varying vec2 vTextureCoord;varying float vRatio[3];uniform sampler2D sTexture;uniform sampler2D sBlurTexture;uniform float u_progress;uniform vec2 resolution;uniform bool anim;void firefly() {    vec2 uv =  gl_FragCoord.xy/resolution.x;        vec2 center = vec2(0.5,0.5*(resolution.y/resolution.x));    float time = u_progress;    vec2 light1 = vec2(sin(time*1.2+50.0)*1.0 + cos(time*0.4+10.0)*0.6,sin(time*1.2+100.0)*0.8 + cos(time*0.2+20.0)*-0.2)*0.2+center;    vec3 lightColor1 = vec3(1.0, 0.3, 0.3);        vec2 light2 = vec2(sin(time+3.0)*-2.0,cos(time+7.0)*1.0)*0.2+center;    vec3 lightColor2 = vec3(0.3, 1.0, 0.3);        vec2 light3 = vec2(sin(time+3.0)*2.0,cos(time+14.0)*-1.0)*0.2+center;    vec3 lightColor3 = vec3(0.3, 0.3, 1.0);         vec2 light4 = vec2(sin(time+2.0)*2.0,cos(time+21.0)*-1.0)*0.2+center;    vec3 lightColor4 = vec3(0.8, 0.5, 0.1);            vec2 light5 = vec2(sin(time+4.0)*2.0,cos(time+21.0)*-1.0)*0.2+center;    vec3 lightColor5 = vec3(0.8, 0.8, 0.2);          float lighIntensity1 = 1.0/(100.0*distance(uv,light1));        float lighIntensity2 = 1.0/(100.0*distance(uv,light2));         float lighIntensity3 = 1.0/(100.0*distance(uv,light3));              float lighIntensity4 = 1.0/(100.0*distance(uv,light4));      float lighIntensity5 = 1.0/(100.0*distance(uv,light5));         gl_FragColor +=vec4(lighIntensity2*lightColor2 + lighIntensity1*lightColor1 +lighIntensity3*lightColor3 + lighIntensity4*lightColor4+ lighIntensity5*lightColor5  ,0.0);}void main(){vec2 texCoords = vTextureCoord;if(vRatio[1] > 1.5) {gl_FragColor = texture2D(sTexture, vTextureCoord);} else {vec4 normal = texture2D(sTexture, vTextureCoord);vec4 blur = texture2D(sBlurTexture, vTextureCoord);float t = vRatio[1]/(vRatio[2] - vRatio[0]);gl_FragColor = (1.0-t) * normal + t * blur;}if(anim) {firefly();}}";
        }
        // Compiles and links both sources into this instance's program.
        program = CropUtils.createProgram(vertexSource, fragmentSource);
        aPositionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        // A name missing from the linked program gets -1, and GL ignores uniform uploads to
        // location -1, so such a lookup just has no effect.
        aTexCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoor");
        mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        widthSpanLoc = GLES20.glGetUniformLocation(program, "uWidthSpan");
        heightSpanLoc = GLES20.glGetUniformLocation(program, "uHeightSpan");
        animLoc = GLES20.glGetUniformLocation(program, "anim");
        ratioLoc = GLES20.glGetUniformLocation(program, "u_Ratio");
        touchLoc = GLES20.glGetUniformLocation(program, "uTouch");
        wavePowerLoc = GLES20.glGetUniformLocation(program, "u_wavePower");
        sTextureLoc = GLES20.glGetUniformLocation(program, "sTexture");
        sBlurTextureLoc = GLES20.glGetUniformLocation(program, "sBlurTexture");
        progressLoc = GLES20.glGetUniformLocation(program, "u_progress");
        resolutionLoc = GLES20.glGetUniformLocation(program, "resolution");
        // Wake mode without a style places slots 9 to 11 at random spots right away, so ripples
        // run without any touch.
        if (wakeMode && !styled) {
            touches.points.get(9).set(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
            touches.points.get(10).set(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
            touches.points.get(11).set(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
        }
    }

    public final void setWakeMode(final boolean wakeMode) {
        this.wakeMode = wakeMode;
    }

    public final void disableAnim(final boolean animating) {
        this.animating = false;
    }

    public final void resetStartTime() {
        startTimeNs = System.nanoTime();
    }

    /**
     * Rebuilds the vertex and texture buffers for a width x height view. widthSpan is the grid
     * width in world units. The grid is centred on the origin at z = depth.
     */
    public final void buildMesh(final int width, final int height, final float widthSpan, final float depth) {
        // Grid of 48 columns, each cell made of two triangles.
        final int rows = (int) ((float) (height * 48) / width) + 2;
        this.widthSpan = widthSpan;
        // heightSpan keeps the view's aspect: widthSpan 2.3166 on a 1080 x 1920 view gives about
        // 4.118.
        heightSpan = this.widthSpan * height / width;
        // Cells are square, so 48 of them span exactly widthSpan.
        final float cellSize = this.widthSpan / 48.0f;
        // For 1080 x 1920, rows = (int)(1920 x 48 / 1080) + 2 = 85 + 2 = 87, so 87 x 48 x 6 =
        // 25056 vertices; the two extra rows make the grid about 1.67 cells taller than
        // heightSpan.
        vertexCount = rows * 48 * 6;
        final float[] vertices = new float[vertexCount * 3];
        // Per cell the triangles are top-left, bottom-left, top-right and top-right, bottom-left,
        // bottom-right; rows go downward from +rows x cellSize / 2.
        for (int i = 0, vertexIndex = 0; i < rows; ++i) {
            for (int j = 0; j < 48; ++j) {
                // j = 0 gives -widthSpan / 2, and column 47 ends at +widthSpan / 2.
                final float left = -cellSize * 48.0f / 2.0f + j * cellSize;
                final float top = rows * cellSize / 2.0f - i * cellSize;
                vertices[vertexIndex++] = left;
                vertices[vertexIndex++] = top;
                vertices[vertexIndex++] = depth;
                vertices[vertexIndex++] = left;
                vertices[vertexIndex++] = top - cellSize;
                vertices[vertexIndex++] = depth;
                vertices[vertexIndex++] = left + cellSize;
                vertices[vertexIndex++] = top;
                vertices[vertexIndex++] = depth;
                vertices[vertexIndex++] = left + cellSize;
                vertices[vertexIndex++] = top;
                vertices[vertexIndex++] = depth;
                vertices[vertexIndex++] = left;
                vertices[vertexIndex++] = top - cellSize;
                vertices[vertexIndex++] = depth;
                vertices[vertexIndex++] = left + cellSize;
                vertices[vertexIndex++] = top - cellSize;
                vertices[vertexIndex++] = depth;
            }
        }
        // Client-side attribute arrays need a direct buffer in native byte order, four bytes per
        // float.
        final ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertices.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        vertexBuffer.put(vertices);
        // Rewinds so GL reads from the first vertex.
        vertexBuffer.position(0);
        // Two coordinates per vertex, in the same order as the vertex array.
        final float[] texCoords = new float[(rows * 48 * 6 << 1)];
        // v is 0 on the top row and reaches 1 under the last one, so the whole texture, extra rows
        // included, spreads over the grid.
        final float rowStep = 1.0f / rows;
        for (int k = 0, texIndex = 0; k < rows; ++k) {
            for (int l = 0; l < 48; ++l) {
                // 0.020833334 is 1 / 48, one column's width in u.
                final float u = l * 0.020833334f;
                final float v = k * rowStep;
                texCoords[texIndex++] = u;
                texCoords[texIndex++] = v;
                texCoords[texIndex++] = u;
                texCoords[texIndex++] = v + rowStep;
                texCoords[texIndex++] = 0.020833334f + u;
                texCoords[texIndex++] = v;
                texCoords[texIndex++] = 0.020833334f + u;
                texCoords[texIndex++] = v;
                texCoords[texIndex++] = u;
                texCoords[texIndex++] = v + rowStep;
                texCoords[texIndex++] = u + 0.020833334f;
                texCoords[texIndex++] = v + rowStep;
            }
        }
        final ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBytes.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    public final void useProgram(final boolean flag) {
        GLES20.glUseProgram(program);
    }

    public static void unbindFramebuffer(final int ignored) {
        // Binds the default framebuffer so following draws go to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @SuppressLint("NewApi")
    public final void draw(final int texture, final int blurTexture, final float[] mvpMatrix) {
        // Timed cue: the first frame starts the clock. Then every 3 seconds slot 10 or 11,
        // alternately, jumps to a random spot with a fresh time so a new ripple starts. A style
        // keeps the clock running but moves nothing.
        if (wakeMode) {
            if (cueStartMs == 0L) {
                cueStartMs = System.currentTimeMillis();
            } else {
                frameTimeMs = System.currentTimeMillis();
                // The first frame at 0 ms starts the clock; a frame at 3016 ms moves slot 10 and
                // restarts the clock at 3016; the move of slot 11 comes only after 6016 ms.
                if (frameTimeMs - cueStartMs > 3000L) {
                    cueStartMs = frameTimeMs;
                    if (!styled) {
                        touches.points.get((cueSign > 0) ? 10 : 11).set(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
                        cueSign = -cueSign;
                    }
                }
            }
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(widthSpanLoc, widthSpan);
        GLES20.glUniform1f(heightSpanLoc, heightSpan);
        GLES20.glUniform1i(animLoc, animating ? 1 : 0);
        // Seconds since startTimeNs; 2.5 x 10^9 ns gives 2.5.
        GLES20.glUniform1f(progressLoc, (System.nanoTime() - startTimeNs) / 1.0E9f);
        GLES20.glUniform2f(resolutionLoc, screenWidth, screenHeight);
        final TouchHistory touches = RippleProgram.touches;
        final long currentTimeMillis = System.currentTimeMillis();
        // Five floats per touch: x, y and values derived from its age in seconds (capped at 30).
        final float[] touchData = new float[60];
        for (int i = 0; i < 12; ++i) {
            final TouchPoint touchPoint = touches.points.get(i);
            float age;
            if ((age = (currentTimeMillis - touchPoint.timeMs) / 1000.0f) > 30.0f) {
                age = 30.0f;
            }
            touchData[i * 5] = touchPoint.x;
            touchData[i * 5 + 1] = touchPoint.y;
            // An age of 2 s gives 2, 20 and 0.06 + 2 / 4.95 ≈ 0.464; at the 30 s cap it gives 30,
            // 300 and about 6.12.
            touchData[i * 5 + 2] = age;
            touchData[i * 5 + 3] = 10.0f * age;
            touchData[i * 5 + 4] = 0.06f + age / 4.95f;
        }
        // 60 floats: twelve slots of five each.
        GLES20.glUniform1fv(touchLoc, 60, touchData, 0);
        GLES20.glUniform1fv(ratioLoc, ratios.length, ratios, 0);
        GLES20.glUniform1f(wavePowerLoc, 0.32999998F);
        // Strides are 12 bytes for three floats and 8 for two.
        GLES20.glVertexAttribPointer(aPositionLoc, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(aTexCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        GLES20.glEnableVertexAttribArray(aTexCoordLoc);
        // The sharp texture goes to unit 0 and the blur texture to unit 1; the sampler uniforms
        // hold unit numbers, not texture ids.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurTexture);
        GLES20.glUniform1i(sTextureLoc, 0);
        GLES20.glUniform1i(sBlurTextureLoc, 1);
        // Draws the grid as independent triangles, six vertices per cell.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    /**
     * Wraps the shared slot list; this code uses the Stack only through add and get by index.
     */
    public static final class TouchHistory {
        public Stack<TouchPoint> points;

        public TouchHistory() {
            points = new Stack<>();
        }
    }

    /**
     * One ripple source: x and y as fractions of the view, and a time in milliseconds that draw
     * measures against System.currentTimeMillis.
     */
    public static final class TouchPoint {
        public long timeMs;
        public float x;
        public float y;

        public TouchPoint(final float x, final float y, final long timeMs) {
            this.x = x;
            this.y = y;
            this.timeMs = 0L;
        }

        /**
         * Overwrites the slot in place, so every holder of this object sees the new ripple.
         */
        public final void set(final float x, final float y, final long timeMs) {
            this.x = x;
            this.y = y;
            this.timeMs = timeMs;
        }
    }
}
