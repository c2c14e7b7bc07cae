/*
 * Wraps one AbstractCheck as a PartyCondition, and check(party, gameApi) returns the wrapped
 * check's result unchanged. getCheckDesc extracts the single parameter that identifies each known
 * check type, so callers need not test types themselves.
 */
package mm.adventuro.dialogs;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import mm.adventuro.checks.PartyCondition;
import mm.adventuro.api.GameApi;
import mm.adventuro.check.AbstractCheck;
import mm.adventuro.check.CheckAbilita;
import mm.adventuro.check.CheckCompanion;
import mm.adventuro.check.CheckCreatura;
import mm.adventuro.check.CheckFama;
import mm.adventuro.check.CheckMissione;
import mm.adventuro.check.CheckOggetto;
import mm.adventuro.check.CheckOro;
import mm.adventuro.check.CheckRandom;
import mm.adventuro.check.CheckReputazione;
import mm.adventuro.check.CheckSesso;
import mm.adventuro.entities.Party;

public class CheckOpzione implements Serializable, PartyCondition {

	/**
	 * Protected so CheckAzioneOpzione can test and cast it; check() reads it again at every call.
	 */
	protected AbstractCheck check;

	@Override
	public boolean check(Party party, GameApi gameApi) {
		return check.check(party, gameApi);
	}

	public AbstractCheck getCheck() {
		return check;
	}

	/**
	 * The first matching type wins. fama and reputazione are boxed as Double, oro as Integer and
	 * the random value as Float. A CheckMissione whose getMissioneID() is null falls through to
	 * the later tests, and an unlisted type or a null check yields null.
	 */
	@JsonIgnore
	public Object getCheckDesc() {
		return (check instanceof CheckAbilita) ? ((CheckAbilita) check).getAbilita() : (check instanceof CheckMissione && ((CheckMissione) check).getMissioneID() != null) ? ((CheckMissione) check).getMissioneID() : (check instanceof CheckOggetto) ? ((CheckOggetto) check)
				.getOggettoID() : (check instanceof CheckCreatura) ? ((CheckCreatura) check).getCreaturaID()
				: (check instanceof CheckFama) ? Double.valueOf(((CheckFama) check).getFama()) : (check instanceof CheckReputazione) ? Double.valueOf(((CheckReputazione) check).getReputazione()) : (check instanceof CheckOro) ? Integer.valueOf(((CheckOro) check).getOro()) : (check instanceof CheckCompanion) ? ((CheckCompanion) check)
						.getCompanionID() : (check instanceof CheckSesso) ? ((CheckSesso) check).getSesso() : (check instanceof CheckRandom) ? Float.valueOf(((CheckRandom) check).getVal()) : null;
	}

	public void setCheck(AbstractCheck check) {
		this.check = check;
	}
}
