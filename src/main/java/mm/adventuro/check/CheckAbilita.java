/*
 * Compares the stored Abilita, used as a type plus a minimum value, against each party member's
 * own skill of that type.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Party;

/**
 * Check superato se una creatura del Party non a digiuno possiede l'abilita' con valore sufficiente.
 */
public class CheckAbilita extends AbstractCheck implements Serializable {
	
	private Abilita abilita;

	@Override
	public boolean check(Party party, GameApi game) {
		for (Creatura p : party.get()) {
			if (p.getSazio() <= 0) {
				continue;
			}
			Abilita abilita = p.getAbilita(this.abilita.getTipo());
			// A null skill fails; the test is inclusive, so a required 3 is met by a member at 3.
			if (abilita != null && abilita.getValore() >= this.abilita.getValore()) {
				return true;
			}
		}
		return false;
	}

	public Abilita getAbilita() {
		return abilita;
	}

	public void setAbilita(Abilita abilita) {
		this.abilita = abilita;
	}
}
