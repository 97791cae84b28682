/*
 * Builds one JSON event record per count call, encodes it, and queues it as an upload URL for the
 * inherited message store. Each addCount overload starts from initParams, which opens the object
 * with device fields and a timestamp, then appends a "value" member and the closing brace in its
 * own way. addMessage then checks the appkey, encodes the event type and the record, assembles the
 * query string after getUploadUrl, and hands the result on unless it reaches 4000 characters.
 */
package com.lorririx.statistics.bf;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.statistics.BfCountConst;
import com.lorririx.statistics.BfCountEncoder;
import com.lorririx.statistics.mycount.MyCountImpl;
import com.lorririx.statistics.util.BfCountUtils;
import com.lorririx.statistics.util.StaticUtils;
import com.lorririx.statistics.util.StatisticLogHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BfCount extends MyCountImpl {

	/**
	 * SimpleDateFormat keeps mutable state, so this shared instance is only used inside
	 * synchronized(loggerDateFormat).
	 */
	private static SimpleDateFormat loggerDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	protected BfCount(Context context) {
		super(context);
	}

	@Override
	public void addCount(Context context, String ltype) {
		// With no value the record ends in "value":"" so every record has the same set of keys.
		addMessage(context, ltype, initParams(context).append("\"value\":\"\"}")
				.toString());
	}

	@Override
	public void addCount(Context context, String ltype,
			HashMap<String, String> values) {
		// The map's JSON is appended without quotes, so "value" holds a nested object rather than
		// a string.
		String value = StaticUtils.hashMapToJson(values);
		StringBuilder log = initParams(context);
		log.append("\"value\":").append(value).append("}");
		addMessage(context, ltype, log.toString());

	}

	@Override
	public void addCount(Context context, String ltype, String value) {
		StringBuilder log = initParams(context);
		log.append("\"value\":\"").append(value).append("\"}");
		addMessage(context, ltype, log.toString());
	}

	@Override
	public String getUploadUrl() {
		return BfCountConst.UPLOAD_URL;
	}

	/**
	 * The returned builder ends with a comma after itime, so each caller must append exactly one
	 * member and the closing brace to get valid JSON.
	 */
	private StringBuilder initParams(Context context) {
		String itime;
		synchronized (loggerDateFormat) {
			itime = loggerDateFormat.format(new Date());
		}
		StringBuilder log = new StringBuilder();
		log.append("{\"uuid\":\"")
				.append(BfCountUtils.getUUID(context))
				.append("\",\"imei\":\"")
				.append(BfCountUtils.getIMEI(context))
				.append("\",\"uid\":\"")
				.append(BfCountUtils.getIMEI(context))
				.append("\",\"userid\":\"")
				.append(BfCountUtils.getUserId())
				.append("\",\"androidid\":\"")
				.append(BfCountUtils.getAndroidId(context))
				.append("\",\"mac\":\"")
				.append(BfCountUtils.getMac(context))
				.append("\",\"mtype\":\"")
				.append(BfCountUtils.getMtype())
				.append("\",\"mos\":\"")
				.append(BfCountUtils.getOS())
				.append("\",\"ver\":\"")
				.append(BfCountUtils.getVersion(context))
				.append("\",\"gid\":\"")
				.append(BfCountUtils.getGid(context))
				.append("\",\"unet\":\"")
				.append(BfCountUtils.getUnet(context))
				.append("\",\"itime\":\"")
				.append(itime)
				.append("\",");
		return log;
	}

	private void addMessage(Context context, String ltype, String log) {
		// 验证

		if (TextUtils.isEmpty(BfCountUtils.getAppkey(context))) {
			// Without an appkey the event is dropped here, before any encoding work, and only a
			// warning is logged.
			StatisticLogHelper.w("BfCount", "Appkey should not be empty.");
			return;
		}

		StatisticLogHelper.w("BfCount", "ltype = " + ltype + ";log = " + log);

		String uploadLtype = BfCountEncoder.getInstance().encode(context, this,
				ltype);
		String ulogger = null;
		// Flag 1 routes the record through BfCountEncoder; any other value URL-encodes it as
		// UTF-8, turning a space into %20 instead of the "+" URLEncoder produces.
		if (BfCountUtils.getEncrypt(context) == 1) {
			ulogger = BfCountEncoder.getInstance().encode(context, this, log);
		} else {
			try {
				ulogger = URLEncoder.encode(log, "UTF-8").replace("+", "%20");
			} catch (Exception e) {
				StatisticLogHelper.w("BfCount", "URLEncoder exception.");
				return;
			}
		}

		// String.valueOf makes a null URL read "null". Because "enc=" follows directly, the prefix
		// must already end with "?" or "&".
		StringBuilder countURL = new StringBuilder(String.valueOf(getUploadUrl()));
		countURL.append("enc=").append(BfCountUtils.getEncrypt(context));
		countURL.append("&appkey=").append(BfCountUtils.getAppkey(context));
		countURL.append("&ltype=").append(uploadLtype);
		countURL.append("&log=").append(ulogger);

		// Oversized URLs are discarded with only a log line; the event is lost.
		if (countURL.length() >= 4000) {
			StatisticLogHelper.w("BfCount", "URL is too long.");
		} else {
			BfCountMessage message = new BfCountMessage(0L,
					countURL.toString(), 0L);
			// The inherited overload stores the finished URL; this method does not send anything
			// itself.
			addMessage(message);
		}

	}

}
