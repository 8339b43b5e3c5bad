/*
 * Loads downloaded lesson packs into the shared LessonManager by reading words.csv in UTF-8 from
 * each entry under the unzipped directory on external storage. Marker lines set the current
 * category and, for that category's lesson, the list id, version and description. Every other
 * non-empty line becomes a card added to the current category's lesson.
 */
package com.norvalor.flashcards.services;

import android.os.Environment;
import android.util.Log;

import com.norvalor.flashcards.model.ChineseCharacterFlashCard;
import com.norvalor.flashcards.model.Lesson;
import com.norvalor.flashcards.model.LessonManager;
import com.norvalor.flashcards.utils.pinyin.PinYinNumberToToneConvertor;
import com.norvalor.flashcards.utils.pinyin.PinYinNumberToToneConvertorImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DownloadedCardsService {
  public static void loadInstalledLanguagePacks() {
    String PATH = Environment.getExternalStorageDirectory() + "/flashcards/unzipped/";
    File unzippedDirectory = new File(PATH);
    // Creates the directory on first use; listFiles returns null if the path is still not a
    // directory, and nothing is loaded.
    if (!unzippedDirectory.exists()) {
      if (!unzippedDirectory.mkdirs()) {
        Log.e("FLASHCARDS", "COULDN'T CREATE EXTERNAL CARDS STORAGE PACK DIRECTORY");
      }
    }
    File files[] = unzippedDirectory.listFiles();
    if (files != null) {
      LessonManager cManager = LessonManager.getInstance();
      PinYinNumberToToneConvertor convertor = new PinYinNumberToToneConvertorImpl();
      for (int i = 0; i < files.length; i++) {
        // Each entry is expected to be a pack directory holding words.csv; if it is missing, the
        // IOException is caught below and the next entry is tried.
        File filePath = new File(files[i].getAbsoluteFile() + "/words.csv");

        String fileRoot = files[i].toString();

        int BUFFER_SIZE = 8192;
        String currentLine = "";
        String currentCategory = "";
        try (BufferedReader br = new BufferedReader(
            new InputStreamReader(new FileInputStream(filePath), "UTF8"), BUFFER_SIZE)) {
          // The first pass sees the initial empty string, which matches no branch; the loop ends
          // when readLine returns null.
          while (currentLine != null) {
            if (CardParseUtils.isCategoryLine(currentLine)) {
              currentCategory = CardParseUtils.categoryName(currentLine);
            } else if (CardParseUtils.isEndCategoryLine(currentLine)) {
              // end of category: nothing to do
            } else if (CardParseUtils.isListLine(currentLine)) {
              String currentListId = CardParseUtils.listId(currentLine);
              // getLesson creates the lesson if needed, deleteLesson drops it together with its
              // cards, and the second getLesson creates a fresh one, so loading a pack again
              // replaces its cards instead of adding to them; the files on disk are kept.
              cManager.deleteLesson(cManager.getLesson(currentCategory), false);
              Lesson lesson = cManager.getLesson(currentCategory);
              lesson.lessonId = currentListId;
              lesson.downloaded = true;
            } else if (CardParseUtils.isVersionLine(currentLine)) {
              Lesson lesson = cManager.getLesson(currentCategory);
              lesson.version = CardParseUtils.version(currentLine);
            } else if (CardParseUtils.isDescriptionLine(currentLine)) {
              Lesson lesson = cManager.getLesson(currentCategory);
              lesson.description = CardParseUtils.description(currentLine);
            } else if (currentLine != null && !currentLine.isEmpty()) {
              ChineseCharacterFlashCard word = new ChineseCharacterFlashCard();
              // Columns are meaning, pinyin with tone numbers, simplified, traditional and an
              // optional sound file name.
              String[] words = currentLine.split(",");
              word.meaning = words[0];
              // If conversion fails, the error is printed, pinyin stays null and the card is still
              // added.
              try {
                String pinyin = words[1];
                word.pinyin = convertor.convert(pinyin);
              } catch (Exception e) {
                e.printStackTrace();
              }
              // A row with fewer than four columns throws ArrayIndexOutOfBoundsException, which
              // the IOException handler does not catch.
              word.traditional = CardParseUtils.removeWhite(words[3]);
              word.simplified = CardParseUtils.removeWhite(words[2]);
              if (words.length == 5) {
                // The sound path is made absolute by putting the pack directory in front of the
                // file name; only rows with exactly five columns get one.
                word.soundClipPath = fileRoot + "/" + CardParseUtils.removeWhite(words[4]);
              }
              // Rows read before any category line go into a lesson named with the empty string.
              Lesson lesson = cManager.getLesson(currentCategory);
              lesson.addCard(word);
            }
            currentLine = br.readLine();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
