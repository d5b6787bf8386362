/*
 * Handles widget update broadcasts by starting MediumUpdateWidgetService with the IDs of every
 * placed MediumWidgetProvider widget, so the service, not this receiver, builds and pushes the
 * views.
 */
package com.solbetia.love;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediumWidgetProvider extends AppWidgetProvider {
	private static final String LOG = "widget.com.com";

	/**
	 * Вызывается при обновлении виджета
	 **/
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.w(LOG, "onUpdate method called \tMedium");

		ComponentName thisWidget = new ComponentName(context,
				MediumWidgetProvider.class);

		// The appWidgetIds argument is not used; all IDs for this provider are sent, so an update
		// for one widget refreshes them all.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		Intent intent = new Intent(context.getApplicationContext(),
				MediumUpdateWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

		context.startService(intent);

	}

  }
