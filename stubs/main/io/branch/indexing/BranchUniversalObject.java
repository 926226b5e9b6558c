// Stand-in for the Branch SDK's shareable content object, whose short-link service can't be
// reached here: generateShortUrl builds a distinct link locally and reports it on the main thread.
package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * Keeps only the canonical id. generateShortUrl builds a URL from the URL-encoded id (with slashes
 * left as they are), each link property as an encoded query parameter, and a process-wide counter
 * n so that every link differs. It then posts the URL to the listener on the main thread.
 */
public class BranchUniversalObject {

    private static final AtomicInteger linkCount = new AtomicInteger();

    // Only the canonical id goes into the link; the other content settings are not kept.
    private String canonicalIdentifier;

    public enum CONTENT_INDEX_MODE {
        PUBLIC,
        PRIVATE
    }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties properties,
                                 final Branch.BranchLinkCreateListener listener) {
        final String url = buildUrl(properties);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLinkCreate(url, null);
                }
            }
        });
    }

    private String buildUrl(LinkProperties lp) {
        String id = canonicalIdentifier == null ? "" : encode(canonicalIdentifier).replace("%2F", "/");
        StringBuilder query = new StringBuilder();
        if (lp != null) {
            for (Map.Entry<String, String> e : lp.getParams().entrySet()) {
                param(query, e.getKey(), e.getValue());
            }
        }
        param(query, "n", String.valueOf(linkCount.incrementAndGet()));
        return "https://referral.invalid/" + id + "?" + query;
    }

    private static void param(StringBuilder query, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(key)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
