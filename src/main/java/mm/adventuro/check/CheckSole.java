package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public class CheckSole extends AbstractCheck implements Serializable {
	
	private boolean sole = true;

	public CheckSole() {
	}
	
	@Override
	public boolean check(Party party, GameApi game) {
		// Passes when isDay() equals sole. The default of true requires it to be paused.
		return game.isDay() == sole;
	}

	public boolean isSole() {
		return sole;
	}
	
	public void setSole(boolean sole) {
		this.sole = sole;
	}

}
