/*
 * Posts a status to Twitter through twitter4j with an OAuth access token and secret kept in
 * PreferenceStore. share checks for a saved token, builds a client from the given consumer key and
 * secret plus the stored token pair, then posts on a new thread, adding the share's web page URL
 * and image when present. The result reaches ShareCallback on the activity's UI thread, except
 * code 1 for not logged in, which is delivered at once on the caller's thread.
 */
package me.velvofen.share.twitter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solsator.sdk.model.Share;
import com.solsator.sdk.util.PreferenceStore;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShare {


    public static void share(final Context context, final Activity activity,
                             String key, String secret, final String text, final Share share, final ShareCallback callback) {
        if (!isLoggedIn()) {
            // Returns before any client is built; no thread is started in this case.
            callback.onResult(1);
            return;
        }
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(key);
        configurationBuilder.setOAuthConsumerSecret(secret);
        configurationBuilder.setOAuthAccessToken(TwitterShare.getToken());
        configurationBuilder.setOAuthAccessTokenSecret(TwitterShare.getTokenSecret());
        Configuration configuration = configurationBuilder.build();
        final Twitter twitter = new TwitterFactory(configuration).getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as the success code 3 and becomes 2 only when a TwitterException is
                // thrown.
                int error = 3;
                try {
                    // update status
                    String content = text;
                    if(share != null && share.isWebPage()) {
                    	// The URL is appended directly after the text, with no space added.
                    	content = content + share.getWebpageUrl();
                    }
                    StatusUpdate statusUpdate = new StatusUpdate(content);
                    // A null or empty image path skips the media attachment.
                    if (share != null && !TextUtils.isEmpty(share.getImagePath())) {
                        statusUpdate.setMedia(new File(share.getImagePath()));
                    }
                    twitter.updateStatus(statusUpdate);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    error = 2;
                }
                // Copied into a final local so the UI-thread Runnable can capture it.
                final int errorCode = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(errorCode);
                    }
                });
            }
        }).start();
    }

    public static void saveToken(AccessToken token) {
        PreferenceStore.putString("twitter_oauth_token", token.getToken());
        PreferenceStore.putString("twitter_oauth_token_secret", token.getTokenSecret());
    }

    public static boolean isLoggedIn() {
        String token = PreferenceStore.getString("twitter_oauth_token");
        // Only the token is checked; an empty string, as clearToken writes, counts as logged out.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        return true;
    }

    public static void clearToken() {
        // Clearing writes empty strings rather than removing the keys, which isLoggedIn treats as
        // logged out.
        PreferenceStore.putString("twitter_oauth_token", "");
        PreferenceStore.putString("twitter_oauth_token_secret", "");
    }

    public static String getToken() {
        return PreferenceStore.getString("twitter_oauth_token");
    }

    public static String getTokenSecret() {
        return PreferenceStore.getString("twitter_oauth_token_secret");
    }

    public static abstract class ShareCallback {

        // 1: not logged in, 2: share failed, 3: share success
        public abstract void onResult(int errorCode);
    }
}
