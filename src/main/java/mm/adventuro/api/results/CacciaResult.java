/*
 * An OK result reporting a CacciaEsitoType outcome together with an integer count, both fixed at
 * construction and read through getters.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.CacciaEsitoType;

public class CacciaResult extends BaseResult
{	
	private int count;
	private CacciaEsitoType esito;
	
	public CacciaResult(CacciaEsitoType esito, int count)
	{
		super(APIErrorResultType.OK);
		
		this.count = count;
		this.esito = esito;
	}

	public int getCount()
	{
		return count;
	}

	public CacciaEsitoType getEsito()
	{
		return esito;
	}
}
