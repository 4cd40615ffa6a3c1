/*
 * Posts an error message, suffixed with the current timestamp in parentheses, to the URL in the
 * url_relatorio string resource as an AQuery request, swallowing every failure.
 */
package utils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmailReport {

	public static void SEND(String exception) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("message", "" + exception + " ("+ DateUtils.getCurrentTimeStamp() +')');
			App.aq.ajax(App.APP.getString(R.string.url_relatorio), params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {

							try {

								// The reply's status code is read and discarded; a missing or
								// malformed reply is ignored.
								int code = json.getJSONObject("status").getInt(
										"code");
							} catch (Exception e) {

							}

						}
					});
		} catch (Exception e) {

		}

	}
}
