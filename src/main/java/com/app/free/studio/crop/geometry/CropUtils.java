/*
 * Static helpers for a crop overlay. Some do coordinate arithmetic that scales points about an
 * origin, and computeFitRect fits a source size into a box, centred, without enlarging it. For a
 * touch, hitTest picks a CropHandle and handleOffset gives the vector from the touch to that
 * handle's anchor point. hitTest depends on the shared static aspect-ratio flag read from
 * CropHandleView. The class also converts between dp and px and compiles and links GLES20 shader
 * programs, which must be called with a current GL context.
 */
package com.app.free.studio.crop.geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.app.free.studio.crop.CropHandleView;
import com.app.free.studio.crop.frame.CropFrame;
import com.app.free.studio.crop.handle.CropHandle;

public class CropUtils
{
    public CropFrame horizontal, vertical;

    public CropUtils(CropFrame horizontal, CropFrame vertical)
    {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /**
     * Returns farCoord moved back by the scaled distance the origin travelled. Example: origin 10,
     * far 100, new origin 20, scale 2 gives 100 - 10 * 2 = 80.
     */
    public static float shrinkTowardOrigin(float originCoord,
                                           float farCoord, float newOriginCoord, float scale)
    {
        return farCoord - (newOriginCoord - originCoord) * scale;
    }

    /**
     * Moves farCoord by the origin's displacement divided by scale. Example: origin 20, old origin
     * 10, far 80, scale 2 gives 80 + (-10) / 2 = 75.
     */
    public static float expandFromOrigin(float originCoord,
                                         float oldOriginCoord,
                                         float farCoord,
                                         float scale)
    {
        return farCoord + (oldOriginCoord - originCoord) / scale;
    }

    /**
     * Places a point at the origin plus the old origin-to-point gap times scale. Example: origin
     * 0, old point 5, old origin 10, scale 3 gives 0 + 5 * 3 = 15.
     */
    public static float scaleFromOrigin(float originCoord,
                                        float oldPointCoord,
                                        float oldOriginCoord,
                                        float scale)
    {
        return originCoord + (oldOriginCoord - oldPointCoord) * scale;
    }

    /**
     * Maps a scaled point back by dividing its distance from the origin by scale. Example: old
     * point 5, scaled point 15, origin 0, scale 3 gives 5 + 15 / 3 = 10.
     */
    public static float unscaleFromOrigin(float originCoord,
                                          float oldPointCoord,
                                          float scaledPointCoord,
                                          float scale)
    {
        return oldPointCoord + (scaledPointCoord - originCoord) / scale;
    }

    public static float scaledOffset(float a, float b, float scale)
    {
        return (b - a) * scale;
    }

    /**
     * A scale of 0 yields Infinity or NaN under float division rather than an exception.
     */
    public static float unscaledOffset(float x, float y, float scale)
    {
        return (y - x) / scale;
    }

    /**
     * Uses the view's current size, so before layout the max box is 0 x 0 and a non-empty bitmap
     * yields an empty Rect at (0, 0).
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View view)
    {
        return computeFitRect(bitmap.getWidth(), bitmap.getHeight(),
                view.getWidth(), view.getHeight());
    }

    public static Rect fitRect(int srcWidth, int srcHeight, int maxWidth, int maxHeight)
    {
        return computeFitRect(srcWidth, srcHeight, maxWidth, maxHeight);
    }

    /**
     * A ratio is computed only for a side that exceeds its max, and is infinite otherwise so that
     * side never wins. This means images are only shrunk, never enlarged. Example: source 400x200
     * in max 200x200 gives a width ratio of 0.5 and an infinite height ratio, so the result is
     * 200x100 with top = 50, i.e. Rect(0, 50, 200, 150).
     */
    private static Rect computeFitRect(int sourceWidth, int sourceHeight, int maxWidth, int maxHeight)
    {
        double heightScaleRatio = maxHeight < sourceHeight ? (double) maxHeight / sourceHeight : Double.POSITIVE_INFINITY;
        double widthScaleRatio = maxWidth < sourceWidth ? (double) maxWidth / sourceWidth : Double.POSITIVE_INFINITY;

        double targetWidth;
        double targetHeight;

        // Both sides already fit, so the source size is kept and only centred.
        if (widthScaleRatio == Double.POSITIVE_INFINITY && heightScaleRatio == Double.POSITIVE_INFINITY)
        {
            targetWidth = sourceWidth;
            targetHeight = sourceHeight;
        }
        else if (widthScaleRatio <= heightScaleRatio)
        {
            // A tie between the ratios also lands here, letting width fill the box.
            targetWidth = maxWidth;
            // The division is done in double because targetWidth is a double, so the aspect ratio
            // is kept without integer truncation.
            targetHeight = sourceHeight * targetWidth / sourceWidth;
        }
        else
        {
            targetHeight = maxHeight;
            targetWidth = sourceWidth * targetHeight / sourceHeight;
        }

        int top = (int) Math.round((maxHeight - targetHeight) / 2);
        int left = (int) Math.round((maxWidth - targetWidth) / 2);

        // The side that exactly fills its max has its offset pinned to 0, and the other side stays
        // centred.
        if (targetWidth == maxWidth)
        {
            top = (int) Math.round((maxHeight - targetHeight) / 2);
            left = 0;
        }
        else if (targetHeight == maxHeight)
        {
            left = (int) Math.round((maxWidth - targetWidth) / 2);
            top = 0;
        }
        // Sizes are rounded up, so a fractional 100.4 becomes 101 px wide.
        return new Rect(left, top,
                (int) Math.ceil(targetWidth) + left, (int) Math.ceil(targetHeight) + top);
    }

    /**
     * The hit zone is a square with inclusive bounds, so a touch exactly handleTolerance away on
     * both axes still counts.
     */
    private static boolean isNear(float touchX,
                                  float touchY,
                                  float crossX,
                                  float crossY,
                                  float handleTolerance)
    {
        return Math.abs(touchX - crossX) <= handleTolerance && Math.abs(touchY - crossY) <= handleTolerance;
    }

    /**
     * The span between left and right is exclusive, so touches inside a corner's x range fall to
     * the corner checks instead.
     */
    private static boolean isOnHorizontalEdge(float touchX,
                                              float touchY,
                                              float left,
                                              float right,
                                              float yCoord,
                                              float handleTolerance)
    {
        return touchX > left && touchX < right && Math.abs(touchY - yCoord) <= handleTolerance;
    }

    private static boolean isOnVerticalEdge(float touchX,
                                            float touchY,
                                            float xCoord,
                                            float top,
                                            float bottom,
                                            float handleTolerance)
    {
        return Math.abs(touchX - xCoord) <= handleTolerance && touchY > top && touchY < bottom;
    }

    /**
     * The bounds are strict, so a touch exactly on an edge line is not inside.
     */
    private static boolean isInside(float touchX,
                                    float touchY,
                                    float left,
                                    float top,
                                    float right,
                                    float bottom)
    {
        return touchX > left && touchX < right && touchY > top && touchY < bottom;
    }

    /**
     * Reads a static flag on CropHandleView, so the result of hitTest changes whenever that shared
     * mode changes.
     */
    private static boolean isFreeAspect()
    {
        return !CropHandleView.isFixedAspectRatio();
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. Example: 3
     * dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int) (dp * context.getResources().
                getDisplayMetrics().density + 0.5f);
    }

