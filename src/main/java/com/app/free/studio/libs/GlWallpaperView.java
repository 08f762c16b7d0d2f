/*
 * Shows the lock-screen wallpaper in an OpenGL ES 2.0 surface and turns touches into ripples.
 * onTouchEvent writes normalized touch positions and times into slots 0 to 9 of the static
 * RippleProgram.touches list. Inside RippleProgram.draw, the render thread reads every slot each
 * frame. The inner renderer makes textures in onSurfaceCreated, then builds the offscreen
 * framebuffer and the ripple program in onSurfaceChanged, and draws continuously in onDrawFrame.
 * Without a style, the wallpaper and its blurred copy go straight through the ripple; with one, a
 * particle or shader scene is drawn and, when wake is on, rendered offscreen and passed through
 * the ripple turned 180 degrees.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.lockscreen.TouchTarget;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockManagerView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public final class GlWallpaperView extends GLSurfaceView implements TouchTarget
{
    /**
     * Shader renderer for styled modes other than 6, created in onSurfaceCreated; it stays null on
     * the unstyled path and in mode 6.
     */
    ShaderRenderer styleShader;
    /**
     * Full-size wallpaper texture sampled by the unstyled path; set to -1 when a style is active.
     */
    int frontTexture;
    /**
     * Scene renderer used only in style mode 6.
     */
    ParticleRenderer particles;
    /**
     * Ripple pass. It is null from each onSurfaceCreated until the following onSurfaceChanged
     * builds it, so each method here that uses it checks for null first.
     */
    RippleProgram ripple;
    /**
     * Texture from R.drawable.start, handed to the particle renderer each frame in mode 6.
     */
    int startTexture;
    /**
     * Blurred quarter-size wallpaper kept from the first createWallpaperTexture call for the
     * second; null when no copy is waiting.
     */
    private Bitmap scaledBitmap;
    /**
     * Style number from settings; 6 selects the particle renderer, any other value the shader
     * renderer.
     */
    private int mode = 0;
    /**
     * Whether a wallpaper style is set; it picks the drawing path and whether touch coordinates
     * are flipped.
     */
    private boolean styled;
    private LockManagerView lockView;
    /**
     * Time of the last accepted touch, used by the throttle in onTouchEvent.
     */
    private long lastTouchMs = 0;
    
    private boolean touchHeld;
    private WallpaperRenderer renderer;
    /**
     * Next slot, 0 to 9, of the shared touch list to overwrite.
     */
    private int touchIndex = 0;
    /**
     * From the key_enable_wake preference; when false, touches are ignored and the styled scene is
     * drawn on screen with no ripple pass.
     */
    private boolean wakeEnabled = true;
    /**
     * Minimum gap between accepted touch events, so at most about ten ripples start per second
     * from touch.
     */
    private long touchIntervalMs = 100;
    /**
     * Offscreen framebuffer id; 0 means none exists, which lets onSurfaceChanged skip the delete
     * on the first build.
     */
    private int framebuffer = 0;
    /**
     * Colour attachment of the framebuffer, sized to the view; the styled ripple pass samples it.
     */
    private int sceneTexture = 0;
    /**
     * Current surface size in pixels, set by onSurfaceChanged.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Second texture handed to the ripple: the blurred wallpaper without a style,
     * R.drawable.wallpaper_1 with one.
     */
    int backTexture;

    @SuppressLint("NewApi")
    public GlWallpaperView(final Context context)
    {
        super(context);
        // The client version must be set before setRenderer, and the settings are read first so
        // the renderer finds styled, mode and wakeEnabled ready when the surface is created.
        setEGLContextClientVersion(2);
        styled = LockSettings.hasWallpaperStyle(context);
        mode = LockSettings.getWallpaperStyle(context);
        wakeEnabled = LockSettings.getBooleanPref(context, "key_enable_wake", true);
        renderer = new WallpaperRenderer();
        setRenderer(renderer);
        // Continuous mode redraws every frame, so time-driven ripples and the wake cue keep moving
        // without touches.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event)
    {
        // Any action, moves included, is taken only when more than touchIntervalMs has passed
        // since the last accepted one; with 100 ms, a move stream at about 60 events per second
        // records roughly every seventh event.
        if (wakeEnabled && System.currentTimeMillis() - lastTouchMs > touchIntervalMs)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (touchHeld && lockView != null)
                {
                }
            }
            else
            {
                event.getAction();
            }
            final float x = event.getX();
            final float y = event.getY();
            // The slot object is changed in place; RippleProgram.draw reads the same objects, so
            // the new position and current time start a fresh ripple there.
            final RippleProgram.TouchPoint touchPoint = RippleProgram.touches.points.get(touchIndex);
            // The styled path draws the scene turned 180 degrees, so both axes are flipped to
            // match.
            if (styled)
            {
                // A touch at x = 270 on a 1080-pixel-wide view is stored as 0.75 here and as 0.25
                // on the unstyled path.
                touchPoint.set(1.0F - x / getWidth(), 1.0F - y / getHeight(), System.currentTimeMillis());
            }
            else
            {
                touchPoint.set(x / getWidth(), y / getHeight(), System.currentTimeMillis());
            }
            touchIndex++;
            // Wraps after slot 9, so the oldest of ten touches is replaced; slots 10 and 11 are
            // left to RippleProgram's timed cue.
            if (touchIndex >= 10)
            {
                touchIndex = 0;
            }
            lastTouchMs = System.currentTimeMillis();
            requestRender();
        }
        // Returns true even for throttled events so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        // Drops the lock view reference and pauses the render thread before the superclass
        // detaches the surface.
        lockView = null;
        onPause();
        super.onDetachedFromWindow();
    }

    /**
     * Sets the middle value of the ripple's u_Ratio uniform. With a style it is capped at 0.9, so
     * 0.95 becomes 0.9. Nothing happens until the renderer has created the ripple.
     */
    public final void setProgress(final float progress)
    {
        if (ripple != null)
        {
            final RippleProgram ripple = this.ripple;
            // Only ratios[1] is written here; ratios[0] = 0 and ratios[2] = 1 keep the values the
            // ripple's constructor set.
            if (ripple.styled)
            {
                float p = progress;
                if (progress >= 0.9)
                {
                    p = 0.9f;
                }
                ripple.ratios[1] = p;
            }
            else
            {
                ripple.ratios[1] = progress;
            }
        }
    }

    /**
     * Creates, binds and fills one texture, and must run on the GL thread with a current context.
     * Two calls make a pair, sharp then blurred, and the second releases the pending copy, leaving
     * scaledBitmap null for the next pair.
     */
    public final int createWallpaperTexture()
    {
        final int[] textures = {0};
        GLES20.glGenTextures(1, textures, 0);
        final int tex = textures[0];
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, tex);
        // Nearest filtering for minification and linear for magnification; clamping keeps edge
        // texels from wrapping to the opposite side.
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // First call uploads the full wallpaper and keeps a blurred copy for the next call.
        if (scaledBitmap == null)
        {
            final Bitmap bitmap = LockSettings.getWallpaperBitmap(getContext());
            // The bitmap is cut to a quarter size before blurring, so 1080 x 1920 becomes 270 x
            // 480; sampled over the whole grid, the copy is stretched back up with linear
            // filtering.
            final Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
            scaledBitmap = LockSettings.blurBitmap(smallBitmap, getContext());
            // createScaledBitmap can return its source when the size does not change, and that
            // bitmap is still needed for the upload below.
            if (smallBitmap != bitmap)
            {
                smallBitmap.recycle();
            }
            // texImage2D copies the pixels into GL, so the bitmap can be recycled right after.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        else
        {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaledBitmap, 0);
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        return tex;
    }

    @Override
    public final void pause()
    {
        onPause();
    }

    @Override
    public final void resume()
    {
        // Restarts each time base so elapsed-time uniforms count from now and do not jump by the
        // paused span.
        onResume();
        if (ripple != null)
        {
            ripple.startTimeNs = System.nanoTime();
        }
        if (styleShader != null)
        {
            styleShader.startTime = System.nanoTime();
        }
        if (ripple != null)
        {
            ripple.startTimeNs = System.nanoTime();
        }
        if (particles != null)
        {
            particles.resetTime();
        }
    }

    @Override
    public final void onPlayingChanged(final boolean playing)
    {
        touchHeld = false;
    }

    @Override
    public final void setLockView(final LockManagerView lockView)
    {
        this.lockView = lockView;
    }

    @Override
    public final void dispatchTouch(final MotionEvent event)
    {
        onTouchEvent(event);
    }

    @Override
    public final void hide(final int animationType)
    {
        setVisibility(GONE);
    }

    /**
     * Runs on GLSurfaceView's render thread; every GL call of the view happens in these callbacks
     * or in methods they call.
     */
    final class WallpaperRenderer implements GLSurfaceView.Renderer
    {
        private GlWallpaperView owner= GlWallpaperView.this;

        @Override
        public final void onDrawFrame(final GL10 gl)
        {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Push and pop pair up per frame so model transforms made while drawing do not build
            // up across frames.
            MatrixHelper.pushMatrix();
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            if (owner.ripple != null)
            {
                if (owner.styled)
                {
                    // Draw the scene, offscreen when wake effects are on, then pass it through the ripple program.
                    if (owner.mode == 6)
                    {
                        // The default framebuffer is bound here, because onSurfaceChanged and each
                        // ripple pass leave 0 bound; only drawing after the next bind can go
                        // offscreen.
                        owner.particles.draw(owner.startTexture, owner.viewWidth, owner.viewHeight);
                        // With wake off, 0 keeps drawing on screen and the ripple pass below is
                        // skipped.
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, owner.wakeEnabled ? owner.framebuffer : 0);
                        owner.particles.beginFrame(owner.viewWidth, owner.viewHeight);
                    }
                    else
                    {
                        owner.styleShader.resetFun(-1);
                        owner.styleShader.draw(MatrixHelper.getMvpMatrix(), -1);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, owner.wakeEnabled ? owner.framebuffer : 0);
                        owner.styleShader.drawFrame();
                    }
                    if (owner.wakeEnabled)
                    {
                        MatrixHelper.pushMatrix();
                        // Turns the offscreen image half a turn about z for the ripple pass;
                        // onTouchEvent flips both touch axes to match.
                        MatrixHelper.rotateModel(180.0F, 0.0F, 0.0F, 1.0F);
                        // Sends the ripple to the screen; sampling sceneTexture while it is
                        // attached to the bound framebuffer would read and write the same image.
                        RippleProgram.unbindFramebuffer(0);
                        GLES20.glUseProgram(owner.ripple.program);
                        owner.ripple.draw(owner.sceneTexture, owner.backTexture, MatrixHelper.getMvpMatrix());
                        MatrixHelper.popMatrix();
                    }
                }
                else
                {
                    // Unstyled: the sharp wallpaper and its blurred copy go straight to the screen
                    // through the ripple.
                    owner.ripple.draw(owner.frontTexture, owner.backTexture, MatrixHelper.getMvpMatrix());
                }
            }
            // Depth testing is on only while this frame draws.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            MatrixHelper.popMatrix();
        }

        @Override
        public final void onSurfaceChanged(final GL10 gl, final int width, final int height)
        {
            // Rebuilds when no ripple exists, the width changed, or the height grew; a change from
            // 1080 x 1920 to 1080 x 1800 keeps the old viewport, projection, offscreen texture and
            // mesh.
            if (owner.ripple == null || owner.viewWidth != width || height > owner.viewHeight)
            {
                GLES20.glViewport(0, 0, width, height);
                final float aspect = width / (float) height;
                // For 1080 x 1920 the aspect is 0.5625, so x spans -0.5625 to 0.5625 while y spans
                // -1 to 1, keeping world units square on screen.
                MatrixHelper.setOrtho(-aspect, aspect, -1.0F, 1.0F, 1.0F, 10.0F);
                // Camera at z = 3 looking at the origin with y up; with near 1 and far 10, only z
                // from 2 down to -7 is visible.
                MatrixHelper.setLookAt(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                owner.viewWidth = width;
                owner.viewHeight = height;
                // Offscreen texture and framebuffer the scene is rendered into. Those of the last
                // size are deleted first.
                if (owner.framebuffer != 0)
                {
                    GLES20.glDeleteTextures(1, new int[]{owner.sceneTexture}, 0);
                    GLES20.glDeleteFramebuffers(1, new int[]{owner.framebuffer}, 0);
                }
                final int[] textures = {0};
                GLES20.glGenTextures(1, textures, 0);
                owner.sceneTexture = textures[0];
                final int[] frameBuffers = new int[1];
                GLES20.glGenFramebuffers(1, frameBuffers, 0);
                owner.framebuffer = frameBuffers[0];
                GLES20.glBindTexture(GL10.GL_TEXTURE_2D, owner.sceneTexture);
                GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                // Null data allocates view-sized RGBA storage with no initial contents.
                GLES20.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, owner.viewWidth, owner.viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, owner.framebuffer);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GL10.GL_TEXTURE_2D, owner.sceneTexture, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The light position's x and z become the mesh's width span and depth.
                final float[] pos = MatrixHelper.getLightPosition();
                if (owner.ripple == null)
                {
                    owner.ripple = new RippleProgram(owner, width, height, pos[0], pos[2], owner.wakeEnabled);
                }
                else
                {
                    // An existing ripple keeps its program and state; only the grid is rebuilt for
                    // the new size.
                    owner.ripple.buildMesh(width, height, pos[0], pos[2]);
                }
                if (owner.styleShader != null)
                {
                    owner.styleShader.setSize(width, height);
                }
            }
        }

        @Override
        public final void onSurfaceCreated(final GL10 gl, final EGLConfig config)
        {
            // Called whenever the GL context is created, so the textures here are made again each
            // time. The objects of a lost context are gone: onSurfaceChanged then builds the
            // ripple and the offscreen target again.
            owner.ripple = null;
            // The old ids belong to the lost context, so 0 stops onSurfaceChanged from deleting
            // them.
            owner.framebuffer = 0;
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            if (owner.styled)
            {
                // The styled path never samples a front texture.
                owner.frontTexture = -1;
                final int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                final int backTexture = textures[0];
                GLES20.glBindTexture(GL10.GL_TEXTURE_2D, backTexture);
                GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                // The styled back texture is a bundled drawable, not the user's wallpaper.
                final Bitmap bitmap = BitmapFactory.decodeResource(owner.getResources(), R.drawable.wallpaper_1);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
                owner.backTexture = backTexture;
                // Mode 6 draws with the particle renderer and other modes with the shader
                // renderer. Each is created again with the context.
                if (owner.mode == 6)
                {
                    owner.particles = new ParticleRenderer();
                    owner.startTexture = ParticleRenderer.loadTexture(owner.getContext(), R.drawable.start);
                }
                else
                {
                    owner.styleShader = new ShaderRenderer(owner, false);
                }
            }
            else
            {
                // Sharp first and blurred second, following the alternation in
                // createWallpaperTexture.
                owner.frontTexture = owner.createWallpaperTexture();
                owner.backTexture = owner.createWallpaperTexture();
            }
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            MatrixHelper.resetModel();
        }
    }
}
