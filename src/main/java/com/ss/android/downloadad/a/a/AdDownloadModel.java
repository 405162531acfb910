/*
 * Download model for an ad. A Builder collects ids, URLs, flags and extras, and the private
 * constructor copies every builder field across once. fromJson maps a JSON object onto the
 * builder, including a track URL list and a header map paired from two parallel arrays. It returns
 * null on null input or any exception. Lists, the map and the extra JSON are assigned by
 * reference, not cloned. After build, setExtraValue is the only way to change the model.
 */
package com.ss.android.downloadad.a.a;

import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDownloadModel implements com.ss.android.download.api.model.DownloadModel {

	/**
	 * Returned by getId, which is how the DownloadModel interface exposes the ad id.
	 */
	private long adId;
	private long extraValue;
	private String key;
	private String downloadUrl;
	private String name;
	private String packageName;
	private Map<String, String> headers;

	private boolean isAd;

	private int type;
	private String logExtra;
	private String iconUrl;
	private com.ss.android.download.api.info.ReportRequest deepLink;
	/**
	 * Null unless fromJson found the track URL array or setTrackUrls was called.
	 */
	private List<String> trackUrls;

	// Flags
	private boolean o;
	private boolean q;
	private boolean p;
	private boolean u;
	private boolean r;

	private String savePath;

	private String fileName;
	private int versionCode;

	private String versionName;

	private JSONObject extra;

	/**
	 * Copies each builder field by plain assignment. The model and the builder share the same
	 * list, map and JSON objects, so later changes to those objects through the builder show
	 * through here.
	 */
	private AdDownloadModel(Builder builder) {
		this.adId = builder.adId;
		this.extraValue = builder.extraValue;
		this.isAd = builder.isAd;
		this.type = builder.type;
		this.logExtra = builder.logExtra;
		this.iconUrl = builder.iconUrl;
		this.savePath = builder.savePath;
		this.deepLink = builder.deepLink;

		this.trackUrls = builder.trackUrls;

		this.extra = builder.extra;

		this.key = builder.key;
		this.downloadUrl = builder.downloadUrl;
		this.packageName = builder.packageName;

		this.headers = builder.headers;
		this.o = builder.o;

		this.p = builder.p;
		this.q = builder.q;
		this.r = builder.r;
		this.name = builder.name;
		this.fileName = builder.fileName;
		this.u = builder.u;
		this.versionCode = builder.versionCode;
		this.versionName = builder.versionName;

	}

	/**
	 * Returns null for null input and also when any step throws. Only the open URL of the deep
	 * link is taken from the JSON; its web URL and title are empty. Name, file name, version code,
	 * version name and the flag set by d keep their builder defaults: null, 0, null and false.
	 */
	public static AdDownloadModel fromJson(JSONObject data) {
		if (data == null) {
			return null;
		}
		Builder builder = new Builder();
		try {
			// a, b and c get true only when their int field is exactly 1. A missing field reads as
			// 0 and gives false, so o and p lose their builder default of true; a value of 2 also
			// gives false.
			builder.setAdId(com.ss.android.downloadlib.util.PackageUtils.optLong(data, StringDecoder.decode(""))).setType(data.optInt(StringDecoder.decode("")))
					.setExtValue(com.ss.android.downloadlib.util.PackageUtils.optLong(data, StringDecoder.decode(""))).setLogExtra(data.optString(StringDecoder.decode("")))
					.setIconUrl(data.optString(StringDecoder.decode("")))
					.setKey(data.optString(StringDecoder.decode("")))
					.setDownloadUrl(data.optString(StringDecoder.decode("")))
					.setSavePath(data.optString(StringDecoder.decode("")))
					.setDeepLink(new com.ss.android.download.api.info.ReportRequest(data.optString(StringDecoder.decode("")), "", ""))
					.setPackageName(data.optString(StringDecoder.decode("")))
					.a(data.optInt(StringDecoder.decode("")) == 1)
					.b(data.optInt(StringDecoder.decode("")) == 1)
					.c(data.optInt(StringDecoder.decode("")) == 1)
					.setExtra(data.optJSONObject(StringDecoder.decode("")));
			// Both helpers leave the builder's list and map null when their arrays are absent, so
			// getTrackUrls and getHeaders can return null.
			readTrackUrls(data, builder);

			readHeaders(data, builder);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return builder.build();
	}

	private static void readTrackUrls(JSONObject data, Builder builder) {
		JSONArray trackUrlsArray = data.optJSONArray(StringDecoder.decode(""));
		if (trackUrlsArray != null) {
			List<String> trackUrls = new ArrayList<String>();
			// optString turns each element into its string form, so numbers in the array become
			// strings rather than failing.
			for (int i = 0; i < trackUrlsArray.length(); i++) {
				trackUrls.add(trackUrlsArray.optString(i));
			}
			builder.setTrackUrls(trackUrls);
		}
	}

	// Pairs the key and value arrays by index; only when both are present.
	private static void readHeaders(JSONObject data, Builder builder) {
		JSONArray extraKeyArray = data.optJSONArray(StringDecoder.decode(""));
		JSONArray extraValueArray = data.optJSONArray(StringDecoder.decode(""));
		if (extraKeyArray != null && extraValueArray != null) {
			Map<String, String> extraParams = new HashMap<String, String>();
			// The loop runs over the key array's length. Values past the last key are ignored, and
			// a missing value at index i becomes an empty string. A repeated key keeps its last
			// value: keys [k, k] with values [1, 2] give {k=2}.
			for (int i = 0; i < extraKeyArray.length(); i++) {
				extraParams.put(extraKeyArray.optString(i),
						extraValueArray.optString(i));
			}
			builder.setHeaders(extraParams);
		}
	}



	@Override
	public String getKey() {
		return key;
	}

	/**
	 * The only setter on the built model; it replaces the value that getExtraValue returns.
	 */
	public void setExtraValue(long value) {
		this.extraValue = value;
	}



	@Override
	public long getId() {
		return adId;
	}

	@Override
	public long getExtraValue() {
		return extraValue;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}


	public boolean g() {
		return o;
	}

	public boolean h() {
		return p;
	}

	public boolean i() {
		return q;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean k() {
		return u;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	@Override
	public boolean isAd() {
		return this.isAd;
	}

	@Override
	public String getLogExtra() {
		return logExtra;
	}

	public String getIconUrl() {
		return iconUrl;
	}


	@Override
	public com.ss.android.download.api.info.ReportRequest getDeepLink() {
		return deepLink;
	}

	public List<String> getTrackUrls() {
		return trackUrls;
	}



	@Override
	public JSONObject getExtra() {
		return extra;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	/**
	 * Always null, so callers get no per-download settings from this model.
	 */
	@Override
	public JSONObject getDownloadSettings() {
		return null;
	}

	/**
	 * Defaults are set here: isAd, o, p and r start true, q and u start false, numbers start at 0
	 * and references at null. Every setter returns this for chaining, and setters may be called in
	 * any order before build.
	 */
	public static final class Builder {
		private long adId;
		private long extraValue;
		private String key;
		private String downloadUrl;
		private String name;
		private String packageName;
		private Map<String, String> headers;

		private int type;
		private String logExtra;
		private String iconUrl;
		private com.ss.android.download.api.info.ReportRequest deepLink;
		private List<String> trackUrls;

		private String savePath;

		private JSONObject extra;

		private String fileName;
		private int versionCode;
		private String versionName;
		private boolean u;

		private boolean isAd = true;
		private boolean o = true;
		private boolean p = true;
		private boolean q = false;
		private boolean r = true;


		public final Builder setType(int val) {
			type = val;
			return this;
		}

		public final Builder setAdId(long val) {
			adId = val;
			return this;
		}

		public final Builder setDeepLink(com.ss.android.download.api.info.ReportRequest val) {
			deepLink = val;
			return this;
		}

		public final Builder setLogExtra(String val) {
			logExtra = val;
			return this;
		}
		public final Builder setTrackUrls(List<String> val) {
			trackUrls = val;
			return this;
		}

		public final Builder setHeaders(Map<String, String> val) {
			headers = val;
			return this;
		}

		public final Builder setExtra(JSONObject val) {
			extra = val;
			return this;
		}

		public final Builder a(boolean val) {
			o = val;
			return this;
		}

		/**
		 * Each call creates a new model, but every model built from this builder shares its list,
		 * map and JSON references.
		 */
		public final AdDownloadModel build() {
			return new AdDownloadModel(this);
		}

		public final Builder setExtValue(long val) {
			extraValue = val;
			return this;
		}

		public final Builder setIconUrl(String val) {
			iconUrl = val;
			return this;
		}

		public final Builder b(boolean val) {
			p = val;
			return this;
		}

		public final Builder setSavePath(String val) {
			savePath = val;
			return this;
		}

		public final Builder setFileName(String val) {
			fileName = val;
			return this;
		}

		public final Builder c(boolean val) {
			q = val;
			return this;
		}

		public final Builder setKey(String val) {
			key = val;
			return this;
		}
		/**
		 * d is the only way to set u, and fromJson never calls it.
		 */
		public final Builder d(boolean val) {
			u = val;
			return this;
		}

		public final Builder setDownloadUrl(String val) {
			downloadUrl = val;
			return this;
		}

		public final Builder setPackageName(String val) {
			packageName = val;
			return this;
		}

		public final Builder setName(String val) {
			name = val;
			return this;
		}

	}


}
