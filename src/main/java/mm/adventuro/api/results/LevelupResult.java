/*
 * An OK result carrying only the LevelupEsitoType outcome given at construction, returned by
 * getEsito.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.LevelupEsitoType;

public class LevelupResult extends BaseResult
{	
	private LevelupEsitoType esito;
	
	public LevelupResult(LevelupEsitoType esito)
	{
		super(APIErrorResultType.OK);
		
		this.esito = esito;
	}

	public LevelupEsitoType getEsito()
	{
		return esito;
	}
	
}
