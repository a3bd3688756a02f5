/*
 * Fetches growth records for one baby and mirrors the DATA rows into GrowthTable; the per-baby key
 * pref_updated_growth_<baby_id> is stamped only on success. values copies each field by name, and
 * a missing field throws, making readRows skip that row.
 */
package com.brameria.apps.brameria.task;

import android.content.ContentValues;
import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class GrowthViewTask extends BaseTask {

	public GrowthViewTask(Context context, HashMap<String, String> data, String baby_id, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_growth_view, Constants.URL_BABY_GROWTH_VIEW_FUNC,
				Constants.SERVLET_SUCCESS_VIEW, "BroadcastBabyGrowthViewSuccess", "BroadcastBabyGrowthViewFail");
		// baby_id only names the pref key; which records come back is decided by data.
		sync(DBInfo.GrowthTable.CONTENT_URI, "pref_updated_growth_" + baby_id);
	}

	@Override
	protected ContentValues values(JSONObject joData) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", joData.getLong("_id"));
		contentValues.put("baby", joData.getString("baby"));
		contentValues.put("user_type", joData.getInt("user_type"));
		contentValues.put("user_id", joData.getString("user_id"));
		// Both times and updated are shifted by Constants.TIME_GAP before storing; the other
		// fields are copied unchanged.
		contentValues.put("times", joData.getLong("times") + Constants.TIME_GAP);
		contentValues.put("is_organizer", joData.getInt("is_organizer"));
		contentValues.put("content", joData.getString("content"));
		contentValues.put("picture", joData.getString("picture"));
		contentValues.put("is_delete", joData.getInt("is_delete"));
		contentValues.put("updated", joData.getLong("updated") + Constants.TIME_GAP);
		return contentValues;
	}
}
