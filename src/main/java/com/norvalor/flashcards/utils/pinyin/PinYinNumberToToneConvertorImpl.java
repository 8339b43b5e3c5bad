/*
 * Rewrites each run of letters, together with its tone digit, in place with a regex
 * find-and-append loop, and copies the text between runs unchanged. mark first turns u:, v and
 * their capitals into ü, then picks the vowel that carries the tone and swaps it for its marked
 * form.
 */
package com.norvalor.flashcards.utils.pinyin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinYinNumberToToneConvertorImpl implements PinYinNumberToToneConvertor {
  // A syllable's letters (u: counts as one letter) and its optional tone number.
  private static final Pattern SYLLABLE = Pattern.compile("((?:[uU]:|[a-zA-Zü])+)([0-5]?)");
  /**
   * Position i here pairs with MARKED[i], so both lists must keep the same order.
   */
  private static final String VOWELS = "aeiouüAEIOUÜ";
  // For each vowel above, its four tone-marked forms.
  private static final String[] MARKED = {"āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ",
                                          "ĀÁǍÀ", "ĒÉĚÈ", "ĪÍǏÌ", "ŌÓǑÒ", "ŪÚǓÙ", "ǕǗǙǛ"};

  public String convert(String numberedPinyin) {
    StringBuffer result = new StringBuffer();
    Matcher matcher = SYLLABLE.matcher(numberedPinyin);
    while (matcher.find()) {
      String syllable = mark(matcher.group(1), matcher.group(2));
      // quoteReplacement keeps any $ or backslash in the syllable from being read as a group
      // reference.
      matcher.appendReplacement(result, Matcher.quoteReplacement(syllable));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /**
   * Tones 1 to 4 go on a or e where there is one, on the o of ou, else on the last vowel; 5, 0 or
   * no number leave the syllable unmarked.
   */
  private String mark(String letters, String tone) {
    String syllable = letters.replace("u:", "ü").replace("v", "ü")
                             .replace("U:", "Ü").replace("V", "Ü");
    if (tone.isEmpty() || tone.equals("0") || tone.equals("5")) return syllable;

    String lower = syllable.toLowerCase();
    int index = lower.indexOf('a');
    if (index == -1) index = lower.indexOf('e');
    // Here index points at the o of ou, and that o is the letter that gets marked.
    if (index == -1) index = lower.indexOf("ou");
    if (index == -1) {
      for (int i = 0; i < syllable.length(); i++) {
        // Keeps overwriting index, so the last vowel wins: "gui4" marks the i and gives guì.
        if (VOWELS.indexOf(syllable.charAt(i)) != -1) index = i;
      }
    }
    if (index == -1) return syllable;

    // For "hao3" the a sits at index 1 and VOWELS gives row 0, so MARKED[0].charAt(2) is ǎ and the
    // result is hǎo.
    char vowel = MARKED[VOWELS.indexOf(syllable.charAt(index))].charAt(Integer.parseInt(tone) - 1);
    return syllable.substring(0, index) + vowel + syllable.substring(index + 1);
  }
}
