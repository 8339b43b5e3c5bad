/*
 * Lets the user browse installed lesson packs, delete downloaded ones, and fetch and install new
 * packs from a server. Installed lessons come from the LessonManager singleton and fill the main
 * list. The "download new" button starts a worker thread that parses the server's XML list into
 * packs, then posts to a handler that opens the available-lessons dialog on the UI thread. Both
 * lists share one details dialog, whose buttons are toggled per source and which acts on
 * currentLesson or currentPack as set by the last click. Installing creates a Download observed by
 * this activity, whose update() drives the progress bar and reloads lessons when it completes.
 */
package com.norvalor.flashcards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norvalor.flashcards.config.Config;
import com.norvalor.flashcards.model.Lesson;
import com.norvalor.flashcards.model.LessonManager;
import com.norvalor.flashcards.services.AvailableLessonPack;
import com.norvalor.flashcards.services.DownloadedCardsService;
import com.norvalor.flashcards.utils.Download;
import com.norvalor.flashcards.utils.HttpUtils;
import com.norvalor.flashcards.utils.Messenger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LessonPacksActivity extends Activity implements Observer {
	/**
	 * Dialog ids passed to showDialog and dismissDialog and switched on in onCreateDialog.
	 */
	private static final int LESSON_DETAILS = 0;
	private static final int AVAILABLE_LESSONS = 1;
	private GoogleAnalyticsTracker tracker;
	private Lesson currentLesson;
	private ArrayAdapter<Lesson> lessonsAdapter;
	private View detailsView;
	private View availableLessonsDialog;
	private AvailableLessonPack currentPack;
	/**
	 * Filled by ListLoader on its worker thread and handed to the available-lessons adapter; it is
	 * cleared before each fetch so repeated fetches do not stack entries.
	 */
	private List<AvailableLessonPack> packs = new ArrayList<AvailableLessonPack>();
	private ProgressDialog spinner;
	private ProgressDialog bar;
	private Handler downloadProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			bar.dismiss();
		}
	};

	/**
	 * showDialog must run before findViewById, because availableLessonsDialog is only inflated
	 * inside onCreateDialog the first time the dialog is shown.
	 */
	private Handler listLoaderDoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			showDialog(AVAILABLE_LESSONS);
			ListView availableLessonsList  = (ListView)availableLessonsDialog.findViewById(R.id.availableLessons);		
			availableLessonsList.setAdapter(new ArrayAdapter<AvailableLessonPack>(getApplicationContext(), android.R.layout.simple_list_item_1,packs));
			availableLessonsList.setOnItemClickListener(new AvailableLessonPacksClickHandler());
			spinner.dismiss();
		}
	};

	/**
	 * Lets update() change the bar text through this handler's queue once the download reports
	 * UNPACKING.
	 */
	private Handler barMsgUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			bar.setMessage("Unpacking files... this can take a little while...");
		}
	};

	/**
	 * Refreshes the installed list after update() has reloaded the downloaded lessons.
	 */
	private Handler downloadCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			tracker.trackPageView("/lesson_pack_installed");
			lessonsAdapter.notifyDataSetChanged();
		}
	};

	class InstalledLessonPacksClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentLesson = (Lesson) parent.getItemAtPosition(position);
			// The dialog is shown first so detailsView exists before the button and text lookups
			// below.
			showDialog(LESSON_DETAILS);
			showLessonInstallBtn(false);
			// Install is always hidden for installed lessons; delete is offered only for
			// downloaded ones.
			if (currentLesson.downloaded == false) {
				showLessonDeleteBtn(false);
			} else {
				showLessonDeleteBtn(true);
			}
			TextView titleView = (TextView) detailsView
					.findViewById(R.id.lessonDetailsTitle);
			titleView.setText(currentLesson.categoryName);
			TextView descriptionView = (TextView) detailsView
					.findViewById(R.id.lessonDetailsDescription);
			descriptionView.setText(currentLesson.description);
		}
	}

	class AvailableLessonPacksClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentPack = (AvailableLessonPack) parent.getItemAtPosition(position);
			showDialog(LESSON_DETAILS);
			// Packs from the server can only be installed, never deleted, from this dialog.
			showLessonInstallBtn(true);
			showLessonDeleteBtn(false);
			TextView titleView = (TextView) detailsView
					.findViewById(R.id.lessonDetailsTitle);
			titleView.setText(currentPack.categoryName);
			TextView descriptionView = (TextView) detailsView
					.findViewById(R.id.lessonDetailsDescription);
			descriptionView.setText(currentPack.description);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessonpacks);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", 40, this);
		LessonManagerOnClickListeners lomcl = new LessonManagerOnClickListeners();
		Button backButton = (Button) findViewById(R.id.lessonPacksBack);
		backButton.setOnClickListener(lomcl);
		Button downloadNewLessonsButton = (Button) findViewById(R.id.downloadNewLessons);
		downloadNewLessonsButton.setOnClickListener(lomcl);
		
		LessonManager lessonManager = LessonManager.getInstance();
		lessonsAdapter = new LessonAdapter(getApplicationContext(), 1002, lessonManager.getLessons());
        // With automatic notification off, every change to the lesson list needs an explicit
        // notifyDataSetChanged, as done in onStart, after delete and after a completed download.
        lessonsAdapter.setNotifyOnChange(false);
		ListView lessonsView = (ListView) findViewById(R.id.lessonPacks);
		lessonsView.setAdapter(lessonsAdapter);
		lessonsView.setOnItemClickListener(new InstalledLessonPacksClickHandler());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-reads the shared lesson list each time the activity becomes visible.
		lessonsAdapter.notifyDataSetChanged();
	}

	public void loadAvailableLessonPacks() {		
		tracker.trackPageView("/get_lesson_packs");
		// Indeterminate and non-cancelable; it is closed by listLoaderDoneHandler on success or by
		// ListLoader on any caught error.
		spinner = ProgressDialog.show(this, "Working..",
				"Getting Available Word Packs", true, false);
		Thread t = new Thread(new ListLoader());
		t.start();
	}

	private void showProgressDialog(String packName) {
		// The horizontal bar is built once and reused; each call resets progress to 0 and sets a
		// new message.
		if (bar == null) {
			bar = new ProgressDialog(this);
			bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		bar.setProgress(0);
		bar.setMessage("Downloading " + packName + " Word List");
		bar.show();
	}

	/**
	 * Android calls this once per id and caches the result, so detailsView and
	 * availableLessonsDialog keep pointing at the same inflated views on later shows.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder toBuild = new AlertDialog.Builder(this);
		switch (id) {
		case LESSON_DETAILS:
			toBuild.setTitle("Details");
			detailsView = LayoutInflater.from(this).inflate(
					R.layout.lessondetailsview, null);
			toBuild.setView(detailsView);
			dialog = toBuild.create();

			// One handler serves install, cancel and delete, branching on the clicked view's id.
			DetailsClickHandler handler = new DetailsClickHandler();
			Button installButton = (Button) detailsView
					.findViewById(R.id.lessonInstallButton);
			installButton.setOnClickListener(handler);

			Button cancelButton = (Button) detailsView
					.findViewById(R.id.lessonInstallCancel);
			cancelButton.setOnClickListener(handler);

			Button deleteButton = (Button) detailsView
					.findViewById(R.id.lessonDelete);
			deleteButton.setOnClickListener(handler);
			break;
		case AVAILABLE_LESSONS:
			toBuild.setTitle("Available Lessons");			
			availableLessonsDialog = LayoutInflater.from(this).inflate(R.layout.availablelessons, null);
			toBuild.setView(availableLessonsDialog);
			dialog = toBuild.create();
			Button closeButton = (Button) availableLessonsDialog.findViewById(R.id.downloadLessonsNM);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(AVAILABLE_LESSONS);
				}}
			);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void newDownload(String packURL, String packName) {
		Download inst;
		URL url;
		// On a malformed URL only the stack trace is printed and no Download is created or
		// observed.
		try {			
			url = new URL(packURL);
			inst = new Download(url, packName);
			inst.addObserver(this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void update(Observable observable, Object data) {
        Download download = (Download) observable;
        // The cast truncates any fractional progress, so 42.7 becomes 42.
        bar.setProgress((int) download.getProgress());
        // unpacking has started
        if (download.getStatus() == Download.UNPACKING) {
        	barMsgUpdateHandler.sendEmptyMessage(0);
        }
        // pack downloaded and unpacked: reload the installed lessons
        if (download.getStatus() == Download.COMPLETE) {
        	bar.dismiss();
        	LessonManager lessonManager = LessonManager.getInstance();
        	// Downloaded lessons are rebuilt from scratch: existing downloaded entries are
        	// removed, then the installed packs are loaded again.
        	lessonManager.deleteAllDownloadedLessons(false);			
		    DownloadedCardsService.loadInstalledLanguagePacks();
		    downloadCompleteHandler.sendEmptyMessage(0);
        }
    }

	/**
	 * Fetches the pack list from the configured server; each word-list element becomes one
	 * AvailableLessonPack, so three such elements give three entries.
	 */
	class ListLoader implements Runnable {
		public void run() {
			Document doc;
			NodeList nodes;
			try {
				doc = HttpUtils.talkToWebService(Config.uri("/lists"));
				AvailableLessonPack pack;
				packs.clear();
				nodes = doc.getElementsByTagName("word-list");
				for (int i = 0; i < nodes.getLength(); i++) {
					pack = new AvailableLessonPack();
					pack.loadFromXML(nodes.item(i));
					packs.add(pack);
				}
				listLoaderDoneHandler.sendEmptyMessage(0);
			} catch (SAXException e) {
				spinner.dismiss();
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				spinner.dismiss();
				e.printStackTrace();
			} catch (IOException e) {
				spinner.dismiss();
				Messenger.showMessage(getApplicationContext(), "Couldn't contact the server... try again later when you have a better internet connection.");
				e.printStackTrace();
			}
		}
	}

	class DetailsClickHandler implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.lessonInstallButton) {
				// Both dialogs are closed before the progress bar appears, so only the bar remains
				// on screen during the download.
				dismissDialog(LESSON_DETAILS);
				dismissDialog(AVAILABLE_LESSONS);
				tracker.trackPageView("/install_lesson_pack/" + currentPack.categoryName);
				showProgressDialog(currentPack.categoryName);
				// The server URL carries the pack's listUUID, while the Download is named with
				// packName.
				String packURL = Config.uri("/download_pack?list_uuid=" + currentPack.listUUID);
				String packName = currentPack.packName;
				newDownload(packURL, packName);				
			}
			if (v.getId() == R.id.lessonInstallCancel) {
				dismissDialog(LESSON_DETAILS);
			}
			if (v.getId() == R.id.lessonDelete) {
				dismissDialog(LESSON_DETAILS);
				LessonManager lessonManager = LessonManager.getInstance();		
				// The lesson is looked up again by category name in the manager, and that instance
				// is the one deleted.
				Lesson lessonToDelete = lessonManager.getLesson(currentLesson.categoryName);
				lessonManager.deleteLesson(lessonToDelete, true);
				lessonsAdapter.notifyDataSetChanged();								
			}
		}
	}

	private void showLessonDeleteBtn(boolean yesno) {
		Button b = (Button) detailsView.findViewById(R.id.lessonDelete);
		if (!yesno) {
			// GONE also frees the button's layout space, unlike INVISIBLE.
			b.setVisibility(Button.GONE);
		} else {
			b.setVisibility(Button.VISIBLE);
		}
	}

	private void showLessonInstallBtn(boolean yesno) {
		Button b = (Button) detailsView.findViewById(R.id.lessonInstallButton);
		if (!yesno) {
			b.setVisibility(Button.GONE);
		} else {
			b.setVisibility(Button.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued analytics hits are sent before the tracker is stopped.
		tracker.dispatch();
		tracker.stop();
	}

	class LessonManagerOnClickListeners implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.lessonPacksBack) {
				// Back starts the main screen as a new activity instead of finishing this one.
				Intent intent = new Intent(getApplicationContext(), GameMainScreen.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.downloadNewLessons) {				
				loadAvailableLessonPacks();
			}
		}
	}
}
