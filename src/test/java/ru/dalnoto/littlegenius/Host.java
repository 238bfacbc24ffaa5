package ru.dalnoto.littlegenius;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

/**
 * The host's part under Robolectric, shared by the tests and StartApp: MediaPlayer gets its media,
 * and screens are opened the way the app itself opens them.
 */
final class Host {

	/** The full views opened by item, which close reaches: their slideshow timers are threads. */
	private static final List<ActivityController<FullViewActivity>> fullViews = new ArrayList<>();

	private Host() {
	}

	/** A test's host: MediaPlayer gets its media before the test, its full views close after. */
	static final class Screens extends ExternalResource {
		@Override
		protected void before() {
			giveMedia();
		}

		@Override
		protected void after() {
			close();
		}
	}

	/** Closes the full views that a test opened, so that no slideshow of one moves in the next. */
	static void close() {
		fullViews.forEach(ActivityController::destroy);
		fullViews.clear();
	}

	/** Every media source lasts a second; calls in the wrong state behave as on a device. */
	static void giveMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener(
				(player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
	}

	/** The launcher activity, as the manifest names it. */
	static ActivityController<MainActivity> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Taps the view and gives back the intent of the activity that this started. */
	static Intent tap(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The category screen that the main screen opens for the cell tagged so. */
	static ActivityController<SubCatActivity> category(String tag) {
		MainActivity main = launch().get();
		Intent intent = tap(main, main.findViewById(R.id.main).findViewWithTag(tag));
		return Robolectric.buildActivity(SubCatActivity.class, intent).setup();
	}

	/** The cell of the category screen's grid at that index, rows of three. */
	static View cell(SubCatActivity screen, int index) {
		LinearLayout content = screen.findViewById(R.id.scrollViewContent);
		return ((ViewGroup) content.getChildAt(index / 3)).getChildAt(index % 3);
	}

	/** The full view that the category screen opens for the item at that index. */
	static ActivityController<FullViewActivity> item(String category, int index) {
		SubCatActivity screen = category(category).get();
		Intent intent = tap(screen, cell(screen, index));
		ActivityController<FullViewActivity> controller = Robolectric.buildActivity(FullViewActivity.class, intent);
		fullViews.add(controller);
		return controller.setup();
	}
}
