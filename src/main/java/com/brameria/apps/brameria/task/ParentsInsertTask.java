/*
 * POSTs new parent data and, on the insert status, sends BroadcastLoginDataInsertSuccess with the
 * response's ID as IntentUserID and its ARN as IntentUserArn.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class ParentsInsertTask extends BaseTask {

	public ParentsInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		this(context, data, showDialog, R.string.dialog_task_parents_insert, Constants.URL_PARENTS_INSERT_FUNC);
	}

	/**
	 * Package-private, so NannyInsertTask can reuse the status, broadcasts and answers with its
	 * own dialog text and function.
	 */
	ParentsInsertTask(Context context, HashMap<String, String> data, boolean showDialog, int dialogText, String func) {
		super(context, data, showDialog, dialogText, func,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastLoginDataInsertSuccess", "BroadcastLoginDataInsertFail");
		answer("ID", "IntentUserID", "ARN", "IntentUserArn");
	}
}
