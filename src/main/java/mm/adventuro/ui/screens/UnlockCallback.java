package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that flags a pending transition that does not go to the game. */
class UnlockCallback extends ObjectSink {
  final CampoConfirmListener outer;

  UnlockCallback(CampoConfirmListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    // transitionToGame is cleared as well, so the pending transition is marked as not going to the
    // game.
    this.outer.screen.transitionToGame = false;
    this.outer.screen.transitionPending = true;
  }
}
