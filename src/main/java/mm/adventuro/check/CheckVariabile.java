/*
 * Reads game.getDisplayName(variabile) and either requires it to equal valore or, when valore is
 * null, requires it to differ from notValore.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public class CheckVariabile extends AbstractCheck implements Serializable {
	
	private String variabile;
	private String valore;	
	private String notValore;
	
	@Override
	public boolean check(Party party, GameApi game) {
		String val = game.getDisplayName(variabile);

		if (valore != null) {
			// A null lookup never matches valore.
			return (val != null && valore.equals(val));
		} else if (val == null || !notValore.equals(val)) {
			return true;
		}
		return false;
	}

	public String getNotValore() {
		return notValore;
	}

	public String getValore() {
		return valore;
	}

	public String getVariabile() {
		return variabile;
	}

	public void setNotValore(String notValore) {
		this.notValore = notValore;
	}
	
	public void setValore(String valore) {
		this.valore = valore;
	}

	public void setVariabile(String variabile) {
		this.variabile = variabile;
	}
}
