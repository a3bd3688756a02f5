package com.brameria.apps.brameria.task;

import android.content.Context;
import android.content.Intent;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ParentsUpdateTask extends BaseTask {
	private String arn;

	public ParentsUpdateTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_parents_update, Constants.URL_PARENTS_UPDATE_FUNC,
				Constants.SERVLET_SUCCESS_UPDATED, "BroadcastParentsUpdateSuccess", "BroadcastParentsUpdateFail");
	}

	@Override
	protected boolean read(JSONObject jsonObj) throws Exception {
		arn = jsonObj.getString("ARN");
		return true;
	}

	@Override
	protected void onSuccess(Intent responseIntent) {
		responseIntent.putExtra("IntentUserArn", arn);
	}
}
