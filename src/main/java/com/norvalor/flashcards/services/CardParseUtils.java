/*
 * Classifies lines of card text by the bracketed markers they contain and extracts the first
 * double-quoted value. The loaders use the matchers to choose a branch and then the extractors to
 * read the value.
 */
package com.norvalor.flashcards.services;

public class CardParseUtils {
  /**
   * Matches the marker anywhere in the line; "[/category" does not contain "[category", so end
   * lines are not caught here.
   */
  public static boolean isCategoryLine(String currentLine) {
    return currentLine.indexOf("[category") != -1;
  }

  public static boolean isListLine(String currentLine) {
    return currentLine.indexOf("[list id") != -1;
  }

  public static boolean isEndCategoryLine(String currentLine) {
    return currentLine.indexOf("[/category") != -1;
  }

  public static boolean isVersionLine(String currentLine) {
    return currentLine.indexOf("[version num=") != -1;
  }

  public static boolean isDescriptionLine(String currentLine) {
    return currentLine.indexOf("[description text=") != -1;
  }

  public static String categoryName(String currentLine) {
    // Splitting on quotes puts the first quoted value at index 1: [category name="Food"] gives
    // ["[category name=", "Food", "]"]. A line with no quote throws
    // ArrayIndexOutOfBoundsException.
    String[] splitLine = currentLine.split("\"");
    return splitLine[1];
  }

  public static String listId(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    return splitLine[1];
  }

  public static String version(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    return splitLine[1];
  }

  public static String description(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    return splitLine[1];
  }

  /**
   * Removes space characters only; tabs and other whitespace stay.
   */
  public static String removeWhite(String line) {
    return line.replace(" ", "");
  }
}
