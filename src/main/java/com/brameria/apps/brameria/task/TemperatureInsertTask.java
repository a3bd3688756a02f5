/*
 * POSTs daily temperature data to the insert function; a STATUS equal to SERVLET_SUCCESS_INSERT
 * sends the Success broadcast, with no extras and no local table sync.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class TemperatureInsertTask extends BaseTask {

	public TemperatureInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_daily_temperature_insert, Constants.URL_BABY_DAILY_TEMPERATURE_INSERT_FUNC,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastBabyDailyTemperatureInsertSuccess", "BroadcastBabyDailyTemperatureInsertFail");
	}
}
