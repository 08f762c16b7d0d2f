/*
 * Draws a pool of sprites cut from one asset bitmap, each pulsing in opacity and size while
 * drifting across the screen. The constructor sizes the pool, and init loads and scales the bitmap
 * by screen density, fills every slot through resetParticle, and builds the source and destination
 * rectangles. Each draw call reveals one more particle every fifth frame until all are shown. It
 * renders each visible particle centred on its position, moves it when animate is true, and
 * respawns it in the same slot once it has left the screen.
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

import java.util.ArrayList;
import java.util.Random;

/**
 * 在随机位置生成、淡入淡出并持续漂移的粒子效果
 */
public final class ParticleEffect implements Effect
{
	/**
	 * Frame delay reported by getInterval; init replaces it with 20 or 30 depending on
	 * LockSettings.isHighDensity.
	 */
	private int interval = 20;
	private Random random = new Random();
	
	private int particleCount = 80;
	private int screenWidth, screenHeight;
	private Bitmap bitmap;  //粒子位图
	
	private Particle[] particles;  //对象池
	/**
	 * Only slots below this index are drawn; it grows from 0 up to particleCount.
	 */
	private int visibleCount = 0;  //当前显示的粒子数,逐步增加
	private int frameCounter = 0;
	private int speedXRange = 3;  //移动速度
	private int speedYRange = 3;

	private ArrayList<Rect> sourceRects = new ArrayList<Rect>();
	private Rect drawRect = new Rect(); 
	
	public ParticleEffect(Context context, int effectId)
	{
		// Overrides the 80 default before the array is sized, so the pool holds 20 particles.
		particleCount = 20;
		particles = new Particle[particleCount];
		init(context);
	}
	
	private void init(Context context)
	{
		try
		{
			interval = LockSettings.isHighDensity(context) ? 20 : 30;
			
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			
			float scale = 1f;
			// Shrinks the asset relative to xxxhdpi, e.g. at hdpi a 400px wide bitmap becomes
			// 150px wide.
			switch (metrics.densityDpi)
			{
			case DisplayMetrics.DENSITY_LOW:
				scale = 0.1875f;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				scale = 0.25f;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				scale = 0.375f;
				break;	
			case DisplayMetrics.DENSITY_XHIGH:
				scale = 0.5f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				scale = 0.75f;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				scale = 1f;
				break;
			default:
				scale = 1f;
				break;
			}

  
			Bitmap b = LockSettings.loadAssetBitmap(context, "text2.dat");
			
			if (scale != 1)
			{
				bitmap = Bitmap.createScaledBitmap(b, (int)(scale * b.getWidth()), (int)(scale * b.getHeight()), true);
			}
			else
			{
				bitmap = b;
			}
			
			// The unscaled original is freed only when a scaled copy was made; with scale 1 both
			// names refer to the same bitmap.
			if (bitmap != b)
			{
				b.recycle();
			}
			
			screenWidth = LockSettings.getScreenWidth(context);
			screenHeight = LockSettings.getScreenHeight(context);
	
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
	
			for (int i = 0; i < particleCount; i++)
			{
				int dX = random.nextInt(speedXRange);
				int dY = random.nextInt(speedYRange);
				
				resetParticle(i, true);
			}
			
			// All eight rectangles are equal: the second quarter column of the top half, e.g.
			// 100..200 by 0..100 for a 400x200 bitmap.
			for (int i = 0; i < 8; i++)
			{
				Rect rect = new Rect();
				rect.left = bitmap.getWidth() / 4 + 0;
				rect.right = bitmap.getWidth() / 4 + bitmap.getWidth() / 4;
				rect.top = 0;
				rect.bottom = bitmap.getHeight() / 2;
				
				sourceRects.add(rect);
			}
			
			// Square a quarter of the bitmap width, centred on the origin so that translate places
			// the sprite's centre at the particle position.
			int size = bitmap.getWidth() / 4;
			drawRect.left = -size / 2;
			drawRect.top = -size / 2;
			drawRect.right = size / 2;
			drawRect.bottom = size / 2;
			
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace(); 
		}
	}

