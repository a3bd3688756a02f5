/*
 * Asks the server for the latest app version number and broadcasts whether it is newer than
 * Constants.APP_VERSION. doInBackground sends an empty POST, reads the whole reply as one integer
 * and compares it. onPostExecute turns the boolean into one of two broadcasts, and every failure
 * counts as "no update".
 */
package com.brameria.apps.brameria.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brameria.apps.brameria.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersion extends AsyncTask<Void, Integer, Boolean> {
	private final String TAG = "CheckVersion";
	private Context mContext;
	
	public CheckVersion(Context context) {
		mContext = context;
	}

	@Override 
	protected Boolean doInBackground(Void... arg0) {
		try {
			URL url = new URL(Constants.URL_HOST + Constants.URL_PATH + Constants.URL_CHECK_VERSION_FUNC);

            // OpenConnection
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			// 웹서버로 보내는 명령
			urlConnection.setConnectTimeout(10000); 
			// The connection has up to 10 seconds to connect and 8 seconds per read, and a timeout
			// returns false through the catch.
			urlConnection.setReadTimeout(8000);
			urlConnection.setDoOutput(true);                    // Post로 요청을 할 때 사용
			urlConnection.setDoInput(true);
			
			OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
			// The empty body is written so that a request body exists and the call goes out as a
			// POST.
			osw.write("");
			osw.flush();
			osw.close();
			
			InputStream is = urlConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8"); 
			BufferedReader reader = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			String str;
			// The lines are joined without separators. A body of "1\n2" becomes "12", and a
			// trailing newline is dropped.
			while((str = reader.readLine()) != null){
				sb.append(str);
			}
			reader.close();
			
			// A body that is not numeric throws NumberFormatException and the method returns
			// false. For example, a reply of 12 with APP_VERSION at 11 gives true, and a reply of
			// 11 gives false.
			int version = Integer.parseInt(sb.toString().trim());			
			Log.i("", "version=" + version);
			if (version > Constants.APP_VERSION) {
				// 버전 정보가 더 높으면 업데이트가 필요하다고 판단
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	} 
	
	@Override 
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result); 
		
		Log.i("", "need update?" + result);
		
		// The result is always true or false here, because doInBackground never returns null.
		if (result) {
			Intent mIntent = new Intent("BroadcastApplictionUpdate"); 
			mContext.sendBroadcast(mIntent); 
		} else {
			Intent mIntent = new Intent("BroadcastApplictionUpdateNone"); 
			mContext.sendBroadcast(mIntent); 
		}
	}
}
