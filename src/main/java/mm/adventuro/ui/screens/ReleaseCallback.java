package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that flags a pending transition that does not go to the game. */
class ReleaseCallback extends ObjectSink {
  final CampoConfirmListener outer;

  ReleaseCallback(CampoConfirmListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    // Ends with both flags in the same state as UnlockCallback.
    this.outer.screen.transitionPending = true;
    this.outer.screen.transitionToGame = false;
  }
}
