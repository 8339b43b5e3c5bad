/*
 * Holds one flash card: both script forms, pinyin, meaning and an optional sound clip path, plus a
 * known flag and an answer score.
 */
package com.norvalor.flashcards.model;

public class ChineseCharacterFlashCard {
  public String traditional;
  public String simplified;
  public String pinyin;
  public String meaning;
  public String soundClipPath;

  private Boolean cardKnown = false;
  private int answerScore = 0;

  private static int TIMES_TILL_KNOWN = 3;

  /**
   * The score is clamped to the range 0..TIMES_TILL_KNOWN; for example, four correct answers from
   * 0 leave it at 3.
   */
  public void answeredCorrectly() {
    answerScore++;
    if (answerScore > TIMES_TILL_KNOWN) answerScore = TIMES_TILL_KNOWN;
  }

  public void answerIncorrectly() {
    answerScore--;
    if (answerScore < 0) answerScore = 0;
  }

  public void setCharacterKnown(Boolean yesno) {
    cardKnown = yesno;
  }

  public Boolean characterKnown() {
    return cardKnown;
  }
}
