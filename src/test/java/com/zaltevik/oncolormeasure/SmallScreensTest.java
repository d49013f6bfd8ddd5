/*
 * Tests of the secondary screens: RatingActivity's four buttons, the settings summaries and their
 * effect on the main screen's update rate, the user guide list, and the recommended-app store
 * link. Clearing the default preferences between cases resets NEVER_RATING_PREF.
 * checkActivities(true) makes starting an unresolvable intent throw, which is how the
 * store-failure toasts are reached.
 */
package com.zaltevik.oncolormeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltevik.oncolormeasure.stubs.Phone;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	static SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static boolean never() {
		return pref().getBoolean(ONColorMeasureActivity.NEVER_RATING_PREF, false);
	}

	/** The button of the activity's layout that shows the given word. */
	static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Clicks only the first match; a word that nothing shows makes get(0) throw.
		found.get(0).performClick();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void ratingButtons() {
		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		// Later only finishes; the never flag stays false.
		click(rating, "Later");
		assertTrue(rating.isFinishing());
		assertFalse(never());

		rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		click(rating, "Rate it");
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.zaltevik.oncolormeasure", market.getDataString());
		assertEquals(rating.getString(R.string.thank_you_string), ShadowToast.getTextOfLatestToast());
		assertTrue(rating.isFinishing());
		assertTrue(never());

		// Clearing preferences resets the never flag before the next button is tried.
		pref().edit().clear().commit();
		rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		click(rating, "Email us");
		Intent email = nextStarted();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(rating.getString(R.string.feedback_string), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(rating.isFinishing());
		assertTrue(never());

		pref().edit().clear().commit();
		rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		click(rating, "Never");
		assertTrue(rating.isFinishing());
		assertTrue(never());

		pref().edit().clear().commit();
		rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(rating, "Rate it");
		assertEquals(rating.getString(R.string.launch_market_fail_string), ShadowToast.getTextOfLatestToast());
		// A failed store launch leaves the flag unset, so the prompt can come back.
		assertFalse(never());
	}

	@Test
	public void settingsShowTheChoiceAndTheMainScreenUsesIt() throws Exception {
		// Written before both activities start, so the settings summary and the main screen both
		// read Slow.
		pref().edit().putString("UpdateRatePref", "Slow").commit();
		ONColorPreferenceActivity settings = Robolectric.buildActivity(ONColorPreferenceActivity.class)
				.setup().get();
		ListPreference updateRate = (ListPreference) settings.findPreference("UpdateRatePref");
		assertEquals("Slow", updateRate.getSummary());
		assertEquals("Best", settings.findPreference("ImageQualityPref").getSummary());

		ONColorMeasureActivity activity = Phone.startApp();
		assertEquals("Slow", activity.updateRate);
		Phone.showScene(activity, 0xFFFF0000, 1);
		Phone.showScene(activity, 0xFF0000FF, 20);
		// Under Slow, a blue scene that follows the red one still leaves the red reading.
		assertEquals("a slow rate waits a second", 255, activity.red, 3);

		updateRate.setValue("Fast");
		assertEquals("Fast", updateRate.getSummary());
		// onResume rereads updateRate, which is how a change made in settings reaches a running
		// main screen.
		activity.onResume();
		assertEquals("Fast", activity.updateRate);
		Phone.showScene(activity, 0xFF0000FF, 5);
		assertEquals(0, activity.red, 3);
	}

	@Test
	public void userGuideShowsItsImagesAndOkCloses() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		ListView list = guide.findViewById(R.id.app_list);
		// Three image rows, then a last row that holds the OK button.
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.iv_manual_item)).getDrawable());
		}
		list.getAdapter().getView(3, null, list).findViewById(R.id.btn_guide_ok).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void recommendedButtonOpensItsStorePageAndOkCloses() {
		RecommendedActivity recommended = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
		click(recommended, "Compass");
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
		assertTrue(store.getDataString().endsWith("compass"));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(recommended, "Compass");
		assertEquals(recommended.getString(R.string.launch_market_fail_string),
				ShadowToast.getTextOfLatestToast());
		// A failed launch keeps the screen open until OK is pressed.
		assertFalse(recommended.isFinishing());
		((Button) recommended.findViewById(R.id.btn_welcome_ok)).performClick();
		assertTrue(recommended.isFinishing());
	}
}
