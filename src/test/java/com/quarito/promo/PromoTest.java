/*
 * Robolectric tests of the Promo client against a local PromoServer. setUp copies the app's
 * content, plus a copy without its orders, into a temp folder, starts the server on that folder,
 * and inits Promo with logging on and errors gathered in reported. The tests cover getInstance's
 * init rule and the hello-then-screen request sequence, with the stored version sent next time.
 * They also cover the fallback to cached content, unordered content when the order calls fail,
 * tracking on and off, and GetPromoImage filling PromoSDK.av. await and received serve
 * PromoScreenTest too.
 */
package com.quarito.promo;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quarito.stubs.PromoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.Observable;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * The tests pair each app id with a <id>.plist in the server's folder. An id with no file,
     * such as "unknown", is expected to get no content, and the fallback tests rely on that.
     */
    static final String APP_ID = "com.quarito.Dinotrux";
    private PromoServer server;
    private Application application;
    private final List<Throwable> reported = new ArrayList<Throwable>();

    // The promo server replacement on this machine's port 443, which the hosts file names promo-api.example.
    static PromoServer startServer(File data) throws Exception {
        return new PromoServer(data, new File(System.getProperty("promo.keystore")));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, about five seconds in all. Each pass idles the
        // main looper, so work observed on the main thread can run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean received(PromoServer server, String request) {
        // Holds the list's own lock while scanning it. The match is by substring, so a path or a
        // query fragment such as target_id=sky-racer works.
        synchronized (server.requests) {
            return server.requests.stream().anyMatch(r -> r.contains(request));
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app's content, and the same without its orders under the app id "no-order".
        File data = Files.createTempDirectory("promo").toFile();
        NSDictionary content = (NSDictionary) PropertyListParser.parse(new File(System.getProperty("promo.data"), APP_ID + ".plist"));
        PropertyListParser.saveAsXML(content, new File(data, APP_ID + ".plist"));
        // The "no-order" copy lacks both order entries, so its order calls fail and
        // failedOrderCallKeepsTheContentUnordered sees the raw order.
        content.remove("screen_order");
        content.remove("button_order");
        PropertyListParser.saveAsXML(content, new File(data, "no-order.plist"));
        server = startServer(data);
        application = RuntimeEnvironment.getApplication();
        Promo.init(application, APP_ID);
        // Logging on makes L write under the "Promo" tag, which the tracking test counts.
        Promo.getInstance().setLogEnabled(true);
        Promo.getInstance().setErrorReporter(reported::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T first(Observable<T> content) {
        // Turns an error into an empty stream and blocks for the first item, so a failed fetch
        // gives null here instead of throwing.
        return content.onErrorResumeNext(Observable.<T>empty()).toBlocking().firstOrDefault(null);
    }

    private static List<String> ids(Screen screen) {
        List<String> ids = new ArrayList<String>();
        for (Screen.App app : screen.getApps()) ids.add(app.id);
        return ids;
    }

    @Test
    public void getInstanceThrowsUntilInitAndAfterClear() {
        Promo.clearInstance();
        // clearInstance returns Promo to its uninitialized state, where getInstance throws with
        // this message.
        assertEquals("Not initialized", assertThrows(IllegalStateException.class, Promo::getInstance).getMessage());
        Promo.init(application, APP_ID);
        Promo.getInstance();
    }

    @Test
    public void screenSaysHelloThenFetchesOrdersAndSendsItsVersionNextTime() {
        // The server's order is applied to the screen, and its content version, 3, is stored.
        assertEquals(asList("ocean-friends", "sky-racer", "puzzle-garden"), ids(first(Promo.getInstance().screen())));
        AdSettings settings = AdSettings.getInstance(application);
        assertEquals(3, settings.getScreenVersion());
        assertTrue(server.requests.get(0).startsWith("GET /v2.2/hello"));
        // sub_id is empty, and version is 0 because no content was stored yet.
        assertTrue(server.requests.get(1).startsWith("GET /v2.2/screen?app_id=" + APP_ID + "&sub_id=&uuid=" + settings.getUuid() + "&version=0"));

        Promo.getInstance().setLanguageCode("de");
        first(Promo.getInstance().screen());
        // The five requests are hello, screen, screen_order, screen and screen_order. No second
        // hello is sent, since the uuid is stored by then.
        assertEquals(5, server.requests.size());
        // Index 3 is the second screen call, which sends the stored version 3 and the new
        // language.
        assertTrue(server.requests.get(3).contains("/screen?app_id=" + APP_ID + "&sub_id=&uuid=" + settings.getUuid() + "&version=3&platform=android&lang=de"));
    }

    @Test
    public void screenFallsBackToTheCacheOrReportsWhenItIsEmpty() {
        Promo.init(application, "unknown");
        Promo.getInstance().setErrorReporter(reported::add);
        // With no cache and no server content, the result is null and one error is reported.
        assertNull(first(Promo.getInstance().screen()));
        assertEquals(1, reported.size());

        Promo.init(application, APP_ID);
        first(Promo.getInstance().screen());
        Promo.init(application, "unknown");
        // The cache holds the raw map as received, so the fallback lists the apps unordered. It
        // adds no second report.
        assertEquals(asList("sky-racer", "puzzle-garden", "ocean-friends"), ids(first(Promo.getInstance().screen())));
        assertEquals(1, reported.size());
    }

    @Test
    public void failedOrderCallKeepsTheContentUnordered() {
        Promo.init(application, "no-order");
        // Without an order the apps stay in the content's own order, yet the order call is still
        // made.
        assertEquals(asList("sky-racer", "puzzle-garden", "ocean-friends"), ids(first(Promo.getInstance().screen())));
        assertEquals(asList("sky-racer", "ocean-friends"), new ArrayList<String>(first(Promo.getInstance().button()).getButtons().keySet()));
        assertTrue(received(server, "GET /v2.2/screen_order"));
    }

    @Test
    public void buttonFetchesOrdersCachesAndFallsBackWhenTheEndpointFails() {
        assertEquals(asList("ocean-friends", "sky-racer"), new ArrayList<String>(first(Promo.getInstance().button()).getButtons().keySet()));
        // The server's button content is expected to carry version 2, which is stored here.
        assertEquals(2, AdSettings.getInstance(application).getButtonVersion());

        Promo.getInstance().setApiEndpoint("https://localhost:1");
        // With the endpoint unreachable, the cached buttons come back in their raw order. The
        // count of 3 shows no new request reached the server: only hello, button and button_order.
        // Nothing is reported.
        assertEquals(asList("sky-racer", "ocean-friends"), new ArrayList<String>(first(Promo.getInstance().button()).getButtons().keySet()));
        assertEquals(3, server.requests.size());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void clicksAndImpressionsReachTheServerWhileTrackingIsOn() throws Exception {
        Promo.getInstance().trackClick("sky-racer", ClickSource.SCREEN);
        Promo.getInstance().impression();
        await(() -> received(server, "POST /v2.2/click") && received(server, "POST /v2.2/impression"));
        assertTrue(received(server, "target_id=sky-racer"));
        // ClickSource.SCREEN is sent lower-cased as the type.
        assertTrue(received(server, "type=screen"));
        // Two lines under the Promo tag are expected once both posts are done.
        await(() -> ShadowLog.getLogsForTag("Promo").size() == 2);

        Promo.getInstance().setTrackingEnabled(false);
        Promo.getInstance().setLogEnabled(false);
        Promo.getInstance().trackClick("sky-racer", ClickSource.SCREEN);
        Promo.getInstance().impression();
        // A fixed wait, since there is no condition that marks a request's absence.
        Thread.sleep(300);
        // With tracking off, neither call reaches the server, and with logging off no line is
        // added.
        assertEquals(2, server.requests.size());
        assertEquals(2, ShadowLog.getLogsForTag("Promo").size());
    }

    @Test
    public void getPromoImageFillsAvWithTheButtonImagesOrLogsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoSDK.av = null;
        new GetPromoImage(activity);
        await(() -> PromoSDK.av != null);
        // av holds the button image uris in the server's button order.
        assertEquals(asList("https://promo-api.example/images/ocean-friends.png", "https://promo-api.example/images/sky-racer.png"), PromoSDK.av);

        new File(application.getFilesDir(), "promo_button.plist").delete();
        Promo.init(application, "unknown");
        new GetPromoImage(activity);
        // With the cache deleted and no content for "unknown", GetPromoImage is expected to log
        // under the PromoButton tag instead of filling av.
        await(() -> !ShadowLog.getLogsForTag("PromoButton").isEmpty());
    }
}
