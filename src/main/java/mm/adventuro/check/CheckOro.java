/*
 * Passes when party.getOro() is at least oro, inclusively: oro 50 passes at exactly 50.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public class CheckOro extends AbstractCheck implements Serializable {
	
	private int oro;

	public CheckOro() {
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		return party.getOro() >= oro;
	}

	public int getOro() {
		return oro;
	}

	public void setOro(int oro) {
		this.oro = oro;
	}
}
