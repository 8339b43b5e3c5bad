package com.norvalor.flashcards.services;

/**
 * Markers are found by substring search, so they may appear anywhere in the line.
 */
public class CardParseUtils {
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

  /**
   * Returns the text between the first two double quotes, e.g. [category name="Food"] gives Food;
   * a line without a quote throws ArrayIndexOutOfBoundsException.
   */
  public static String categoryName(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    String name = splitLine[1];
    return name;
  }

  public static String listId(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    String id = splitLine[1];
    return id;
  }

  public static String version(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    String vers = splitLine[1];
    return vers;
  }

  public static String description(String currentLine) {
    String[] splitLine = currentLine.split("\"");
    String desc = splitLine[1];
    return desc;
  }

  /**
   * Only plain spaces are removed; tabs stay.
   */
  public static String removeWhite(String line) {
    return line.replace(" ", "");
  }
}