    /**
     * Divides by scaledDensity, which is density times the user's font scale, and rounds the same
     * way as dpToPx.
     */
    public static int pxToDp(Context context, float px)
    {
        return (int) ((px / context.getResources().
                getDisplayMetrics().scaledDensity) + 0.5f);
    }

    /**
     * Returns the shader handle, or 0 if creation or compilation fails; a shader that fails to
     * compile is deleted before returning, so a caller only ever holds a handle to a compiled
     * shader.
     */
    public static int compileShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0)
        {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0)
            {
                Log.e("ES20_ERROR", "Could not compile shader " + shaderType + ":");
                Log.e("ES20_ERROR", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Compiles the vertex shader first; if the fragment shader then fails, the vertex shader is
     * deleted. On a link failure the program and both shaders are deleted and 0 is returned. On
     * success both shaders stay attached and are not deleted here.
     */
    public static int createProgram(String vertexSource, String fragmentSource)
    {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) return 0;
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0)
        {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0)
        {
            GLES20.glAttachShader(program, vertexShader);
            // Any pending GL error makes checkGlError throw, so an attach failure escapes as a
            // RuntimeException instead of a 0 return.
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE)
            {
                Log.e("ES20_ERROR", "Could not link program: ");
                Log.e("ES20_ERROR", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(pixelShader);
                program = 0;
            }
        }
        return program;
    }

    public static void checkGlError(String op)
    {
        int error;
        // The loop throws on the first error it reads, so at most one error is logged per call and
        // any later queued errors remain.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
        {
            Log.e("ES20_ERROR", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Returns anchor minus touch for the grabbed handle, so adding the pair to the touch point
     * gives the anchor. Edge handles leave the perpendicular component at 0, and a null handle
     * returns null. Example: TOP_LEFT with left 100, top 50 and a touch at (104, 47) gives (-4,
     * 3).
     */
    public static Pair<Float, Float> handleOffset(CropHandle cropHandle,
                                                  float touchX, float touchY,
                                                  float left, float top,
                                                  float right, float bottom)
    {
        float xOffset = 0;
        float yOffset = 0;
        if (cropHandle == null) return null;
        switch (cropHandle)
        {
            case TOP_LEFT:
                yOffset = top - touchY;
                xOffset = left - touchX;
                break;
            case TOP_RIGHT:
                yOffset = top - touchY;
                xOffset = right - touchX;
                break;
            case BOTTOM_LEFT:
                yOffset = bottom - touchY;
                xOffset = left - touchX;
                break;
            case BOTTOM_RIGHT:
                yOffset = bottom - touchY;
                xOffset = right - touchX;
                break;
            case LEFT:
                xOffset = left - touchX;
                break;
            case TOP:
                yOffset = top - touchY;
                break;
            case RIGHT:
                xOffset = right - touchX;
                break;
            case BOTTOM:
                yOffset = bottom - touchY;
                break;
            case CENTER:
                // The anchor for CENTER is the rectangle's midpoint.
                xOffset = (right + left) / 2 - touchX;
                yOffset = (top + bottom) / 2 - touchY;
                break;
        }
        return new Pair<Float, Float>(xOffset, yOffset);
    }

    /**
     * Checks are made in priority order. Corners come first, then the interior in free-aspect
     * mode, then the four edges, then the interior in fixed-aspect mode. Example: for a rectangle
     * 0..100 with tolerance 10, a touch at (50, 5) returns CENTER in free mode but TOP in fixed
     * mode, while (50, -5) returns TOP in both.
     */
    public static CropHandle hitTest(float touchX, float touchY,
                                     float left, float top,
                                     float right, float bottom,
                                     float handleTolerance)
    {
        // Corners are tested before edges so that overlapping zones resolve to the corner. When
        // the rectangle is narrower than twice the tolerance, TOP_LEFT wins over the other
        // corners.
        if (isNear(touchX, touchY, left, top, handleTolerance))
            return CropHandle.TOP_LEFT;
        if (isNear(touchX, touchY, right, top, handleTolerance))
            return CropHandle.TOP_RIGHT;
        if (isNear(touchX, touchY, left, bottom, handleTolerance))
            return CropHandle.BOTTOM_LEFT;
        if (isNear(touchX, touchY, right, bottom, handleTolerance))
            return CropHandle.BOTTOM_RIGHT;

        // In free-aspect mode any strictly interior touch becomes a move, so edges can only be
        // grabbed from on or just outside the line.
        if (isInside(touchX, touchY, left, top, right, bottom) && isFreeAspect())
            return CropHandle.CENTER;

        if (isOnHorizontalEdge(touchX, touchY, left, right, top, handleTolerance))
            return CropHandle.TOP;
        if (isOnHorizontalEdge(touchX, touchY, left, right, bottom, handleTolerance))
            return CropHandle.BOTTOM;
        if (isOnVerticalEdge(touchX, touchY, left, top, bottom, handleTolerance))
            return CropHandle.LEFT;
        if (isOnVerticalEdge(touchX, touchY, right, top, bottom, handleTolerance))
            return CropHandle.RIGHT;

        if (isInside(touchX, touchY, left, top, right, bottom) && !isFreeAspect())
            return CropHandle.CENTER;

        // Returned when the touch is outside the rectangle and beyond tolerance of every edge and
        // corner.
        return null;//none
    }

}
