/*
 * Sends a GET over an HttpURLConnection and parses the whole response body into a DOM Document.
 * The stream and the connection are closed whether parsing succeeds or throws.
 */
package com.norvalor.flashcards.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HttpUtils {
  /**
   * GETs the URL and parses the answer as XML.
   */
  public static Document talkToWebService(String url)
      throws IOException, SAXException, ParserConfigurationException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      // getInputStream throws an IOException for HTTP error status codes, so such an answer
      // reaches the caller instead of the parser.
      InputStream in = connection.getInputStream();
      try {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      } finally {
        in.close();
      }
    } finally {
      connection.disconnect();
    }
  }
}
