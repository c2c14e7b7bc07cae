/*
 * Contract for a single yes-or-no test on a party, with the game API available for context.
 */
package mm.adventuro.checks;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public interface PartyCondition {

	boolean check(Party party, GameApi api);
	
}
