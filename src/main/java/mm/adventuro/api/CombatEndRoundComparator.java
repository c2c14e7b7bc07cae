/*
 * Orders InfoCreaturaCombat entries by ascending end round. The raw Comparator casts both
 * arguments, so the sorted collection must contain only InfoCreaturaCombat.
 */
package mm.adventuro.api;

import java.util.Comparator;

import mm.adventuro.api.combat.InfoCreaturaCombat;

class CombatEndRoundComparator implements Comparator {
	public int compareEndRound(final InfoCreaturaCombat ici, final InfoCreaturaCombat ici2) {
		// For example, end rounds 3 and 5 give -1, so the creature ending in round 3 sorts first.
		// Equal rounds give 0.
		if (ici.getEndRound() < ici2.getEndRound()) return -1;
		else if (ici.getEndRound() > ici2.getEndRound()) return 1;
		else return 0;
	}
	@Override
	public int compare(Object ici1, Object ici2) {
		return compareEndRound((InfoCreaturaCombat)ici1,(InfoCreaturaCombat)ici2);
	}
	CombatEndRoundComparator(final GameApi2 owner) {
		super();
		this.owner = owner;
	}
	final GameApi2 owner;
}
