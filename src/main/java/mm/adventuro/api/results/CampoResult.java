/*
 * An OK result carrying only the CampoEsitoType outcome given at construction, read back with
 * getEsito.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.CampoEsitoType;

public class CampoResult extends BaseResult
{
	private CampoEsitoType esito;
	
	public CampoResult(CampoEsitoType esito)
	{
		super(APIErrorResultType.OK);
		
		this.esito = esito;
	}

	public CampoEsitoType getEsito()
	{
		return esito;
	}
}
