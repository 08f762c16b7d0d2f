/*
 * Draws a GLES20 shader animation on a two-triangle quad spanning -aspect to aspect in x and -1 to
 * 1 in y. Shader sources come from Native: getLegalBuffer gives the vertex shader and getIndicate,
 * picked by style index, gives the fragment shader; CropUtils.createProgram compiles them. The
 * two-argument constructor builds one program from the saved style. The one-argument constructor
 * builds a map of programs, and selectProgram switches among them. setSize must run before draw,
 * and each frame calls draw and then drawFrame, all on the thread that owns the GL context.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.UnlockWSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

public final class ShaderRenderer {
	@SuppressLint("NewApi")
	public final void drawFrame() {
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	private FloatBuffer vertexBuffer;
	private FloatBuffer texBuffer;
	private int positionHandle;
	private int texCoordHandle;
	private int mvpHandle;
	private int program;
	private float width, height;
	private int vertexCount = 0;
	/**
	 * True only for style 3; draw then restarts the animation time every 120 seconds.
	 */
	private boolean limited = false;
	private boolean legacy;
	private int progressHandle;
	private int resolutionHandle;
	/**
	 * The nanoTime base for the u_progress uniform, reset by setSize and resetTime.
	 */
	long startTime;

	private int funHandle;
	/**
	 * When it is 0 or more, draw uploads it to the uniform "fun"; -1 skips the upload.
	 */
	private int funValue = -1;

	/**
	 * Setting funValue to -1 makes draw stop uploading the fun uniform.
	 */
	public void resetFun(int funValue) {
		this.funValue = -1;
	}

	public void resetTime() {
		startTime = System.nanoTime();
	}

	private int styleId = 0;
	/**
	 * Maps a style index to its GL program id; initPrograms stores only builds that returned a
	 * non-zero id.
	 */
	private HashMap<Integer, Integer> programs = new HashMap<Integer, Integer>();


	private 	String getShaderSource(GLSurfaceView view, int programId) {
		// Negative ids are read as 0 and ids above 11 use native index 5. The mapping is not
		// one-to-one: id 0 asks for index 11, and id 9 shares index 6 with id 6. Case 3 also sets
		// limited.
		switch (programId < 0 ? 0 : programId) {
			case 0:
				return Native.getIndicate(view.getContext(), 11);
			case 1:
				return Native.getIndicate(view.getContext(), 1);
			case 2:
				return Native.getIndicate(view.getContext(), 2);
			case 3:
				limited = true;
				return Native.getIndicate(view.getContext(), 3);
			case 4:
				return Native.getIndicate(view.getContext(), 4);
			case 5:
				return Native.getIndicate(view.getContext(), 5);
			case 6:
				return Native.getIndicate(view.getContext(), 6);
			case 7:
				return Native.getIndicate(view.getContext(), 7);
			case 8:
				return Native.getIndicate(view.getContext(), 8);
			case 9:
				return Native.getIndicate(view.getContext(), 6);
			case 10:
				return Native.getIndicate(view.getContext(), 10);
			case 11:
				return Native.getIndicate(view.getContext(), 0);
			default:
				return Native.getIndicate(view.getContext(), 5);
		}
	}

	/**
	 * Worked example: a 1080 by 1920 view gives an aspect of 0.5625, so x runs from -0.5625 to
	 * 0.5625. Direct buffers in native byte order are used because GL reads vertex data from them
	 * in place.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		vertexCount = 6;
		startTime = System.nanoTime();
		float[] vertices = new float[vertexCount * 3];
		float aspect = (float) width / height;

		// Two triangles covering the full quad
		vertices[0] = -aspect;
		vertices[1] = -1.0f;
		vertices[2] = 0.0f;
		vertices[3] = -aspect;
		vertices[4] = 1.0f;
		vertices[5] = 0.0f;
		vertices[6] = aspect;
		vertices[7] = 1.0f;
		vertices[8] = 0.0f;
		vertices[9] = -aspect;
		vertices[10] = -1.0f;
		vertices[11] = 0.0f;
		vertices[12] = aspect;
		vertices[13] = 1.0f;
		vertices[14] = 0.0f;
		vertices[15] = aspect;
		vertices[16] = -1.0f;
		vertices[17] = 0.0f;
		ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertices.length * 4);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// v runs against y: vertices at y = -1 get v = 1 and vertices at y = 1 get v = 0.
		float[] texCoords = new float[12];
		texCoords[0] = 0.0f;
		texCoords[1] = 1.0f;
		texCoords[2] = 0.0f;
		texCoords[3] = 0.0f;
		texCoords[4] = 1.0f;
		texCoords[5] = 0.0f;
		texCoords[6] = 0.0f;
		texCoords[7] = 1.0f;
		texCoords[8] = 1.0F;
		texCoords[9] = 0.0f;
		texCoords[10] = 1.0f;
		texCoords[11] = 1.0f;
		ByteBuffer texBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
		texBytes.order(ByteOrder.nativeOrder());
		texBuffer = texBytes.asFloatBuffer();
		texBuffer.put(texCoords);
		texBuffer.position(0);
	}

	/**
	 * Builds one program for each index below UnlockWSettings.wallpaperCount except 6, sharing a
	 * single vertex source.
	 */
	private void initPrograms(GLSurfaceView view) {
		int programId = 0;
		String vertexShaderSource = Native.getLegalBuffer(view.getContext());
		for (int i = 0; i < UnlockWSettings.wallpaperCount; i++) {
			if(i == 6){
				continue;
			}
			String fragmentShaderSource = getShaderSource(view, i);
			programId = CropUtils.createProgram(vertexShaderSource, fragmentShaderSource);
			if (programId != 0 ) {
				programs.put(i, programId);
			}
		}

		int style = LockSettings.getGlWallpaperStyle(view.getContext());
		// Building style 3 above set limited; only the saved style decides it.
		limited = style == 3;
		// If the saved style was not built, program keeps the id from the loop's last build, which
		// is 0 if that build failed.
		if (programs.containsKey(style)) {
			programId = programs.get(style);
		}
		program = programId;

		// Attribute and uniform locations belong to one program, so they are read for the program
		// just chosen.
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
		mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

		progressHandle = GLES20.glGetUniformLocation(program, "u_progress");
		resolutionHandle = GLES20.glGetUniformLocation(program, "resolution");
	}


	/**
	 * The fragment source follows the GL style when legacy is set and the wallpaper style
	 * otherwise, but styleId and limited always follow the GL style. The programs map stays empty,
	 * so selectProgram does nothing on an instance built this way.
	 */
	public ShaderRenderer(GLSurfaceView view, boolean legacy) {
		this.legacy = legacy;

		String vertexShaderSource = Native.getLegalBuffer(view.getContext());

		String fragmentShaderSource = getShaderSource(
				view, 
				this.legacy
				? LockSettings.getGlWallpaperStyle(view.getContext())
				: LockSettings.getWallpaperStyle(view.getContext()));
		styleId = LockSettings.getGlWallpaperStyle(view.getContext());

		if (styleId == 3) {
			limited = true;
		}
		program = CropUtils.createProgram(vertexShaderSource, fragmentShaderSource);

		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
		mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

		progressHandle = GLES20.glGetUniformLocation(program, "u_progress");
		resolutionHandle = GLES20.glGetUniformLocation(program, "resolution");
	}

	/**
	 * Leaves legacy false and styleId at 0.
	 */
	public ShaderRenderer(GLSurfaceView view) {
		initPrograms(view);
	}

	/**
	 * An index not in the map leaves everything unchanged; otherwise the locations are re-read for
	 * the new program and limited follows index 3.
	 */
	public void selectProgram(int index) {
		if (programs.containsKey(index)) {
			int program = programs.get(index);
			this.program = program;

			positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
			texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
			mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");

			progressHandle = GLES20.glGetUniformLocation(program, "u_progress");
			resolutionHandle = GLES20.glGetUniformLocation(program, "resolution");

			styleId = index;
			if (styleId == 3) {
				limited = true;
			} else {
				limited = false;
			}
		}
	}

	/**
	 * Needs the buffers from setSize; the fun uniform's location is looked up every frame while
	 * funValue is 0 or more.
	 */
	public void draw(float[] mvpMatrix, int i) {
		int currentProgram = program;
		GLES20.glUseProgram(currentProgram);

		if (funValue >= 0) {
			funHandle = GLES20.glGetUniformLocation(currentProgram, "fun");
			GLES20.glUniform1i(funHandle, funValue);
		}

		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
		long nowTime = System.nanoTime();
		float time = (nowTime - startTime) / 1000000000.0f;
		// The limited style restarts its animation time every 120 seconds
		if (limited) {
			// For example, a frame at 120.3 seconds resets startTime but still uploads 120.3, and
			// the next frame counts from about 0.
			if (time >= 120.0f) {
				startTime = System.nanoTime();
			}
		}
		GLES20.glUniform1f(progressHandle, time);
		GLES20.glUniform2f(resolutionHandle, width, height);
		// Strides of 12 and 8 bytes are 3 and 2 floats of 4 bytes each.
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
	}
}
