/*
 * A result holding only its result type, with no payload.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;

public class PlainResult extends BaseResult
{
	public PlainResult(APIErrorResultType resultType)
	{
		super(resultType);
	}
}
