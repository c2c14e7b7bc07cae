/*
 * Compares the game's secondary alignment with reputazione in the direction set by moreThan,
 * inclusively. On failure, and only when a session exists, it looks up the area under the party's
 * coordinates; if that area is a FORTEZZA, each neighbouring area's region influence gets the same
 * comparison and any match passes.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;
import mm.adventuro.enums.AreaType;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;

public class CheckReputazione extends AbstractCheck implements Serializable {
	
	private boolean moreThan = true;
	private double reputazione;
	
	/**
	 * Uses getRegionInfluence of the area's region, not the secondary alignment.
	 */
	private boolean checkArea(Area area, GameApi game) {
		return (moreThan && game.getRegionInfluence(area.getRegione().getId()) >= reputazione)
				|| (!moreThan && game.getRegionInfluence(area.getRegione().getId()) <= reputazione);
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		// The first test uses game.getSecondaryAlignment(). Only on failure does the fortress fallback
		// run.
		boolean res = moreThan ? (game.getSecondaryAlignment() >= reputazione) : (game.getSecondaryAlignment() <= reputazione);
		if (res) {
			return true;
		} else if (game.getSession() != null) {
			Area area = game.getAreaAt(game.getSession().getParty().getX(), 
					game.getSession().getParty().getY());
			// In una fortezza vale anche la reputazione delle regioni delle aree vicine
			if (area.getTipo() == AreaType.FORTEZZA) {
				// Example: reputazione 5, moreThan true, secondary alignment 3 fails first, but a
				// neighbour whose region influence is 6 passes.
				for (Area n : AdventuroUtils.neighbours(area, game.getMap())) {
					if (checkArea(n, game)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public double getReputazione() {
		return reputazione;
	}

	public boolean isMoreThan() {
		return moreThan;
	}

	public void setMoreThan(boolean moreThan) {
		this.moreThan = moreThan;
	}
	
	public void setReputazione(double reputazione) {
		this.reputazione = reputazione;
	}
}
