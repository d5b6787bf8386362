/*
 * Lets the user enter two names, pick a date and choose between two radio options, and keeps them
 * in the default shared preferences under Name11, Name22, Date11 and flag. onCreate restores the
 * names, the date and the radio state from those keys, then attaches a listener that commits flag
 * on each change. Names are written by the save button and again in onDestroy. The date is written
 * only when the date dialog reports a choice, which also broadcasts an update to the
 * MyWidgetProvider widgets. The date is kept as year/month/day with the zero-based month that
 * DatePickerDialog uses.
 */
package com.solbetia.love;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends SherlockActivity {

	EditText ed1; // Поле ввода1
	EditText ed2; // Поле ввода2
	String na;
	RadioButton rb1;
	RadioButton rb2;
	RadioGroup radioGroup;
	String log = "love"; // LOG

	/**
	 * The item is added without an ID, so its ID is 0, which onOptionsItemSelected routes to
	 * InfoActivity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Пункт меню "Информация" в панели действий
		menu.add(R.string.info).setIcon(R.drawable.ic_action_about)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Case 0 matches the one item added in onCreateOptionsMenu; any other ID does nothing, and
		// the event is still reported as handled.
		switch (item.getItemId()) {
		case 0:
			// Открываем экран с информацией
			  Intent i = new Intent(this, InfoActivity.class);
			    startActivity(i);
			break;
		case 1:
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		
	
		 getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4674ff")));
		 
		
		
		// Связываем компоненты интерфейса с логикой
		ed1 = (EditText) findViewById(R.id.editText1);
		ed2 = (EditText) findViewById(R.id.editText2);
		rb1 = (RadioButton) findViewById(R.id.radio1);
		rb2 = (RadioButton) findViewById(R.id.radio2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		// Проверяем радиобаттон
		Boolean rb;
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// flag defaults to true, so a first run selects the first radio button.
		rb = sharedPref.getBoolean("flag", true);

		if (rb.equals(true)) {
			radioGroup.check(R.id.radio1);
			rb1.setChecked(true);
			rb2.setChecked(false);
		} else {
			rb1.setChecked(false);
			rb2.setChecked(true);
		}
		
		 
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The listener is attached only after the initial state is set, so restoring the buttons
		// from flag does not write flag back.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio1:
						 // Each change is committed at once through the single editor captured
						 // above.
						 editor.putBoolean("flag", true);
						 editor.commit();
						break;
					case R.id.radio2:
						editor.putBoolean("flag", false);
						 editor.commit();
						break;
					default:
						break;
					}
			}
		});

		// Восстанавливаем значения
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// These are the keys the widget service reads. They are written by save_OnClick and onDestroy.
		String name1 = prefs.getString("Name11", "");
		String name2 = prefs.getString("Name22", "");
		// Date11 holds year/month/day with a zero-based month, as onDateSet writes it; the default
		// means day 24 of month index 8.
		String mydate = prefs.getString("Date11", "2013/8/24");

		ed1.setText(name1);
		ed2.setText(name2);

		// A stored string without three slash-separated parts, or with a part that is not a
		// number, makes these lines throw and onCreate fail.
		String myyear = mydate.split("/")[0];
		String mymonth = mydate.split("/")[1];
		String myday = mydate.split("/")[2];
		// These fields seed the date dialog, so it opens on the stored date.
		myYear = Integer.parseInt(myyear);
		myMonth = Integer.parseInt(mymonth);
		myDay = Integer.parseInt(myday);
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the names are written here; the date and flag are already committed at the moment
		// they change.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// Names typed but not saved reach the widget keys when the activity is destroyed.
		editor.putString("Name11", ed1.getText().toString());
		editor.putString("Name22", ed2.getText().toString());
		editor.commit();

	}

	/**
	 * Commits both names synchronously and confirms with a toast; the date is not part of this
	 * save.
	 */
	public void save_OnClick(View v) {
		// Store values
		// Get a preferences editor and update the name preference
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.putString("Name11", ed1.getText().toString());
		editor.putString("Name22", ed2.getText().toString());
		editor.commit();
		Log.d(log, "Save: " + ed1.getText().toString()
				+ ed2.getText().toString() + ".");

		Toast.makeText(getApplicationContext(), "Сохранено!", 1000 ).show();

	}

	public void btn1_OnClick(View v) {
	}

	/**
	 * Opens this app's store page through the market URI scheme, using the app's own package name.
	 */
	public void GooglePlay_OnClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.solbetia.love"));
		startActivity(intent);
	}

	/**
	 * showDialog builds the dialog through onCreateDialog only the first time for this ID and
	 * reuses it afterwards, so myYear, myMonth and myDay seed only its first display.
	 */
	public void btn2_OnClick(View v) throws ParseException {
		showDialog(DIALOG_DATE);

	}

	/**
	 * DIALOG_DATE is the only ID onCreateDialog handles. The date fields start at 1 and are
	 * replaced from Date11 in onCreate before any dialog is built.
	 */
	int DIALOG_DATE = 1;
	int myYear = 1;
	int myMonth = 1;
	int myDay = 1;

	// отображаем диалоговое окно для выбора даты
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_DATE) {
			return new DatePickerDialog(this, myCallBack, myYear, myMonth, myDay);
		}
		return super.onCreateDialog(id);
	}

	// установка обработчика выбора даты
	DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, and the stored string keeps that convention: picking day
			// 24 of the ninth month stores year/8/24.
			myYear = year;
			myMonth = monthOfYear;
			myDay = dayOfMonth;
			String dateInString = myYear + "/" + myMonth + "/" + myDay;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();

			try {

				c.setTime(sdf.parse(dateInString));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			Log.d(log, "Установленная дата: " + dateInString);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this).edit();

			// Date11 is committed before the broadcast below, so anything the broadcast triggers
			// that reads Date11 sees the new value.
			editor.putString("Date11", dateInString);

			editor.commit();
			Log.d(log, "Save: " + dateInString);
			
			
			
			
			// обновление всех виджетов
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(getApplication());
			// список всех виджетов текущего провайдера
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(getApplication(),
							MyWidgetProvider.class));
			// создаем интент для обновления
			Intent intent = new Intent(MainActivity.this,
					MyWidgetProvider.class);
			// The explicit intent targets MyWidgetProvider with ACTION_APPWIDGET_UPDATE and the
			// IDs of all its placed widgets, the same action and extra the system uses for widget
			// updates.
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					appWidgetIds);
			// отсылаем
			sendBroadcast(intent);
		}
	};

}
