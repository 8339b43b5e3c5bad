/*
 * Unit tests of Lesson's card rotation and LessonManager's lesson list. They use a Numbers lesson
 * of three cards that differ only by meaning. Cards join the lesson as the fields are initialised,
 * in the order one, two, three, so one is current at the start.
 */
package com.norvalor.flashcards.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
  private final Lesson lesson = new Lesson("Numbers");
  private final ChineseCharacterFlashCard one = card("one");
  private final ChineseCharacterFlashCard two = card("two");
  private final ChineseCharacterFlashCard three = card("three");

  private ChineseCharacterFlashCard card(String meaning) {
    ChineseCharacterFlashCard card = new ChineseCharacterFlashCard();
    card.meaning = meaning;
    // Adding the card here means field order decides card order.
    lesson.addCard(card);
    return card;
  }

  private void knowAndMoveOn() {
    // The card is marked known before nextCard, which then takes it out of the unknown set.
    lesson.getCurrentCard().setCharacterKnown(true);
    lesson.nextCard();
  }

  @Test
  public void knownCardsMoveToTheKnownListAndUnmarkedOnesBack() {
    assertSame(one, lesson.getCurrentCard());
    knowAndMoveOn();
    // Two unknown cards remain once one is known.
    assertEquals(2, lesson.getTotalNumCards());

    lesson.showKnownCards(true);
    assertSame(one, lesson.getCurrentCard());
    // Known mode numbers its cards from 1 and counts only known cards.
    assertEquals(1, lesson.getViewingCardNum());
    assertEquals(1, lesson.getTotalNumCards());

    one.setCharacterKnown(false);
    // Unmarking the only known card leaves known mode with nothing to show, so nextCard gives
    // null.
    assertNull(lesson.nextCard());
    lesson.showKnownCards(false);
    // Back in unknown mode the unmarked card returns, so all three are counted.
    assertEquals(3, lesson.getTotalNumCards());
  }

  @Test
  public void unknownCardsComeRoundAgainUntilAllAreKnown() {
    // Seven turns with no card marked known never run out and keep the count at 3.
    for (int i = 0; i < 7; i++) {
      assertTrue(lesson.nextCard() != null);
    }
    assertEquals(3, lesson.getTotalNumCards());
    knowAndMoveOn();
    knowAndMoveOn();
    knowAndMoveOn();
    // Once every card is known there is no current card.
    assertNull(lesson.getCurrentCard());
    assertNull(lesson.nextCard());
  }

  @Test
  public void markAllUnknownBringsEveryCardBack() {
    knowAndMoveOn();
    knowAndMoveOn();
    // Known mode holds two cards when all are marked unknown.
    lesson.showKnownCards(true);

    lesson.setAllCardsUnknown();

    assertEquals(3, lesson.getTotalNumCards());
    // The total covers all three cards even though the lesson was in known mode.
    assertFalse(one.characterKnown() || two.characterKnown() || three.characterKnown());
    assertTrue(lesson.getCurrentCard() != null);
  }

  @Test
  public void knownModeWrapsAfterTheLastKnownCard() {
    knowAndMoveOn();
    knowAndMoveOn();
    lesson.showKnownCards(true);
    ChineseCharacterFlashCard first = lesson.getCurrentCard();

    // With two known cards the second nextCard wraps to the first, and the number goes back to 1.
    lesson.nextCard();
    assertEquals(2, lesson.getViewingCardNum());
    assertSame(first, lesson.nextCard());
    assertEquals(1, lesson.getViewingCardNum());
  }

  @Test
  public void emptyingTheManagerLeavesNoCurrentLesson() {
    LessonManager manager = new LessonManager();
    manager.getLesson("Greetings");
    manager.getLesson("Numbers");
    manager.setCurrentLesson(manager.getLessonNames().get(1));

    manager.deleteAllLessons(false);

    assertTrue(manager.getLessons().isEmpty());
    manager.getLesson("Food");
    // A lesson added to an empty manager becomes the current one.
    assertEquals("Food", manager.getCurrentLesson().categoryName);
  }

  @Test
  public void anyPendingCardCanComeNext() {
    Set<ChineseCharacterFlashCard> next = new HashSet<ChineseCharacterFlashCard>();
    // Forty fresh lessons each pick a next card. Exactly two distinct cards turn up, so the
    // current card is never picked and the choice between the other two varies.
    for (int i = 0; i < 40; i++) {
      Lesson fresh = new Lesson("Numbers");
      fresh.addCard(one);
      fresh.addCard(two);
      fresh.addCard(three);
      next.add(fresh.nextCard());
    }
    assertEquals(2, next.size());
  }

  @Test
  public void deletingTheCurrentLessonMovesToARemainingOne() {
    LessonManager manager = new LessonManager();
    manager.getLesson("Greetings");
    manager.getLesson("Food").downloaded = true;
    manager.getLesson("Colours").downloaded = true;
    // new String makes a distinct object, so the lookup has to match names with equals, not
    // identity.
    manager.setCurrentLesson(new String("Food"));

    // Removes Food and Colours, the current lesson among them, so Greetings becomes current.
    manager.deleteAllDownloadedLessons(false);

    assertEquals("[Greetings]", manager.getLessonNames().toString());
    assertEquals("Greetings", manager.getCurrentLesson().categoryName);
    manager.deleteLesson(manager.getLesson("Greetings"), false);
    // Deleting the last lesson leaves the manager empty.
    assertTrue(manager.getLessons().isEmpty());
  }
}
