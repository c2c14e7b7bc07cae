/*
 * Orders missions so incomplete ones come before completed ones; missions with the same completion
 * state compare equal, so a stable sort keeps their existing order.
 */
package mm.adventuro.ui.screens;

import java.util.Comparator;

import mm.adventuro.quest.Missione;

class MissionOrderComparator implements Comparator {
	final DialogScreen outer;

	MissionOrderComparator(DialogScreen outer) {
		this.outer = outer;
	}

	public int compareMissions(Missione m1, Missione m2) {
		return m1.isCompleta() && m2.isCompleta()==false ? 1 :
				(m1.isCompleta()==false && m2.isCompleta() ? -1 : 0);
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return this.compareMissions((Missione)arg0, (Missione)arg1);
	}
}
