/*
 * Background task that posts a crash or error report to the ApiHelper report URL as a URL-encoded
 * form. collectAndSend gathers the app name and package, build ID, device make and model with
 * saved screen details, storage and app-count figures placed ahead of the trace, the app version,
 * and the OS and SDK versions. It sends them under keys from RequestParams. Collection and sending
 * catch their own failures, so a partly filled report is still sent and a failed send is only
 * logged.
 */
package com.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.sku.photosuit.api.RequestParams;
import com.sku.photosuit.api.ApiHelper;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import com.smartmob.cartoon.selfie.camera.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class CrashReportTask extends AsyncTask {


	private Context context;



	@Override
	protected Object doInBackground(Object[] objects) {

		// Callers pass a String[] to execute, and that array becomes the varargs array itself, so
		// this cast succeeds; any other array type would throw ClassCastException.
		return collectAndSend((String[])objects);
	}

	public CrashReportTask(Context context) {
		this.context = context;
	}

	protected Void collectAndSend(String... params) {

		LogUtils.logError("CustomExceptionHandler", "Sending to server...");

		String appName = "", appVersion = "", deviceName = "", androidVersion = "", androidBuildId = "", fullReport = "", sdkVersion = "";
		// any failure here leaves the remaining values empty
		try {
			appName = context.getString(R.string.app_name) + "("
					+ context.getPackageName()+")";
			androidBuildId = "" + Build.ID;

			String basicDeviceName = Build.MANUFACTURER + ": " + Build.MODEL;
			try{
				// Appends the saved screen_information preference; if reading it throws, only the
				// make and model are used.
				deviceName = Build.MANUFACTURER + ":" + Build.MODEL
						+Utils.getString(context, "screen_information", "");
			} catch (Exception e) {
				LogUtils.printError(e);
				deviceName = basicDeviceName;
			}

			// params must hold at least one element; an empty array throws here, and the outer
			// catch then leaves the remaining fields empty.
			String report = params[0];
			try {
				// The device figures go ahead of the trace, separated by HTML breaks; if any
				// figure throws, the bare trace is sent instead.
				fullReport="USER_APP_COUNT : "+Utils.getUserAppCount(context)
						+"<br>USER_INTERNAL_FREE_MEMORY : "+Utils.getInternalFreeMemory()
						+"<br>USER_INTERNAL_AVAIL_MEMORY : "+Utils.getInternalAvailableMemory()
						+"<br>USER_EXTERNAL_FREE_MEMORY : "+Utils.getExternalFreeMemory()
						+"<br>USER_EXTERNAL_AVAIL_MEMORY : "+Utils.getExternalAvailableMemory()+"<br>\n"
						+ params[0];
			} catch (Exception e) {
				LogUtils.printError(e);
				fullReport = report;
			}

			// A failed package lookup also skips the Android and SDK versions that follow it.
			appVersion = ""
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName;
			androidVersion = "Android:" + Build.VERSION.RELEASE;
			sdkVersion = "" + Build.VERSION.SDK_INT;
		} catch (Exception e) {
			LogUtils.printError(e);
		}



		try {

			BasicHttpParams httpParameters = new BasicHttpParams();

			// Connect and read timeouts are both 60,000 ms, one minute each, on this background
			// thread.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			DefaultHttpClient client = new DefaultHttpClient(
					httpParameters);

			// The User-Agent comes from a saved preference and is empty if none was stored.
			HttpPost postRequest = new HttpPost(ApiHelper.getReportUrl(context));
			//add header
			postRequest.setHeader("User-Agent", Utils.getString(context,"User_Agent",""));


			// add post parameters
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			RequestParams constants=new RequestParams();

			nameValuePairs.add(new BasicNameValuePair(constants.getAppNameKey(),appName));
			nameValuePairs.add(new BasicNameValuePair(constants.getBuildIdKey(), androidBuildId));
			nameValuePairs.add(new BasicNameValuePair(constants.getDeviceKey(), deviceName));
			nameValuePairs.add(new BasicNameValuePair(constants.getReportKey(),fullReport));

			nameValuePairs.add(new BasicNameValuePair(constants.getVersionKey(),appVersion));
			nameValuePairs.add(new BasicNameValuePair(constants.getOsVersionKey(),androidVersion));
			nameValuePairs.add(new BasicNameValuePair(constants.getSdkKey(), sdkVersion));

			// The store name and the extra pair are fixed, the same in every report.
			nameValuePairs.add(new BasicNameValuePair(constants.getStoreKey(), "Google Play Store"));
			nameValuePairs.add(new BasicNameValuePair(constants.getExtraKey(), constants.getExtraValue()));


			// UTF-8 encoding keeps non-ASCII characters in the names and trace intact.
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8")
			);

			// The response body is read in full and only logged; its content does not affect
			// anything else.
			String responseString = cz.msebera.android.httpclient.util.EntityUtils.toString(client.execute(postRequest).getEntity());
			LogUtils.logError("CustomExceptionSend", "response:" + responseString);


		} catch (Exception e) {
			LogUtils.printError(e);
		}
		// Always null, because no caller receives a result from this task.
		return null;
	}
}
