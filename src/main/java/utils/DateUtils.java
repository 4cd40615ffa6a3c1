/*
 * Formats the current moment as text in four patterns, building a new SimpleDateFormat on each
 * call with the default locale and time zone. Each method returns null if formatting throws.
 */
package utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	public static String getCurrentTimeStamp() {
		String currentTimeStamp = null;
		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			currentTimeStamp = dateFormat.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();

		}
		return currentTimeStamp;
	}

	/**
	 * Day-first with seconds, unlike getCurrentTimeStamp's year-first, minutes-only pattern.
	 */
	public static String getCurrentTimeStampUpdates() {
		String currentTimeStamp = null;
		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm:ss");
			currentTimeStamp = dateFormat.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();

		}
		return currentTimeStamp;
	}

	public static String getDataString() {
		String currentTimeStamp = null;
		try {

			// Date only, day first, with no time part.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			currentTimeStamp = dateFormat.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();

		}
		return currentTimeStamp;
	}
	
	public static String getHoraString() {
		String currentTimeStamp = null;
		try {

			// Time of day only, on a 24-hour clock, with seconds.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			currentTimeStamp = dateFormat.format(new Date());

		} catch (Exception e) {
			e.printStackTrace();

		}
		return currentTimeStamp;
	}
}
