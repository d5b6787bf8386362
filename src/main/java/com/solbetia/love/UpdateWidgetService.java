/*
 * Each start of the service replaces a repeating countdown timer whose ticks refresh home-screen
 * widgets. On every tick, the names under Name11 and Name22 and a start date under Date11 are read
 * from default shared preferences. The time from that date to today is turned into a phrase, and a
 * random quote is chosen from a list built for the device language. The names, quote and phrase go
 * into a RemoteViews for each widget id carried by the starting intent, with a tap that broadcasts
 * an update to MyWidgetProvider. The timer lives in a static field so a later start can cancel it,
 * and the service stops itself right after starting it.
 */
package com.solbetia.love;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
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
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;

public class UpdateWidgetService extends Service {
	/**
	 * Tag for the per-tick debug logs; the lifecycle and widget-count logs use LOG instead.
	 */
	String log = "love";
	/**
	 * Builds a local-time epoch value through Calendar with a zero-based month, so (1, 0, 2099, 0,
	 * 0) is midnight on 1 January 2099. Seconds are set to zero, but the millisecond field keeps
	 * the current clock's value, so two calls can differ by up to 999 ms.
	 */
	public long dateToMilliSeconds(int day, int month, int year, int hour, int min) {
	    Calendar c = Calendar.getInstance();
	    c.set(year, month, day, hour, min,  0);
	    return c.getTimeInMillis();
	}
	
    private static final String LOG = "com.solbetia.love";
    // The timer of the latest start. The service stops right after each start, so it is kept here.
    private static CountDownTimer timer;
	 
