package mm.adventuro.api.results;

import java.util.HashMap;
import java.util.Map;

/**
 * Named numeric values built with chained putValue calls. Reusing a key overwrites the earlier
 * value.
 */
public class ValueBag
{
	@SuppressWarnings("unused")
	private Map<String, Double> values = new HashMap<String, Double>();	
	
	public ValueBag putValue(String key, double value)
	{
		values.put(key, value);
		
		return this;
	}
}
