/*
 * Handles taps on one map area. Timing state lives on MappaScreen: touchDown stamps lastTime and
 * zeroes timeAccumulator, and touchUp reads both to tell a long press from a short tap. A long
 * press shows quest or area details. A short tap selects the area when area info is pending, and
 * otherwise travels there, asking first when needsConfirmation says so.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.quest.Missione;
import mm.adventuro.world.Area;
import mm.adventuro.world.Orario;

class AreaClickListener extends ClickListener {

	AreaClickListener(MappaScreen screen, Area area) {
		this.outer = screen;
		this.area = area;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// Returning true makes the listener receive the matching touchUp. Resetting
		// timeAccumulator lets a drag measured from this press rule out the tap branches.
		outer.lastTime = System.currentTimeMillis();
		outer.timeAccumulator = 0;
		return true;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		// a long press shows the first open quest leading to this area, or else the area's details
		if (System.currentTimeMillis() - outer.lastTime >= 250) {
			boolean question = false;

			for (Missione m : outer.game.getMissions()) {
				// A quest matches when it is not complete and its current step's success leads to
				// this area's id. The break below keeps only the first match in getMissions order.
				if (!m.isCompleta() && m.getPassoCorrente().getSuccesso().getAreaRaggiuntaID() != null && m.getPassoCorrente().getSuccesso().getAreaRaggiuntaID().equals(area.getId())) {
					String date = "";
					Orario t;

					if (m.getPassoCorrente() != null) {
						t = m.getPassoCorrente().getSuccesso().getTempoMax();

						// If the success step has a maximum time, its step time is used. Otherwise
						// the failure step's time is used if a failure step exists. The date
						// suffix is appended only when one of these yields a time.
						if (t != null) {
							t = outer.game.getStepTime(m.getPassoCorrente().getSuccesso());
						} else if (t == null && m.getPassoCorrente().getFallimento() != null) {
							t = outer.game.getStepTime(m.getPassoCorrente().getFallimento());
						}

						if (t != null) {
							date += Messages.getMessage("MappaScreen.123") + t.getGiorno() + Messages.getMessage("MappaScreen.124") + t.getOrarioFormattato();
						}
					}

					outer.showMessage(m.getNome(), new StringBuilder(String.valueOf(outer.game.getNameOf(m.getDesc()))).append("\n\n").append(outer.game.getNameOf(m.getPassoCorrente().getDesc())).append(date).toString(), outer.uiStage);
					question = true;
					break;
				}
			}

			// Area details appear only when no quest message was shown and the press was not a
			// drag.
			if (!question && outer.timeAccumulator < .5) {
				outer.showMessage(Messages.getMessage("MappaScreen.126"), area.getNome() + Messages.getMessage("MappaScreen.127") +
						AdventuroGame.areaTypeNames.get(area.getTipo()) + Messages.getMessage("MappaScreen.128") + area.getRegione().getNome(), outer.uiStage);
			}
		} else if (outer.timeAccumulator < .5) {
			// A short tap (not a quick drag of the map, see advanceTime) while area info is
			// pending selects this area instead of travelling.
			if (outer.areaInfoPending) {
				outer.selectedArea = area;
				outer.selectArea();
			} else {
				Area current = outer.game.getCurrentArea();

				// Areas are compared by x and y rather than identity. Tapping the current position
				// travels at once, without any confirmation.
				if (current.getX() == area.getX() && current.getY() == area.getY()) {
					outer.travelTo(area, false);
					return;
				}

				// Confirmation is asked only when needsConfirmation holds for the current area's time.
				if (!outer.game.needsConfirmation(current.getTempo(), current)) {
					outer.travelTo(area, false);
				} else {
					// The confirming option runs TravelConfirmHandler, which performs the same
					// travelTo(area, false) as the unconfirmed path.
					outer.showMessageWithOption(Messages.getMessage("MappaScreen.129"), Messages.getMessage("MappaScreen.130"), outer.uiStage, new TravelConfirmHandler(this, area), Messages.getMessage("MappaScreen.131"));
				}
			}
		}
	}

	final MappaScreen outer;
	private final Area area;
}
