package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Party;
import mm.adventuro.enums.SessoType;

/**
 * Check sul sesso di almeno un membro del Party o, se party e' false, del solo PC.
 *
 */
public class CheckSesso extends AbstractCheck implements Serializable {
	
	private SessoType sesso;
	private boolean party = true;
	
	@Override
	public boolean check(Party party, GameApi game) {
		// this.party is the flag. The parameter of the same name is the group being checked.
		if (this.party) {
			// An empty party always fails.
			for (Creatura c : party.get()) {
				if (c.getSesso() == this.sesso) {
					return true;
				}
			}
			return false;
		}
		// Only the PC counts here. getPc() must be non-null.
		return party.getPc().getSesso() == this.sesso;
	}
	
	public SessoType getSesso() {
		return sesso;
	}

	public boolean isParty() {
		return party;
	}
	
	public void setParty(boolean party) {
		this.party = party;
	}
	
	public void setSesso(SessoType sesso) {
		this.sesso = sesso;
	}

}
