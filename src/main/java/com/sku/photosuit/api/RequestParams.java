package com.sku.photosuit.api;

/**
 * The keys of the crash report form that CrashReportTask sends to the server's report address.
 */
public class RequestParams {

	/**
	 * CrashReportTest checks the form's keys in this same order and spelling, so renaming a key
	 * here breaks it.
	 */
	public String getAppNameKey() {
		return "app_name";
	}

	public String getBuildIdKey() {
		return "build_id";
	}

	public String getDeviceKey() {
		return "device";
	}

	public String getReportKey() {
		return "report";
	}

	public String getVersionKey() {
		return "version";
	}

	public String getOsVersionKey() {
		return "os_version";
	}

	public String getSdkKey() {
		return "sdk";
	}

	public String getStoreKey() {
		return "store";
	}

	public String getExtraKey() {
		return "extra";
	}

	/**
	 * The extra field's value is always the empty string.
	 */
	public String getExtraValue() {
		return "";
	}
}
