package me.velvofen.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.velvofen.app.BaseActivity;
import me.velvofen.share.twitter.TwitterShare;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in with twitter4j for the consumer key and secret passed as the
 * "twitter_consumer_key" and "twitter_consumer_secret" extras: a request token is fetched, the
 * user authorizes it on Twitter's page, and the verifier is traded for an access token, which
 * TwitterShare keeps. Success returns result code 1 with "userId", "nickname" and "headpic";
 * a failure (no network, a refusal, an error from Twitter) returns RESULT_CANCELED with an empty
 * intent, and back returns RESULT_CANCELED with none.
 */
public class T4JTwitterLoginActivity extends BaseActivity {
    private static final String TAG = "T4JTwitterLogin";
    /**
     * Twitter sends the browser here after authorizing; the page is never loaded.
     */
    private static final String CALLBACK_URL = "velvofen://twitter_login";

    private Twitter twitter;
    private RequestToken requestToken;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                // A user who declines gets "denied" instead of a verifier.
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    finishWithFailure(null);
                } else {
                    fetchAccessToken(verifier);
                }
                return true;
            }
        });

        ConfigurationBuilder config = new ConfigurationBuilder()
                .setOAuthConsumerKey(getIntent().getStringExtra("twitter_consumer_key"))
                .setOAuthConsumerSecret(getIntent().getStringExtra("twitter_consumer_secret"));
        twitter = new TwitterFactory(config.build()).getInstance();
        fetchRequestToken();
    }

    @Override
    public String getPageName() {
        return "T4JTwitterLoginActivity";
    }

    private void fetchRequestToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                } catch (TwitterException e) {
                    finishWithFailure(e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(requestToken.getAuthenticationURL());
                    }
                });
            }
        }).start();
    }

    final void fetchAccessToken(final String verifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                try {
                    AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                    User user = twitter.showUser(token.getUserId());
                    TwitterShare.saveToken(token);
                    data.putExtra("userId", String.valueOf(token.getUserId()));
                    data.putExtra("nickname", user.getName());
                    data.putExtra("headpic", user.getProfileImageURL());
                } catch (TwitterException e) {
                    finishWithFailure(e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callers take result code 1 (RESULT_FIRST_USER) as success.
                        setResult(RESULT_FIRST_USER, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    final void finishWithFailure(final TwitterException e) {
        if (e != null) {
            Log.w(TAG, "Twitter sign-in failed", e);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }
}
