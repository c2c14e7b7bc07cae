/*
 * A result holding only its result type, with no payload.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;

public class ErrorResult extends BaseResult
{	
	public ErrorResult(APIErrorResultType resultType)
	{
		super(resultType);
	}
}
