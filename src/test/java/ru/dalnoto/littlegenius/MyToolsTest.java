/*
 * Checks MyTools against the app's real assets and drawables: a JSON file that exists is parsed,
 * and a drawable name gives its id.
 */
package ru.dalnoto.littlegenius;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {

	private final MyTools tools = new MyTools(RuntimeEnvironment.getApplication());

	@Test
	public void loadsAssetJsonAndEmptyWhereMissing() throws Exception {
		assertEquals("Animals", tools.loadJsonFile("en/animals.json").getString("title"));
		// A length of 0 shows that the missing file was turned into an empty object instead of
		// throwing.
		assertEquals(0, tools.loadJsonFile("en/nosuch.json").length());
	}

	@Test
	public void findsDrawablesByNameAndZeroWhereNone() {
		assertEquals(R.drawable.icon_cat, tools.getResourcesIdByName("icon_cat"));
		assertEquals(0, tools.getResourcesIdByName("nosuch"));
	}
}
