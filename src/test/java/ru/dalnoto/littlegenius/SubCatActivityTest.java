/*
 * Checks the category screen, opened from the launcher through Host, along with the parts it
 * shares with the item screen. These cover the title, the background, a grid built in rows of
 * three, the background music when the screen is left and returned to, the intent sent for a
 * tapped cell, the home button and the bottom banner. The Screens rule gives every medium a
 * one-second length before each test and destroys the item screens opened during it.
 */
package ru.dalnoto.littlegenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SubCatActivityTest {

	@Rule
	public final Host.Screens screens = new Host.Screens();

	private static TextView title(View cell) {
		return cell.findViewById(R.id.catTitle);
	}

	@Test
	public void showsTitleBackgroundAndGridInRowsOfThree() {
		SubCatActivity screen = Host.category("animals").get();
		assertEquals("Animals", ((TextView) screen.findViewById(R.id.subCatTitle)).getText().toString());
		assertEquals(R.drawable.background1,
				shadowOf(screen.findViewById(R.id.subCatMain).getBackground()).getCreatedFromResId());
		// Five animals in rows of three make two rows; Host.cell(screen, 4) is row 1, column 1.
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.scrollViewContent)).getChildCount());

		View pig = Host.cell(screen, 4);
		assertEquals("Pig", title(pig).getText().toString());
		assertEquals(Color.parseColor("#1B5E20"), title(pig).getCurrentTextColor());
		assertEquals(R.drawable.icon_pig,
				shadowOf(((ImageView) pig.findViewById(R.id.catIcon)).getDrawable()).getCreatedFromResId());

		// The sixth slot only fills out the last row: it is invisible and tagged -1, so it takes
		// up space without being an item.
		View padding = Host.cell(screen, 5);
		assertEquals(View.INVISIBLE, padding.getVisibility());
		assertEquals(-1, padding.getTag());
	}

	@Test
	public void emptyColourKeepsWhite() {
		// The first human item has an empty colour, so its title stays white.
		SubCatActivity screen = Host.category("human").get();
		assertEquals(Color.WHITE, title(Host.cell(screen, 0)).getCurrentTextColor());
	}

	@Test
	public void musicPlaysPausesWhenLeftAndStartsAgainOnReturn() {
		ActivityController<SubCatActivity> controller = Host.category("animals");
		SubCatActivity screen = controller.get();
		assertEquals(State.STARTED, shadowOf(screen.mediaPlayer).getState());
		assertEquals(0.5f, shadowOf(screen.mediaPlayer).getLeftVolume(), 0.001f);

		controller.pause();
		assertEquals(State.PAUSED, shadowOf(screen.mediaPlayer).getState());
		controller.resume();
		// Idling after resume runs anything the resume posted before the player's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadowOf(screen.mediaPlayer).getState());
	}

	@Test
	public void tappingACellOpensItsItemInTheFullView() {
		SubCatActivity screen = Host.category("animals").get();
		Intent intent = Host.tap(screen, Host.cell(screen, 2));
		assertEquals(FullViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("en/animals.json", intent.getStringExtra("file"));
		assertEquals(2, intent.getIntExtra("id", -1));
		// Opening an item stops the category music outright instead of pausing it. The intent
		// carries the full asset path and the item's index.
		assertEquals(State.STOPPED, shadowOf(screen.mediaPlayer).getState());
	}

	@Test
	public void categoryWithoutMusicShowsItsGridAndStillOpensItemsAndGoesHome() {
		// Seasons has no music, so its player never plays; pause, resume, tapping a cell and home
		// must all still work. Autumn is cell 3, the first cell of the second row.
		ActivityController<SubCatActivity> controller = Host.category("seasons");
		SubCatActivity screen = controller.get();
		assertEquals("Autumn", title(Host.cell(screen, 3)).getText().toString());
		assertFalse(screen.mediaPlayer.isPlaying());

		controller.pause().resume();
		assertEquals(FullViewActivity.class.getName(),
				Host.tap(screen, Host.cell(screen, 0)).getComponent().getClassName());
		screen.findViewById(R.id.ibtnHome).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void missingDataFileLeavesTheScreenUpAndEmpty() {
		// "nosuch" names no asset, so the data is an empty object: the grid has no rows, the title
		// is empty, and the screen stays open instead of finishing.
		SubCatActivity screen = Robolectric.buildActivity(SubCatActivity.class,
				new Intent().putExtra("file", "nosuch")).setup().get();
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.scrollViewContent)).getChildCount());
		assertEquals("", ((TextView) screen.findViewById(R.id.subCatTitle)).getText().toString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void homeClosesBothScreensWithResultOk() {
		// The home button must finish both the category screen and the item screen with RESULT_OK.
		Activity[] screens = { Host.category("animals").get(), Host.item("animals", 0).get() };
		for (Activity screen : screens) {
			screen.findViewById(R.id.ibtnHome).performClick();
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		}
	}

	private static AdView adOf(Activity screen, int root) {
		RelativeLayout layout = screen.findViewById(root);
		// The banner is taken to be the root's last child, and it must be anchored to the bottom
		// and centred horizontally.
		AdView ad = (AdView) layout.getChildAt(layout.getChildCount() - 1);
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		return ad;
	}

	@Test
	public void bothScreensAddABannerAtTheBottomCentre() {
		assertEquals(AdSize.BANNER, adOf(Host.category("animals").get(), R.id.subCatMain).getAdSize());
		assertEquals(AdSize.BANNER, adOf(Host.item("animals", 0).get(), R.id.fullView).getAdSize());
	}

	@Test
	public void wideScreensGetTheLargerBanners() {
		// An 800dp width selects the wider banners: the category screen's banner spans the whole
		// width, and the item screen's uses the larger fixed size with a bottom margin of 2.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp");
		assertEquals(AdSize.SMART_BANNER, adOf(Host.category("animals").get(), R.id.subCatMain).getAdSize());
		AdView ad = adOf(Host.item("animals", 0).get(), R.id.fullView);
		assertEquals(AdSize.IAB_BANNER, ad.getAdSize());
		assertEquals(2, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).bottomMargin);
	}
}
