/*
 * Downloads a remote file into external storage and reads such files back as one string. ONLINE
 * hands the outcome to a caller-supplied AsyncTask instead of returning it.
 */
package utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class ManageJson {
	public Activity ac;
	public JSONObject obj;
	public AQuery aq;

	public ManageJson(Activity _ac) {
		ac = _ac;
		aq = new AQuery(ac);

	}

	public void ONLINE(final String value,String arquivo, final AsyncTask<Boolean, Void, Boolean> asyncTask) {
		File ext = Environment.getExternalStorageDirectory();
		File target = new File(ext, arquivo);
		AjaxCallback<File> call = new AjaxCallback<File>() {

			@Override
			public void callback(String url, File json, AjaxStatus status) {

				if (json != null) {
					// Download success is passed as the task's argument; an AsyncTask can be
					// executed only once, so each ONLINE call needs a fresh task.
					asyncTask.execute(true);
				} else {
					asyncTask.execute(false);
				}

			}

		};
		aq.download(value, target, call);
	}

	/**
	 * Joins the file's lines with no separator, so line breaks vanish; any read failure, including
	 * a missing file, yields an empty string.
	 */
	public String OFFLINE(final String value) {
		String json = "";
		try {
			File ext = Environment.getExternalStorageDirectory();
			File myFile = new File(ext, value);
			BufferedReader br = new BufferedReader(new FileReader(myFile));
			String line;
			while ((line = br.readLine()) != null) {
				json += line;
			}
			br.close();
		} catch (Exception e) {
			json = "";
		}
		return json;
	}
}
