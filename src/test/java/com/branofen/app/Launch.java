package com.branofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part and no more. Starts the launcher activity (the splash) against
 * the canteen server stand-in, follows where it routes, prints the screen it reached and saves a
 * picture of it as target/launch.png. Run by the README's start command, not by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> clazz = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(clazz, next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + screen.getClass().getSimpleName() + ", picture in target/launch.png");
	}
}
