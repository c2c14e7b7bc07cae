package mm.adventuro.ui.screens;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ObjectSink;

/** Flees from the encounter after user confirmation. */
class FleeCallback extends ObjectSink {
	final FleeClickListener outer;

	FleeCallback(FleeClickListener screen) {
		this.outer = screen;
	}

	@Override
	public void accept(Object object) {
		// On failure the text comes from apiErrorNames keyed by result type; on success this
		// screen is shown again.
		CombatResult combatResult = this.outer.outer.game.flee();
		if (combatResult.getResultType() != APIErrorResultType.OK) {
			this.outer.outer.showDialog(Messages.getMessage("Combat3dScreen.139"),
					AdventuroGame.apiErrorNames.get(combatResult.getResultType()));
		} else {
			this.outer.outer.context.showScreen(this.outer.outer);
		}
	}
}
