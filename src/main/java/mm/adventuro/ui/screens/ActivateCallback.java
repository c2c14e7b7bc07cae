/*
 * Sets the transitionPending flag on the screen reached through the listener when accept runs;
 * transitionToGame is left with whatever value it already holds.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that flags a pending transition. */
class ActivateCallback extends ObjectSink {
  final CampoConfirmListener outer;

  ActivateCallback(CampoConfirmListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    this.outer.screen.transitionPending = true;
  }
}
