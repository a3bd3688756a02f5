/*
 * POSTs parent changes; on the updated status, the Success broadcast carries the response's ARN as
 * IntentUserArn, and a missing ARN key turns the call into a failure.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class ParentsUpdateTask extends BaseTask {

	public ParentsUpdateTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_parents_update, Constants.URL_PARENTS_UPDATE_FUNC,
				Constants.SERVLET_SUCCESS_UPDATED, "BroadcastParentsUpdateSuccess", "BroadcastParentsUpdateFail");
		answer("ARN", "IntentUserArn");
	}
}
