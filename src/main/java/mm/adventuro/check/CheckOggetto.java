/*
 * Passes whenever party.getOggetto returns a non-null result for the stored oggettoID; the game
 * argument is ignored.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public class CheckOggetto extends AbstractCheck implements Serializable {
	
	private String oggettoID;

	public CheckOggetto() {
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		return party.getOggetto(oggettoID) != null;
	}

	public String getOggettoID() {
		return oggettoID;
	}
	
	public void setOggettoID(String oggettoID) {
		this.oggettoID = oggettoID;
	}
}
