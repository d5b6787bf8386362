/*
 * Checks the home-screen widgets end to end. It writes the preferences MainActivity would, creates
 * widgets through Robolectric's fake AppWidgetManager, runs the service their provider starts and
 * reads the texts drawn into each widget. Time is moved forward by idling the main looper, which
 * fires the services' timers, so tests can count ticks, watch the names change and sample the
 * quotes shown. Russian output is checked under the ru qualifier for plural suffixes, day counts
 * and quotes.
 */
package com.solbetia.love;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * home is the shadow of the app's widget manager: it creates widget ids and keeps the views
	 * applied to each one, and text reads them back.
	 */
	final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

	/** Stores the names, the mode and the start date as MainActivity does. */
	static void store(String name1, String name2, boolean flag, LocalDate date) {
		// The month is stored minus one to match the 0-based DatePicker month MainActivity saves,
		// so 2024-01-31 becomes "2024/0/31".
		MainActivityTest.prefs().edit().putString("Name11", name1).putString("Name22", name2)
				.putBoolean("flag", flag)
				.putString("Date11", date.getYear() + "/" + (date.getMonthValue() - 1) + "/" + date.getDayOfMonth())
				.commit();
	}

	/** Runs the service that a provider started, and its timer's first tick. */
	void runStartedService() throws Exception {
		// getNextStartedService removes the oldest pending start, so successive calls handle
		// starts in order; if nothing was started it returns null and the next line fails.
		Intent started = shadowOf(app).getNextStartedService();
		// The service class is read from the intent, so this helper runs whatever service a
		// provider or MainActivity started; startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
				.create().startCommand(0, 1);
		// If the looper were not idled, the posted first tick would never run and new widgets
		// would have no text yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int[] add(Class<? extends AppWidgetProvider> provider, int layout, int count) throws Exception {
		// Creating widgets makes the provider's onUpdate start its service, and that service must
		// run before the widgets have any views.
		int[] ids = home.createWidgets(provider, layout, count);
		runStartedService();
		return ids;
	}

	String text(int widgetId, int viewId) {
		return ((TextView) home.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	/** The small widget's period for a start date, in full or days-only mode. */
	String smallPeriod(LocalDate start, boolean flag) throws Exception {
		// Each call stores new preferences and adds another small widget while earlier ones stay;
		// the id returned is that of the new widget.
		store("A", "B", flag, start);
		return text(add(MyWidgetProvider.class, R.layout.widget_layout_citizen, 1)[0], R.id.textCount2);
	}

	@Test
	public void smallWidgetShowsNamesPeriodAndQuote() throws Exception {
		// A start 10 days back in full mode splits into 7 + 3 days, which gives 1 week 3 days.
		store("Ann", "Bob", true, LocalDate.now().minusDays(10));
		int[] ids = add(MyWidgetProvider.class, R.layout.widget_layout_citizen, 2);

		// Both widgets get the same texts because the provider passes all of its ids to the
		// service.
		for (int id : ids) {
			assertEquals("Ann + Bob = ", text(id, R.id.name));
			assertEquals("1 week 3 days ", text(id, R.id.textCount2));
			assertEquals("Quote:", text(id, R.id.text3));
			assertTrue(text(id, R.id.textCitizen1).matches("“[A-Z].*”"));
		}

		// Tapping a widget broadcasts an update to MyWidgetProvider with the ids of all its
		// widgets, so one tap redraws them all; get(0) relies on the tap being the first broadcast
		// in this test.
		home.getViewFor(ids[0]).performClick();
		Intent tap = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, tap.getAction());
		assertEquals(MyWidgetProvider.class.getName(), tap.getComponent().getClassName());
		assertArrayEquals(ids, tap.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
	}

	@Test
	public void mediumWidgetShowsNamesAndPeriod() throws Exception {
		store("Ann", "Bob", true, LocalDate.now().minusDays(10));
		int id = add(MediumWidgetProvider.class, R.layout.widget_layout_citizen_medium, 1)[0];

		assertEquals("Ann + Bob = ", text(id, R.id.nameMedium));
		assertEquals("1 week 3 days ", text(id, R.id.textCountMedium));
	}

	@Test
	public void datePickedOnMainScreenRedrawsSmallWidgets() throws Exception {
		// Days-only mode with today as the start gives 0 days.
		store("Ann", "Bob", false, LocalDate.now());
		int id = add(MyWidgetProvider.class, R.layout.widget_layout_citizen, 1)[0];
		assertEquals("0 days ", text(id, R.id.textCount2));

		LocalDate picked = LocalDate.now().minusDays(12);
		// The picker month is 0-based, so one is taken off LocalDate's month; the pick makes
		// MainActivity start the service, and runStartedService then runs it.
		MainActivityTest.pickDate(MainActivityTest.launch(), picked.getYear(), picked.getMonthValue() - 1,
				picked.getDayOfMonth());
		runStartedService();

		// In days-only mode 12 stays a day count and is not split into weeks.
		assertEquals("12 days ", text(id, R.id.textCount2));
	}

	@Test
	public void savedNamesReachWidgetsOnNextUpdate() throws Exception {
		store("Ann", "Bob", true, LocalDate.now().minusDays(10));
		int id = add(MyWidgetProvider.class, R.layout.widget_layout_citizen, 1)[0];

		MainActivityTest.saveNames(MainActivityTest.launch(), "Kate", "Leo");
		// No service started by the save is run, so the new names must come from a tick of the
		// timer that add started, due within the 12 hours idled.
		shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.HOURS);

		assertEquals("Kate + Leo = ", text(id, R.id.name));
	}

	@Test
	@Config(qualifiers = "ru")
	public void suffixesFollowTheCount() throws Exception {
		// Russian plural forms follow the count: 1 takes one form, 3 a second and 7 a third, and
		// the same holds for months, weeks and days.
		LocalDate today = LocalDate.now();
		assertEquals("1 год ", smallPeriod(today.minusYears(1), true));
		assertEquals("3 года ", smallPeriod(today.minusYears(3), true));
		assertEquals("7 лет ", smallPeriod(today.minusYears(7), true));
		// Months are checked only by prefix, since further units may follow the month count.
		assertTrue(smallPeriod(today.minusMonths(1), true).startsWith("1 месяц "));
		assertTrue(smallPeriod(today.minusMonths(2), true).startsWith("2 месяца "));
		assertTrue(smallPeriod(today.minusMonths(6), true).startsWith("6 месяцев "));
		// 15 days in full mode splits into 2 weeks and 1 day.
		assertEquals("2 недели 1 день ", smallPeriod(today.minusDays(15), true));
		assertEquals("3 дня ", smallPeriod(today.minusDays(3), true));
		assertEquals("6 дней ", smallPeriod(today.minusDays(6), true));
	}

	@Test
	@Config(qualifiers = "ru")
	public void daysOnlyModeCountsDays() throws Exception {
		LocalDate today = LocalDate.now();
		// With flag false no weeks, months or years appear, so even 12 days stays a plain day
		// count.
		assertEquals("0 дней ", smallPeriod(today, false));
		assertEquals("1 день ", smallPeriod(today.minusDays(1), false));
		assertEquals("3 дня ", smallPeriod(today.minusDays(3), false));
		assertEquals("12 дней ", smallPeriod(today.minusDays(12), false));
	}

	@Test
	@Config(qualifiers = "ru")
	public void startDateIsMeasuredFromThatDay() throws Exception {
		LocalDate start = LocalDate.of(LocalDate.now().getYear() - 1, 1, 15);
		// The expected count is the number of calendar days between the start and today, so the
		// stored date must be read as that very day, not shifted by the 0-based month.
		assertEquals(ChronoUnit.DAYS.between(start, LocalDate.now()) + " дней ", smallPeriod(start, false));

		LocalDate leapDay = LocalDate.of(2000, 2, 29);
		String days = ChronoUnit.DAYS.between(leapDay, LocalDate.now()) + " дней ";
		assertEquals(days, smallPeriod(leapDay, false));
		// The medium widget is added under the same stored leap-day date and must show the same
		// day count.
		int id = add(MediumWidgetProvider.class, R.layout.widget_layout_citizen_medium, 1)[0];
		assertEquals(days, text(id, R.id.textCountMedium));
	}

	@Test
	public void eachStartReplacesThatServicesTimer() throws Exception {
		store("A", "B", true, LocalDate.now());
		// Two rounds make four starts, two for each service class.
		for (int i = 0; i < 2; i++) {
			add(MyWidgetProvider.class, R.layout.widget_layout_citizen, 1);
			add(MediumWidgetProvider.class, R.layout.widget_layout_citizen_medium, 1);
		}
		// Ticks logged while the widgets were added are dropped, so only the 12 hours below count.
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.HOURS);

		long ticks = ShadowLog.getLogsForTag("love").stream().filter(log -> log.msg.equals("msg")).count();
		// Each tick logs msg under the tag love, so 2 ticks means one live timer per service class
		// rather than one per start, which would give 4.
		assertEquals(2, ticks);
	}

	/** The quotes that one small widget shows over this many of its timer's ticks. */
	Set<String> quotesShown(int ticks) throws Exception {
		store("A", "B", true, LocalDate.now());
		int id = add(MyWidgetProvider.class, R.layout.widget_layout_citizen, 1)[0];
		Set<String> quotes = new HashSet<>();
		// The quote is read before each advance, so the first drawing is counted too; each 12-hour
		// idle lets the timer redraw the widget.
		for (int i = 0; i < ticks; i++) {
			quotes.add(text(id, R.id.textCitizen1));
			shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.HOURS);
		}
		return quotes;
	}

	@Test
	@Config(qualifiers = "ru")
	public void russianQuotesUnderRussian() throws Exception {
		// 1500 samples should show 42 distinct quotes, each wrapped in curly quotes and starting
		// with a capital Cyrillic letter.
		Set<String> quotes = quotesShown(1500);
		assertEquals(42, quotes.size());
		for (String quote : quotes) {
			assertTrue(quote, quote.matches("“[А-Я].*”"));
		}
	}

	@Test
	public void englishQuotesUnderEnglish() throws Exception {
		// 300 samples should show 8 distinct English quotes, each starting with a capital Latin
		// letter.
		Set<String> quotes = quotesShown(300);
		assertEquals(8, quotes.size());
		for (String quote : quotes) {
			assertTrue(quote, quote.matches("“[A-Z].*”"));
		}
	}
}