	@Override
	public int getInterval()
	{
		return interval;
	}
	
	@Override
	public void draw(Canvas canvas, boolean animate, Paint paint)
	{
		try
		{
			// With 20 particles, one is added at frame counts 0, 5, 10 and so on, so all are
			// visible after 96 calls and the counter then stops.
			if (visibleCount < particleCount)
			{
				if (frameCounter % 5 == 0)
					visibleCount++;
	
				frameCounter++;
			}
	
			for (int i = 0; i < visibleCount; i++)
			{
				// Position
				float x = particles[i].x;
				float y = particles[i].y;
	
				canvas.save();
	
				// Clamping at either end reverses the pulse; at 0.02 per frame a sweep from 0.1 to
				// 1 takes 45 animated frames.
				if (particles[i].alpha >= 1)
				{
					particles[i].alpha = 1;
					particles[i].growing = false;
				}
				else if (particles[i].alpha < 0.1f)
				{
					particles[i].alpha = 0.1f;
					particles[i].growing = true;
				}
				
				canvas.translate(x, y);
				// Alpha scales the size as well as the opacity, multiplied by the particle's own
				// scale of 0.7 to 1.
				canvas.scale(particles[i].alpha, particles[i].alpha);
				canvas.scale(particles[i].scale, particles[i].scale);
				paint.setAlpha((int) (particles[i].alpha * 255));
			
				Rect sourceRect = sourceRects.get(particles[i].sourceIndex);
				
				canvas.drawBitmap(bitmap,
							sourceRect,
							drawRect, 
							paint);
				canvas.restore();
	
				if (animate)
				{
				
					if (particles[i].growing)
						particles[i].alpha += 0.02f;
					else
					{
						particles[i].alpha -= 0.02f;
					}
					particles[i].decay -= 0.001f;
	
					particles[i].x += particles[i].dx;
					particles[i].y += particles[i].dy;
	
				}
				// 超出屏幕范围时，需要重新生成
				if (y <= 0 || x >= screenWidth || y >= screenHeight || x <= 0)
				{
					int dX = random.nextInt(speedXRange);
					int dY = random.nextInt(speedYRange);
					
					resetParticle(i, false);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void recycle()
	{
		try
		{
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * create allocates a fresh Particle; otherwise the existing object in the slot is reused.
	 */
	private void resetParticle(int index, boolean create)
	{
		Particle particle;
		
		if (create)
		{
			particle = new Particle();
		}
		else
		{
			particle = particles[index];
		}
		
		// Setup random alpha animation
		particle.maxAlpha = random.nextFloat();
		particle.sourceIndex = random.nextInt(8);
	
		if (particle.maxAlpha < 0.1f)
			particle.maxAlpha = 0.1f;
		else if (particle.maxAlpha > 1)
			particle.maxAlpha = 1.0f;
	
		particle.decay = random.nextFloat();
	
		if (particle.decay < 0.3f)
			particle.decay = 0.3f;
	
		particle.alpha = 0.1f;
	
		// Setup scale
		particle.scale = random.nextFloat();
	
		if (particle.scale < 0.7f)
			particle.scale = 0.7f;
	
		// Setup animation vars
		particle.growing = true;
		// With range 3, dx is 1 or 3 to the right or -2. dy starts at 0, -1 or -2, and -2 is
		// flipped to 2.
		particle.dx = random.nextInt(speedXRange) + 1;
		particle.dy = -random.nextInt(speedYRange);
		
		if (particle.dx % 2 == 0)
			particle.dx = -particle.dx;

		if ((particle.dy % 2) == 0)
			particle.dy = -particle.dy;

		// Respawns anywhere on the screen, not at an edge.
		particle.x = random.nextInt(screenWidth);
		float halfHeight = random.nextInt(155);
		particle.y = random.nextInt(screenHeight);
		
		particles[index] = particle;
	}

	public final class Particle
	{
		float x, y;
		float dx, dy;
		private float alpha;
		float decay;
		float scale;
		private float maxAlpha;
		boolean growing;
		int sourceIndex;
	}
}
