/*
 * An OK result carrying only the IndossaEsitoType outcome set at construction and returned by
 * getEsito.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.IndossaEsitoType;

public class EquipResult extends BaseResult
{
	private IndossaEsitoType esito;

	public EquipResult(IndossaEsitoType esito)
	{
		super(APIErrorResultType.OK);
		
		this.esito = esito;
	}

	public IndossaEsitoType getEsito()
	{
		return esito;
	}
}
