/*
 * Holds the parsed answer to a reward verification request. RewardVerifyResponse.fromJson turns
 * the server's JSON into a success flag and optional RewardData, which EventProcessor.submitReward
 * hands to its callback.
 */
package com.bd.sdk.opensdk.core;

import org.json.JSONObject;

/** Answers of the ad server other than ads. */
public class AdRequester {

    /** The reward verification answer. */
    public static class RewardVerifyResponse {
        public boolean success;
        public RewardData data;

        static RewardVerifyResponse fromJson(JSONObject json) {
            RewardVerifyResponse response = new RewardVerifyResponse();
            // A missing or non-boolean verify field counts as failure.
            response.success = json.optBoolean("verify", false);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // Missing fields become 0 and the empty string through optInt and optString; with
                // no data object, data stays null.
                response.data = new RewardData(data.optInt("reward_amount"), data.optString("reward_name"));
            }
            return response;
        }
    }

    public static class RewardData {
        private final int rewardAmount;
        private final String rewardName;

        public RewardData(int rewardAmount, String rewardName) {
            this.rewardAmount = rewardAmount;
            this.rewardName = rewardName;
        }

        public int getRewardAmount() { return rewardAmount; }

        public String getRewardName() { return rewardName; }
    }
}
