/*
 * Shows flashcards one at a time from the current lesson, lets the user flip a card to see its
 * reading and meaning, move to the next card, mark cards known and choose which cards to show.
 * onCreate first reads the saved settings into the static AppPrefs fields. It then refills the
 * LessonManager singleton from the bundled CSV asset and the installed packs, and restores the
 * saved lesson by name. The three dialogs are built by id in onCreateDialog, and their inner
 * handler classes save to the same private preferences file, switch currentLesson and redraw the
 * card through setCurrentCharacter. One MediaPlayer is reused for every clip and is released,
 * together with stopping the tracker, in onDestroy.
 */
package com.norvalor.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norvalor.flashcards.model.AppPrefs;
import com.norvalor.flashcards.model.ChineseCharacterFlashCard;
import com.norvalor.flashcards.model.Lesson;
import com.norvalor.flashcards.model.LessonManager;
import com.norvalor.flashcards.services.DownloadedCardsService;
import com.norvalor.flashcards.services.ShippedCardService;
import com.norvalor.flashcards.view.transition.Flip3dAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GameMainScreen extends Activity {

    /**
     * The lesson whose current card is on screen. It is read back from lessonManager after loading
     * and after each lesson pick, and every handler below uses it without a null check.
     */
    private Lesson currentLesson;
    /**
     * Shared singleton reference; the lesson list, current lesson and lesson names all come from
     * it.
     */
    private LessonManager lessonManager;
    // the Google Analytics tracker object
    private GoogleAnalyticsTracker tracker;


    /**
     * A single private preferences file holds the character style, the animation and sound
     * switches and the chosen lesson name, under the keys "simpleTraditional", "animationEnabled",
     * "soundEnabled" and "category".
     */
    private static final String PREFS_NAME = "flashCardPrefsFile";

    /**
     * Dialog ids passed to showDialog and dismissDialog and switched on in onCreateDialog, so each
     * must be distinct.
     */
    private static final int SETTINGS = 0;
    private static final int LESSON_SELECT = 1;
    private static final int SHOW_KNOWN_UNKNOWN = 2;
    /**
     * Assigned only when the lesson dialog is first built in onCreateDialog; the topic button
     * relies on showDialog having built it before it calls notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Get the Google Analytics tracker instance
        tracker = GoogleAnalyticsTracker.getInstance();

        // Start the tracker with a dispatch period of 40 seconds
        tracker.start("UA-XXXXXXXX-X", 40, this);

        // Must run before setCurrentCharacter, which reads AppPrefs.traditionalSimplified to
        // choose which form of the character to show.
        readInPrefs();

        mp = new MediaPlayer();

        // Load the lessons shipped in the assets and the installed packs.
        AssetManager assetManager = getAssets();
        // Stays null if the asset cannot be opened; the failure is only logged.
        InputStream is = null;
        try {
            is = assetManager.open("chinesechars.csv");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        lessonManager = LessonManager.getInstance();
        // The singleton can outlive this activity, so its lessons are cleared here before the two
        // loaders below fill it again.
        lessonManager.deleteAllLessons(false);

        // Installed packs load first and the shipped CSV second; the saved lesson is restored only
        // after both have run.
        DownloadedCardsService.loadInstalledLanguagePacks();
        ShippedCardService.generateFlashCardModel(is, "UTF16");

        // The dialog handlers write to this same file. The saved "category"
        // is applied only after all lessons are loaded, so the saved name can be matched. It is
        // null when no lesson has been chosen yet.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        lessonManager.setCurrentLesson(settings.getString("category",
                null));

        // get the current lesson.
        currentLesson = lessonManager.getCurrentLesson();

        // The card counter doubles as a button: setCurrentCharacter writes "N of M" into it, and
        // tapping it opens the show-known/unknown dialog.
        Button knownUnknown = (Button) findViewById(R.id.currentCard);
        knownUnknown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tracker.trackPageView("/switchknownunknown");
                showDialog(SHOW_KNOWN_UNKNOWN);
            }
        });

        Button topicName = (Button) findViewById(R.id.currentCategory);
        // Shows the restored lesson's name; tapping it opens the lesson picker.
        topicName.setText(lessonManager.getCurrentLessonName());
        // Add the listener which show the lesson selection dialog box.
        topicName.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                showDialog(LESSON_SELECT);

                // refresh adapter display list
                adapter.notifyDataSetChanged();

            }
        });


        // With no card, setCurrentCharacter only shows "YAY!" in the main character field.
        setCurrentCharacter(currentLesson.getCurrentCard());

        View backView = findViewById(R.id.cardBack);
        backView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the back of the card replays the current card's clip when sound is on; a
                // card with no clip path plays nothing. The card is looked up at tap time, not at
                // setup.
                if (AppPrefs.soundEnabled && currentLesson.getCurrentCard().soundClipPath != null)
                    playSound(currentLesson.getCurrentCard().soundClipPath);
            }
        });

        Button showAnswerButton = (Button) findViewById(R.id.showBtn);
        // A lesson with no card to show has no answer to reveal.
        showAnswerButton.setVisibility(currentLesson.getCurrentCard() == null ? View.GONE : View.VISIBLE);
        showAnswerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clip starts before the flip so sound and animation begin together.
                if (AppPrefs.soundEnabled && currentLesson.getCurrentCard().soundClipPath != null)
                    playSound(currentLesson.getCurrentCard().soundClipPath);
                flipCardFrontToBack();
            }
        });

        Button btn = (Button) findViewById(R.id.correctBtn);
        // The "correct" button moves to the next card through NextCardHandler.
        btn.setOnClickListener(new NextCardHandler());
        CheckBox cb = (CheckBox) findViewById(R.id.cardKnown);
        cb.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CheckBox cbView = (CheckBox) v;
                ChineseCharacterFlashCard currentCard = currentLesson.getCurrentCard();
                // Writes the box state straight onto the current card; setCurrentCharacter resets
                // the box from each new card, so it always reflects the card on screen.
                currentCard.setCharacterKnown(cbView.isChecked());
            }
        });
    }

    /**
     * Fills both card faces from one card. When the card is null, only the main character text
     * changes to "YAY!", and the back text, reading, meaning, counter and checkbox keep the
     * previous card's values.
     */
    private void setCurrentCharacter(ChineseCharacterFlashCard currentCard) {

        if (currentCard == null) {
            TextView charField = (TextView) findViewById(R.id.CharTxt);
            charField.setText("YAY!");
        } else {
            String character;
            // Any style value other than "traditional" shows the simplified form.
            if (AppPrefs.traditionalSimplified.equals("traditional")) {
                character = currentCard.traditional;
            } else {
                character = currentCard.simplified;
            }

            TextView charField = (TextView) findViewById(R.id.CharTxt);
            charField.setText(character);

            TextView backField = (TextView) findViewById(R.id.backCharTxt);
            backField.setText(character);

            // Length counts UTF-16 chars, so a three-character word gets size 70 and a one- or
            // two-character word gets size 100.
            if (character.length() >= 3) {
                charField.setTextSize(70);
            } else {
                charField.setTextSize(100);
            }

            CheckBox cb = (CheckBox) findViewById(R.id.cardKnown);
            cb.setChecked(currentCard.characterKnown());

            TextView readingField = (TextView) findViewById(R.id.ReadingTxt);
            readingField.setText(currentCard.pinyin);

            TextView meaningField = (TextView) findViewById(R.id.MeaningTxt);
            meaningField.setText(currentCard.meaning);

            TextView cardNumField = (TextView) findViewById(R.id.currentCard);
            // Produces text such as "3 of 20" from the lesson's viewing position and its total
            // card count.
            cardNumField.setText(currentLesson.getViewingCardNum()
                    + " of " + currentLesson.getTotalNumCards());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // An unmatched item id falls through every case and is passed to the superclass below.
        switch (item.getItemId()) {
        case R.id.pickCharSet:
            showDialog(LESSON_SELECT);
            break;
        case R.id.manageLessons:
            tracker.trackPageView("/menu_manage_lessons");
            Intent i = new Intent(this, LessonPacksActivity.class);
            startActivity(i);
            break;
        case R.id.settings:
            showDialog(SETTINGS);
            break;
        case R.id.feedbacksuggestions:
            // Any exception while building or launching the email chooser is caught and ignored,
            // so the menu handler still returns normally.
            try {
                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);

                emailIntent.setType("plain/text");

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { "feedback@flashcards.example" });

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Speaking flashcards feedback...");

                startActivity(Intent.createChooser(emailIntent,
                        "Send feedback..."));
            } catch (Exception e) {
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * One listener serves every control in the settings dialog and branches on the clicked view's
     * id. Each setting branch commits its key to the preferences file and also updates the
     * matching AppPrefs field, so the change takes effect at once without rereading preferences.
     */
    class PrefsPaneClickHandler implements OnClickListener {
        public void onClick(View v) {

            // Save application properties:
            SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            if (v.getId() == R.id.animateCardsCB) {
                CheckBox cb = (CheckBox) v;
                editor.putBoolean("animationEnabled", cb.isChecked());
                editor.commit();
                AppPrefs.animationEnabled = cb.isChecked();
            }
            if (v.getId() == R.id.simplifiedRb) {
                AppPrefs.traditionalSimplified = "simplified";
                editor.putString("simpleTraditional", "simplified");
                editor.commit();
                // A style change redraws the visible card so the other character form appears
                // immediately.
                setCurrentCharacter(currentLesson.getCurrentCard());

            }
            if (v.getId() == R.id.traditionalRb) {
                AppPrefs.traditionalSimplified = "traditional";
                editor.putString("simpleTraditional", "traditional");
                editor.commit();
                setCurrentCharacter(currentLesson.getCurrentCard());

            }
            if (v.getId() == R.id.enableSound) {
                CheckBox cb = (CheckBox) v;
                editor.putBoolean("soundEnabled", cb.isChecked());
                editor.commit();
                AppPrefs.soundEnabled = cb.isChecked();
            }
            if (v.getId() == R.id.optionsDoneBtn) {
                // Done only closes the dialog; every other setting has already been saved on its
                // own click.
                dismissDialog(SETTINGS);
            }
        }
    }


    /**
     * Handles a tap in the lesson list. The order matters: the manager switches lessons first, the
     * name is saved under "category" so onCreate can restore it later, and only then is
     * currentLesson read back and drawn.
     */
    class LessonSelectClickHandler implements OnItemClickListener {

        /**
         * Listener for the user's lesson selection
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            final String selectedLesson = (String) parent
                    .getItemAtPosition(position);

            // Save application properties:
            SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            lessonManager.setCurrentLesson(selectedLesson);

            tracker.trackPageView("/lessonSelect/" + selectedLesson);

            editor.putString("category", selectedLesson);
            editor.commit();

            currentLesson = lessonManager.getCurrentLesson();
            // Turns the card face up before the new lesson's first card is drawn, so it is not
            // shown already flipped.
            flipCardToFront();
            setCurrentCharacter(currentLesson.getCurrentCard());
            // A finished lesson hid the show-answer button; the new lesson needs it if it has a card.
            Button showButton = (Button) findViewById(R.id.showBtn);
            showButton.setVisibility(currentLesson.getCurrentCard() == null ? View.GONE : View.VISIBLE);

            Button topicName = (Button) findViewById(R.id.currentCategory);
            topicName.setText(lessonManager.getCurrentLessonName());
            dismissDialog(LESSON_SELECT);
        }
    }

    /**
     * Advances the lesson and hides the show-answer button once no card is left, after which
     * setCurrentCharacter shows "YAY!".
     */
    class NextCardHandler implements OnClickListener {

        /**
         * Move to the next view. Called after user taps the 'correct' button,
         * and correspondingly moves the user to next card
         */
        @Override
        public void onClick(View v) {
            currentLesson.nextCard();
            if (currentLesson.getCurrentCard() == null) {
                Button showButton = (Button) findViewById(R.id.showBtn);
                showButton.setVisibility(View.GONE);
            }
            flipCardToFront();
            setCurrentCharacter(currentLesson.getCurrentCard());
        }
    }

    /**
     * One listener for the show-cards dialog. Done only closes it; the other controls change which
     * cards the lesson shows and then fall through to resync the show-answer button and the
     * visible card.
     */
    class KnownUnknownClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.knownBtnDone) {
                dismissDialog(SHOW_KNOWN_UNKNOWN);
            } else {
                if (v.getId() == R.id.showKnown) {
                    currentLesson.showKnownCards(true);
                } else if (v.getId() == R.id.showUnknown) {
                    currentLesson.showKnownCards(false);
                } else if (v.getId() == R.id.markAllUnknown) {
                    currentLesson.setAllCardsUnknown();
                    // Closing the dialog here still lets the button and card refresh below run for
                    // the reset lesson.
                    dismissDialog(SHOW_KNOWN_UNKNOWN);
                }

                // No card left to show, so remove the 'show answer' button
                if (currentLesson.getCurrentCard() == null) {
                    // The card is turned face up only when nothing is left to show, so "YAY!" is
                    // seen on the front.
                    flipCardToFront();
                    Button showButton = (Button) findViewById(R.id.showBtn);
                    showButton.setVisibility(View.GONE);
                } else {
                    Button showButton = (Button) findViewById(R.id.showBtn);
                    showButton.setVisibility(View.VISIBLE);
                }

                // Display the new current character
                setCurrentCharacter(currentLesson.getCurrentCard());

            }
        }
    }

    /**
     * showDialog calls this once per id and then reuses the dialog, so views and listeners are
     * wired only at first build. The settings controls take their checked state from AppPrefs at
     * that moment; after that, only their own clicks change them.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        AlertDialog.Builder db = new AlertDialog.Builder(this);

        switch (id) {
        case LESSON_SELECT:


            db.setTitle("Lessons");

            LayoutInflater lessonSelectFactory = LayoutInflater.from(this);
            View lessonSelect = lessonSelectFactory.inflate(R.layout.lessonselectdialog,
                    null);
            db.setView(lessonSelect);
            // The dialog is created before the download button's listener is attached; the
            // listener is attached to the inflated view, which the dialog already holds.
            d = db.create();
            Button btn = (Button) lessonSelect
                    .findViewById(R.id.downloadNewLessonBtn);
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    tracker.trackPageView("/lesson_select_manage_lessons");
                    Intent i = new Intent(GameMainScreen.this,
                            LessonPacksActivity.class);
                    startActivity(i);
                    // Closes the picker as the packs screen opens, so the list is refreshed
                    // through the topic button's notify call the next time it is shown.
                    dismissDialog(LESSON_SELECT);

                }
            });

            LessonSelectClickHandler lsch = new LessonSelectClickHandler();

            // The list shows the lesson names as they stand when the dialog is first built.
            List<String> packs = LessonManager.getInstance().getLessonNames();
            ListView lessonList = (ListView) lessonSelect
                    .findViewById(R.id.lessonSelectButtons);
            adapter = new ArrayAdapter<String>(getApplicationContext(),
                    android.R.layout.simple_list_item_1, packs);
            // Changes to the adapter no longer redraw the list by themselves; the topic button's
            // explicit notify call does that.
            adapter.setNotifyOnChange(false);
            lessonList.setAdapter(adapter);

            lessonList.setOnItemClickListener(lsch);

            break;

        case SETTINGS:
            db.setTitle("Settings");
            LayoutInflater factory = LayoutInflater.from(this);

            final View settingsView = factory.inflate(R.layout.optionsdialog,
                    null);
            db.setView(settingsView);
            d = db.create();

            final PrefsPaneClickHandler ppCH = new PrefsPaneClickHandler();
            Button optionsDoneBtn = (Button) settingsView
                    .findViewById(R.id.optionsDoneBtn);
            optionsDoneBtn.setOnClickListener(ppCH);

            CheckBox cb = (CheckBox) settingsView
                    .findViewById(R.id.animateCardsCB);
            cb.setChecked(AppPrefs.animationEnabled);
            cb.setOnClickListener(ppCH);

            cb = (CheckBox) settingsView.findViewById(R.id.enableSound);
            cb.setChecked(AppPrefs.soundEnabled);
            cb.setOnClickListener(ppCH);

            RadioButton rb = (RadioButton) settingsView
                    .findViewById(R.id.simplifiedRb);
            rb
                    .setChecked(AppPrefs.traditionalSimplified
                            .equals("simplified"));
            rb.setOnClickListener(ppCH);

            rb = (RadioButton) settingsView.findViewById(R.id.traditionalRb);
            rb.setChecked(AppPrefs.traditionalSimplified.equals("traditional"));
            rb.setOnClickListener(ppCH);
            break;

        case SHOW_KNOWN_UNKNOWN:
            db.setTitle("Show Cards");
            LayoutInflater knownUnknownFactory = LayoutInflater.from(this);

            final View knownUnknown = knownUnknownFactory.inflate(
                    R.layout.showwhichcardsdialog, null);
            db.setView(knownUnknown);
            d = db.create();

            KnownUnknownClickHandler chd = new KnownUnknownClickHandler();
            Button btnDone = (Button) knownUnknown
                    .findViewById(R.id.knownBtnDone);
            btnDone.setOnClickListener(chd);

            Button btnReset = (Button) knownUnknown
                    .findViewById(R.id.markAllUnknown);
            btnReset.setOnClickListener(chd);

            rb = (RadioButton) knownUnknown.findViewById(R.id.showKnown);
            rb.setOnClickListener(chd);

            rb = (RadioButton) knownUnknown.findViewById(R.id.showUnknown);
            rb.setOnClickListener(chd);
            break;
        default:
            d = super.onCreateDialog(id);
        }

        return d;
    }

    /*
     * Show the front of the card and hide its back
     */
    private void flipCardToFront() {
        // Shows the front and hides the back directly, with no animation, whatever the animation
        // setting is.
        final View front = findViewById(R.id.cardFront);
        final View back = findViewById(R.id.cardBack);

        front.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
    }

    /*
     * Perform an animation of the card flipping over
     */
    private void flipCardFrontToBack() {
        final View front = findViewById(R.id.cardFront);
        final View back = findViewById(R.id.cardBack);

        // With animation on, the flip turns around the centre of the front face, so a 300 by 400
        // front pivots at 150, 200 over 400 ms. With animation off, the two faces simply swap
        // visibility.
        if (AppPrefs.animationEnabled) {
            Flip3dAnimation anim = new Flip3dAnimation(front, back,
                    front.getWidth() / 2, front.getHeight() / 2, true);

            anim.setDuration(400);
            final View container = findViewById(R.id.cardContainer);
            // The animation runs on the container holding both faces, not on either face alone.
            container.startAnimation(anim);
        } else {
            front.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults apply when nothing has been saved yet: traditional characters, animation on and
     * sound on.
     */
    private void readInPrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        AppPrefs.traditionalSimplified = settings.getString("simpleTraditional",
                "traditional");
        AppPrefs.animationEnabled = settings.getBoolean("animationEnabled", true);
        AppPrefs.soundEnabled = settings.getBoolean("soundEnabled", true);

    }

    /*
     * If a card has a sound clip, play the card clip
     */
    private MediaPlayer mp;

    /**
     * Plays a clip on the one shared player. Reset comes first, so the player can take a new data
     * source even while a previous clip is loaded or playing.
     */
    private void playSound(String path) {
        try {
            mp.reset();

            // paths containing "sdcard" are played from the file system,
            // all others from the assets.
            if (path.indexOf("sdcard") == -1) {
                AssetFileDescriptor afd;
                afd = getAssets().openFd(path);

                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());

                // The descriptor can be closed once setDataSource has been given its offset and
                // length.
                afd.close();
            } else {
                mp.setDataSource(path);
            }
            // Prepare runs synchronously on the calling thread before playback starts.
            mp.prepare();
            mp.start();

        } catch (IOException e) {
            // Only IOException is caught here, and its message is shown to the user in a long
            // toast.
            showMessage("Error: file " + e.getMessage() + " not found");
        }
    }

    private void showMessage(String message) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast toast = Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Stop the tracker when it is no longer needed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Queued tracking hits are dispatched before the tracker stops; the player is released
        // last and cannot be used afterwards.
        tracker.dispatch();
        tracker.stop();
        mp.release();
    }
}
