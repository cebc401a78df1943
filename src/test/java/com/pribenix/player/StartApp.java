/*
 * Launches the app the way its launcher would and reports the first screen, run as a JUnit test.
 * It binds the services, resolves the launcher activity from the manifest, draws its window into a
 * bitmap saved as target/start.png, and prints every visible non-empty text. NATIVE graphics mode
 * makes the drawing produce real pixels.
 */
package com.pribenix.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (mvn -Pstart test): Robolectric hosts the app, binds its real services as
 * Android would, launches the manifest's launcher activity, writes target/start.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.bindServices();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pribenix.player");
		// The class is resolved at run time, so whichever activity the manifest names is launched.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Posted work runs before drawing, so the screenshot shows the settled screen.
		Host.idle();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A width or height of 0 would make
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + ", screenshot target/start.png");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// Any view that is not VISIBLE ends the walk for its whole subtree, so texts inside a
		// hidden parent are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The walk is depth-first with each parent before its children, and buttons and edit
		// fields count because they extend TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
