/*
 * Drives the item screen, reached the way the app reaches it (launcher, then category, then a
 * cell, through Host), and checks what it shows, which sounds it plays, its arrows, its slideshow,
 * its background music and how all of these behave across pause, resume and rotation. Sounds are
 * checked through the log: the tests expect each started file to be logged under PLAY for the
 * narration and under PLAY1 for the second sound. Host makes every medium last one second. The
 * Screens rule destroys the item screens afterwards, so a slideshow thread left by one test cannot
 * move titles in the next.
 */
package ru.dalnoto.littlegenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class FullViewActivityTest {

	@Rule
	public final Host.Screens screens = new Host.Screens();

	private static String title(FullViewActivity view) {
		return ((TextView) view.findViewById(R.id.fullTitle)).getText().toString();
	}

	private static int picture(FullViewActivity view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The files played under that log tag, the category screen's music left out. */
	private static List<String> played(String tag) {
		// Log entries pile up over a test, so each call returns every file played so far, not only
		// the latest; that is why repeated taps show lists that grow by one.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(f -> !f.contains("music")).toList();
	}

	/** Lets the narration, a second long, play to its end. */
	private static void narrationEnds() {
		// Host makes every medium last 1000 ms, so idling the main looper for 1100 ms runs past
		// the narration's end, and the second sound can then start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void showsTheItemAndPlaysItsNarrationThenItsSecondSound() {
		FullViewActivity view = Host.item("animals", 0).get();
		assertEquals("Cat", title(view));
		assertEquals(Color.parseColor("#B71C1C"), ((TextView) view.findViewById(R.id.fullTitle)).getCurrentTextColor());
		assertEquals(R.drawable.cat, shadowOf(view.findViewById(R.id.fullView).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, view.findViewById(R.id.ibtnSound).getVisibility());
		// Right after setup only the narration has started; the second sound waits until the
		// narration ends.
		assertEquals(List.of("en/mp3/cat.mp3"), played("PLAY"));

		narrationEnds();
		assertEquals(List.of("mp3/meow.mp3"), played("PLAY1"));
		assertEquals(State.STARTED, shadowOf(view.sound1Player).getState());

		// Together these two taps must add one more second sound and one more narration to the
		// logs.
		view.findViewById(R.id.ibtnSound).performClick();
		view.findViewById(R.id.fullTitle).performClick();
		assertEquals(List.of("mp3/meow.mp3", "mp3/meow.mp3"), played("PLAY1"));
		assertEquals(List.of("en/mp3/cat.mp3", "en/mp3/cat.mp3"), played("PLAY"));
	}

	@Test
	public void itemWithoutColourOrSecondSoundIsBlueAndHidesTheSoundButton() {
		FullViewActivity view = Host.item("human", 0).get();
		assertEquals(Color.BLUE, ((TextView) view.findViewById(R.id.fullTitle)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.ibtnSound).getVisibility());
		narrationEnds();
		assertEquals(List.of(), played("PLAY1"));
	}

	@Test
	public void arrowsMoveOneItemAndWrapAtBothEnds() {
		FullViewActivity view = Host.item("animals", 0).get();
		// Animals holds five items, Cat at 0 to Pig at 4: prev from 0 wraps to 4, next from 4
		// wraps back to 0, and next again gives Dog at 1.
		view.findViewById(R.id.ibtnPrev).performClick();
		assertEquals("Pig", title(view));
		view.findViewById(R.id.ibtnNext).performClick();
		assertEquals("Cat", title(view));
		view.findViewById(R.id.ibtnNext).performClick();
		assertEquals("Dog", title(view));
	}

	/** Waits for the slideshow's timer thread, then runs what it posted. */
	private static void waitFor(long millis) throws InterruptedException {
		// The slideshow timer runs on a real thread, so real time has to pass before idling the
		// main looper runs what the timer posted.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void slideshowMovesOnEveryFiveSeconds() throws Exception {
		FullViewActivity view = Host.item("animals", 0).get();
		// The stop picture shows that the slideshow is already running when the screen opens.
		assertEquals(R.drawable.stop, picture(view, R.id.ibtnSlide));
		// 5300 ms covers one five-second interval plus slack, so exactly one step is taken, Cat to
		// Dog.
		waitFor(5300);
		assertEquals("Dog", title(view));
	}

	@Test
	public void slideshowStandsStillWhilePausedAndStopsOnItsButton() throws Exception {
		ActivityController<FullViewActivity> controller = Host.item("animals", 0);
		FullViewActivity view = controller.get();
		// A 100 ms interval keeps the test quick; each 250 ms wait below then spans at least two
		// ticks.
		view.interval = 100;
		view.findViewById(R.id.ibtnSlide).performClick();
		assertEquals(R.drawable.start, picture(view, R.id.ibtnSlide));
		view.findViewById(R.id.ibtnSlide).performClick();
		assertEquals(R.drawable.stop, picture(view, R.id.ibtnSlide));

		// While paused, the title must not move, even after more than two intervals.
		controller.pause();
		waitFor(250);
		assertEquals("Cat", title(view));
		controller.resume();
		waitFor(250);
		assertNotEquals("Cat", title(view));

		view.findViewById(R.id.ibtnSlide).performClick();
		// waitFor(0) first runs whatever the timer had already posted, so the title recorded is
		// where the stopped slideshow really ended.
		waitFor(0);
		String stoppedAt = title(view);
		waitFor(250);
		assertEquals(stoppedAt, title(view));
	}

	@Test
	public void backgroundMusicLoopsAndItsButtonTurnsItOffAndOn() {
		FullViewActivity view = Host.item("animals", 0).get();
		// From the start, the music loops at half volume; only the left channel is checked.
		assertTrue(view.musicPlayer.isLooping());
		assertEquals(State.STARTED, shadowOf(view.musicPlayer).getState());
		assertEquals(0.5f, shadowOf(view.musicPlayer).getLeftVolume(), 0.001f);

		view.findViewById(R.id.ibtnBgSound).performClick();
		assertEquals(R.drawable.sound_off, picture(view, R.id.ibtnBgSound));
		assertEquals(State.PAUSED, shadowOf(view.musicPlayer).getState());
		view.findViewById(R.id.ibtnBgSound).performClick();
		assertEquals(R.drawable.sound_on, picture(view, R.id.ibtnBgSound));
		assertEquals(State.STARTED, shadowOf(view.musicPlayer).getState());
	}

	@Test
	public void leavingAndComingBackKeepsTheMusicAsTheButtonLeftIt() {
		ActivityController<FullViewActivity> controller = Host.item("animals", 0);
		FullViewActivity view = controller.get();
		// With the music on, a pause and resume must leave it playing; once the button turns it
		// off, the same cycle must leave it paused and the button showing off.
		controller.pause().resume();
		assertEquals(State.STARTED, shadowOf(view.musicPlayer).getState());

		view.findViewById(R.id.ibtnBgSound).performClick();
		controller.pause().resume();
		assertEquals(State.PAUSED, shadowOf(view.musicPlayer).getState());
		assertEquals(R.drawable.sound_off, picture(view, R.id.ibtnBgSound));
	}

	@Test
	public void itemsWhoseSoundsAreMissingStillLetTheSlidesMoveOn() throws Exception {
		FullViewActivity view = Host.item("animals", 0).get();
		// The loaded data is edited in place: Dog (1) loses its narration and Cow (2) names a
		// second sound that is not an asset. Stepping across both items, and past the end of Cow's
		// narration, must still reach Horse (3).
		view.jsonData.getJSONArray("items").getJSONObject(1).remove("sound");
		view.jsonData.getJSONArray("items").getJSONObject(2).put("sound1", "nosuch.mp3");
		view.findViewById(R.id.ibtnNext).performClick();
		view.findViewById(R.id.ibtnNext).performClick();
		assertEquals("Cow", title(view));
		narrationEnds();
		view.findViewById(R.id.ibtnNext).performClick();
		assertEquals("Horse", title(view));
	}

	@Test
	public void turningTheScreenKeepsTheMusicAndTheSlideshow() {
		ActivityController<FullViewActivity> controller = Host.item("animals", 0);
		FullViewActivity view = controller.get();
		Configuration landscape = new Configuration(view.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// controller.get() gives back the same object, so the screen is not recreated on rotation,
		// and its music and slideshow flag carry over.
		assertSame(view, controller.get());
		assertEquals(State.STARTED, shadowOf(view.musicPlayer).getState());
		assertTrue(view.is_slideshow);
	}
}
