/*
 * Tests mission state in one of three modes, tried in order: successo when set, else gruppoID when
 * set, else missioneID alone. assente inverts the last two modes, and passo narrows the missioneID
 * mode to a step.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;
import mm.adventuro.quest.Missione;

public class CheckMissione extends AbstractCheck implements Serializable {
	
	private String missioneID;
	private String gruppoID;
	private Boolean successo;
	private String passo;
	private boolean assente = false;

	public CheckMissione() {
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		// Passes only for a completed mission whose isSuccess equals successo; missing or
		// unfinished missions fail regardless of assente.
		if (successo != null) {
			Missione miss = game.getMission(missioneID);
			if (miss != null && miss.isCompleta()) {
				return miss.isSuccess() == successo.booleanValue();
			}
			return false;
		} else if (gruppoID != null) {
			/*
			 * Check che una missione del gruppoID non e' completa.
			 */
			for (Missione m : game.getMissions()) {
				// An unfinished group mission makes it pass unless assente; if none is found it
				// passes only when assente.
				if (m.getGruppoID() != null && m.getGruppoID().equals(gruppoID) && !m.isCompleta()) {
					return assente ? false : true;
				}
			}
			return assente;
		} else {
			Missione m = game.getMission(missioneID);
			if (m == null) {
				return assente;
			}
			if (assente) {
				return false;
			}
			if (passo != null) {
				// passo is parsed on every call; a non-numeric value throws NumberFormatException.
				return m.getPasso() == Integer.parseInt(passo);
			}
			return !m.isCompleta();
		}
	}

	public String getGruppoID() {
		return gruppoID;
	}

	public String getMissioneID() {
		return missioneID;
	}

	public String getPasso() {
		return passo;
	}

	public Boolean getSuccesso() {
		return successo;
	}

	public boolean isAssente() {
		return assente;
	}
	
	public void setAssente(boolean assente) {
		this.assente = assente;
	}
	
	public void setGruppoID(String gruppoID) {
		this.gruppoID = gruppoID;
	}

	public void setMissioneID(String missioneID) {
		this.missioneID = missioneID;
	}

	public void setPasso(String passo) {
		this.passo = passo;
	}

	public void setSuccesso(Boolean successo) {
		this.successo = successo;
	}

}
