/*
 * Keeps lessons and their names in two parallel lists that stay index-aligned, so each name lookup
 * by indexOf also locates its lesson. The current lesson is tracked by name. getInstance lazily
 * creates one shared manager, which the card loaders fill. Deleting a lesson can also remove its
 * unzipped files from external storage, and it moves the current lesson to another one when
 * needed.
 */
package com.norvalor.flashcards.model;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LessonManager {
  /**
   * Created lazily by getInstance; the public constructor can still make separate, independent
   * managers.
   */
  private static LessonManager instance = null;

  private List<Lesson> lessons;
  private List<String> lessonNames;

  private String currentLesson;

  public LessonManager() {
    lessonNames = new ArrayList<String>();
    lessons = new ArrayList<Lesson>();
  }

  public static LessonManager getInstance() {
    if (instance == null) instance = new LessonManager();
    return instance;
  }

  /**
   * Acts as get-or-create: an unknown name appends a new empty lesson, so it never returns null.
   */
  public Lesson getLesson(String categoryName) {
    int indexOfCategory = lessonNames.indexOf(categoryName);
    if (indexOfCategory == -1) {
      Log.d("Adding category: ", categoryName);
      lessonNames.add(categoryName);
      lessons.add(new Lesson(categoryName));
    }

    return lessons.get(lessonNames.indexOf(categoryName));
  }

  /**
   * Empties the manager: no lesson, and so no current lesson, is left.
   */
  public void deleteAllLessons(boolean removeFromDownloadedDirectory) {
    while (lessons.size() > 0) {
      deleteLesson(lessons.get(0), removeFromDownloadedDirectory);
    }
  }

  public void deleteAllDownloadedLessons(boolean removeFromDownloadedDirectory) {
    // Walks backwards so that removing an entry does not shift the indices still to be visited.
    for (int i = lessons.size() - 1; i >= 0; i--) {
      Lesson lesson = lessons.get(i);
      if (lesson.downloaded) {
        deleteLesson(lesson, removeFromDownloadedDirectory);
      }
    }
  }

  public void deleteLesson(Lesson lesson, boolean removeFromDownloadedDirectory) {
    // The lesson must be registered here; otherwise indexOf gives -1 and the remove call throws.
    int index = lessonNames.indexOf(lesson.categoryName);
    lessons.remove(index);
    lessonNames.remove(index);
    if (removeFromDownloadedDirectory) {
      String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
      // For lessonId "abc" this is <external storage>/flashcards/unzipped/abc/.
      String unzipLocation = extStorageDirectory + "/flashcards/unzipped/" + lesson.lessonId + "/";
      File dir = new File(unzipLocation);
      deleteDirectory(dir);
    }
    // If the deleted lesson was current, the first remaining lesson becomes current, or null when
    // none is left.
    if (lesson.categoryName.equals(getCurrentLessonName()))
      currentLesson = lessonNames.isEmpty() ? null : lessonNames.get(0);
  }

  /**
   * An unknown name falls back to the first lesson; with no lessons, get(0) throws.
   */
  public void setCurrentLesson(String categoryName) {
    if (getLessonNames().contains(categoryName))
      currentLesson = categoryName;
    else
      currentLesson = getLessonNames().get(0);
  }

  public String getCurrentLessonName() {
    return currentLesson;
  }

  public Lesson getCurrentLesson() {
    // With no current name set, the first lesson is chosen; this throws when there are no lessons.
    if (currentLesson == null) {
      currentLesson = lessonNames.get(0);
      Log.d("Current category: ", currentLesson);
    }
    return lessons.get(lessonNames.indexOf(currentLesson));
  }

  /**
   * Returns the internal list itself, so changes made by callers affect the manager.
   */
  public List<Lesson> getLessons() {
    return lessons;
  }

  public List<Lesson> getDownloadedLessons() {
    List<Lesson> downloadedLessons = new ArrayList<Lesson>();
    for (int i = 0; i < lessons.size(); i++) {
      Lesson lesson = lessons.get(i);
      if (lesson.downloaded) {
        downloadedLessons.add(lesson);
      }
    }
    return downloadedLessons;
  }

  public List<String> getLessonNames() {
    return lessonNames;
  }

  /**
   * Deletes depth-first, removing files and subdirectories before the directory itself, because
   * File.delete only removes an empty directory.
   */
  private void deleteDirectory(File path) {
    if (path.exists()) {
      File[] files = path.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          deleteDirectory(files[i]);
        } else {
          files[i].delete();
        }
      }
    }
    path.delete();
  }
}