	    // this method is called when service has started
	    @Override
	    public void onStart(Intent intent, int startId) {
	
	        Log.i(LOG, "Called");
	        
	    	// The first argument is read as a duration, so the epoch value from dateToMilliSeconds
	    	// makes the timer run for that many milliseconds. The interval is 60*60*1000*12 =
	    	// 43,200,000 ms, one tick every 12 hours, and the first tick fires right after
	    	// start(). A new start cancels the previous start's timer.
	    	if (timer != null) {
	    		timer.cancel();
	    	}
	    	timer = new CountDownTimer(dateToMilliSeconds(1, 0, 2099, 0, 0), 60 * 60 * 1000 * 12)
	    {

	    	public void onTick(long millisUntilFinished)
	    	{
	    		// Fallback list for languages other than ru and en; it pairs with number staying 0
	    		// below, so index 0 is valid for it.
	    		String[] citis = new String[1];

	    		
				citis[0] = "“Любовь - счастливое безумие”";
	    		

		        
		        Log.d(log, "msg");
		        
				Context context = getBaseContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// Missing names are read as empty strings and still render, giving " +  = " in the
				// name view.
				String name1 = prefs.getString("Name11", "");
				String name2 = prefs.getString("Name22", "");
				// The date is stored as year/month/day with a zero-based month, as the conversion
				// below shows, so the default 2013/8/24 means 24 September 2013.
				String mydate = prefs.getString("Date11", "2013/8/24");
				
				Log.d(log,"Load: "+name1+" | "+name2+" | "+mydate+".");
				
				Log.d(log,  "Locale.getDefault().getLanguage(): " + Locale.getDefault().getLanguage());
				// The array length set in each branch must match the bound given to Random.nextInt
				// further down: 42 for ru and 8 for en.
				if (Locale.getDefault().getLanguage().equals("ru")){

	    		citis = new String[42];
	
				
				citis[0] = "“Любовь - счастливое безумие”";
		        
		        citis[1] = "“Нет любви к жизни без отчаяния в ней”";
		        
		        citis[2] = "“Берегите любовь всем невзгодам на зло”";
		        
		        citis[3] = "“Люби жизнь, и жизнь тоже полюбит тебя. Люби людей, и люди ответят тебе любовью”";
		        
		        citis[4] = "“Тайны человеческой жизни велики, а любовь — самая недоступная из этих тайн”";
		        
		        citis[5] = "“Любить — значит жить жизнью того, кого любишь”";
		        
		        citis[6] = "“Любовь побеждает страх”";

		        citis[7] = "“Любовь — это казна счастья: чем больше она дает, тем больше получает”";

		        citis[8] = "“Страхи — самое большое испытание в любви. Преодолевая их, приближаешь чувства к вечности...”";

		        citis[9] = "“Чем сильнее пытаешься отгородиться от чувств, тем больше в них увязаешь. Это и есть любовь.”";

		        citis[10] = "“Как и любовь, духи должны пленить женщину с первого взгляда…”";

		        citis[11] = "“Самая нежная любовь состоит в том, чтобы прощать друг друга”";
		        
		        citis[12] = "“Любовь — это огонь, зажигающий душу.”";

		        citis[13] = "“Любить — значит жить сердцем.”";

		        citis[14] = "“Смотрите на то — любите ли вы других, а не на то — любят ли вас другие.”";

		        citis[15] = "“Тот, кто не любит, не живет.”";

		        citis[16] = "“Нет на свете силы более могущественной, чем любовь.”";

		        citis[17] = "“Любить - это значит находить в счастье другого свое собственное счастье”";
		        
		        citis[18] = "“Любовь никогда не просит, она всегда дает.”";
		        
		        citis[19] = "“В одном часе любви – целая жизнь. ”";
		        
		        citis[20] = "“Любовь - единственная страсть, которая не выносит ни прошлого, ни будущего.”";
		        
		        citis[21] = "“Любовь одна, но подделок под нее — тысячи.”";
		        
		        citis[22] = "“Чем больше мы отдаем, тем больше обретаем; чем больше любим, тем больше любимы.”";
		        
		        citis[23] = "“Любовь — настоящий Орфей, поднявший человечество из животного состояния.”";
		        
		        citis[24] = "“Любовь ранит даже богов.”";
		        
		        citis[25] = "“Все побеждает любовь, покоримся ж и мы ее власти.”";
		        
		        citis[26] = "“Любовь — это стремление добиться дружбы того, кто привлекает своей красотой.”";
		        
		        citis[27] = "“Любовь травами не лечится.”";
		        
		        citis[28] = "“Любить — это находить в счастье другого свое собственное счастье.”";
		        
		        citis[29] = "“Равенство — самая прочная основа любви.”";
		        
		        citis[30] = "“Любовь сильнее всего, святее всего, несказаннее всего.”";
		        
		        citis[31] = "“Влюбленный всегда готов поверить в реальность того, чего он опасается.”";
		        
		        citis[32] = "“Старая любовь не забывается.”";
		        
		        citis[33] = "“Так уж устроено природой: ничто так не усиливает любовь к человеку, как страх его лишиться.”";
		        
		        citis[34] = "“Ни ум, ни сердце, ни душа В любви не стоят ни гроша.”";
		        
		        citis[35] = "“Обманутый в любви не знает снисхожденья.”";
		        
		        citis[36] = "“Всякое препятствие любви только усиливает ее.”";
		        
		        citis[37] = "“Ни один человек не способен понять, что такое настоящая любовь, пока не проживет в браке четверть века.”";
		        
		        citis[38] = "“Любовь трудней сломить, чем полчища врагов.”";
		        
		        citis[39] = "“Любовь отдает себя в дар; купить ее невозможно.”";
		        
		        citis[40] = "“Сдержан только тот, кто перестал любить.”";
		        
		        citis[41] = "“Недостатки подруги ускользают от внимания влюбленного.”";

		        }else if (Locale.getDefault().getLanguage().equals("en")){


                    citis = new String[8];


                    citis[0] = "“You know you're in love when you can't fall asleep because reality is finally better than your dreams.”";

                    citis[1] = "“A friend is someone who knows all about you and still loves you.”";

                    citis[2] = "“It is better to be hated for what you are than to be loved for what you are not.”";

                    citis[3] = "“We accept the love we think we deserve.”";

                    citis[4] = "“As he read, I fell in love the way you fall asleep: slowly, and then all at once.”";

                    citis[5] = "“It is not a lack of love, but a lack of friendship that makes unhappy marriages.”";

                    citis[6] = "“Love all, trust a few, do wrong to none.”";

                    citis[7] = "“The real lover is the man who can thrill you by kissing your forehead or smiling into your eyes or just staring into space.”";



                }
				
				// Get the widget manager and ids for this widget provider, including any instances that have been created
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				// The anonymous timer captures the starting intent, so every tick updates the same
				// ids. That intent must carry EXTRA_APPWIDGET_IDS, or the length log below throws.
				int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				
				ComponentName thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider.class);
				// These ids are only logged for comparison; the loop below uses the ids from the
				// intent.
				int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);
				Log.w(LOG, "From Intent" + allWidgetIds.length);
				Log.w(LOG, "Direct" + allWidgetIds2.length);

				// Everything below is recomputed for each id, so each widget gets its own random
				// quote while sharing the same names and period.
				for (int widgetId : allWidgetIds) {

					
		        	Calendar cb = Calendar.getInstance();
		        	int  mYearb = cb.get(Calendar.YEAR);
		        	int mMonthb = cb.get(Calendar.MONTH);
		        	int mDayb = cb.get(Calendar.DAY_OF_MONTH);
		        	
		        	 // Calendar.MONTH is zero-based, so 15 January 2024 gives "2024/0/15"; this
		        	 // string feeds only the parse attempt and the log.
		        	 String dateInStringb =  
		        	            new StringBuilder()
		        	            .append(mYearb).append("/")
		        	            .append(mMonthb).append("/")
		        	            .append(mDayb).toString();

		        	 SimpleDateFormat sdfb = new SimpleDateFormat("yyyy-MM-dd");
		        	 cb = Calendar.getInstance();
					try {
						cb.setTime(sdfb.parse(dateInStringb));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.d(log,"Сегодняшняя дата: "+dateInStringb);
		        	
					
					
					// mydate must split into at least three integer parts. Otherwise the indexing
					// or Integer.parseInt throws and the tick ends.
					String myyear = mydate.split("/")[0];
					String mymonth = mydate.split("/")[1];
					String myday = mydate.split("/")[2];
					
					// The Date constructor takes years since 1900 and a zero-based month, and
					// rolls over out-of-range values. So "2013/8/24" becomes 24 September 2013,
					// and a day of 31 in a 30-day month moves into the next month.
					Date date = new Date(Integer.parseInt(myyear) - 1900, Integer.parseInt(mymonth), Integer.parseInt(myday));
					
					Log.d(log,"Загруженная дата1: "+date.getYear()+"/"+date.getMonth()+"/"+date.getDate());
					// The year goes in without subtracting 1900, but getYear returns the same
					// number back. The end date below therefore uses it directly, while the start
					// date adds 1900 again.
					Date date1 = new Date(mYearb, mMonthb, mDayb);
					Log.d(log,"Загруженная дата2: "+date1.getYear()+"/"+date1.getMonth()+"/"+date1.getDate());
					

					// Joda months are 1-based, hence the +1 on both dates; both sit at local
					// midnight, so the period has no time part.
					DateTime start = new DateTime(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), 0, 0, 0, 0);
					DateTime end = new DateTime(date1.getYear(), date1.getMonth() + 1, date1.getDate(), 0, 0, 0, 0);
					
					// The standard period type splits into years, months, weeks and days. For
					// example, 24 September 2013 to 15 January 2024 gives 10 years, 3 months, 3
					// weeks and 1 day, since 24 December 2023 to 15 January 2024 is 22 days. If
					// the stored date is after today, every nonzero field is negative.
					Period period = new Period(start, end);
									
					Log.d(log,(period.getYears()+" лет "+period.getMonths()+" месяцев,"+period.getWeeks()+" недель "+period.getDays()+" дня."));
					
					
					String per= "";
					SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					// The preference "flag", true when absent, chooses between the broken-down
					// period and a single day count.
					boolean mode = prefs1.getBoolean("flag", true);
					
					
					if (mode){	
						
						
						// Each unit picks one of three resource suffixes: exactly 1, 2 to 4, or
						// anything else, which includes 5 and up, 21 and negative values. A zero
						// unit adds nothing, so when the stored date is today the text stays
						// empty. The example above yields 10 with var3, 3 with var5, 3 with var8
						// and 1 with var10, appended in that order.
						if (period.getYears() != 0){
							if (period.getYears()==1){
								per=per + (period.getYears()+getResources().getString(R.string.var1));
							}else if (((period.getYears() > 1)&(period.getYears() < 5))){
								per=per + (period.getYears()+getResources().getString(R.string.var2));
							}else{
								per=per + (period.getYears()+getResources().getString(R.string.var3));
							}
						}
						Log.w("love", "PER = "+per);
						
						
						if (period.getMonths() != 0){
							if (period.getMonths()==1){
								per=per + (period.getMonths()+getResources().getString(R.string.var4));
							}else if (((period.getMonths() > 1)&(period.getMonths() < 5))){
								per=per + (period.getMonths()+getResources().getString(R.string.var5));
							}else{
								per=per + (period.getMonths()+getResources().getString(R.string.var6));
							}
						}
						Log.w("love", "PER = "+per);
						
						if (period.getWeeks() != 0){
							if (period.getWeeks()==1){
								per=per + (period.getWeeks()+getResources().getString(R.string.var7));
							}else if (((period.getWeeks() > 1)&(period.getWeeks() < 5))){
								per=per + (period.getWeeks()+getResources().getString(R.string.var8));
							}else{
								per=per + (period.getWeeks()+getResources().getString(R.string.var9));
							}
						}						
						Log.w("love", "PER = "+per);
						
						if (period.getDays() != 0){
							if (period.getDays()==1){
								per=per + (period.getDays()+getResources().getString(R.string.var10));
							}else if (((period.getDays() > 1)&(period.getDays() < 5))){
								per=per + (period.getDays()+getResources().getString(R.string.var11));
							}else{
								per=per + (period.getDays()+getResources().getString(R.string.var12));
							}
						}
					}
				
					else{
						
						
						
						// Whole days between the two midnights, for example 3765 for 24 September
						// 2013 to 15 January 2024. That count, zero, and any negative count from a
						// future stored date all take var12.
						int count = Days.daysBetween(start.withTimeAtStartOfDay(),end.withTimeAtStartOfDay()).getDays();
						Log.d("love", "count " + count);
						if (count==0){
							per=per + (Integer.toString(count)+getResources().getString(R.string.var12));
						}else if (count==1){
							per=per + (Integer.toString(count)+getResources().getString(R.string.var10));
						}else if (((count < 5)&(count > 1))){
							per=per + (Integer.toString(count)+getResources().getString(R.string.var11));
						}else{
							per=per + (Integer.toString(count)+getResources().getString(R.string.var12));
						}
						
					}
					
					Log.w("love", "PER = "+per);
					
					// Stays 0 for other languages, matching the one-element fallback list.
					int number = 0;

					if (Locale.getDefault().getLanguage().equals("ru")){
						number = new Random().nextInt(42);
					}else if (Locale.getDefault().getLanguage().equals("en")){
						number = new Random().nextInt(8);
					}

					  // A fresh RemoteViews is built for each widget, and updateAppWidget replaces
					  // that widget's whole view state with it.
					  RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout_citizen);
					  Log.w("WidgetExample", String.valueOf(number));
					  // Set the text
					  remoteViews.setTextViewText(R.id.name, ( name1 + " + " + name2 + " = "));
					  // The name view shows "name1 + name2 = ", followed by the quote, a fixed
					  // label from resources and the period phrase.
					  remoteViews.setTextViewText(R.id.textCitizen1, citis[number]);
					  remoteViews.setTextViewText(R.id.text3,getResources().getString(R.string.textview5));
					  remoteViews.setTextViewText(R.id.textCount2, per);
					  
					  
					  
					  // Register an onClickListener
					  Intent clickIntent = new Intent(getApplicationContext(), MyWidgetProvider.class);
					    
					  clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					  // The tap carries the same ids the service was started with, not the ids the
					  // manager reported.
					  clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
					    
					  // Request code 0 with FLAG_UPDATE_CURRENT means all widgets share one
					  // PendingIntent, and each creation replaces its extras with the current ids.
					  PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					  remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
					  appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}

	    	}
	    	
	    	// Nothing refreshes the widgets once the timer's duration runs out.
	    	public void onFinish() { }
	    }

	    .start();
	

	// The timer runs on this thread's looper and is not cancelled here, so it keeps ticking after
	// stopSelf until the next start replaces it.
	stopSelf();
	super.onStart(intent, startId);
	    }
	 
	    /**
	     * Binding is not supported, so clients can only start the service.
	     */
	    @Override
	    public IBinder onBind(Intent intent) {
	        return null;
	    }
	
	
	}
