/*
 * Callback that tries to avoid a fight through the game API. On an OK result it shows the summary
 * in a message. Any other result sets turnPending instead.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.Messages;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.utils.AdventuroUtils;

class ApiResultHandler extends ObjectSink {
	ApiResultHandler(MappaScreen screen) { this.outer = screen; }
	@Override
	public void accept(Object arg) { CombatResult status = outer.game.avoidFight(); if (status.getResultType() == APIErrorResultType.OK) outer.showMessage(Messages.getMessage("MappaScreen.177"), AdventuroUtils.describeSummary(status), outer.uiStage); else outer.turnPending = true; }
	final MappaScreen outer;
}
