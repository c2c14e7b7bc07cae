/*
 * Attaches an AbstractCheck to an activatable element and exposes it as a PartyCondition, so
 * callers can test the party before choosing between the inherited dialogo and dialogoFail. The
 * check call forwards party and game unchanged to the stored check.
 */
package mm.adventuro.attivabili;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.checks.PartyCondition;
import mm.adventuro.check.AbstractCheck;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Party;

/**
 * Attivabile soggetto ad un check; se il check fallisce si usa il dialogo di fallimento.
 */
public class CheckAttivabile extends Attivabile implements Serializable, PartyCondition {
	
	private AbstractCheck check;
	private Dialogo dialogoFail;

	public CheckAttivabile() {
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		return check.check(party, game);
	}

	public AbstractCheck getCheck() {
		return check;
	}

	public Dialogo getDialogoFail() {
		return dialogoFail;
	}

	public void setCheck(AbstractCheck check) {
		this.check = check;
	}

	public void setDialogoFail(Dialogo dialogoFail) {
		this.dialogoFail = dialogoFail;
	}
}
