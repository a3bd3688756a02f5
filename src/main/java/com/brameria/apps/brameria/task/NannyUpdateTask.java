/*
 * POSTs nanny changes to the update function; STATUS must equal the updated status, and the
 * Success broadcast carries no extras and syncs no table.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

public class NannyUpdateTask extends BaseTask {

	public NannyUpdateTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_nanny_update, Constants.URL_NANNY_UPDATE_FUNC,
				Constants.SERVLET_SUCCESS_UPDATED, "BroadcastNannyUpdateSuccess", "BroadcastNannyUpdateFail");
	}
}
