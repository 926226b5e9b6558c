/*
 * Shows the user's referral link and lets them send it. onCreate reads a link cached in the MyPref
 * preferences. When none is cached, it asks Branch to create a short link, and the callback caches
 * and displays it once it arrives without error. share() sends the cached link as plain text
 * through the system chooser, so a stored link is reused on later visits instead of being created
 * again.
 */
package com.quasavex.quasavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Calendar;

public class Share extends AppCompatActivity {
    /**
     * Both fields point at the MyPref file, which keeps share_url across launches.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String share_url;
    TextView link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        StatusBarUtil.setTranslucent(this, 25);
        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // A null value means no link has been stored yet, which sends onCreate down the
        // link-creation branch.
        share_url = pref.getString("share_url", null);
        link = findViewById(R.id.link);
        if (share_url == null) {
            // Describes the shared content (title, description, image, public indexing, custom
            // metadata); Branch combines it with the link properties below to build the short
            // link.
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("content/12345")
                    .setTitle("Quizuu")
                    .setContentDescription("Download this great app, you will get prize just by playing quiz.")
                    .setContentImageUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/quizuu_logo.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setContentMetadata(new ContentMetadata().addCustomMetadata("key1", "value1"));

            // Channel, feature, campaign and stage label the link. custom_random carries the
            // current time in milliseconds, so each created link gets a different value for it.
            LinkProperties lp = new LinkProperties()
                    .setChannel("Social")
                    .setFeature("sharing")
                    .setCampaign("referral")
                    .setStage("new user")
                    .addControlParameter("$desktop_url", "http://example.com/home")
                    .addControlParameter("custom", "data")
                    .addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));

            // The call is asynchronous, so onCreate returns first and the link text stays empty
            // until the callback comes. On an error nothing is stored, and the next onCreate tries
            // again.
            buo.generateShortUrl(this, lp, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error == null) {
                        Log.i("BRANCH SDK", "got my Branch link to share: " + url);
                        share_url = url;
                        editor.putString("share_url", share_url);
                        // commit() writes synchronously, so the link is in preferences before it
                        // is displayed and before a later share() reads it.
                        editor.commit();
                        link.setText(share_url);
                    }

                }
            });
        } else link.setText(pref.getString("share_url", null));
        // Applies the Quicksand typefaces configured above to this activity's views.
        Fonty.setFonts(this);
    }


    /**
     * Click handler for the share button; sends the cached link as plain text through the system
     * chooser, once the link exists (until then, or after its creation failed, a tap does nothing).
     */
    public void share(View view) {
        if (share_url == null) {
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Quizuu");
            // The message embeds the link read back from preferences, which holds the same value
            // share_url was given in the callback.
            String sAux = "Win paytm cash!\n" +
                    "I'm playing a game called Quizuu!\n" +
                    "You should play too. Use my link " + pref.getString("share_url", null) + " to sign up.\n" +
                    " We both get and extra live & will have more chance of winning!\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            // The chooser lets the user pick the receiving app each time rather than using a
            // default.
            startActivity(Intent.createChooser(i, "Share"));
        } catch (Exception e) {
        }
    }
}
