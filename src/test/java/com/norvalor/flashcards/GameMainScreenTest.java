/*
 * Robolectric tests of the card screen, driven through its views, menus and dialogs. They use
 * Greetings and Numbers, the two lessons present without any pack, plus packs copied onto the
 * test's sdcard folder. Preferences written to flashCardPrefsFile before startCardScreen set the
 * lesson and character set shown at start. A second activity instance checks that choices made in
 * dialogs carry over. Sound is checked through the played list and the player that ScreenTest's
 * media hooks fill.
 */
package com.norvalor.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norvalor.flashcards.model.LessonManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class GameMainScreenTest extends ScreenTest {

    /**
     * Only VISIBLE counts; GONE and INVISIBLE views both read as not visible.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Writes straight to the preferences file the screen reads. commit is synchronous, so the
     * value is stored before the activity starts. Only Boolean and String values are handled; any
     * other value is cast to String.
     */
    private static void savePrefs(String key, Object value) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("flashCardPrefsFile", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    @Test
    public void startShowsTheSavedLessonSettingsAndInstalledPacks() throws Exception {
        // Puts a third pack on disk, so the lesson list at start holds Colours beside the two
        // lessons that need no pack.
        installByHand("9d41f7c3-colours");
        savePrefs("category", "Numbers");
        savePrefs("simpleTraditional", "simplified");

        GameMainScreen screen = startCardScreen();

        assertEquals("Numbers", text(screen, R.id.currentCategory));
        // The saved category wins over the default Greetings, and the saved character set picks 一
        // for the first card.
        assertEquals("一", text(screen, R.id.CharTxt));
        assertEquals("1 of 5", text(screen, R.id.currentCard));
        assertEquals("[Colours, Greetings, Numbers]", LessonManager.getInstance().getLessonNames().toString());
    }

    @Test
    public void aSavedLessonWithNoCardsStartsWithoutTheShowButton() throws Exception {
        // The words.csv has a category and a list but no card lines, so the Empty lesson exists
        // with zero cards.
        File pack = new File(sdcard, "flashcards/unzipped/e0-empty");
        pack.mkdirs();
        Files.write(new File(pack, "words.csv").toPath(),
                "[category name=\"Empty\"]\n[list id=\"e0-empty\"]\n[/category]\n".getBytes(StandardCharsets.UTF_8));
        savePrefs("category", "Empty");

        GameMainScreen screen = startCardScreen();

        // An empty lesson shows the same YAY! end text as a finished one and hides the show
        // button.
        assertEquals("YAY!", text(screen, R.id.CharTxt));
        assertFalse(visible(screen, R.id.showBtn));
    }

    @Test
    public void showAnswerFlipsTheCardAndPlaysItsClip() {
        GameMainScreen screen = startCardScreen();
        // With no saved preferences the screen opens on Greetings in traditional characters.
        assertEquals("謝謝", text(screen, R.id.CharTxt));
        assertFalse(visible(screen, R.id.cardBack));

        click(screen, R.id.showBtn);

        assertFalse(visible(screen, R.id.cardFront));
        assertTrue(visible(screen, R.id.cardBack));
        assertEquals("謝謝", text(screen, R.id.backCharTxt));
        assertEquals("xièxie", text(screen, R.id.ReadingTxt));
        assertEquals("thank you", text(screen, R.id.MeaningTxt));
        // played grows by one whenever a data source is set, because ScreenTest's media-info
        // provider records each one.
        assertEquals(1, played.size());
        // The clip's MediaInfo duration is 200 ms and click idles for 500 ms, so playback has
        // already completed.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
    }

    @Test
    public void tappingTheBackReplaysTheClipOrToastsAMissingOne() {
        GameMainScreen screen = startCardScreen();
        click(screen, R.id.showBtn);

        click(screen, R.id.cardBack);
        assertEquals(2, played.size());

        // Pointing the current card at a path with no file makes the next tap take the error path
        // and show a toast.
        LessonManager.getInstance().getCurrentLesson().getCurrentCard().soundClipPath = "audio/missing.wav";
        click(screen, R.id.cardBack);
        assertEquals("Error: file audio/missing.wav not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownCardsLeaveTheRotationUntilTheLessonEnds() {
        GameMainScreen screen = startCardScreen();
        List<String> seen = new ArrayList<String>();
        // seen.size() < 10 bounds the loop, so a lesson that never finishes fails the asserts
        // below instead of hanging.
        while (!text(screen, R.id.CharTxt).equals("YAY!") && seen.size() < 10) {
            seen.add(text(screen, R.id.CharTxt));
            click(screen, R.id.showBtn);
            // Ticking cardKnown before correctBtn marks the card known, so it leaves the rotation.
            click(screen, R.id.cardKnown);
            click(screen, R.id.correctBtn);
            // Each answer leaves the card face down again for the next one.
            assertTrue(visible(screen, R.id.cardFront));
            assertFalse(visible(screen, R.id.cardBack));
        }
        // Greetings holds four cards, and each is seen exactly once before YAY!.
        assertEquals(4, seen.size());
        assertEquals(4, new HashSet<String>(seen).size());
        assertEquals(View.GONE, screen.findViewById(R.id.showBtn).getVisibility());

        // Another lesson brings the show button back.
        click(screen, R.id.currentCategory);
        tapRow((ListView) dialog().findViewById(R.id.lessonSelectButtons), "Numbers");
        assertEquals("一", text(screen, R.id.CharTxt));
        assertTrue(visible(screen, R.id.showBtn));
    }

    @Test
    public void showCardsDialogSwitchesBetweenKnownAndUnknownCards() {
        GameMainScreen screen = startCardScreen();
        ((CheckBox) screen.findViewById(R.id.cardKnown)).performClick();
        click(screen, R.id.correctBtn);

        click(screen, R.id.currentCard);
        clickInDialog(R.id.showKnown);
        // Known mode holds only 謝謝, the card just marked, so the counter reads 1 of 1.
        assertEquals("謝謝", text(screen, R.id.CharTxt));
        assertEquals("1 of 1", text(screen, R.id.currentCard));

        clickInDialog(R.id.showUnknown);
        // The three cards still unknown; the position can vary, so only the total is checked.
        assertTrue(text(screen, R.id.currentCard).endsWith(" of 3"));

        // Marking all cards unknown closes the dialog and brings back the known card, giving four.
        clickInDialog(R.id.markAllUnknown);
        assertFalse(dialog().isShowing());
        assertTrue(text(screen, R.id.currentCard).endsWith(" of 4"));

        click(screen, R.id.currentCard);
        clickInDialog(R.id.knownBtnDone);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void lessonDialogChoosesALessonThatIsRemembered() {
        GameMainScreen screen = startCardScreen();
        click(screen, R.id.currentCategory);
        ListView lessons = (ListView) dialog().findViewById(R.id.lessonSelectButtons);
        // The picker lists only the lessons present: two, since no packs are installed.
        assertEquals("[Greetings, Numbers]", rows(lessons).toString());

        tapRow(lessons, "Numbers");

        assertFalse(dialog().isShowing());
        assertEquals("Numbers", text(screen, R.id.currentCategory));
        assertEquals("一", text(screen, R.id.CharTxt));
        // A new activity instance opens on the lesson chosen in the dialog.
        GameMainScreen restarted = startCardScreen();
        assertEquals("Numbers", text(restarted, R.id.currentCategory));
        assertEquals("一", text(restarted, R.id.CharTxt));

        click(restarted, R.id.currentCategory);
        // The picker's download button leads to the pack manager; follow fails if any other
        // activity was started.
        clickInDialog(R.id.downloadNewLessonBtn);
        follow(restarted, LessonPacksActivity.class);
    }

    @Test
    public void settingsTakeEffectAtOnceAndAreRemembered() {
        GameMainScreen screen = startCardScreen();
        shadowOf(screen).clickMenuItem(R.id.settings);
        // Card animation is ticked by default.
        assertTrue(((CheckBox) dialog().findViewById(R.id.animateCardsCB)).isChecked());

        // Choosing simplified redraws the current card at once, before the dialog is closed.
        clickInDialog(R.id.simplifiedRb);
        assertEquals("谢谢", text(screen, R.id.CharTxt));
        clickInDialog(R.id.animateCardsCB);
        clickInDialog(R.id.enableSound);
        clickInDialog(R.id.optionsDoneBtn);
        assertFalse(dialog().isShowing());

        // No idle is run after this click. With animation off the back shows at once, and with
        // sound off nothing is played.
        screen.findViewById(R.id.showBtn).performClick();
        assertTrue(visible(screen, R.id.cardBack));
        assertTrue(played.isEmpty());

        GameMainScreen restarted = startCardScreen();
        assertEquals("谢谢", text(restarted, R.id.CharTxt));
        shadowOf(restarted).clickMenuItem(R.id.settings);
        // A fresh activity shows both boxes still unticked.
        assertFalse(((CheckBox) dialog().findViewById(R.id.animateCardsCB)).isChecked());
        assertFalse(((CheckBox) dialog().findViewById(R.id.enableSound)).isChecked());
        clickInDialog(R.id.traditionalRb);
        assertEquals("謝謝", text(restarted, R.id.CharTxt));
    }

    @Test
    public void menuOpensLessonsPackManagerAndFeedbackMail() {
        GameMainScreen screen = startCardScreen();
        shadowOf(screen).clickMenuItem(R.id.pickCharSet);
        assertTrue(dialog().findViewById(R.id.lessonSelectButtons).isShown());

        shadowOf(screen).clickMenuItem(R.id.manageLessons);
        follow(screen, LessonPacksActivity.class);

        shadowOf(screen).clickMenuItem(R.id.feedbacksuggestions);
        // The mail intent is wrapped in a chooser, so the SEND intent is read from its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@flashcards.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Speaking flashcards feedback...", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pageViewsReachTheTrackerWhileTheScreenLives() {
        // setup takes the activity through create, start and resume, and destroy ends it, so the
        // tracker's start and stop calls are both logged.
        ActivityController<GameMainScreen> controller =
                Robolectric.buildActivity(GameMainScreen.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.manageLessons);
        controller.destroy();

        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            calls.add(item.msg);
        }
        // One log entry per tracker call, in the order the calls were made during the screen's
        // life.
        assertEquals("[start UA-XXXXXXXX-X, page view /menu_manage_lessons, dispatch, stop]", calls.toString());
    }
}
