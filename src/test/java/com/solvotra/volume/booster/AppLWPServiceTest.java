/*
 * Robolectric test that the live wallpaper engine of AppLWPService draws the background drawable,
 * unscaled and at the canvas origin, once it becomes visible. The test reads the drawing back from
 * the shadow canvas description, after locking the surface the engine drew on.
 */
package com.solvotra.volume.booster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLWPServiceTest
{
	@Test
	public void engineDrawsTheBackgroundAtTheTopLeftWhenItBecomesVisible()
	{
		AppLWPService service = Robolectric.setupService(AppLWPService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// Robolectric never attaches the engine, so drawing is allowed by hand.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);

		// Becoming visible is what triggers the draw checked below; the test makes no other call
		// on the engine.
		engine.onVisibilityChanged(true);

		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		String drawn = ((ShadowLegacyCanvas) shadowOf(canvas)).getDescription();
		holder.unlockCanvasAndPost(canvas);
		// A drawing at any other place, or scaled, would be described with its position or size.
		assertEquals("Bitmap for resource:com.solvotra.volume.booster:drawable/background", drawn);
	}
}
