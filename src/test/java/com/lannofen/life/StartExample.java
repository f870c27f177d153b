/*
 * Walks up to five screens from EntryActivity, building each next screen from the intent the
 * current one started. For each screen it lets queued main-thread work and background threads run
 * (looper idling plus real sleeps), draws the decor view with native graphics, writes the PNG and
 * prints the visible texts. The walk ends when a screen starts nothing within its polling window.
 */
package com.lannofen.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannofen.life.testing.Backend;
import com.lannofen.life.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: what Android's launcher does. Starts the backend stand-in, gives the device a location,
 * starts EntryActivity and lets each screen the app opens run, printing its texts and saving a PNG of
 * it under target/screens/. Clicks nothing and types nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Backend.start();
		Device.locate("北京市", "北京市", "朝阳区", "建国路");
		Activity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// The limit of five screens keeps a cycle between screens from running forever.
		for (int screen = 1; activity != null && screen <= 5; screen++) {
			show(screen, activity);
			Intent next = null;
			// Up to 100 rounds of 100 ms looper time plus a real 30 ms sleep, so background
			// threads can post their results. The wait ends at the first started intent.
			for (int i = 0; i < 100 && next == null; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(30);
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			// Built with the started intent itself, so the next screen gets the same extras.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		// The screen's own loading (its first requests) runs before it is drawn.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		// At least 1x1, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The path is relative, so the folder is created under the working directory; mkdirs does
		// nothing when the folder already exists.
		dir.mkdirs();
		File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are invisible or gone are skipped, and so is everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Non-empty texts are appended one per line, depth-first and in child order. Buttons and
		// edit fields are included because they extend TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
