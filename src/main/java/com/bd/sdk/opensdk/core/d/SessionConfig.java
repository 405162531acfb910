package com.bd.sdk.opensdk.core.d;

import android.text.TextUtils;

import com.bd.sdk.opensdk.FilterWord;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One ad as the server gives it (parsed by ResponseParser.parseItem, written back by toJson). */
public class SessionConfig {
    private int type;
    private String title;
    private String key;
    private String code;
    private int priority = -200;
    private boolean enabled;
    private Member primaryMember;
    private final List<Member> members = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private String description;
    private String subtitle;
    private String remark;
    private String extra;
    private String uid;
    private int mode;
    private Address detail;
    private Banner info;
    private final List<FilterWord> filters = new ArrayList<>();
    private int count;
    private long timestamp;
    private MediaInfo settings;
    private Policy policy;
    private Map<String, Object> extras;
    private boolean visible;

    public void setType(int type) { this.type = type; }

    public void setTitle(String title) { this.title = title; }

    public void setKey(String key) { this.key = key; }

    public void setCode(String code) { this.code = code; }

    public void setPriority(int priority) { this.priority = priority; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setPrimaryMember(Member primaryMember) { this.primaryMember = primaryMember; }

    public void addMember(Member member) { members.add(member); }

    public void setDescription(String description) { this.description = description; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setExtra(String extra) { this.extra = extra; }

    public void setUid(String uid) { this.uid = uid; }

    public void setMode(int mode) { this.mode = mode; }

    public void setDetail(Address detail) { this.detail = detail; }

    public void setInfo(Banner info) { this.info = info; }

    public void addFilter(FilterWord filter) { filters.add(filter); }

    public void setCount(int count) { this.count = count; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setSettings(MediaInfo settings) { this.settings = settings; }

    public void setPolicy(Policy policy) { this.policy = policy; }

    public void setExtras(Map<String, Object> extras) { this.extras = extras; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public int getType() { return type; }

    public int getInteractionType() { return type; }

    public String getTitle() { return title; }

    public String getKey() { return key; }

    public String getCode() { return code; }

    public int getPriority() { return priority; }

    public boolean isEnabled() { return enabled; }

    public Member getPrimaryMember() { return primaryMember; }

    public Member getIcon() { return primaryMember; }

    public List<Member> getMembers() { return members; }

    public List<String> getTags() { return tags; }

    public List<String> getLabels() { return labels; }

    public String getDescription() { return description; }

    public String getSubtitle() { return subtitle; }

    public String getRemark() { return remark; }

    public String getExtra() { return extra; }

    public String getButtonText() { return extra; }

    public String getUid() { return uid; }

    public String getLogExtra() { return uid; }

    public int getMode() { return mode; }

    public int getMaterialType() { return mode; }

    public Address getDetail() { return detail; }

    public Address getAppInfo() { return detail; }

    public Banner getInfo() { return info; }

    public List<FilterWord> getFilters() { return filters; }

    public int getCount() { return count; }

    public int getOrientation() { return count; }

    public long getTimestamp() { return timestamp; }

    public MediaInfo getSettings() { return settings; }

    public MediaInfo getVideoInfo() { return settings; }

    public MediaInfo getVideo() { return settings; }

    public boolean isVisible() { return visible; }

    public String getPageUrl() { return info == null ? null : info.getImage(); }

    /** An ad can be shown: a splash needs its first image, a video ad its video url. */
    public boolean isReady() {
        if (settings != null) {
            return !TextUtils.isEmpty(settings.getVideoUrl());
        }
        return !members.isEmpty() && members.get(0) != null && !TextUtils.isEmpty(members.get(0).getUrl());
    }

    public JSONObject getJson() {
        return toJson();
    }

    /** Writes the ad under the keys ResponseParser.parseItem reads, in the same order. */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringDecoder.decode(""), type);
            obj.putOpt(StringDecoder.decode(""), title);
            obj.putOpt(StringDecoder.decode(""), key);
            obj.putOpt(StringDecoder.decode(""), code);
            obj.put(StringDecoder.decode(""), priority);
            obj.putOpt(StringDecoder.decode(""), memberJson(primaryMember));
            obj.put(StringDecoder.decode(""), enabled);
            JSONArray array = new JSONArray();
            for (Member m : members) {
                array.put(memberJson(m));
            }
            obj.put(StringDecoder.decode(""), array);
            obj.put(StringDecoder.decode(""), new JSONArray(tags));
            obj.put(StringDecoder.decode(""), new JSONArray(labels));
            obj.putOpt(StringDecoder.decode(""), description);
            obj.putOpt(StringDecoder.decode(""), subtitle);
            obj.putOpt(StringDecoder.decode(""), remark);
            obj.putOpt(StringDecoder.decode(""), extra);
            obj.putOpt(StringDecoder.decode(""), uid);
            obj.put(StringDecoder.decode(""), mode);
            if (detail != null) {
                JSONObject a = new JSONObject();
                a.putOpt(StringDecoder.decode(""), detail.getProvince());
                a.putOpt(StringDecoder.decode(""), detail.getCity());
                a.putOpt(StringDecoder.decode(""), detail.getStreet());
                a.put(StringDecoder.decode(""), detail.getType());
                a.put(StringDecoder.decode(""), detail.getPort());
                a.put(StringDecoder.decode(""), detail.getLevel());
                obj.put(StringDecoder.decode(""), a);
            }
            if (info != null) {
                JSONObject b = new JSONObject();
                b.putOpt(StringDecoder.decode(""), info.getImage());
                b.putOpt(StringDecoder.decode(""), info.getLink());
                b.put(StringDecoder.decode(""), info.getOrder());
                obj.put(StringDecoder.decode(""), b);
            }
            JSONArray words = new JSONArray();
            for (FilterWord w : filters) {
                words.put(w.toJson());
            }
            obj.put(StringDecoder.decode(""), words);
            obj.put(StringDecoder.decode(""), count);
            obj.put(StringDecoder.decode(""), timestamp);
            if (settings != null) {
                JSONObject s = new JSONObject();
                s.put(StringDecoder.decode(""), settings.getLevel());
                s.put(StringDecoder.decode(""), settings.getQuality());
                s.putOpt(StringDecoder.decode(""), settings.getTitle());
                s.put(StringDecoder.decode(""), settings.getDuration());
                s.put(StringDecoder.decode(""), Double.isNaN(settings.getRatio()) ? 0 : settings.getRatio());
                s.putOpt(StringDecoder.decode(""), settings.getUrl());
                s.putOpt(StringDecoder.decode(""), settings.getThumbnail());
                s.putOpt(StringDecoder.decode(""), settings.getAuthor());
                obj.put(StringDecoder.decode(""), s);
            }
            if (policy != null) {
                JSONObject p = new JSONObject();
                p.put(StringDecoder.decode(""), policy.getFlag());
                p.put(StringDecoder.decode(""), policy.getDelay());
                p.put(StringDecoder.decode(""), policy.getCount());
                obj.put(StringDecoder.decode(""), p);
            }
            if (extras != null) {
                obj.put(StringDecoder.decode(""), new JSONObject(extras));
            }
        } catch (Exception ignored) {
        }
        return obj;
    }

    private static JSONObject memberJson(Member m) throws Exception {
        if (m == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        o.putOpt(StringDecoder.decode(""), m.getName());
        o.put(StringDecoder.decode(""), m.getRole());
        o.put(StringDecoder.decode(""), m.getRank());
        return o;
    }
}
