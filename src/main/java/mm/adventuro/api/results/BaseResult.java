/*
 * Common base for API results. It holds a result type set once at construction, plus optional
 * mission results, global event outcomes and stats attached through chained setters. These setters
 * return BaseResult, so a chain started on a subclass loses the subclass type.
 */
package mm.adventuro.api.results;

import java.util.List;

import mm.adventuro.enums.APIErrorResultType;

public abstract class BaseResult
{
	private List<MissionResult> missions;
	private List<GlobalEventOutcome> globalEvents;
	private ValueBag stats;
	
	protected APIErrorResultType resultType;

	public BaseResult(APIErrorResultType resultType)
	{
		this.resultType = resultType;
	}

	public BaseResult setStats(ValueBag stats)
	{
		this.stats = stats;
		
		return this;
	}

	public BaseResult setMissions(List<MissionResult> missions)
	{
		this.missions = missions;
		return this;
	}

	public BaseResult setGlobalEvents(List<GlobalEventOutcome> globalEvents)
	{
		this.globalEvents = globalEvents;
		return this;
	}

	public APIErrorResultType getResultType()
	{
		return resultType;
	}

	public List<MissionResult> getMissions()
	{
		return missions;
	}
}
