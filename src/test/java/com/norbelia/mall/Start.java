package com.norbelia.mall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norbelia.mall.ui.Main;
import com.norbelia.mall.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher activity in the host with the stand-in server
 * running, follows the app to Main, prints what the screen shows and writes target/start.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.startServer();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Main main = Host.launchNext(Main.class, 60000);
		if (main == null) {
			throw new AssertionError("the app did not reach Main");
		}
		View root = main.getWindow().getDecorView();
		// Three seconds let Main's first server answers fill the screen before it is printed and
		// drawn.
		Host.waitFor(() -> false, 3000);
		System.out.println("==== Main shows ====");
		System.out.print(Host.texts(root));
		// The decor view is measured and laid out at the bitmap's 480x800 size, so that draw has
		// real bounds to paint.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("==== picture: " + out.getAbsolutePath() + " ====");
	}
}
