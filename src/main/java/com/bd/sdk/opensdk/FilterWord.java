/*
 * One dislike reason with an id, a name, a selected flag and an optional nested list of options,
 * serialised recursively to JSON by toJson.
 */
package com.bd.sdk.opensdk;

import android.text.TextUtils;

import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A reason the user can pick in the dislike dialog, with optional second-level options. */
public class FilterWord {
    private String id;
    private String name;
    private boolean isSelected;
    /**
     * Stays null until the first addOption, so getOptions may return null; hasSecondOptions covers
     * both the null and the empty case.
     */
    private List<FilterWord> options;

    public FilterWord() {
    }

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId(String id) { this.id = id; }

    public void setName(String name) { this.name = name; }

    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }

    public String getId() { return id; }

    public String getName() { return name; }

    public void addOption(FilterWord option) {
        // Null options are skipped, not stored.
        if (option == null) {
            return;
        }
        if (options == null) {
            options = new ArrayList<>();
        }
        options.add(option);
    }

    public List<FilterWord> getOptions() { return options; }

    public boolean hasSecondOptions() {
        return options != null && !options.isEmpty();
    }

    public boolean isValid() {
        // A word is valid only with both a non-empty id and a non-empty name; the selected flag
        // and the options don't count.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name);
    }

    /** Writes the word under the keys ResponseParser reads it from. */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StringDecoder.decode(""), id);
            obj.put(StringDecoder.decode(""), name);
            obj.put(StringDecoder.decode(""), isSelected);
            // The options key is written only when at least one option exists, so a word without
            // options has no array at all.
            if (hasSecondOptions()) {
                JSONArray array = new JSONArray();
                for (FilterWord option : options) {
                    // Each option serialises itself, so nested options are written at any depth.
                    array.put(option.toJson());
                }
                obj.put(StringDecoder.decode(""), array);
            }
        } catch (Exception ignored) {
        }
        return obj;
    }
}
