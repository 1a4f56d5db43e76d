package com.garretix.corassist.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import garvalix.ErrorCode;

/** The helper's own formats (the full date, parsing, ids, toasts are util/ and sak/ helpers). */
public class CommonUtil {
	/** A time of day (or the day and time when it is not today) for the screen's texts, e.g. "14:05". */
	public static String FormatTimestamp(long time) {
		Date date = new Date(time);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
		boolean today = day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm").format(date);
	}

	/** A short word for the SDK's error, for the retry dialog's title. */
	public static String GetErrorDesc(ErrorCode err) {
		switch (err) {
			case QCIErr_NETWORK:
			case QCIErr_SERVICE_NETWORK_ERROR:
				return "网络错误";
			case QCIErr_TIMEOUT:
				return "超时";
			case QCIErr_REGISTER_SERVER_ERROR:
				return "注册失败";
			case QCIErr_FORBIDDEN:
				return "不允许";
			default:
				return err.name();
		}
	}
}
