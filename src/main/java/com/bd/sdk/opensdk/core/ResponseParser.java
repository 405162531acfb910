/*
 * Converts a server JSON reply into an ApiResponse that holds SessionConfig items. parseResponse
 * checks the status code and passes each element of the item array to parseItem. parseItem fills a
 * SessionConfig field by field and hands nested objects to the smaller parsers for app info, deep
 * link, filter words, video, policy and extras. Missing keys fall back to the org.json defaults
 * (0, "" and false) or to the explicit defaults given in the calls.
 */
package com.bd.sdk.opensdk.core;

import android.text.TextUtils;

import com.bd.sdk.opensdk.FilterWord;
import com.bd.sdk.opensdk.core.d.ApiResponse;
import com.bd.sdk.opensdk.core.d.AppInfo;
import com.bd.sdk.opensdk.core.d.DeepLink;
import com.bd.sdk.opensdk.core.d.Policy;
import com.bd.sdk.opensdk.core.d.ImageInfo;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.core.d.MediaInfo;
import com.landarix.feiji.StringDecoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    /**
     * Returns null for null input, for a nonzero code, and for any throwable raised while parsing,
     * including one from parseItem. A missing code key reads as 0 and counts as success, and the
     * message is kept only on that path.
     */
    public static ApiResponse parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            ApiResponse response = new ApiResponse();

            response.setRequestId(jsonObject.optString(StringDecoder.decode("")));
            response.setCode(jsonObject.optInt(StringDecoder.decode("")));
            response.setMessage(jsonObject.optString(StringDecoder.decode("")));

            if (response.getCode() != 0) {
                return null;
            }

            JSONArray itemsArray = jsonObject.optJSONArray(StringDecoder.decode(""));
            // The item array is optional, and without it the response has no sessions. A
            // non-object entry comes back from optJSONObject as null, parseItem returns null for
            // it, and it is skipped.
            if (itemsArray != null) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObj = itemsArray.optJSONObject(i);
                    SessionConfig config = parseItem(itemObj);
                    if (config != null) {
                        response.addSession(config);
                    }
                }
            }
            return response;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Has no try of its own, so a direct caller receives any runtime exception; when called from
     * parseResponse, that exception is caught there. Null input gives null.
     */
    public static SessionConfig parseItem(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            SessionConfig session = new SessionConfig();
            session.setInteractionType(obj.optInt(StringDecoder.decode("")));
            session.setTitle(obj.optString(StringDecoder.decode("")));
            session.setKey(obj.optString(StringDecoder.decode("")));
            session.setCode(obj.optString(StringDecoder.decode("")));
            // Stores -200 when the priority key is absent or cannot be read as an int, which keeps
            // a missing priority apart from an explicit 0.
            session.setPriority(obj.optInt(StringDecoder.decode(""), -200));
            JSONObject iconJson = obj.optJSONObject(StringDecoder.decode(""));
            session.setEnabled(obj.optBoolean(StringDecoder.decode(""), false));
            // The icon is optional, and no ImageInfo is created without it.
            if (iconJson != null) {
                ImageInfo icon = new ImageInfo();
                icon.setUrl(iconJson.optString(StringDecoder.decode("")));
                icon.setImageType(iconJson.optInt(StringDecoder.decode("")));
                icon.setWidth(iconJson.optInt(StringDecoder.decode("")));
                session.setIcon(icon);
            }

            JSONArray jsonArray = obj.optJSONArray(StringDecoder.decode(""));
            String tag;
            // Each array entry becomes one ImageInfo, appended in array order.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ImageInfo image = new ImageInfo();
                    JSONObject imageJson = jsonArray.optJSONObject(i);
                    image.setUrl(imageJson.optString(StringDecoder.decode("")));
                    image.setImageType(imageJson.optInt(StringDecoder.decode("")));
                    image.setWidth(imageJson.optInt(StringDecoder.decode("")));
                    session.addImage(image);
                }
            }

            jsonArray = obj.optJSONArray(StringDecoder.decode(""));
            int i;
            // Tags and labels are appended to the lists the session returns from getTags and
            // getLabels, so they add to whatever those lists already hold.
            if (jsonArray != null) {
                for (i = 0; i < jsonArray.length(); ++i) {
                    tag = jsonArray.optString(i);
                    session.getTags().add(tag);
                }
            }
            jsonArray = obj.optJSONArray(StringDecoder.decode(""));
            if (jsonArray != null) {
                for (i = 0; i < jsonArray.length(); ++i) {
                    session.getLabels().add(jsonArray.optString(i));
                }
            }

            session.setDescription(obj.optString(StringDecoder.decode("")));
            session.setSubtitle(obj.optString(StringDecoder.decode("")));
            session.setRemark(obj.optString(StringDecoder.decode("")));
            session.setButtonText(obj.optString(StringDecoder.decode("")));
            session.setLogExtra(obj.optString(StringDecoder.decode("")));
            session.setMaterialType(obj.optInt(StringDecoder.decode("")));
            JSONObject appInfoJson = obj.optJSONObject(StringDecoder.decode(""));
            JSONObject deepLinkJson = obj.optJSONObject(StringDecoder.decode(""));
            // App info and deep link are always set, to null when their object is missing. Video
            // and policy below are set only when present.
            session.setAppInfo(parseAppInfo(appInfoJson));
            session.setDeepLink(parseDeepLink(deepLinkJson));
            JSONArray filterArray = obj.optJSONArray(StringDecoder.decode(""));
            // Only filter words that parse and report isValid() are added, and the rest are
            // dropped without notice.
            if (filterArray != null) {
                for (i = 0; i < filterArray.length(); ++i) {
                    JSONObject filterJson = filterArray.optJSONObject(i);
                    FilterWord filter = parseFilterWord(filterJson);
                    if (filter != null && filter.isValid()) {
                        session.addFilter(filter);
                    }
                }
            }
            session.setOrientation(obj.optInt(StringDecoder.decode("")));
            // optLong gives 0 when the timestamp key is missing.
            session.setTimestamp(obj.optLong(StringDecoder.decode("")));
            JSONObject videoJson = obj.optJSONObject(StringDecoder.decode(""));
            if (videoJson != null) {
                session.setVideo(parseVideo(videoJson));
            }
            JSONObject policyJson = obj.optJSONObject(StringDecoder.decode(""));
            if (policyJson != null) {
                session.setPolicy(parsePolicy(policyJson));
            }
            // Extras become null when the object is absent, because jsonToMap returns null for
            // null input.
            session.setExtras(jsonToMap(obj.optJSONObject(StringDecoder.decode(""))));

            return session;
        }
    }

    /**
     * Recursive: each option is parsed as a filter word by this same method, and null or invalid
     * options are skipped, so the nesting depth follows the JSON. A throwable at any level returns
     * null for that word only, and its parent then skips it.
     */
    private static FilterWord parseFilterWord(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        try {
            FilterWord word = new FilterWord();
            word.setId(obj.optString(StringDecoder.decode("")));

            word.setName(obj.optString(StringDecoder.decode("")));
            word.setIsSelected(obj.optBoolean(StringDecoder.decode("")));
            JSONArray optionArray = obj.optJSONArray(StringDecoder.decode(""));
            if (optionArray != null && optionArray.length() > 0) {
                for (int i = 0; i < optionArray.length(); i++) {
                    JSONObject optionObj = optionArray.optJSONObject(i);
                    FilterWord optionWord = parseFilterWord(optionObj);
                    if (optionWord == null || !optionWord.isValid()) {
                        continue;
                    }
                    word.addOption(optionWord);
                }
            }
            return word;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Missing rating, review count and level default to 4, 6870 and 0.
     */
    private static AppInfo parseAppInfo(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(obj.optString(StringDecoder.decode("")));
            appInfo.setDownloadUrl(obj.optString(StringDecoder.decode("")));
            appInfo.setPackageName(obj.optString(StringDecoder.decode("")));
            appInfo.setRating(obj.optInt(StringDecoder.decode(""), 4));
            appInfo.setReviewCount(obj.optInt(StringDecoder.decode(""), 6870));
            appInfo.setLevel(obj.optInt(StringDecoder.decode(""), 0));
            return appInfo;
        }
    }

    /**
     * A missing flag defaults to 1, and a missing delay or count to 0.
     */
    private static Policy parsePolicy(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            Policy policy = new Policy();
            policy.setFlag(obj.optInt(StringDecoder.decode(""), 1));
            policy.setDelay(obj.optInt(StringDecoder.decode(""), 0));
            policy.setCount(obj.optInt(StringDecoder.decode(""), 0));
            return policy;
        }
    }

    /**
     * The order defaults to 0, and both URLs default to empty strings.
     */
    private static DeepLink parseDeepLink(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            DeepLink deepLink = new DeepLink();
            deepLink.setWebUrl(obj.optString(StringDecoder.decode("")));
            deepLink.setDeepLinkUrl(obj.optString(StringDecoder.decode("")));
            deepLink.setOrder(obj.optInt(StringDecoder.decode("")));
            return deepLink;
        }
    }

    /**
     * Numeric fields default to 0 when missing, except the ratio, for which optDouble yields NaN.
     */
    private static MediaInfo parseVideo(JSONObject obj) {
        if (obj == null) {
            return null;
        } else {
            MediaInfo video = new MediaInfo();
            video.setLevel(obj.optInt(StringDecoder.decode("")));
            video.setQuality(obj.optInt(StringDecoder.decode("")));
            video.setTitle(obj.optString(StringDecoder.decode("")));
            video.setDuration(obj.optLong(StringDecoder.decode("")));
            video.setRatio(obj.optDouble(StringDecoder.decode("")));
            video.setUrl(obj.optString(StringDecoder.decode("")));
            video.setThumbnail(obj.optString(StringDecoder.decode("")));
            video.setAuthor(obj.optString(StringDecoder.decode("")));
            return video;
        }
    }

    /**
     * Keeps every non-empty key with its raw value. Nested JSONObject and JSONArray values stay
     * org.json objects and are not converted, and a JSON null stays JSONObject.NULL.
     */
    private static Map<String, Object> jsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!TextUtils.isEmpty(key)) {
                map.put(key, jsonObject.opt(key));
            }
        }
        return map;
    }
}
