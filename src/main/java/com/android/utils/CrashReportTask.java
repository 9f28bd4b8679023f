package com.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.sku.photosuit.api.RequestParams;
import com.sku.photosuit.api.ServerConfig;
import com.sku.photosuit.ec.k;
import com.sku.photosuit.ej.l;
import com.smartmob.cartoon.selfie.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw AsyncTask: params must be a String array whose first element is the report text.
 */
@SuppressWarnings("rawtypes")
public class CrashReportTask extends AsyncTask {


	private Context context;



	@Override
	protected Object doInBackground(Object[] objects) {

		return collectAndSend((String[])objects);
	}

	public CrashReportTask(Context context) {
		this.context = context;
	}

	/**
	 * Always returns null; the server response is only logged.
	 */
	protected Void collectAndSend(String... params) {

		LogUtils.logError("CustomExceptionHandler", "Sending to server...");

		// Every field starts empty so a failure partway still sends whatever was gathered.
		String appName = "", appVersion = "", deviceName = "", androidVersion = "", androidBuildId = "", appInfo = "", appErrorReport = "";
		// any failure here leaves the remaining values empty
		try {
			appName = context.getString(R.string.app_name) + "("
					+ context.getPackageName()+")";
			androidBuildId = "" + Build.ID;

			String basicDeviceName = Build.MANUFACTURER + ": " + Build.MODEL;
			// Falls back to manufacturer and model without the stored screen details if reading
			// the preference fails.
			try{
				deviceName = Build.MANUFACTURER + ":" + Build.MODEL
						+Utils.getPreference(context, "screen_information", "");
			} catch (Exception e) {
				LogUtils.printError(e);
				deviceName = basicDeviceName;
			}

			String report = params[0];
			// If gathering device storage figures fails, the report is sent with the raw text
			// alone.
			try {
				appInfo="USER_APP_COUNT : "+Utils.getUserAppCount(context)
						+"<br>USER_INTERNAL_FREE_MEMORY : "+Utils.getInternalFreeMemory()
						+"<br>USER_INTERNAL_AVAIL_MEMORY : "+Utils.getInternalAvailableMemory()
						+"<br>USER_EXTERNAL_FREE_MEMORY : "+Utils.getExternalFreeMemory()
						+"<br>USER_EXTERNAL_AVAIL_MEMORY : "+Utils.getExternalAvailableMemory()+"<br>\n"
						+ params[0];
			} catch (Exception e) {
				LogUtils.printError(e);
				appInfo = report;
			}

			appVersion = ""
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName;
			androidVersion = "Android:" + Build.VERSION.RELEASE;
			// Sent under the SDK key despite the variable name.
			appErrorReport = "" + Build.VERSION.SDK_INT;
		} catch (Exception e) {
			LogUtils.printError(e);
		}



		try {

			com.sku.photosuit.ek.b httpParameters = new com.sku.photosuit.ek.b();

			// Both timeouts are 60000 ms, that is 60 seconds.
			com.sku.photosuit.ek.c.c(httpParameters, 60000);
			com.sku.photosuit.ek.c.a(httpParameters, 60000);
			k client = new k(
					httpParameters);

			com.sku.photosuit.dl.h postRequest = new com.sku.photosuit.dl.h(ServerConfig.getReportUrl(context));
			//add header
			postRequest.a("User-Agent", Utils.getPreference(context,"User_Agent",""));


			// add post parameters
			List<l> nameValuePairs = new ArrayList<l>();

			RequestParams constants=new RequestParams();

			nameValuePairs.add(new l(constants.getAppNameKey(),appName));
			nameValuePairs.add(new l(constants.getBuildIdKey(), androidBuildId));
			nameValuePairs.add(new l(constants.getDeviceKey(), "" + deviceName));
			nameValuePairs.add(new l(constants.getReportKey(),appInfo));

			nameValuePairs.add(new l(constants.getVersionKey(),appVersion));
			nameValuePairs.add(new l(constants.getOsVersionKey(),androidVersion));
			nameValuePairs.add(new l(constants.getSdkKey(), appErrorReport));

			nameValuePairs.add(new l(constants.getStoreKey(), "Google Play Store"));
			nameValuePairs.add(new l(constants.getExtraKey(), constants.getExtraValue()));


			// Form parameters are encoded as UTF-8.
			postRequest.a(new com.sku.photosuit.dk.a(nameValuePairs,"UTF-8")
			);

			String responseString = com.sku.photosuit.en.f.c(client.a(postRequest).b());
			LogUtils.logError("CustomExceptionSend", "response:" + responseString);


		} catch (Exception e) {
			LogUtils.printError(e);
		}
		return null;
	}
}
