/*
 * Builds the medium widget's text: the two stored names, plus the time from the stored date Date11
 * to today. That time is shown as years, months, weeks and days, or as a plain day count,
 * depending on the flag preference. Each start cancels the previous start's CountDownTimer and
 * starts a new one whose onTick runs the whole update, 12 hours apart, for the widget IDs carried
 * in the starting intent. The static timer field is what lets the next start find and cancel it.
 * MediumWidgetProvider.onUpdate starts this service, and the click intent set on each widget leads
 * back there.
 */
package com.solbetia.love;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;

public class MediumUpdateWidgetService extends Service {
	private static final String LOG = "com.solbetia.love";
	String log = "love";
	// The timer of the latest start. The service stops right after each start, so it is kept here.
	private static CountDownTimer timer;

	/**
	 * Arguments come in the order day, month, year, hour, minutes, unlike Calendar.set, which
	 * takes the year first. The month is zero-based, seconds are zeroed, and the millisecond field
	 * keeps the current time's value because set does not clear it.
	 */
	public long dateToMilliSeconds(int date, int month, int year, int hour,
			int minutes) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, date, hour, minutes, 0);
		return c.getTimeInMillis();
	}
    
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		Log.i(LOG, "Called");
		// Build the widget update for today. A new start cancels the previous start's timer.
		if (timer != null) {
			timer.cancel();
		}
		// Ticks come 12 hours apart (12*60*60*1000 = 43,200,000 ms), and CountDownTimer calls
		// onTick right after start, so each start refreshes the widgets at once.
		timer = new CountDownTimer(dateToMilliSeconds(1, 0, 2099, 0, 0), 12 * 60 * 60 * 1000) { // каждые 12 часов

			@Override
			public void onTick(long millisUntilFinished) {
				
		        Log.d("love", "msg");

				// Preferences are read again on every tick, so names or a date changed in
				// MainActivity appear on the next tick.
				SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		        String Name1 = prefs.getString("Name11", "");
		        String Name2 = prefs.getString("Name22", "");
				String mydate = prefs.getString("Date11", "2013/8/24");
		        
		        Log.d(log,"Load: "+ Name1+" | "+Name2+" | "+mydate+".");
		        
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(getApplicationContext());
				// Updates go to the IDs from the starting intent; the IDs queried directly from
				// AppWidgetManager are only logged.
				int[] allWidgetIds = intent
						.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	
				ComponentName thisWidget = new ComponentName(
						getApplicationContext(), MediumWidgetProvider.class);
				int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);
				Log.w(LOG, "From Intent" + allWidgetIds.length);
				Log.w(LOG, "Direct" + allWidgetIds2.length);

				for (int widgetId : allWidgetIds) {
	
					// Today in Calendar fields with a zero-based month, the same convention as the
					// stored date.
					Calendar cb =	Calendar.getInstance();
					int mYearb = cb.get(Calendar.YEAR);
					int mMonthb = cb.get(Calendar.MONTH);
					int mDayb = cb.get(Calendar.DAY_OF_MONTH);
					
					String dateInStringb = mYearb + "/" + mMonthb + "/" + mDayb;
					SimpleDateFormat sdfb = new SimpleDateFormat("yyyy-MM-dd");
					cb = Calendar.getInstance();
					  
			        try{
			        	cb.setTime(sdfb.parse(dateInStringb));
			        	}catch (ParseException e){
			        		e.printStackTrace();
			        	}
			        Log.d(log,"Сегодняшняя дата: "+dateInStringb);
					
					
					// преобразование строки в дату
					String myyear = mydate.split("/")[0];
					String mymonth = mydate.split("/")[1];
					String myday = mydate.split("/")[2];
					// Date counts years from 1900 and months from zero, so start adds them back.
					// "2013/8/24" becomes 2013-09-24.
					Date date =	new Date(Integer.parseInt(myyear) - 1900, Integer.parseInt(mymonth), Integer.parseInt(myday));
					Log.d(log,"Загруженная дата1: "+date.getYear()+"/"+date.getMonth()+"/"+date.getDate());
					// Date adds 1900 to the year it is given, so date1.getYear() returns mYearb
					// unchanged; end therefore uses it without adding 1900, while its month still
					// needs +1.
					Date date1 =	new Date(mYearb, mMonthb,  mDayb);
					Log.d(log,"Загруженная дата2: "+date1.getYear()+"/"+date1.getMonth()+"/"+date1.getDate());
					
					// месяцы хранятся с нуля, а DateTime ждёт 1..12
						DateTime start = new DateTime(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), 0, 0, 0, 0);
					DateTime end = new DateTime(date1.getYear(), date1.getMonth() + 1, date1.getDate(), 0, 0, 0, 0);
					// Period with its default standard type splits the span into years, months,
					// weeks and days: a start 1 year, 1 month and 17 days before end gives 1, 1, 2
					// and 3.
					Period period = new Period(start, end);
					Log.d(log,period.getYears() + " лет " + period.getMonths()
							+ " месяцев," + period.getWeeks() + " недель " + period.getDays()
							+ " дня.");
					
					String per = "";
					
					SharedPreferences prefs1 = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					// flag true, the default and the first radio button, gives the broken-down
					// form; false gives a single day count.
					Boolean flag1 = prefs1.getBoolean("flag", true);
					
					if (flag1 == true)
					{
					
						// For each unit, zero adds nothing, 1 picks the first string of its group,
						// 2 to 4 the second, and any other value the third. A negative value, from
						// a stored date later than today, also takes the third. For 1 year, 1
						// month, 2 weeks and 3 days, per becomes 1+var1, 1+var4, 2+var8 and
						// 3+var11 joined together.
						if (period.getYears() == 0) {

						} else if (period.getYears() == 1) {
							per = per + period.getYears()+ getResources().getString(R.string.var1);
							}else if (period.getYears() > 1 & period.getYears() < 5) {
							per = per + period.getYears()+ getResources().getString(R.string.var2);
							}
							else {
							per = per + period.getYears()+ getResources().getString(R.string.var3);
							}
				
							Log.w("love", "PER = " + per);
				
						if (period.getMonths() == 0) {

						} else if (period.getMonths() == 1) {
							per = per + period.getMonths()+ getResources().getString(R.string.var4);
							}else if (period.getMonths() > 1 & period.getMonths() < 5) {
							per = per + period.getMonths()+ getResources().getString(R.string.var5);
							}
							else {
							per = per + period.getMonths()+ getResources().getString(R.string.var6);
							}
							Log.w("love", "PER = " + per);
						
						if (period.getWeeks() == 0) {

						} else if (period.getWeeks() == 1) {
							per = per + period.getWeeks()+ getResources().getString(R.string.var7);
							}else if (period.getWeeks() > 1 & period.getWeeks() < 5) {
							per = per + period.getWeeks()+ getResources().getString(R.string.var8);
							}
							else {
							per = per + period.getWeeks()+ getResources().getString(R.string.var9);
							}
						
						Log.w("love", "PER = " + per);

						if (period.getDays() == 0) {

						} else if (period.getDays() == 1) {
							per = per + period.getDays()+ getResources().getString(R.string.var10);
							}else if (period.getDays() > 1 & period.getDays() < 5) {
							per = per + period.getDays()+ getResources().getString(R.string.var11);
							}
							else {
							per = per + period.getDays()+ getResources().getString(R.string.var12);
							}
					} else {
						
						
						
						// Both ends are taken at the start of their day, so count is a whole
						// number of days: an end 10 days after start counts 10 and takes var12.
						int count =
								Days.daysBetween(start.withTimeAtStartOfDay(), end.withTimeAtStartOfDay()).getDays();
						
						Log.d("love","count "+count);
						// Unlike the broken-down form, zero is shown, as 0 followed by var12; a
						// negative count also falls to the last branch.
						if (count == 0) {
							per = per +Integer.toString(count)+ getResources().getString(R.string.var12);
						} else{
							if (count == 1) {
							per = per + Integer.toString(count)+ getResources().getString(R.string.var10);

							}else if (count < 5 & count > 1) {
							per = per + Integer.toString(count) + getResources().getString(R.string.var11);
							}else{
							per = per + Integer.toString(count) + getResources().getString(R.string.var12);
							}
							
						}
					}
						Random rnd = new Random();
						int number = rnd.nextInt(41);

					// Get the layout
					RemoteViews remoteViews = new RemoteViews(
							getApplicationContext().getPackageName(),
							R.layout.widget_layout_citizen_medium);
					
					
					Log.w("WidgetExample", String.valueOf(number));

					// nameMedium shows the names as "Name1 + Name2 = ", and textCountMedium shows
					// per after them.
					remoteViews.setTextViewText(R.id.nameMedium, Name1
								 + " + " + Name2 + " = ");
					
					remoteViews.setTextViewText(R.id.textCountMedium, per);
					
					// Register an onClickListener
					Intent clickIntent = new Intent(getApplicationContext(),
							MediumWidgetProvider.class);

					// Tapping the widget sends the same update broadcast to MediumWidgetProvider,
					// which starts this service again and so refreshes every widget at once.
					clickIntent
							.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					clickIntent.putExtra(
							AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

					// Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one
					// PendingIntent whose extras are replaced by the latest one built; all of them
					// carry the same ID array.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							getApplicationContext(), 0, clickIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					remoteViews.setOnClickPendingIntent(
							R.id.layoutMedium, pendingIntent);

					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}
			
			@Override
			public void onFinish() {
         		
			}
		}.start(); // start Countdowntimer
		
		
		// The timer runs on the main looper and is not tied to the service, so it keeps ticking
		// after stopSelf until the next start replaces it.
		stopSelf();

		super.onStart(intent, startId);

	}
}
