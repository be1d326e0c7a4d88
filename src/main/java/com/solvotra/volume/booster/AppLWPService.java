/*
 * Provides a live wallpaper whose engine paints the app's background drawable onto the wallpaper
 * surface. Drawing happens on demand rather than in a loop: the engine redraws when the surface
 * changes size or format and each time the wallpaper becomes visible. The bitmap is decoded again
 * on every draw and placed at the top-left corner without scaling.
 */
package com.solvotra.volume.booster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class AppLWPService extends WallpaperService 
{
	@Override
	public Engine onCreateEngine() 
	{
		return new WallpaperEngine();
	}
	
	private class WallpaperEngine extends Engine 
	{
		private boolean visible = false;
		
		private final Handler handler = new Handler();
		private final Runnable drawRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				drawBackground();
			}
		};
		
		/**
		 * Locks the canvas, draws the bitmap, and posts the frame. lockCanvas can return null
		 * while the surface is not ready, so drawing and unlocking are both skipped in that case.
		 * The unlock sits in finally so a locked canvas is always posted, even if decoding throws.
		 */
		private void drawBackground() 
		{
			SurfaceHolder holder = this.getSurfaceHolder();
			
			Canvas canvas = null;
			try 
			{
				canvas = holder.lockCanvas();
				if (canvas != null)
				{
					Paint paint = new Paint();
					Bitmap source = BitmapFactory.decodeResource(AppLWPService.this.getResources(), R.drawable.background);
					canvas.drawBitmap(source, 0, 0, paint);
				}
			} 
			finally 
			{
				if (canvas != null)
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}
			handler.removeCallbacks(drawRunnable);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			this.visible = visible;
			// Redraws when the wallpaper becomes visible, because the surface may have been
			// cleared while it was hidden.
			if (visible)
			{
				drawBackground();
			}
			else
			{
				handler.removeCallbacks(drawRunnable);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			drawBackground();
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}
		
		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}
	}	
}
