/*
 * Describes one lesson pack offered for download. loadFromXML fills its fields from the child
 * elements of a DOM node; installed starts out false.
 */
package com.norvalor.flashcards.services;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AvailableLessonPack {
  public String listUUID;
  public String categoryName;
  public String description;
  public String packName;
  public int versionNumber;
  public boolean installed = false;


  public String toString() {
    return categoryName;
  }

  public void loadFromXML(Node parentNode) {
    NodeList childNodes = parentNode.getChildNodes();

    // Only the listed element names are read; other children, such as whitespace text nodes, are
    // skipped, and a repeated element overwrites the earlier value.
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node childNode = childNodes.item(i);
      String nodeName = childNode.getNodeName();

      if (nodeName.equals("list-uuid")) {
        listUUID = getNodeValue(childNode);
      } else if (nodeName.equals("chinese-pack-name")) {
        packName = getNodeValue(childNode);
      } else if (nodeName.equals("category-name")) {
        categoryName = getNodeValue(childNode);
      } else if (nodeName.equals("version-number")) {
        // A version-number element without text yields null here, and parseInt then throws
        // NumberFormatException.
        versionNumber = Integer.parseInt(getNodeValue(childNode));
      } else if (nodeName.equals("description")) {
        description = getNodeValue(childNode);
      }
    }
  }

  /**
   * Returns the first child's text; an element with no children makes getFirstChild return null,
   * and the caught NullPointerException leaves the result null.
   */
  private String getNodeValue(Node nd) {
    String nodeVal = null;
    try {
      nodeVal = nd.getFirstChild().getNodeValue();
    } catch (NullPointerException e) {
    }
    return nodeVal;
  }
}
