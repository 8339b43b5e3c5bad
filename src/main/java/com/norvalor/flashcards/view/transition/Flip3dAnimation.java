/*
 * Animates a 180-degree turn about the Y axis. The first half turns the front view from 0 to 90
 * degrees, then swaps visibility once. The second half runs from -90 back to 0, so the back view
 * seems to finish the turn. forward chooses the direction by flipping the sign of the angle.
 */
package com.norvalor.flashcards.view.transition;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card about its vertical axis through (centerX, centerY). Half way, when the card is edge
 * on, the front is hidden and the back shown; the second half turns the back into view.
 */
public class Flip3dAnimation extends Animation {
  private final View front;
  private final View back;
  private final float centerX;
  private final float centerY;
  private final boolean forward;
  /**
   * Made in initialize, which the framework calls before any applyTransformation.
   */
  private Camera camera;
  /**
   * Never reset, so the visibility swap happens at most once for each animation object.
   */
  private boolean swapped = false;

  public Flip3dAnimation(View front, View back, float centerX, float centerY, boolean forward) {
    this.front = front;
    this.back = back;
    this.centerX = centerX;
    this.centerY = centerY;
    this.forward = forward;
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    camera = new Camera();
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // At interpolatedTime 0.75 this is 135 degrees, which becomes -45 below: the back is a quarter
    // turn away from flat.
    float degrees = 180 * interpolatedTime;
    if (interpolatedTime >= 0.5f) {
      if (!swapped) {
        front.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        swapped = true;
      }
      // The back comes into view from edge on.
      degrees -= 180;
    }
    if (!forward) degrees = -degrees;

    Matrix matrix = t.getMatrix();
    camera.save();
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    camera.restore();
    // The translations move the pivot from the view's corner to (centerX, centerY).
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }
}
