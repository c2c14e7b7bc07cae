/*
 * An OK result carrying only the AttesaEsitoType outcome given at construction, read back with
 * getEsito.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AttesaEsitoType;

public class AttesaResult extends BaseResult
{
	private AttesaEsitoType esito;
	
	public AttesaResult(AttesaEsitoType esito)
	{
		super(APIErrorResultType.OK);
		
		this.esito = esito;
	}

	public AttesaEsitoType getEsito()
	{
		return esito;
	}
}
