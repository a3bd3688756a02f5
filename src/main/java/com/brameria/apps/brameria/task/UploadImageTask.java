/*
 * Uploads a local JPEG with a single HTTP PUT to the storage host and passes the new object's URL
 * on through extras under "IntentUploadImage". The constructor hands BaseTask the dialog text and
 * the names of the success and fail broadcasts. request() builds the object name, sends the file
 * and records the URL.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.File;
import java.util.Random;

public class UploadImageTask extends BaseTask {
	private File file;

	public UploadImageTask(Context context, File file, boolean showDialog) {
		super(context, null, showDialog, R.string.dialog_task_upload_image, null, null,
				"BroadcastUploadImageSuccess", "BroadcastUploadImageFail");
		this.file = file;
	}

	/** PUTs the JPEG into the storage bucket under a new name; the object's address is its public URL. */
	@Override
	protected boolean request() throws Exception {
		// The name is the current millis, an underscore and a random number from 0 to 999999, such
		// as "<millis>_42.jpg". Two uploads collide only if both the millisecond and the random
		// part match.
		String name = System.currentTimeMillis() + "_" + new Random().nextInt(1000000) + ".jpg";
		String objectUrl = Constants.URL_STORAGE_HOST + "/" + Constants.AWS_S3_BUCKET + "/" + name;
		// By default the HTTP client's execute() throws on a non-success status, so a failed PUT
		// leaves request() by an exception instead of returning false. disconnect() releases the
		// connection.
		new NetHttpTransport.Builder().build().createRequestFactory()
				.buildPutRequest(new GenericUrl(objectUrl), new FileContent("image/jpeg", file))
				.execute().disconnect();
		// The URL is stored only after execute() returns.
		extras.put("IntentUploadImage", objectUrl);
		return true;
	}
}
