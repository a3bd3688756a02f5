package com.brameria.apps.brameria.task;

import android.content.Context;
import android.content.Intent;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ParentsInsertTask extends BaseTask {
	private String id;
	private String arn;

	public ParentsInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		this(context, data, showDialog, R.string.dialog_task_parents_insert, Constants.URL_PARENTS_INSERT_FUNC);
	}

	ParentsInsertTask(Context context, HashMap<String, String> data, boolean showDialog, int dialogText, String func) {
		super(context, data, showDialog, dialogText, func,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastLoginDataInsertSuccess", "BroadcastLoginDataInsertFail");
	}

	@Override
	protected boolean read(JSONObject jsonObj) throws Exception {
		id = jsonObj.getString("ID");
		arn = jsonObj.getString("ARN");
		return true;
	}

	@Override
	protected void onSuccess(Intent responseIntent) {
		responseIntent.putExtra("IntentUserID", id);
		responseIntent.putExtra("IntentUserArn", arn);
	}
}
