/*
 * Holds app-wide preferences in mutable static fields: sound on, animation on, and the script
 * choice set to "traditional". Its string constants can serve as preference keys and script
 * values.
 */
package com.norvalor.flashcards.model;

public class AppPrefs {
  public static boolean soundEnabled = true;
  public static boolean animationEnabled = true;
  /**
   * Its default is the same string as TRADITIONAL, so comparisons against that constant match.
   */
  public static String traditionalSimplified = "traditional";

  public static final String SIMPLE_TRADITIONAL = "simpleTraditional";
  public static final String TRADITIONAL = "traditional";
  public static final String SIMPLIFIED = "simplified";
  public static final String SOUND_ENABLED = "soundEnabled";
  public static final String ANIMATION_ENABLED = "animationEnabled";
  public static final String CATEGORY = "category";
}
