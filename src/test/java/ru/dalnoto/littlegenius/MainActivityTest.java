/*
 * Checks the launcher: its category cells carry tags naming data files, and tapping one starts the
 * category screen with that tag as "file". Every tag must lead to an asset under the language
 * folder holding at least four items.
 */
package ru.dalnoto.littlegenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherListsCategoriesAndOpensTheTappedOne() {
		MainActivity main = Host.launch().get();
		TextView animals = main.findViewById(R.id.main).findViewWithTag("animals");
		assertEquals("Animals", animals.getText().toString());

		Intent intent = Host.tap(main, animals);
		assertEquals(SubCatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("animals", intent.getStringExtra("file"));
	}

	@Test
	public void everyCategoryNamesADataFileWithItems() throws Exception {
		MainActivity main = Host.launch().get();
		// The category cells are the children of the main view's first child, and eleven are
		// expected.
		ViewGroup grid = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main)).getChildAt(0);
		assertEquals(11, grid.getChildCount());
		MyTools tools = new MyTools(main);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The path is R.string.lang, a slash, the tag and .json, e.g. en/animals.json. A
			// missing file gives an empty object, whose getJSONArray throws and so fails the test.
			String file = main.getString(R.string.lang) + "/" + grid.getChildAt(i).getTag() + ".json";
			assertTrue(file, tools.loadJsonFile(file).getJSONArray("items").length() >= 4);
		}
	}
}
