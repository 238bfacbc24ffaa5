package ru.dalnoto.littlegenius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app under Robolectric, its host here. It starts the
 * launcher activity, taps in turn the visible views named in -Dtaps (an id name or a tag), follows
 * each activity that the app starts or finishes, and after each step prints the screen and saves
 * target/screen-N.png. The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		Host.giveMedia();
		screens.push(Host.launch());
		show(0);
		int step = 1;
		for (String name : System.getProperty("taps", "").trim().split("\\s+")) {
			if (name.isEmpty()) {
				continue;
			}
			Activity activity = screens.peek().get();
			int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			View view = find(activity.getWindow().getDecorView(), id, name);
			if (view == null) {
				throw new AssertionError("no visible view " + name + " on " + activity.getLocalClassName());
			}
			Intent started = Host.tap(activity, view);
			if (started != null) {
				screens.peek().pause().stop();
				Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class);
				screens.push(Robolectric.buildActivity(type, started).setup());
			} else if (activity.isFinishing()) {
				screens.pop().pause().stop().destroy();
				screens.peek().restart().resume();
			}
			show(step++);
		}
	}

	/** The first visible view with that id (0 for none) or tagged with that name. */
	private static View find(View view, int id, String name) {
		if (view.isShown() && (id != 0 && view.getId() == id
				|| view.getTag() != null && view.getTag().toString().equals(name))) {
			return view;
		}
		if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView text && view.isShown() && text.length() > 0) {
			out.add(text.getText().toString());
		} else if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	private void show(int step) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = screens.peek().get();
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		texts(root, texts);
		String file = "target/screen-" + step + ".png";
		System.out.println("[" + step + "] " + activity.getLocalClassName() + ": " + String.join(" | ", texts)
				+ "  -> " + file);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
