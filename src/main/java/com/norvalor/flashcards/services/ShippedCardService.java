/*
 * Parses bundled card text from a stream in the given encoding into the shared LessonManager and
 * returns that manager. Each category line resets that lesson, version and description lines
 * update it, and other non-empty lines become cards. Any exception is logged and stops the parse,
 * and the lessons read so far are kept.
 */
package com.norvalor.flashcards.services;

import android.util.Log;

import com.norvalor.flashcards.model.ChineseCharacterFlashCard;
import com.norvalor.flashcards.model.Lesson;
import com.norvalor.flashcards.model.LessonManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShippedCardService {
  public static LessonManager generateFlashCardModel(InputStream inputStream,
                                                     String fileEncoding) {
    LessonManager cManager = LessonManager.getInstance();

    try {

      int BUFFER_SIZE = 8192;
      BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, fileEncoding),
                                             BUFFER_SIZE);

      String currentLine;
      String currentCategory = "";

      // Reads before classifying, so each pass handles the line just read.
      do {
        currentLine = br.readLine();
        if (CardParseUtils.isCategoryLine(currentLine)) {
          currentCategory = CardParseUtils.categoryName(currentLine);
          // Dropping the existing lesson of the same name makes a reload replace its cards; the
          // next getLesson recreates it empty.
          cManager.deleteLesson(cManager.getLesson(currentCategory), false);
        } else if (CardParseUtils.isVersionLine(currentLine)) {
          Lesson lesson = cManager.getLesson(currentCategory);
          lesson.version = CardParseUtils.version(currentLine);
        } else if (CardParseUtils.isDescriptionLine(currentLine)) {
          Lesson lesson = cManager.getLesson(currentCategory);
          lesson.description = CardParseUtils.description(currentLine);
        } else if (CardParseUtils.isEndCategoryLine(currentLine)) {
          // end of category: nothing to do
        } else if (currentLine != null && !currentLine.isEmpty()) {
          ChineseCharacterFlashCard word = new ChineseCharacterFlashCard();
          // Columns are traditional, simplified, pinyin as written (not converted), meaning and an
          // optional sound file name; spaces are stripped from the script columns.
          String[] words = currentLine.split(",");
          word.traditional = words[0].replace(" ", "");
          word.simplified = words[1].replace(" ", "");
          word.pinyin = words[2];
          word.meaning = words[3];
          // Only rows with exactly five columns get a sound path, which is relative to "audio/".
          if (words.length == 5) {
            word.soundClipPath = "audio/" + words[4].replace(" ", "");
          }

          // Rows read before any category line go into a lesson named with the empty string.
          Lesson lesson = cManager.getLesson(currentCategory);
          lesson.addCard(word);
        }
      } while (currentLine != null);
    } catch (Exception e) {
      // Lessons loaded before the failure stay in the manager, which is still returned.
      Log.e("LESSON PARSER", "LESSON PARSE problem: " + e.getMessage());
    }

    return cManager;
  }
}
