package com.ss.android.downloadad.a.a;

import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class c implements com.ss.android.download.api.model.DownloadModel {

	private long a_4;
	private long b;
	private String k;
	private String l;
	private String s;
	private String m;
	private Map<String, String> n;

	private boolean c_3;

	private int d;
	private String e;
	private String f;
	private com.ss.android.download.api.info.ReportRequest h;
	private List<String> i;

	// Flags
	private boolean o;
	private boolean q;
	private boolean p;
	private boolean u;
	private boolean r;

	private String g;

	private String t;
	private int v;

	private String w;

	private JSONObject j;

	private c(a builder) {
		this.a_4 = builder.a;
		this.b = builder.b;
		this.c_3 = builder.c;
		this.d = builder.d;
		this.e = builder.e;
		this.f = builder.f;
		this.g = builder.g;
		this.h = builder.h;

		this.i = builder.i;

		this.j = builder.j;

		this.k = builder.k;
		this.l = builder.l;
		this.m = builder.m;

		this.n = builder.n;
		this.o = builder.o;

		this.p = builder.p;
		this.q = builder.q;
		this.r = builder.r;
		this.s = builder.s;
		this.t = builder.t;
		this.u = builder.u;
		this.v = builder.v;
		this.w = builder.w;

	}

	public static c fromJson(JSONObject data) {
		if (data == null) {
			return null;
		}
		a builder = new a();
		try {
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
			a(data, builder);

			b(data, builder);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return builder.build();
	}

	private static void a(JSONObject data, a builder) {
		JSONArray trackUrlsArray = data.optJSONArray(StringDecoder.decode(""));
		if (trackUrlsArray != null) {
			List<String> trackUrls = new ArrayList<String>();
			for (int i = 0; i < trackUrlsArray.length(); i++) {
				trackUrls.add(trackUrlsArray.optString(i));
			}
			builder.a(trackUrls);
		}
	}

	// Pairs the key and value arrays by index; only when both are present.
	private static void b(JSONObject data, a builder) {
		JSONArray extraKeyArray = data.optJSONArray(StringDecoder.decode(""));
		JSONArray extraValueArray = data.optJSONArray(StringDecoder.decode(""));
		if (extraKeyArray != null && extraValueArray != null) {
			Map<String, String> extraParams = new HashMap<String, String>();
			for (int i = 0; i < extraKeyArray.length(); i++) {
				extraParams.put(extraKeyArray.optString(i),
						extraValueArray.optString(i));
			}
			builder.setHeaders(extraParams);
		}
	}



	@Override
	public String getKey() {
		return k;
	}

	public void a(long value) {
		this.b = value;
	}



	@Override
	public long getId() {
		return a_4;
	}

	@Override
	public long getExtraValue() {
		return b;
	}

	@Override
	public String getDownloadUrl() {
		return l;
	}

	@Override
	public String getPackageName() {
		return m;
	}

	@Override
	public Map<String, String> getHeaders() {
		return n;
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
		return s;
	}

	public boolean k() {
		return u;
	}

	@Override
	public int getVersionCode() {
		return v;
	}

	@Override
	public String getVersionName() {
		return w;
	}

	@Override
	public boolean isAd() {
		return this.c_3;
	}

	@Override
	public String getLogExtra() {
		return e;
	}

	public String getIconUrl() {
		return f;
	}


	@Override
	public com.ss.android.download.api.info.ReportRequest getDeepLink() {
		return h;
	}

	public List<String> r() {
		return i;
	}



	@Override
	public JSONObject getExtra() {
		return j;
	}

	public int getType() {
		return this.d;
	}

	@Override
	public String getSavePath() {
		return g;
	}

	@Override
	public String getFileName() {
		return t;
	}

	@Override
	public JSONObject getDownloadSettings() {
		return null;
	}

	public static final class a {
		private long a;
		private long b;
		private String k;
		private String l;
		private String s;
		private String m;
		private Map<String, String> n;

		private int d;
		private String e;
		private String f;
		private com.ss.android.download.api.info.ReportRequest h;
		private List<String> i;

		private String g;

		private JSONObject j;

		private String t;
		private int v;
		private String w;
		private boolean u;

		private boolean c = true;
		private boolean o = true;
		private boolean p = true;
		private boolean q = false;
		private boolean r = true;


		public final a setType(int val) {
			d = val;
			return this;
		}

		public final a setAdId(long val) {
			a = val;
			return this;
		}

		public final a setDeepLink(com.ss.android.download.api.info.ReportRequest val) {
			h = val;
			return this;
		}

		public final a setLogExtra(String val) {
			e = val;
			return this;
		}
		public final a a(List<String> val) {
			i = val;
			return this;
		}

		public final a setHeaders(Map<String, String> val) {
			n = val;
			return this;
		}

		public final a setExtra(JSONObject val) {
			j = val;
			return this;
		}

		public final a a(boolean val) {
			o = val;
			return this;
		}

		public final c build() {
			return new c(this);
		}

		public final a setExtValue(long val) {
			b = val;
			return this;
		}

		public final a setIconUrl(String val) {
			f = val;
			return this;
		}

		public final a b(boolean val) {
			p = val;
			return this;
		}

		public final a setSavePath(String val) {
			g = val;
			return this;
		}

		public final a setFileName(String val) {
			t = val;
			return this;
		}

		public final a c(boolean val) {
			q = val;
			return this;
		}

		public final a setKey(String val) {
			k = val;
			return this;
		}
		public final a d(boolean val) {
			u = val;
			return this;
		}

		public final a setDownloadUrl(String val) {
			l = val;
			return this;
		}

		public final a setPackageName(String val) {
			m = val;
			return this;
		}

		public final a setName(String val) {
			s = val;
			return this;
		}

	}


}
