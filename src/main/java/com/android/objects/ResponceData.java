package com.android.objects;

import java.util.ArrayList;

/**
 * The update call's answer. statuscode 1 or 2 is a good answer, 3 means no service.
 */
public class ResponceData {
	public int statuscode;
	public int disabled_ad;
	public MetaValues meta_values;

	public static class MetaValues {
		public AdRatio ad_ratio;
		public int rate_us_count;
		public int flip_ads_delay;
		public int rotate_data;
		public int show_progress;
		public int reload_ad_view;
		public String interstitial_position;
		public String direct_position;
		public String rotate_position;
		public String show_ad_after_days;
		/** 1 or 2 offers an update (the mode passed to the update dialog). */
		public int update_app;
		public int current_version_code;
		public String update_url;
		public ArrayList<AddData> addDatas;
	}

	public static class AdRatio {
		public int google_ad_ratio;
		public int facebook_ad_ratio;
	}
}
