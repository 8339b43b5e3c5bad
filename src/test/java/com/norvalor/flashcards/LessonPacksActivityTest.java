/*
 * Robolectric tests of the lesson pack manager, reached from the card screen's menu. HTTP goes
 * through a local PackServer that serves the packs under stubs/packserver/packs. The JVM proxy
 * properties send the app's requests to whatever port a test sets, so a test can aim them at the
 * pack server, a closed port or a server that answers with non-XML. Background requests are
 * awaited with waitFor, which runs the main looper between checks.
 */
package com.norvalor.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import packserver.PackServer;

public class LessonPacksActivityTest extends ScreenTest {
	private HttpServer packServer;
	private GameMainScreen cardScreen;

	/** The app's requests for the pack server go to the stand-in, through the JVM's proxy setting. */
	@Before
	public void startPackServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// proxy setting.
		packServer = PackServer.start(0, new File("stubs/packserver/packs"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(packServer.getAddress().getPort()));
	}

	@After
	public void stopPackServer() {
		// Stops at once and clears the proxy, so later tests in the same JVM connect directly.
		packServer.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private LessonPacksActivity openPackManager() {
		cardScreen = startCardScreen();
		shadowOf(cardScreen).clickMenuItem(R.id.manageLessons);
		// Keeps cardScreen so a test can later check that pack changes reach that screen's lesson
		// picker.
		return follow(cardScreen, LessonPacksActivity.class);
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static ListView dialogList(int id) {
		return (ListView) dialog().findViewById(id);
	}

	private static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	private ListView cardScreenLessons() {
		click(cardScreen, R.id.currentCategory);
		return dialogList(R.id.lessonSelectButtons);
	}

	@Test
	public void installedLessonsShowTheirDetails() throws Exception {
		installByHand("5b0e8c2a-food");
		LessonPacksActivity packs = openPackManager();
		ListView lessons = list(packs, R.id.lessonPacks);
		assertEquals("[Food, Greetings, Numbers]", rows(lessons).toString());
		// Building a row through the adapter shows that the row is a TextView holding the lesson
		// name.
		assertEquals("Food", ((TextView) lessons.getAdapter().getView(0, null, lessons)).getText().toString());

		tapRow(lessons, "Greetings");
		assertEquals("Greetings", dialogText(R.id.lessonDetailsTitle));
		assertEquals("Everyday greetings and thanks", dialogText(R.id.lessonDetailsDescription));
		// Greetings is present without any pack and offers neither delete nor install.
		assertFalse(showing(R.id.lessonDelete));
		assertFalse(showing(R.id.lessonInstallButton));
		clickInDialog(R.id.lessonInstallCancel);
		assertFalse(dialog().isShowing());

		tapRow(lessons, "Food");
		// A pack copied into unzipped/ counts as downloaded, so it offers delete.
		assertTrue(showing(R.id.lessonDelete));
	}

	@Test
	public void deletingADownloadedLessonRemovesItEverywhere() throws Exception {
		installByHand("5b0e8c2a-food");
		LessonPacksActivity packs = openPackManager();

		tapRow(list(packs, R.id.lessonPacks), "Food");
		clickInDialog(R.id.lessonDelete);

		assertEquals("[Greetings, Numbers]", rows(list(packs, R.id.lessonPacks)).toString());
		// Deleting removes the pack's folder as well as its list row.
		assertFalse(new File(sdcard, "flashcards/unzipped/5b0e8c2a-food").exists());
		// The card screen's picker reads the same lessons, so Food is gone there too.
		assertEquals("[Greetings, Numbers]", rows(cardScreenLessons()).toString());
	}

	@Test
	public void getMoreLessonsListsTheServersPacks() throws Exception {
		LessonPacksActivity packs = openPackManager();
		click(packs, R.id.downloadNewLessons);
		// A progress dialog shows while the pack list is fetched in the background.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);

		// Until the answer is parsed, dialog() is still the progress dialog and the id lookup
		// gives null.
		waitFor(() -> dialog().findViewById(R.id.availableLessons) != null);
		assertEquals("[Food, Colours]", rows(dialogList(R.id.availableLessons)).toString());
		clickInDialog(R.id.downloadLessonsNM);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void withoutAServerGetMoreLessonsSaysSo() throws Exception {
		// Binding a socket and then closing it leaves a port that refuses connections, so the
		// fetch fails fast.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		LessonPacksActivity packs = openPackManager();

		click(packs, R.id.downloadNewLessons);

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't contact the server..."));
	}

	@Test
	public void aListThatIsNotXmlReleasesTheScreen() throws Exception {
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with a 200 and the four bytes "down", which the XML parser rejects.
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("down".getBytes());
			exchange.close();
		});
		broken.start();
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
		LessonPacksActivity packs = openPackManager();

		click(packs, R.id.downloadNewLessons);
		Dialog spinner = dialog();
		// Passes only if the spinner is dismissed once parsing fails.
		waitFor(() -> !spinner.isShowing());
		// Stopped here, since @After only stops packServer.
		broken.stop(0);
	}

	@Test
	public void installingAPackAddsItsLessonWithToneMarksAndClip() throws Exception {
		LessonPacksActivity packs = openPackManager();
		click(packs, R.id.downloadNewLessons);
		waitFor(() -> dialog().findViewById(R.id.availableLessons) != null);
		tapRow(dialogList(R.id.availableLessons), "Colours");
		assertTrue(showing(R.id.lessonInstallButton));
		assertFalse(showing(R.id.lessonDelete));

		clickInDialog(R.id.lessonInstallButton);
		ProgressDialog bar = (ProgressDialog) dialog();
		// A horizontal bar means the install reports percentage progress.
		assertEquals(ProgressDialog.STYLE_HORIZONTAL, shadowOf(bar).getProgressStyle());
		ListView installed = list(packs, R.id.lessonPacks);
		// Both must hold: the installed list has grown to three rows and the bar has closed.
		waitFor(() -> installed.getCount() == 3 && !bar.isShowing());

		assertEquals(100, bar.getProgress());
		// The bar ends at 100 with the unpacking message still set.
		assertTrue(shadowOf(bar).getMessage().toString().startsWith("Unpacking files..."));
		assertTrue(new File(sdcard, "flashcards/unzipped/9d41f7c3-colours/words.csv").exists());
		assertEquals("[Greetings, Numbers, Colours]", rows(installed).toString());

		tapRow(cardScreenLessons(), "Colours");
		assertEquals("紅色", text(cardScreen, R.id.CharTxt));
		click(cardScreen, R.id.showBtn);
		// The pack's reading is shown with tone marks.
		assertEquals("hóng sè", text(cardScreen, R.id.ReadingTxt));
		String clip = new File(sdcard, "flashcards/unzipped/9d41f7c3-colours/hong.wav").getPath();
		// The clip played is the pack's file on the sdcard, compared as a DataSource.
		assertEquals(DataSource.toDataSource(clip), played.get(0));

		click(packs, R.id.lessonPacksBack);
		// Back starts the card screen, which opens on Colours, the lesson chosen last.
		GameMainScreen back = follow(packs, GameMainScreen.class);
		assertEquals("Colours", text(back, R.id.currentCategory));
	}

	@Test
	public void backReturnsToTheCardScreen() {
		LessonPacksActivity packs = openPackManager();
		click(packs, R.id.lessonPacksBack);
		GameMainScreen back = follow(packs, GameMainScreen.class);
		// With no lesson chosen, the card screen opens on Greetings.
		assertEquals("Greetings", text(back, R.id.currentCategory));
	}
}
