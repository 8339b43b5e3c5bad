/*
 * Checks that the card services fill the shared LessonManager singleton from three kinds of input.
 * Shipped card text comes from a stream, with the encoding named separately. Downloaded packs are
 * found as folders on external storage. Available-pack metadata comes from an XML word-list
 * element. Shipped and downloaded lines put their fields in opposite orders, and the expected
 * strings pin down both orders.
 */
package com.norvalor.flashcards.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norvalor.flashcards.model.ChineseCharacterFlashCard;
import com.norvalor.flashcards.model.Lesson;
import com.norvalor.flashcards.model.LessonManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class CardServicesTest {
  /**
   * The manager is a process-wide singleton, so lessons loaded by one test remain visible to the
   * next unless they are removed.
   */
  private final LessonManager manager = LessonManager.getInstance();

  @Before
  public void emptyManager() {
    // Runs before every test so that getLessonNames lists only the lessons the current test
    // loaded.
    manager.deleteAllLessons(false);
  }

  /**
   * Advances from wherever the lesson's current card already stands, so index is only an absolute
   * position on a lesson that has not been advanced yet. Here the "Colours" lesson is read at 0
   * and then at 1, which needs zero and then one nextCard call.
   */
  private ChineseCharacterFlashCard card(String lesson, int index) {
    Lesson found = manager.getLesson(lesson);
    for (int i = 0; i < index; i++) found.nextCard();
    return found.getCurrentCard();
  }

  @Test
  public void shippedLinesAreTraditionalSimplifiedPinyinMeaningAndClip() throws Exception {
    // Spaces inside the character fields are dropped, so "謝 謝" is expected as "謝謝". The clip "xie
    // xie.wav" becomes "audio/xiexie.wav". The description marker comes after the card line yet is
    // still taken as the Numbers lesson's description.
    String csv = "[category name=\"Greetings\"]\n[version num=\"3\"]\n"
        + "謝 謝,谢 谢,xièxie,thank you,xie xie.wav\n[/category]\n"
        + "[category name=\"Numbers\"]\n二,二,èr,two\n[description text=\"Counting\"]\n[/category]\n";
    // The text is encoded as UTF-16 while the charset name is passed as "UTF16", so the expected
    // strings only hold if the service decodes with that name.
    ShippedCardService.generateFlashCardModel(
        new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_16)), "UTF16");

    assertEquals("[Greetings, Numbers]", manager.getLessonNames().toString());
    ChineseCharacterFlashCard thanks = card("Greetings", 0);
    assertEquals("謝謝 谢谢 xièxie thank you audio/xiexie.wav", thanks.traditional + " "
        + thanks.simplified + " " + thanks.pinyin + " " + thanks.meaning + " " + thanks.soundClipPath);
    assertEquals("3", manager.getLesson("Greetings").version);
    // The Numbers line has only four fields, which leaves the clip path null.
    assertNull(card("Numbers", 0).soundClipPath);
    assertEquals("Counting", manager.getLesson("Numbers").description);
  }

  @Test
  public void downloadedLinesAreMeaningPinyinSimplifiedTraditionalAndClip() throws Exception {
    File pack = new File(Environment.getExternalStorageDirectory(), "flashcards/unzipped/p1");
    pack.mkdirs();
    // The numbered pinyin "hong2 se4" is expected as the marked "hóng sè". The clip "hong.wav"
    // resolves inside the pack folder rather than under audio/.
    Files.write(new File(pack, "words.csv").toPath(), ("[category name=\"Colours\"]\n[list id=\"p1\"]\n"
        + "red,hong2 se4,红 色,紅色,hong.wav\ngreen,lv4 se4,绿色,綠色\n[/category]\n").getBytes(StandardCharsets.UTF_8));

    DownloadedCardsService.loadInstalledLanguagePacks();
    // Loading twice still yields two cards, because the assertions below expect the second pass to
    // add no duplicates.
    DownloadedCardsService.loadInstalledLanguagePacks();

    Lesson colours = manager.getLesson("Colours");
    assertTrue(colours.downloaded);
    assertEquals("p1", colours.lessonId);
    assertEquals(2, colours.getTotalNumCards());
    ChineseCharacterFlashCard red = card("Colours", 0);
    assertEquals("red hóng sè 红色 紅色 " + pack + "/hong.wav", red.meaning + " " + red.pinyin + " "
        + red.simplified + " " + red.traditional + " " + red.soundClipPath);
    assertNull(card("Colours", 1).soundClipPath);
  }

  @Test
  public void availablePackReadsItsChildElements() throws Exception {
    String xml = "<word-lists><word-list><list-uuid>p1</list-uuid><chinese-pack-name>颜色</chinese-pack-name>"
        + "<category-name>Colours</category-name><version-number>4</version-number><description/>"
        + "</word-list></word-lists>";
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    AvailableLessonPack pack = new AvailableLessonPack();

    // Only the first word-list element is handed over; its empty description element is expected
    // to give null, not an empty string.
    pack.loadFromXML(doc.getElementsByTagName("word-list").item(0));

    assertEquals("p1 颜色 Colours 4", pack.listUUID + " " + pack.packName + " " + pack.categoryName
        + " " + pack.versionNumber);
    assertNull(pack.description);
  }
}
