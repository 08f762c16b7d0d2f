package com.app.free.studio.wallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.app.free.studio.libs.ShaderRenderer;
import com.app.free.studio.lockscreen.LockSettings;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper UnlockWSettings offers: ShaderRenderer draws the style saved in
 * key_gl_wpaper_style on a GLSurfaceView that renders into the engine's surface.
 */
public class LiveWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GlEngine();
    }

    final class GlEngine extends Engine implements GLSurfaceView.Renderer {
        private EngineSurfaceView glView;
        private ShaderRenderer shader;
        private final float[] mvpMatrix = new float[16];

        /**
         * A GLSurfaceView that draws into the wallpaper surface instead of a window of its own.
         */
        final class EngineSurfaceView extends GLSurfaceView {
            EngineSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView makes its EGL surface from this holder, so frames go to the
                // wallpaper surface.
                return getSurfaceHolder();
            }

            void release() {
                // The view is never attached to a window, so this call is what ends its GL thread.
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glView = new EngineSurfaceView(LiveWallpaper.this);
            // This must come before setRenderer, and GLES20 calls need an ES 2 context.
            glView.setEGLContextClientVersion(2);
            glView.setRenderer(this);
            // GLSurfaceView allows setRenderMode only after setRenderer.
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Rendering runs only while the wallpaper is visible; onPause stops it while
                // hidden.
                glView.onResume();
                // The style may have changed in the settings while the wallpaper was hidden.
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // shader is null until the first surface is created.
                        if (shader != null) {
                            shader.selectProgram(LockSettings.getGlWallpaperStyle(LiveWallpaper.this));
                            shader.resetTime();
                        }
                    }
                });
            } else {
                glView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glView.release();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Programs belong to the GL context, so they are built again with each new context.
            shader = new ShaderRenderer(glView);
            shader.selectProgram(LockSettings.getGlWallpaperStyle(LiveWallpaper.this));
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // onSurfaceCreated always runs first, so shader is set here.
            shader.setSize(width, height);
            // The quad spans -aspect..aspect by -1..1, seen from z=3 as GlWallpaperView does.
            float aspect = width / (float) height;
            float[] projection = new float[16];
            float[] view = new float[16];
            // For 1080 by 1920 the aspect is 0.5625, so the view spans -0.5625..0.5625 across.
            Matrix.orthoM(projection, 0, -aspect, aspect, -1f, 1f, 1f, 10f);
            Matrix.setLookAtM(view, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
            Matrix.multiplyMM(mvpMatrix, 0, projection, 0, view, 0);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The colour buffer is cleared each frame before the style is drawn.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            shader.draw(mvpMatrix, -1);
            shader.drawFrame();
        }
    }
}
