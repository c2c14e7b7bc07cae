package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Party;

public class CheckCompanion extends AbstractCheck implements Serializable {
	
	private static final long serialVersionUID = 6891596624697363880L;
	private String companionID;
	private boolean presente = false;
	private boolean exMembro = false;
	private boolean checkBoth = false;

	public CheckCompanion() {
	}
	
	/**
	 * Both flags must hold at once: presence in the party equals presente, and presence in
	 * getCompanions equals exMembro.
	 */
	private boolean checkBoth(Party party, GameApi game) {
		boolean res2 = false;
		for (Creatura c : game.getCompanions()) {
			if (c.getId().equals(companionID)) {
				res2 = true;
				break;
			}
		}
		boolean res1 = false;		
		for (Creatura c : party.getCompanions()) {
			if (c.getId().equals(companionID)) {
				res1 = true;
				break;
			}
		}
		return (presente == res1) && (res2 == exMembro);
	}

	/**
	 * Without checkBoth, exMembro takes priority and presente is ignored.
	 */
	@Override
	public boolean check(Party party, GameApi game) {
		if (!checkBoth) {
			if (exMembro) {
				for (Creatura c : game.getCompanions()) {
					// Matches a companion listed in getCompanions but not currently in the party.
					// contains relies on Creatura equality.
					if (c.getId().equals(companionID) && !party.getCompanions().contains(c)) {
						return true;
					}			
				}
				return false;
			}
			for (Creatura c : party.getCompanions()) {
				if (c.getId().equals(companionID)) {
					// Passes when presence in the party equals presente. With presente false, an
					// absent companion passes.
					return presente;
				}
			}
			return !presente;
		} else {		
			return checkBoth(party, game);
		}
	}

	/**
	 * @return the companionID
	 */
	public String getCompanionID() {
		return companionID;
	}

	public boolean isCheckBoth() {
		return checkBoth;
	}

	public boolean isExMembro() {
		return exMembro;
	}

	public boolean isPresente() {
		return presente;
	}

	public void setCheckBoth(boolean checkBoth) {
		this.checkBoth = checkBoth;
	}

	/**
	 * @param companionID the companionID to set
	 */
	public void setCompanionID(String companionID) {
		this.companionID = companionID;
	}

	public void setExMembro(boolean exMembro) {
		this.exMembro = exMembro;
	}

	public void setPresente(boolean presente) {
		this.presente = presente;
	}
	
}
