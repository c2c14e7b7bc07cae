/*
 * Answers from game.isMissionDone(creaturaID): with viva set it passes while that returns false,
 * otherwise it passes only once it returns true.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public class CheckCreatura extends AbstractCheck implements Serializable {
	
	/**
	 * viva defaults to false, so an unset flag requires isMissionDone to be true.
	 */
	private boolean viva;
	private String creaturaID;

	public CheckCreatura() {
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		boolean done = game.isMissionDone(creaturaID);
		if (viva) {
			return done ? false : true;
		}
		return done;
	}

	public String getCreaturaID() {
		return creaturaID;
	}

	public boolean isViva() {
		return viva;
	}
	
	public void setCreaturaID(String creaturaID) {
		this.creaturaID = creaturaID;
	}
	
	public void setViva(boolean viva) {
		this.viva = viva;
	}
}
