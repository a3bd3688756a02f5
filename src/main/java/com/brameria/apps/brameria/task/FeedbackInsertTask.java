/*
 * POSTs feedback form data to the insert function; the insert STATUS sends the Success broadcast
 * without extras, and any other outcome sends the Fail broadcast.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class FeedbackInsertTask extends BaseTask {

	public FeedbackInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_feedback_insert, Constants.URL_FEEDBACK_INSERT_FUNC,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastFeedbackInsertSuccess", "BroadcastFeedbackInsertFail");
	}
}
