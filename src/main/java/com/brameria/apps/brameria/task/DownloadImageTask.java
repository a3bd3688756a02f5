/*
 * Saves the image at url into LOCAL_DIR_NAME under the public pictures folder. It replaces
 * BaseTask's request, so no POST, STATUS check or answer extras run, and data, func and status are
 * passed as null. Any exception reaches doInBackground and ends in the Fail broadcast.
 */
package com.brameria.apps.brameria.task;

import android.content.Context;
import android.os.Environment;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class DownloadImageTask extends BaseTask {
	private String url;

	public DownloadImageTask(Context context, String url, boolean showDialog) {
		super(context, null, showDialog, R.string.dialog_task_download_image, null, null,
				"BroadcastDownloadImageSuccess", "BroadcastDownloadImageFail");
		this.url = url;
	}

	/** GETs the picture into the pictures folder's LOCAL_DIR_NAME, named after the URL's last segment. */
	@Override
	protected boolean request() throws Exception {
		GenericUrl genericUrl = new GenericUrl(url);
		List<String> parts = genericUrl.getPathParts();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.LOCAL_DIR_NAME);
		dir.mkdirs();
		// The file takes the URL's last path part, so ".../a/b.jpg" writes b.jpg, and a same-named
		// file is overwritten.
		File file = new File(dir, parts.get(parts.size() - 1));
		OutputStream out = new FileOutputStream(file);
		try {
			new NetHttpTransport.Builder().build().createRequestFactory().buildGetRequest(genericUrl).execute().download(out);
		} catch (Exception e) {
			// A failed download closes the stream and deletes the partial file before rethrowing.
			out.close();
			file.delete();
			throw e;
		}
		out.close();
		return true;
	}
}
