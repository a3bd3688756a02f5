/*
 * Fetches height and weight records for one baby into HWeightTable and stamps
 * pref_updated_hweight_<baby_id> on success. Rows are upserted by _id; a field missing from a row
 * throws, and only that row is skipped.
 */
package com.brameria.apps.brameria.task;

import android.content.ContentValues;
import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class HWeightViewTask extends BaseTask {

	public HWeightViewTask(Context context, HashMap<String, String> data, String baby_id, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_baby_hweight_view, Constants.URL_BABY_HWEIGHT_VIEW_FUNC,
				Constants.SERVLET_SUCCESS_VIEW, "BroadcastBabyHWeightViewSuccess", "BroadcastBabyHWeightViewFail");
		// baby_id only forms the pref key; the request itself is built from data.
		sync(DBInfo.HWeightTable.CONTENT_URI, "pref_updated_hweight_" + baby_id);
	}

	@Override
	protected ContentValues values(JSONObject joData) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", joData.getLong("_id"));
		contentValues.put("baby", joData.getString("baby"));
		contentValues.put("user_type", joData.getInt("user_type"));
		contentValues.put("user_id", joData.getString("user_id"));
		contentValues.put("height", joData.getDouble("height"));
		contentValues.put("weight", joData.getDouble("weight"));
		// record_date is stored as the server's string, unshifted, while updated gets
		// Constants.TIME_GAP added.
		contentValues.put("record_date", joData.getString("record_date"));
		contentValues.put("is_delete", joData.getInt("is_delete"));
		contentValues.put("updated", joData.getLong("updated") + Constants.TIME_GAP);
		return contentValues;
	}
}
