/*
 * Wraps Signpost OAuth classes to authorize against a service and to send signed GET requests.
 * Authorization needs initialize, then retrieveAuthorizationUri, then
 * retrieveConsumerTokenAndSecret, because the second call keeps its request token in the shared
 * consumer and the third call uses it. setUp instead builds a consumer from tokens already
 * obtained, for subclasses that only send requests. Each caught Signpost or HTTP exception is
 * logged and rethrown as an IllegalStateException, so callers see only unchecked failures.
 */
package de.nornenex.companion.commons.oauth;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.signature.QueryStringSigningStrategy;
import oauth.signpost.signature.SigningStrategy;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class OAuthManager {

    /**
     * Shared by all methods; setUp and initialize each replace it.
     */
    private OAuthConsumer consumer;
    private OAuthProvider provider;

    /**
     * Leaves provider as it was, so the authorization methods still depend on an earlier
     * initialize call.
     */
    protected void setUp(String consumerToken, String consumerSecretToken, String accessToken, String accessTokenSecret) {
        consumer = new CommonsHttpOAuthConsumer(consumerToken, consumerSecretToken);
        consumer.setTokenWithSecret(accessToken, accessTokenSecret);
    }

    public void initialize(String consumerToken, String consumerSecretToken, String requestTokenUrl, String accessTokenUrl, String authorizeUrl) {
        consumer = new CommonsHttpOAuthConsumer(consumerToken, consumerSecretToken);
        provider = new CommonsHttpOAuthProvider(requestTokenUrl, accessTokenUrl, authorizeUrl);
        provider.setOAuth10a(false);
    }

    public Uri retrieveAuthorizationUri(String callbackUrl) {
        String url;
        try {
            // Fetches a request token, stores it in the consumer and returns the authorization URL
            // that carries the callback.
            url = provider.retrieveRequestToken(consumer, callbackUrl);
        } catch (OAuthMessageSignerException e) {
            Log.e(getClass().getSimpleName(), "Retrieving auth url failed", e);
            throw new IllegalStateException("Retrieving auth url failed", e);
        } catch (OAuthNotAuthorizedException e) {
            Log.e(getClass().getSimpleName(), "Retrieving auth url failed", e);
            throw new IllegalStateException("Retrieving auth url failed", e);
        } catch (OAuthExpectationFailedException e) {
            Log.e(getClass().getSimpleName(), "Retrieving auth url failed", e);
            throw new IllegalStateException("Retrieving auth url failed", e);
        } catch (OAuthCommunicationException e) {
            Log.e(getClass().getSimpleName(), "Retrieving auth url failed", e);
            throw new IllegalStateException("Retrieving auth url failed", e);
        }
        return Uri.parse(url);
    }

    public String[] retrieveConsumerTokenAndSecret(String oauthVerifierToken) {
        try {
            // On success the provider stores the access token and secret in the consumer, which is
            // why they are read from it below.
            provider.retrieveAccessToken(consumer, oauthVerifierToken);
        } catch (OAuthMessageSignerException e) {
            Log.e(getClass().getSimpleName(), "Retrieving consumer auth token and secret failed", e);
            throw new IllegalStateException("Retrieving consumer auth token and secret failed", e);
        } catch (OAuthNotAuthorizedException e) {
            Log.e(getClass().getSimpleName(), "Retrieving consumer auth token and secret failed", e);
            throw new IllegalStateException("Retrieving consumer auth token and secret failed", e);
        } catch (OAuthExpectationFailedException e) {
            Log.e(getClass().getSimpleName(), "Retrieving consumer auth token and secret failed", e);
            throw new IllegalStateException("Retrieving consumer auth token and secret failed", e);
        } catch (OAuthCommunicationException e) {
            Log.e(getClass().getSimpleName(), "Retrieving consumer auth token and secret failed", e);
            throw new IllegalStateException("Retrieving consumer auth token and secret failed", e);
        }
        // Index 0 holds the token and index 1 the secret.
        return new String[] {consumer.getToken(), consumer.getTokenSecret()};
    }

    protected String sendGet(final String url) {
        HttpGet get = new HttpGet(url);
        try {
            // Signs the request in place with whatever signing strategy the consumer currently
            // holds.
            consumer.sign(get);
        } catch (OAuthMessageSignerException e) {
            Log.e(getClass().getSimpleName(), "Signing get failed", e);
            throw new IllegalStateException("Signing get failed", e);
        } catch (OAuthExpectationFailedException e) {
            Log.e(getClass().getSimpleName(), "Signing get failed", e);
            throw new IllegalStateException("Signing get failed", e);
        } catch (OAuthCommunicationException e) {
            Log.e(getClass().getSimpleName(), "Signing get failed", e);
            throw new IllegalStateException("Signing get failed", e);
        }
        return sendGet(get);
    }

    protected String sendGet(String url, SigningStrategy signingStrategy) {
        // Query-string signing puts the OAuth parameters into the URL that sign returns. The
        // strategy is stored on the shared consumer, so it stays in effect for later calls of
        // either sendGet overload.
        consumer.setSigningStrategy(new QueryStringSigningStrategy());
        String signedUri;
        try {
            signedUri = consumer.sign(url);
        } catch (OAuthMessageSignerException e) {
            Log.e(getClass().getSimpleName(), "Signing get failed", e);
            throw new IllegalStateException("Signing get failed", e);
        } catch (OAuthExpectationFailedException e) {
            Log.e(getClass().getSimpleName(), "Signing get failed", e);
            throw new IllegalStateException("Signing get failed", e);
        } catch (OAuthCommunicationException e) {
            Log.e(getClass().getSimpleName(), "Signing get failed", e);
            throw new IllegalStateException("Signing get failed", e);
        }
        return sendGet(new HttpGet(signedUri));
    }

    private String sendGet(HttpGet get) {
        // Creates a new client for each request. BasicResponseHandler returns the body as a string
        // and throws an HttpResponseException, which is a ClientProtocolException, for status
        // codes of 300 and above; that surfaces here as an IllegalStateException.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            return httpClient.execute(get, new BasicResponseHandler());
        } catch(ClientProtocolException e) {
            Log.e(getClass().getSimpleName(), "Sending get failed", e);
            throw new IllegalStateException("Sending get failed", e);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Sending get failed", e);
            throw new IllegalStateException("Sending get failed", e);
        }
    }
}
