/*
 * Builds request URIs by putting the fixed host before the given path; when debug is set it also
 * adds the code value as a query parameter.
 */
package com.norvalor.flashcards.config;

public class Config {
  public static final String code = "";
  private final static String host = "http://p.flashcards.example";
  private static boolean debug = false;

  public static String uri(String uriParts) {
    if (!debug) return host + uriParts;
    // A path that already holds "?" gets the parameter joined with "&", so "/list?a=1" becomes
    // host + "/list?a=1&code=" + code, while "/list" gets "?code=".
    return (uriParts.indexOf("?") == -1) ? host + uriParts + "?code=" + code
                                         : host + uriParts + "&code=" + code;
  }
}
