/*
 * Holds one lesson's cards and hands them out in two modes. In unknown mode cards are drawn at
 * random from a pending pool, and the head of the viewed list is the current card. In known mode
 * an index cycles through the known list. nextCard first moves the current card between lists
 * according to its known flag, and only then advances.
 */
package com.norvalor.flashcards.model;

import java.util.ArrayList;
import java.util.List;

public class Lesson {
  public String categoryName;
  public String version = "";
  public String description = "";
  public String lessonId;
  public Boolean downloaded = false;
  /**
   * Index into knownCards; only meaningful while known mode is showing.
   */
  private int currentKnownCard = 0;
  private boolean showingUnknownCards = true;

  /**
   * Newly drawn cards are inserted at index 0, so the first element is always the current unknown
   * card.
   */
  private List<ChineseCharacterFlashCard> viewedCards;
  private List<ChineseCharacterFlashCard> yetToBeViewedCards;
  private List<ChineseCharacterFlashCard> knownCards;
  private List<ChineseCharacterFlashCard> allCards;

  public Lesson(String catName) {
    categoryName = catName;
    allCards = new ArrayList<ChineseCharacterFlashCard>();
    viewedCards = new ArrayList<ChineseCharacterFlashCard>();
    knownCards = new ArrayList<ChineseCharacterFlashCard>();
    yetToBeViewedCards = new ArrayList<ChineseCharacterFlashCard>();
  }

  public String toString() {
    return categoryName;
  }

  public void addCard(ChineseCharacterFlashCard newCard) {
    allCards.add(newCard);
    // Builds a comma-separated list of meanings, e.g. cards "one" then "two" give "one, two";
    // loaders may overwrite it afterwards.
    if (allCards.size() > 1) description += ", ";
    description += newCard.meaning;
    // The first card goes straight into viewedCards so that getCurrentCard returns a card before
    // nextCard is ever called.
    if (viewedCards.size() == 0) { // need atleast one card for the first one to show
      viewedCards.add(newCard);
    } else {
      yetToBeViewedCards.add(newCard);
    }
  }

  /**
   * Entering known mode restarts at the first known card; leaving it keeps the index.
   */
  public void showKnownCards(boolean yesno) {
    if (yesno) currentKnownCard = 0;
    showingUnknownCards = !yesno;
  }

  /**
   * Clears every card's known flag, returns all of them to the pending pool, switches to unknown
   * mode and draws a new current card.
   */
  public void setAllCardsUnknown() {
    for (int i = 0; i < knownCards.size(); i++) {
      ChineseCharacterFlashCard card = knownCards.get(i);
      card.setCharacterKnown(false);
    }
    yetToBeViewedCards.addAll(knownCards);
    knownCards.clear();
    showingUnknownCards = true;
    nextCard();
  }

  /**
   * Retires the current card before advancing: in unknown mode a card flagged known moves to
   * knownCards; in known mode a card no longer flagged known goes back to the pending pool.
   */
  public ChineseCharacterFlashCard nextCard() {
    ChineseCharacterFlashCard card = null;
    ChineseCharacterFlashCard currentCard = getCurrentCard();

    if (showingUnknownCards) {
      if (currentCard != null && currentCard.characterKnown()) {
        knownCards.add(currentCard);
        viewedCards.remove(currentCard);
      }
      card = nextUnknownCard();
    } else {
      if (currentCard != null && !currentCard.characterKnown()) {
        knownCards.remove(currentCard);
        // The next known card has moved into the current index, so step back before advancing.
        currentKnownCard--;
        yetToBeViewedCards.add(currentCard);
      }
      card = nextKnownCard();
    }

    return card;
  }

  public ChineseCharacterFlashCard getCurrentCard() {
    return showingUnknownCards ? getCurrentUnknownCard() : getCurrentKnownCard();
  }

  public int getTotalNumCards() {
    // Unknown mode counts drawn plus pending cards; known mode counts only known cards.
    return showingUnknownCards ? (viewedCards.size() + yetToBeViewedCards.size())
                               : knownCards.size();
  }

  public int getViewingCardNum() {
    // In unknown mode the number of cards drawn so far in this round serves as the position,
    // because each draw grows viewedCards by one.
    return showingUnknownCards ? viewedCards.size() : (currentKnownCard + 1);
  }

  private ChineseCharacterFlashCard nextUnknownCard() {
    // When the pool runs dry, the viewed cards are poured back in to start a new round; this
    // includes the current card, which can be drawn again at once. Null is returned only when both
    // lists are empty.
    if (yetToBeViewedCards.size() == 0) {
      yetToBeViewedCards.addAll(viewedCards);
      viewedCards.clear();
      if (yetToBeViewedCards.size() == 0) return null;
    }
    double numCardsToShuffleFrom = yetToBeViewedCards.size();
    // Picks a uniform index in [0, size): with 4 pending cards and a random value of 0.73, 2.92
    // floors to index 2.
    double nextCard = Math.random() * numCardsToShuffleFrom;
    int cardIndex = (int)Math.floor(nextCard);
    viewedCards.add(0, yetToBeViewedCards.get(cardIndex));
    yetToBeViewedCards.remove(cardIndex);
    return viewedCards.get(0);
  }

  private ChineseCharacterFlashCard getCurrentUnknownCard() {
    if (viewedCards.size() == 0) return null;
    return viewedCards.get(0);
  }

  private ChineseCharacterFlashCard nextKnownCard() {
    if (knownCards.size() == 0) return null;
    // Wraps after the last card: with 3 known cards the index runs 0, 1, 2, 0.
    if (currentKnownCard >= knownCards.size() - 1)
      currentKnownCard = 0;
    else
      currentKnownCard++;
    return knownCards.get(currentKnownCard);
  }

  private ChineseCharacterFlashCard getCurrentKnownCard() {
    if (knownCards.size() == 0) return null;
    return knownCards.get(currentKnownCard);
  }
}
