// Stand-in for the Branch SDK's content metadata: custom key/value pairs.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentMetadata {

    private final Map<String, String> custom = new LinkedHashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        custom.put(key, value);
        return this;
    }
}
