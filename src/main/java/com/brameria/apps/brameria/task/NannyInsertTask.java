/*
 * Goes through ParentsInsertTask's package-private constructor, swapping in the nanny dialog text
 * and nanny insert function while keeping its status check and ID/ARN answers.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

/** Sends the same broadcast and extras as ParentsInsertTask. */
public class NannyInsertTask extends ParentsInsertTask {

	public NannyInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_nanny_insert, Constants.URL_NANNY_INSERT_FUNC);
	}
}
