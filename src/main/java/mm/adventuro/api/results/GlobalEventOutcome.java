/*
 * Wraps a single EventoGlobaleEsitoType outcome; BaseResult holds a list of these.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.EventoGlobaleEsitoType;

public class GlobalEventOutcome
{
	private EventoGlobaleEsitoType outcome;

	public GlobalEventOutcome(EventoGlobaleEsitoType outcome)
	{
		this.outcome = outcome;
	}
}
