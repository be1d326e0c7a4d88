/*
 * Launches MainActivity through Robolectric's full lifecycle. It prints the drawable resources the
 * power button and banner were built from and the text of every Button in the window. It then
 * renders the decor view into a bitmap and writes it as a PNG. Native graphics mode is what makes
 * draw produce real pixels.
 */
package com.solvotra.volume.booster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: Robolectric launches MainActivity as Android would, this prints what the
 * screen shows and saves it as target/main-screen.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView power = activity.findViewById(R.id.imageButtonPower);
		ImageView banner = activity.findViewById(R.id.inhouseBanner);
		System.out.println("Power button shows: " + activity.getResources().getResourceEntryName(
				Shadows.shadowOf(power.getDrawable()).getCreatedFromResId()));
		System.out.println("Banner shows: " + activity.getResources().getResourceEntryName(
				Shadows.shadowOf(banner.getDrawable()).getCreatedFromResId()));
		View root = activity.getWindow().getDecorView();
		printButtons(root);

		// Sized from the decor view after setup's layout pass; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file lands in the working directory's target folder, which must
		// already exist or the stream throws.
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}

	private static void printButtons(View view)
	{
		// Button is tested before ViewGroup, so buttons print, and groups are walked depth first
		// in child order.
		if (view instanceof Button)
		{
			System.out.println("Button: " + ((Button) view).getText());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
