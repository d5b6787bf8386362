/*
 * Hands every widget update to UpdateWidgetService. On each update it collects the ids of all
 * widgets of this provider, puts them in the EXTRA_APPWIDGET_IDS extra of a service intent and
 * starts the service, which draws the views.
 */
package com.solbetia.love;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Provider for the small widget. Building the views is left to UpdateWidgetService.
 */
public class MyWidgetProvider extends AppWidgetProvider {
	private static final String LOG = "widget.com.com";

	/**
	 * Вызывается при обновлении виджета
	 **/
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.w(LOG, "onUpdate method called");

		ComponentName thisWidget = new ComponentName(context,
				MyWidgetProvider.class);

		// All ids of this provider are passed, so every small widget is redrawn on any update.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		Intent intent = new Intent(context.getApplicationContext(),
				UpdateWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

		// The call returns right after the start request, so the widgets are redrawn later by the
		// service; onUpdate itself builds no views.
		context.startService(intent);
	}
}
