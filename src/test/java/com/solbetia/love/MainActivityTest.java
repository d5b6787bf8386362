/*
 * Drives MainActivity under Robolectric the way a user would, by clicking its buttons, picking a
 * date and tapping the menu, then checks default shared preferences, toasts and started
 * activities. WidgetTest reuses the static helpers, so the preference keys and formats checked
 * here are the ones the widgets read. Each test writes the preferences it needs before launching a
 * fresh activity, because the activity reads stored values when it starts.
 */
package com.solbetia.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * MainActivity writes the keys Name11, Name22, Date11 and flag to this store, and the widget
	 * tests write them here too.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity that the launcher starts for this package. */
	static MainActivity launch() {
		// Resolving the launcher intent also checks that the manifest's launcher entry points at
		// MainActivity; setup() then takes the activity through create, start and resume.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solbetia.love");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Presses the date button and returns the picker dialog it opens. */
	static DatePickerDialog openPicker(Activity activity) {
		activity.findViewById(R.id.button2).performClick();
		// getLatestDialog returns whatever dialog was shown last, so this relies on button2
		// showing the picker itself.
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	/** Chooses a date (month counted from 0) in the picker and presses its OK button. */
	static void pickDate(Activity activity, int year, int month, int day) {
		DatePickerDialog dialog = openPicker(activity);
		dialog.getDatePicker().updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the OK handler posted to the main thread, so the stored date and any
		// started service exist when the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the two names and presses the save button. */
	static void saveNames(Activity activity, String name1, String name2) {
		((EditText) activity.findViewById(R.id.editText1)).setText(name1);
		((EditText) activity.findViewById(R.id.editText2)).setText(name2);
		activity.findViewById(R.id.buttonSave).performClick();
	}

	@Test
	public void startShowsStoredValues() {
		// Date11 holds year/month/day with a 0-based month, so "2020/4/15" makes the picker show
		// month 4, and flag false selects radio2.
		prefs().edit().putString("Name11", "Анна").putString("Name22", "Иван")
				.putString("Date11", "2020/4/15").putBoolean("flag", false).commit();
		MainActivity activity = launch();

		assertEquals("Анна", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		assertEquals("Иван", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
		assertTrue(((RadioButton) activity.findViewById(R.id.radio2)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.radio1)).isChecked());
		DatePicker picker = openPicker(activity).getDatePicker();
		assertEquals(2020, picker.getYear());
		assertEquals(4, picker.getMonth());
		assertEquals(15, picker.getDayOfMonth());
	}

	@Test
	public void saveStoresNamesForTheWidgets() {
		saveNames(launch(), "Ann", "Bob");

		assertEquals("Сохранено!", ShadowToast.getTextOfLatestToast());
		assertEquals("Ann", prefs().getString("Name11", null));
		assertEquals("Bob", prefs().getString("Name22", null));
	}

	@Test
	public void pickedDateIsStoredWithZeroBasedMonth() {
		// January 31 is picked as month 0 and is stored as "2024/0/31", with no shift to a 1-based
		// month.
		pickDate(launch(), 2024, 0, 31);

		assertEquals("2024/0/31", prefs().getString("Date11", null));
	}

	@Test
	public void radioButtonsStoreTheMode() {
		MainActivity activity = launch();
		activity.findViewById(R.id.radio2).performClick();
		// Each default is the opposite of the expected value, so a missing key fails the assertion
		// instead of passing by default.
		assertFalse(prefs().getBoolean("flag", true));
		activity.findViewById(R.id.radio1).performClick();
		assertTrue(prefs().getBoolean("flag", false));
	}

	@Test
	public void infoItemOpensInfoScreen() {
		MainActivity activity = launch();
		// The window's calls when the action bar builds its menu and its item is tapped.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// getItem(0) assumes the info item is the first item the activity adds to the menu.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));

		// getNextStartedActivity takes the intent from the shadow's queue, and the info screen is
		// then built from that same intent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
		assertEquals(info.getString(R.string.info_text),
				((TextView) info.findViewById(R.id.infoText)).getText().toString());
	}

	@Test
	public void storeButtonOpensStorePage() {
		MainActivity activity = launch();
		activity.findViewById(R.id.buttonStore).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// The store page is opened with ACTION_VIEW on a market URI that carries this package's
		// id.
		assertEquals(Uri.parse("market://details?id=com.solbetia.love"), next.getData());
	}
}
