package mm.adventuro.ui.screens;

import mm.adventuro.Messages;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.utils.AdventuroUtils;

/** Confirmation callback that settles the ambush without a fight and shows the summary, or flags a pending transition on error. */
class StatusCheckCallback extends ObjectSink {
  final CampoConfirmListener outer;

  StatusCheckCallback(CampoConfirmListener screen) {
    this.outer = screen;
  }

  @Override
  public void accept(Object object) {
    // The fight is avoided before the check. A non-OK result shows no summary and flags a
    // transition that does not go to the game.
    CombatResult combatResult = this.outer.screen.game.avoidFight();
    if (combatResult.getResultType() != APIErrorResultType.OK) {
      this.outer.screen.transitionPending = true;
      this.outer.screen.transitionToGame = false;
    } else {
      this.outer.screen.showMessage(Messages.getMessage("CampoScreen.5"), AdventuroUtils.describeSummary(combatResult), this.outer.screen.stage);
    }
  }
}
