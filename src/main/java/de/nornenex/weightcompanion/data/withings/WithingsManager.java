package de.nornenex.weightcompanion.data.withings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.oauth.OAuthManager;
import de.nornenex.weightcompanion.data.model.Weight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oauth.signpost.signature.QueryStringSigningStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withings implementation for OAuth authorisation.
 * 
 */
public class WithingsManager extends OAuthManager {

    /** key to save latest update. */
    private static final String PREFS_KEY_LASTUPDATE = "de.nornenex.weightcompanion"
            + ".data.withings.lastupdate";

    /**
     * The four-argument setup is blocked because every request needs a user ID.
     */
    @Override
    public void setUp(
            final String consumerKey,
            final String consumerSecret,
            final String authToken,
            final String authTokenSecret) {
        throw new UnsupportedOperationException("use method instead: " +
                "setUp(String consumerKey, String consumerSecret, String authToken, String" +
                " authTokenSecret, String userId)");
    }

    /** Withings user ID. */
    private int userId;

    /**
     * Setting up OAuth with a user ID.
     * 
     * @param consumerKey
     *            consumer key
     * @param consumerSecret
     *            consumer secret
     * @param authToken
     *            token for already authorized users
     * @param authTokenSecret
     *            secret token for already authorized users
     * @param theUserId
     *            User id to set
     */
    public void setUp(
            final String consumerKey,
            final String consumerSecret,
            final String authToken,
            final String authTokenSecret,
            final int theUserId) {

        // The base class is set up first, then the user ID is stored.
        super.setUp(consumerKey, consumerSecret, authToken, authTokenSecret);

        userId = theUserId;
    }

    public void initialize(final String consumerKey, final String consumerSecret) {
        super.initialize(consumerKey, consumerSecret,
                "https://oauth.withings.com/account/request_token",
                "https://oauth.withings.com/account/access_token",
                "https://oauth.withings.com/account/authorize");
    }

    /**
     * returns all new weight values.
     * 
     * @param context
     *            context
     * @return list of weights
     */
    public List<Weight> getAllNewWeightValues(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A value of 0 on the first run requests all measurements from the start.
        long lastupdate = prefs.getLong(PREFS_KEY_LASTUPDATE, 0);

        // meastype=1 limits the response to weight measurements.
        String url = String.format("https://wbsapi.withings.net/"
                + "measure?action=getmeas&userid=%s&lastupdate=%s&meastype=1",
                userId, lastupdate);

        String result = sendGet(url, new QueryStringSigningStrategy());
        try {
            JSONObject jsonResult = new JSONObject(result);
            // Any status other than 0 is treated as a failure, and the stored last-update time is
            // left unchanged.
            int statusCode = new JSONObject(result).getInt("status");
            if (statusCode != 0) {
                throw new IllegalStateException("bad response from server: " + statusCode);
            }

            return parseWeightValues(jsonResult, prefs);

        } catch (JSONException e) {
            // Any missing or invalid field ends up here, and the last-update time is not advanced,
            // so the next call asks for the same range again.
            throw new IllegalStateException("unknown response from server");
        }
    }

    /**
     * Retrieving Withings user ID from authorization uri.
     * 
     * @param authorizationUri
     *            URI
     * @return user ID
     */
    public static int getUserId(final Uri authorizationUri) {
        // Throws NumberFormatException when the userid parameter is absent or not numeric.
        return Integer.parseInt(authorizationUri.getQueryParameter("userid"));
    }

    /**
     * Parsing JSON to a list of weight values.
     * 
     * @param jsonResult
     *            JSON input
     * @param prefs
     *            shared preferences
     * @return parsed wight values
     * @throws JSONException
     *             if an error occurs
     */
    private List<Weight> parseWeightValues(final JSONObject jsonResult,
            final SharedPreferences prefs) throws JSONException {
        List<Weight> weights = new ArrayList<Weight>();

        JSONObject body = jsonResult.getJSONObject("body");

        // save update ID for next update
        long updateTime = body.getLong("updatetime");

        JSONArray measureGroups = body.getJSONArray("measuregrps");
        for (int i = 0; i < measureGroups.length(); i++) {
            JSONObject measureGroup = measureGroups.getJSONObject(i);

            // Only groups with category 1 are read; groups with other categories are skipped.
            if (measureGroup.getInt("category") == 1) {
                long date = measureGroup.getLong("date");

                JSONArray measures = measureGroup.getJSONArray("measures");
                for (int j = 0; j < measures.length(); j++) {
                    JSONObject measure = measures.getJSONObject(j);

                    if (measure.getInt("type") == 1) {
                        // The value is scaled by a power-of-ten unit. Example: value 7250 with
                        // unit -2 gives 72.5.
                        float weightValue =
                                (float) (measure.getInt("value") * Math.pow(10, measure
                                        .getInt("unit")));

                        Weight weight = new Weight();
                        weight.setWeight(weightValue);
                        // The date is in seconds and is converted to milliseconds for Date.
                        weight.setDateTime(new Date(date * 1000));

                        weights.add(weight);
                    }
                }
            }
        }

        // The new update time is saved only after every group has been parsed without error.
        // commit() writes synchronously.
        prefs.edit().putLong(PREFS_KEY_LASTUPDATE, updateTime).commit();

        return weights;
    }
}
