/*
 * Runs WithingsManager's OAuth sign-in and its weight download against a local WithingsServer.
 * Each test starts a server from the keystore named by the withings.keystore system property and
 * registers the app's consumer key. It signs in USER, seeds two measure groups, and stops the
 * server afterwards. The test first visits the authorize URI to get the callback and trades its
 * verifier for an access token. A second manager then uses that token to fetch weights, before and
 * after a newer group is added.
 */
package de.nornenex.weightcompanion.data.withings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import de.nornenex.weightcompanion.data.model.Weight;
import withings.WithingsServer;

/**
 * Runs against the Withings stand-in server in its own surefire execution, whose JVM resolves the
 * Withings host names to this machine and trusts the stand-in's certificate (see pom.xml).
 */
@RunWith(WithingsManagerTest.Runner.class)
@Category(WithingsServer.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends; the stand-in's does not start beside Conscrypt
public class WithingsManagerTest {

    /** Takes org.apache.http from httpclient 4.5, not the few old classes of it that android-all holds. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // doNotAcquirePackage keeps Robolectric's instrumenting class loader from loading
            // org.apache.http itself, so those classes come from the test classpath.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    /**
     * Signed in on the server and expected back from the callback URI.
     */
    private static final int USER = 4711;
    private WithingsServer server;

    @Before
    public void startServer() throws Exception {
        server = new WithingsServer(System.getProperty("withings.keystore"), "changeit".toCharArray());
        server.addConsumer("app-key", "app-secret");
        server.signIn(USER);
        // The value scales by ten to the last argument: 7250 × 10⁻² = 72.5 kg. The seconds
        // 1700000000 become the expected date 1700000000000 ms.
        server.addMeasureGroup(USER, 1700000000L, 1, 7250, 1, -2);
        server.addMeasureGroup(USER, 1700000100L, 2, 7000, 1, -2); // an objective, no measurement
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void authorisedAppFetchesOnlyWeightsNewerThanTheLastUpdate() throws Exception {
        WithingsManager oauth = new WithingsManager();
        oauth.initialize("app-key", "app-secret");
        Uri callback = visit(oauth.retrieveAuthorizationUri("weightcompanion://withings"));
        String[] token = oauth.retrieveConsumerTokenAndSecret(callback.getQueryParameter("oauth_verifier"));
        assertEquals(USER, WithingsManager.getUserId(callback));

        Context context = RuntimeEnvironment.getApplication();
        WithingsManager withings = new WithingsManager();
        // The stored token and user are passed straight in, with no browser step.
        withings.setUp("app-key", "app-secret", token[0], token[1], USER);
        // Only the measurement group comes back; the objective group is skipped.
        List<Weight> first = withings.getAllNewWeightValues(context);
        assertEquals(1, first.size());
        assertEquals(72.5f, first.get(0).getWeight(), 0.001f);
        assertEquals(new Date(1700000000000L), first.get(0).getDateTime());

        // One day after the first group; 718 × 10⁻¹ = 71.8 kg.
        server.addMeasureGroup(USER, 1700086400L, 1, 718, 1, -1);
        WithingsManager otherUser = new WithingsManager();
        // Same token but a user the server never signed in, so the server rejects the request. The
        // manager surfaces this as an IllegalStateException carrying the server's code.
        otherUser.setUp("app-key", "app-secret", token[0], token[1], USER + 1);
        try {
            otherUser.getAllNewWeightValues(context);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("bad response from server: " + WithingsServer.BAD_USER, e.getMessage());
        }

        // The first manager, unaffected by the failed call, now returns just the group added since
        // its previous fetch.
        List<Weight> second = withings.getAllNewWeightValues(context);
        assertEquals(1, second.size());
        assertEquals(71.8f, second.get(0).getWeight(), 0.001f);
    }

    /** The user's browser on the authorize page: returns the callback it is sent to. */
    private static Uri visit(Uri authorize) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(authorize.toString()).openConnection();
        // The 302's Location header must be read rather than followed, because it points at the
        // app's callback URI.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return Uri.parse(page.getHeaderField("Location"));
    }
}
