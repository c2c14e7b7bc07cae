/*
 * Orders InfoCreaturaCombat entries so that creatures in the DIFESA state come before all others.
 * The raw Comparator casts each argument to InfoCreaturaCombat.
 */
package mm.adventuro.api;

import java.util.Comparator;

import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.enums.StatoCreaturaType;

class CombatStateComparator implements Comparator {
	/**
	 * Only a mixed pair yields a non-zero result. Two defenders, or two non-defenders, compare as
	 * 0, so this ordering never separates creatures within the same group.
	 */
	public int compareState(final InfoCreaturaCombat ici, final InfoCreaturaCombat ici2) {
		/* solo uno in difesa */
		if (ici.getStato() == StatoCreaturaType.DIFESA && ici2.getStato() != StatoCreaturaType.DIFESA) 			
			return -1;
		else if (ici.getStato() != StatoCreaturaType.DIFESA && ici2.getStato() == StatoCreaturaType.DIFESA)			
			return 1;			
		else return 0;
	}
	@Override
	public int compare(Object ici1, Object ici2) {
		return compareState((InfoCreaturaCombat)ici1,(InfoCreaturaCombat)ici2);
	}
	CombatStateComparator(final GameApi2 owner) {
		super();
		this.owner = owner;
	}
	final GameApi2 owner;
}
