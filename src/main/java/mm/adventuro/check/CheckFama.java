package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;
import mm.adventuro.enums.AreaType;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;

public class CheckFama extends AbstractCheck implements Serializable {
	
	private boolean moreThan = true;
	private double fama;
	
	/**
	 * Inclusive bound on the region weight of one area. The area must have a region.
	 */
	private boolean checkArea(Area area, GameApi game) {
		return (moreThan && game.getRegionRatio(area.getRegione().getId()) >= fama)
				|| (!moreThan && game.getRegionRatio(area.getRegione().getId()) <= fama);
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		// The first test compares game.getPrimaryAlignment() with fama. Both directions are inclusive, so
		// fama 10 with moreThan passes at exactly 10.
		boolean res = moreThan ? (game.getPrimaryAlignment() >= fama) : (game.getPrimaryAlignment() <= fama);
		if (res) {
			return true;
		} else if (game.getSession() != null) {
			Area area = game.getAreaAt(game.getSession().getParty().getX(), 
					game.getSession().getParty().getY());
			// In una fortezza vale anche la fama delle regioni delle aree vicine
			if (area.getTipo() == AreaType.FORTEZZA) {
				for (Area n : AdventuroUtils.neighbours(area, game.getMap())) {
					if (checkArea(n, game)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public double getFama() {
		return fama;
	}

	public boolean isMoreThan() {
		return moreThan;
	}

	public void setFama(double fama) {
		this.fama = fama;
	}

	public void setMoreThan(boolean moreThan) {
		this.moreThan = moreThan;
	}
}
