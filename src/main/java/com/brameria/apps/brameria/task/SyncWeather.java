/*
 * Fetches the Wx, MinT and MaxT forecast elements for the city given as the first execute()
 * argument and stores the first period of each in four Constants statics, which other code can
 * read after BroadcastSyncWeatherSuccess. The statics change only when all three elements are
 * found. A network or parse error, or a missing element, leaves them as they were and sends
 * BroadcastSyncWeatherFail.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brameria.apps.brameria.Constants;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the weather bureau's county forecast for a city and keeps its first period in Constants.CURRENT_WEATHER_*. */
public class SyncWeather extends AsyncTask<String, Void, Integer> {
	private final String TAG = "SyncWeather";
	private Context mContext;

	public SyncWeather(Context context) {
		this.mContext = context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// params[0] is read here, before the try, so execute() must be given the city.
		Log.d(TAG, "doInBackground() city=" + params[0]);
		try {
			String url = Constants.URL_WEATHER_HOST + Constants.URL_WEATHER_FORECAST + "?locationName="
					+ URLEncoder.encode(params[0], "UTF-8") + "&elementName=Wx,MinT,MaxT";
			String jsonData = new NetHttpTransport.Builder().build().createRequestFactory()
					.buildGetRequest(new GenericUrl(url)).execute().parseAsString();
			Log.d(TAG, jsonData);
			// Only the first location in the response is used.
			JSONArray elements = new JSONObject(jsonData).getJSONObject("records").getJSONArray("location")
					.getJSONObject(0).getJSONArray("weatherElement");
			String wx = null, minT = null, maxT = null;
			int dn = -1;
			for (int i = 0; i < elements.length(); i++) {
				JSONObject element = elements.getJSONObject(i);
				JSONObject time = element.getJSONArray("time").getJSONObject(0);
				JSONObject parameter = time.getJSONObject("parameter");
				String name = element.getString("elementName");
				if (name.equals("Wx")) {
					// The weather code is padded to two digits, e.g. "3" becomes "03"; a
					// non-numeric value throws and the call fails.
					wx = String.format("%02d", Integer.parseInt(parameter.getString("parameterValue")));
					// startTime is "yyyy-MM-dd HH:mm:ss"; a period starting 06:00..17:59 is day
					int hour = Integer.parseInt(time.getString("startTime").substring(11, 13));
					// Examples: hour 05 gives 0, hours 06 and 17 give 1, and hour 18 gives 0.
					dn = hour >= 6 && hour < 18 ? 1 : 0;
				} else if (name.equals("MinT")) {
					// Temperatures are read from parameterName, while Wx is read from
					// parameterValue.
					minT = parameter.getString("parameterName");
				} else if (name.equals("MaxT")) {
					maxT = parameter.getString("parameterName");
				}
			}
			if (wx != null && minT != null && maxT != null) {
				Constants.CURRENT_WEATHER_WX = wx;
				Constants.CURRENT_WEATHER_WX_DN = dn;
				Constants.CURRENT_WEATHER_MINT = minT;
				Constants.CURRENT_WEATHER_MAXT = maxT;
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute result=" + result);
		try {
			mContext.sendBroadcast(new Intent(result == 1 ? "BroadcastSyncWeatherSuccess" : "BroadcastSyncWeatherFail"));
		} catch (Exception err) {
		}
	}
}
