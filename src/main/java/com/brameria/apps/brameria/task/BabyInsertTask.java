/*
 * POSTs new baby data to the insert function and, when STATUS is the insert status, forwards the
 * response's ID as extra IntentBabyDataID on the Success broadcast.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class BabyInsertTask extends BaseTask {

	public BabyInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_insert, Constants.URL_BABY_INSERT_FUNC,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastBabyInsertSuccess", "BroadcastBabyInsertFail");
		answer("ID", "IntentBabyDataID");
	}
}
