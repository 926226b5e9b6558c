// Stand-in for the Branch SDK's link properties: channel, feature, campaign, stage and control
// parameters, read by BranchUniversalObject when it builds a link.
package io.branch.referral.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {

    // Every property by the name it has in the link, in the order it was set.
    private final Map<String, String> params = new LinkedHashMap<>();

    public LinkProperties setChannel(String channel) {
        return addControlParameter("channel", channel);
    }

    public LinkProperties setFeature(String feature) {
        return addControlParameter("feature", feature);
    }

    public LinkProperties setCampaign(String campaign) {
        return addControlParameter("campaign", campaign);
    }

    public LinkProperties setStage(String stage) {
        return addControlParameter("stage", stage);
    }

    public LinkProperties addControlParameter(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
