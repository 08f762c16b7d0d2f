/*
 * Animates a handful of sprite particles cut from one bitmap that holds frameCount equal frames
 * side by side. The constructor fixes the count, and init loads the bitmap and screen size, spawns
 * every particle through resetParticle and builds one destination rectangle centred on the origin
 * and shrunk by screen density. Each draw call places every particle with its own translate, scale
 * and rotate, steps its frame back and forth, moves it when update is true and respawns any
 * particle that has left the screen. Call recycle only after the last draw, since draw reads the
 * bitmap.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.Random;

public class ParticleRenderer implements Effect {
	private Bitmap bitmap;
	private int interval = 20;
	private float maxScale = 0.8f;
	private Random random = new Random();
	private int screenWidth;
	private int screenHeight;
	private int particleCount = 80;
	private Particle particles[];
	private int xRange = 3;
	private int yRange = 3;
	private int frameCount = 4;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	/**
	 * The count is set to 6 before the array is made, and init fills each slot by index.
	 */
	public ParticleRenderer(Context context, int type) {
		particleCount = 6;
		particles = new Particle[particleCount];
		init(context);
	}
	
	/**
	 * High-density screens get interval 20 and speed ranges of 3, others 30 and 2; the ranges
	 * bound the random speeds resetParticle draws. Any exception is printed and leaves the fields
	 * not yet set at their defaults.
	 */
	private void init(Context context) {
		try	{
			boolean hd = LockSettings.isHighDensity(context);
			if (hd) {
				interval = 20;
				xRange = 3;
				yRange = 3;
			} else {
				interval = 30;
				xRange = 2;
				yRange = 2;
			}
			bitmap = LockSettings.loadAssetBitmap(context, "text.dat");
			screenWidth = LockSettings.getScreenWidth(context);
			screenHeight = LockSettings.getScreenHeight(context);
			// Minus half a frame's width and half the bitmap's height, so a rectangle starting
			// here is centred on the origin; for a 400 by 100 bitmap with 4 frames, startX and
			// startY are both -50.
			startX = - bitmap.getWidth() / (frameCount * 2);
			startY = - bitmap.getHeight() / 2;
			for (int i = 0; i < particleCount; ++i) {
				random.nextInt(xRange);
				random.nextInt(yRange);
				resetParticle(i, true);
			}
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			// Lower densities divide by more and so draw a smaller sprite; a density not listed
			// keeps 1.
			float scaleFactor = 1;
			switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				scaleFactor = 4;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				scaleFactor = 3;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				scaleFactor = 2;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				scaleFactor = 1.5f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				scaleFactor = 1;
				break;
			}
			// The centring offset shrinks with the frame, so the sprite stays centred.
			dstRect.left = (int) (startX / scaleFactor);
			dstRect.top = (int) (startY / scaleFactor);
			// Continuing the 400 by 100 example at high density (factor 2): left -25, top -25,
			// right 25, bottom 25.
			dstRect.right = dstRect.left + (int) (bitmap.getWidth() / (frameCount * scaleFactor));
			dstRect.bottom = (int) (bitmap.getHeight() / scaleFactor) + dstRect.top;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int startX;
	private int startY;
	@Override
	public final int getInterval() {
		return interval;
	}

	@Override
	public final void draw(Canvas canvas, boolean update, Paint paint) {
		try	{
			for (int i = 0; i < particleCount; ++i) {
				float x = particles[i].x;
				float y = particles[i].y;
				int w = screenWidth + 10;
				int h = screenHeight;
				canvas.save();
				// The frame is clamped and its direction flipped at either end, so with 4 frames
				// it runs 0, 1, 2, 3, 2, 1, 0, 1 and so on.
				if (particles[i].frame >= frameCount - 1) {
					particles[i].frame = frameCount - 1;
					particles[i].forward = false;
				} else if (particles[i].frame <= 0) {
					particles[i].frame = 0;
					particles[i].forward = true;
				}
				// Translating first, then scaling and rotating, keeps the sprite turning and
				// shrinking about its own centre, because dstRect is centred on the origin.
				canvas.translate(x, y);
	            canvas.scale(particles[i].scale, particles[i].scale);
	            canvas.rotate(particles[i].rotation);
	            srcRect.left = particles[i].frame * bitmap.getWidth() / frameCount;
	            srcRect.top = 0;
	            srcRect.right = srcRect.left + bitmap.getWidth() / frameCount;
	            srcRect.bottom = srcRect.top + bitmap.getHeight();
	            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	            canvas.restore();
				if (update) {
					if (particles[i].forward) {
						particles[i].alphaLevel += 0.02f;
						particles[i].frame++;
						if (particles[i].frame >= frameCount - 1) {
							particles[i].frame = frameCount - 1;
						}
					} else {
						particles[i].alphaLevel -= 0.02f;
						particles[i].frame --;
						if (particles[i].frame <= 0) {
							particles[i].frame = 0;
						}
					}
					particles[i].life -= 0.001f;
					particles[i].x += particles[i].dx;
					particles[i].y += particles[i].dy;
				}
				// The bounds test uses x and y read before this frame's move, and allows 10 pixels
				// past the left and right edges.
				if (y <= 0 || x >= w || y >= h || x <= -10) {
					random.nextInt(xRange);
					random.nextInt(yRange);
					resetParticle(i, false);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void recycle() {
		try	{
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With create set, a new Particle fills the slot; otherwise the existing one is reused in
	 * place. screenHeight must be at least 2, or nextInt below throws and the caller prints it.
	 */
	private void resetParticle(int index,boolean create){
		Particle p = null;
		if(create){
			p = new Particle();
		}else{
			p = particles[index];
		}
		p.scale = random.nextFloat();
		p.frame = 0;
		if(p.scale < 0.6f) p.scale = 0.6f;
		if(p.scale > maxScale)p.scale = maxScale;
		
		p.life = random.nextFloat();
		if(p.life < 0.3f){
			p.life = 0.3f;
		}
		p.alphaLevel = p.scale;
		
		p.brightness = random.nextFloat();
		if(p.brightness < 0.7f){
			p.brightness = 0.7f;
		}
		p.forward = true;
		// With range 3, dy starts as 0, -1 or -2 and dx as 1 plus |dy| plus 0 to 2; even values
		// then change sign. For dy -1 and a draw of 1, dx is 3, so the particle starts at the left
		// edge and moves right and up.
		p.dy = -random.nextInt(yRange);
		
		p.dx = 1 + Math.abs(p.dy) + random.nextInt(xRange);
		if(p.dx % 2 == 0)p.dx = -p.dx;
		if(p.dy % 2 == 0)p.dy = -p.dy;
		
		// A rightward particle starts up to 9 pixels left of the screen with a 0 to 44 degree
		// tilt, a leftward one just past the right edge tilted the other way; both start in the
		// lower half.
		if(p.dx > 0){
			p.x = -random.nextInt(10);
			p.rotation = random.nextInt(45);
		}else{
			p.x = screenWidth + random.nextInt(10);
			p.rotation = -random.nextInt(45);
		}
		p.y = screenHeight/2 + random.nextInt(screenHeight/2);
		random.nextInt(155);
		
		particles[index] = p;
	}
	
	public final class Particle {
		private float scale ;
		float life ;
		private float alphaLevel;
		int frame;
		int rotation;
		float dy;
		float brightness;
		float dx;
		float x;
		float y;
		boolean forward;
	}
}
