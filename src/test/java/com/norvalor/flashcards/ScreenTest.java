/*
 * Base for the Robolectric screen tests. Before each test it points external storage at a fresh
 * temporary sdcard folder. It also hooks the media player, so every data source set is added to
 * played and the newest player is kept. Helpers start activities, follow started intents, click
 * views, read and tap ListView rows, and advance the main looper. click, clickInDialog and tapRow
 * all idle afterwards, so posted work runs before the next assertion.
 */
package com.norvalor.flashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the app's screens as a user does: the host's external storage lies under a folder named
 * sdcard, as on a device, and the host's media player records what it is given.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    protected File sdcard;
    protected final List<DataSource> played = new ArrayList<DataSource>();
    protected MediaPlayer player;

    @Before
    public void setUpHost() throws IOException {
        sdcard = temporary.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every clip reports a 200 ms duration and no preparation delay, so it completes
            // within a single idle.
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        // Keeps only the most recently created player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    protected GameMainScreen startCardScreen() {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(GameMainScreen.class).setup().get();
    }

    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the component that was started instead of opening the wrong activity. When
        // nothing was started the intent is null and the lookup throws.
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Copies a pack that the pack server stand-in serves into the installed packs. */
    protected void installByHand(String listId) throws IOException {
        File target = new File(sdcard, "flashcards/unzipped/" + listId);
        target.mkdirs();
        // listFiles gives null for a missing folder, so an unknown listId fails here.
        for (File file : new File("stubs/packserver/packs/" + listId).listFiles()) {
            Files.copy(file.toPath(), new File(target, file.getName()).toPath());
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Taps the row of the list that shows the text. */
    protected static void tapRow(ListView list, String rowText) {
        for (int i = 0; i < list.getCount(); i++) {
            // Matches on the item's toString, not on the text the row displays.
            if (list.getItemAtPosition(i).toString().equals(rowText)) {
                // getView builds a fresh row with no recycled view, and the position doubles as
                // the row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + rowText);
    }

    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    protected static boolean showing(int id) {
        return dialog().findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void idle() {
        // Runs the main-looper tasks that fall due within the next 500 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of an idle plus a 20 ms real sleep, about ten seconds, before giving
        // up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Checked once more, so a condition that became true in the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
