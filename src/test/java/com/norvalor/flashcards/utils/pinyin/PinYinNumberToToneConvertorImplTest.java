/*
 * Checks that numbered pinyin is rewritten with tone marks. The mark goes on a or e if the
 * syllable has one, on the o of ou, and otherwise on the last vowel. A tone of 5 or 0, or no
 * number at all, leaves the syllable unmarked, and v or u: stand for ü.
 */
package com.norvalor.flashcards.utils.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinYinNumberToToneConvertorImplTest {
  private final PinYinNumberToToneConvertor convertor = new PinYinNumberToToneConvertorImpl();

  @Test
  public void markGoesOnAOrEThenTheOOfOuThenTheLastVowel() {
    assertEquals("nǐ hǎo", convertor.convert("ni3 hao3"));
    assertEquals("xiè", convertor.convert("xie4"));
    assertEquals("hòu", convertor.convert("hou4"));
    // "iu" and "ui" hold neither a nor e, so the last vowel takes the mark: liú, guì.
    assertEquals("liú guì", convertor.convert("liu2 gui4"));
    // A digit ends a syllable even without a following space, and an uppercase vowel keeps its
    // case when marked.
    assertEquals("Zhōngguó", convertor.convert("Zhong1guo2"));
    assertEquals("Ān", convertor.convert("An1"));
  }

  @Test
  public void neutralAndUnnumberedSyllablesStayUnmarked() {
    assertEquals("xiè xie", convertor.convert("xie4 xie5"));
    // 0 behaves like 5. A syllable with no digit is copied unchanged.
    assertEquals("ma ma", convertor.convert("ma0 ma"));
  }

  @Test
  public void vAndUColonStandForUmlautU() {
    assertEquals("lǜ", convertor.convert("lv4"));
    assertEquals("nǚ", convertor.convert("nu:3"));
    // With the neutral tone, u: still becomes a plain ü.
    assertEquals("lü", convertor.convert("lu:5"));
  }
}
