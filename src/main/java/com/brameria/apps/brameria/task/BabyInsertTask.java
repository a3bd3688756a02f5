package com.brameria.apps.brameria.task;

import android.content.Context;
import android.content.Intent;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

import java.util.HashMap;

import org.json.JSONObject;

public class BabyInsertTask extends BaseTask {
	private String id;

	public BabyInsertTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_insert, Constants.URL_BABY_INSERT_FUNC,
				Constants.SERVLET_SUCCESS_INSERT, "BroadcastBabyInsertSuccess", "BroadcastBabyInsertFail");
	}

	@Override
	protected boolean read(JSONObject jsonObj) throws Exception {
		id = jsonObj.getString("ID");
		return true;
	}

	@Override
	protected void onSuccess(Intent responseIntent) {
		responseIntent.putExtra("IntentBabyDataID", id);
	}
}
