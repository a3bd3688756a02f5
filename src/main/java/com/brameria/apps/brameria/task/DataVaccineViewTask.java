/*
 * Fetches the vaccine list, mirrors its DATA rows into DataVaccineTable and stamps
 * pref_updated_data_vaccine on success. values copies each field by name; a missing or mistyped
 * field throws, and readRows then skips only that row.
 */
package com.brameria.apps.brameria.task;

import android.content.ContentValues;
import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class DataVaccineViewTask extends BaseTask {

	public DataVaccineViewTask(Context context, HashMap<String, String> data, boolean showDialog) {
		super(context, data, showDialog, R.string.dialog_task_data_vaccine_view, Constants.URL_DATA_VACCINE_VIEW_FUNC,
				Constants.SERVLET_SUCCESS_VIEW, "BroadcastDataVaccineViewSuccess", "BroadcastDataVaccineViewFail");
		sync(DBInfo.DataVaccineTable.CONTENT_URI, "pref_updated_data_vaccine");
	}

	@Override
	protected ContentValues values(JSONObject joData) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", joData.getLong("_id"));
		contentValues.put("name", joData.getString("name"));
		contentValues.put("description", joData.getString("description"));
		contentValues.put("rule", joData.getString("rule"));
		contentValues.put("flag", joData.getLong("flag"));
		contentValues.put("lang", joData.getString("lang"));
		// readRows calls values only for rows whose is_delete is not 1, so the stored value is
		// never 1.
		contentValues.put("is_delete", joData.getInt("is_delete"));
		// Only updated is shifted by Constants.TIME_GAP; every other field is copied as received.
		contentValues.put("updated", joData.getLong("updated") + Constants.TIME_GAP);
		return contentValues;
	}
}
