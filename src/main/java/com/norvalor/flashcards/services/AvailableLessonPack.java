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

  /**
   * Only the known child elements are read; a missing element leaves its field null or 0.
   */
  public void loadFromXML(Node parentNode) {
    NodeList childNodes = parentNode.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      Node leNode = childNodes.item(i);
      String nodeName = leNode.getNodeName();

      if (nodeName.equals("list-uuid")) {
        listUUID = getNodeValue(leNode);
      } else if (nodeName.equals("chinese-pack-name")) {
        packName = getNodeValue(leNode);
      } else if (nodeName.equals("category-name")) {
        categoryName = getNodeValue(leNode);
      } else if (nodeName.equals("version-number")) {
        // Missing or non-numeric version text throws NumberFormatException.
        versionNumber = Integer.parseInt(getNodeValue(leNode));
      } else if (nodeName.equals("description")) {
        description = getNodeValue(leNode);
      }
    }
  }

  /**
   * An element with no text child yields null instead of throwing.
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
