/*
 * Robolectric tests of the promo screen against a local PromoServer fed from the promo.data
 * folder. setUp starts MainActivity, builds PromoScreenActivity from the intent that
 * Promo.showScreen recorded, and waits for the list to fill. The tests check the listed titles in
 * the server's order, the impression post, and the tap path. With gating on, a tap opens
 * ParentControlDialog; tapping its hint's three numbers in order opens the store and posts a
 * click. A passed check then holds for later taps in the same activity.
 */
package com.quarito.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarito.Dinotrux.MainActivity;
import com.quarito.stubs.PromoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.quarito.promo.PromoTest.await;
import static com.quarito.promo.PromoTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoScreenTest {
    /**
     * Indexed by number minus one: number 1 is R.id.one and R.string.one, up to 9.
     */
    private static final int[] CELLS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
    private static final int[] WORDS = {R.string.one, R.string.two, R.string.three, R.string.four, R.string.five, R.string.six,
            R.string.seven, R.string.eight, R.string.nine};
    private PromoServer server;
    private PromoScreenActivity screen;
    private ViewGroup apps;

    @Before
    public void setUp() throws Exception {
        server = PromoTest.startServer(new File(System.getProperty("promo.data")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Promo.init(main.getApplication(), PromoTest.APP_ID);
        Promo.getInstance().showScreen(main);
        // Robolectric only records started activities, so the intent from showScreen is replayed
        // into a new activity here.
        screen = Robolectric.buildActivity(PromoScreenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        apps = screen.findViewById(R.id.apps);
        // Waits until the fetched apps are added. Four children are expected, and the tests find
        // the apps at indices 1 to 3.
        await(() -> apps.getChildCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tapApp(int index) {
        apps.getChildAt(index).performClick();
        // Runs the main looper's posted work, so the dialog's fragment transaction or the store
        // intent lands before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ParentControlDialog dialog() {
        // Gives null while no dialog is shown or after it was dismissed.
        return (ParentControlDialog) screen.getSupportFragmentManager().findFragmentByTag(ParentControlDialog.TAG);
    }

    private void tapCells(ParentControlDialog dialog, int... values) {
        // Each value must be from 1 to 9.
        for (int value : values) dialog.root.findViewById(CELLS[value - 1]).performClick();
    }

    private void assertStoreOpened(String uri) {
        // getNextStartedActivity consumes the intent it returns, so a second call sees the next
        // start, or null.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(uri), intent.getData());
    }

    @Test
    public void listsTheServersAppsInItsOrderAndReportsTheImpression() throws Exception {
        // The server's screen_order is expected to place Ocean Friends, Sky Racer and Puzzle
        // Garden at indices 1 to 3.
        assertEquals("Ocean Friends", ((TextView) apps.getChildAt(1)).getText().toString());
        assertEquals("Sky Racer", ((TextView) apps.getChildAt(2)).getText().toString());
        assertEquals("Puzzle Garden", ((TextView) apps.getChildAt(3)).getText().toString());
        await(() -> received(server, "POST /v2.2/impression"));
    }

    @Test
    public void tapShowsTheParentCheckWhileGatedElseTracksAndOpensTheStore() throws Exception {
        // Gating is on by default, so the tap shows the check instead of opening the store.
        tapApp(2);
        assertNotNull(dialog());
        assertNull(shadowOf(screen).getNextStartedActivity());

        dialog().dismiss();
        // With gating off, a tap skips the dialog, posts the click and opens the store directly.
        Promo.getInstance().setGatingEnabled(false);
        tapApp(2);
        assertNull(dialog());
        assertStoreOpened("market://details?id=com.example.skyracer");
        await(() -> received(server, "target_id=sky-racer"));
    }

    @Test
    public void parentCheckOpensTheStoreOnlyForTheHintsNumbersInOrder() throws Exception {
        tapApp(1);
        // Exit closes the check without opening the store.
        dialog().root.findViewById(R.id.exit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
        assertNull(shadowOf(screen).getNextStartedActivity());

        tapApp(1);
        ParentControlDialog dialog = dialog();
        // puzzle holds the three numbers whose words the hint shows, in the order they must be
        // tapped.
        int first = dialog.puzzle.get(0), second = dialog.puzzle.get(1), third = dialog.puzzle.get(2);
        assertEquals(screen.getString(R.string.hint_format, screen.getString(WORDS[first - 1]), screen.getString(WORDS[second - 1]),
                screen.getString(WORDS[third - 1])), dialog.hint.getText().toString());
        // A wrong order is expected to clear every cell's selection, animate the root, keep the
        // dialog and leave the session unpassed.
        tapCells(dialog, third, second, first);
        for (int cell : CELLS) assertFalse(dialog.root.findViewById(cell).isSelected());
        assertNotNull(dialog.root.getAnimation());
        assertNotNull(dialog());
        assertFalse(screen.hasPassedGatingThisSession);

        // The right order closes the dialog, sets hasPassedGatingThisSession, opens the store and
        // posts the click.
        tapCells(dialog, dialog.puzzle.get(0), dialog.puzzle.get(1), dialog.puzzle.get(2));
        assertNull(dialog());
        assertStoreOpened("market://details?id=com.example.oceanfriends");
        await(() -> received(server, "target_id=ocean-friends"));

        // After the pass, a tap on another app in the same activity goes straight to the store.
        tapApp(3);
        assertNull(dialog());
        assertStoreOpened("market://details?id=com.example.puzzlegarden");
    }
}
