/*
 * Declares the conversion from tone-numbered pinyin to pinyin with tone marks.
 */
package com.norvalor.flashcards.utils.pinyin;

public interface PinYinNumberToToneConvertor {
  /**
   * Turns numbered pinyin such as "ni3 hao3" into pinyin with tone marks, "nǐ hǎo".
   */
  String convert(String numberedPinyin);
}
