/*
 * An OK result reporting what happened to one mission, identified by its string id.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.MissioneEsitoType;
import mm.adventuro.quest.MissioneRicompensa;

public class MissionResult extends BaseResult
{
	private String missionId;
	private MissioneEsitoType esito;
	private MissioneRicompensa reward;

	/**
	 * The outcome form takes any MissioneEsitoType and leaves the reward null.
	 */
	public MissionResult(String missionId, MissioneEsitoType esito)
	{
		super(APIErrorResultType.OK);
		
		this.missionId = missionId;
		this.esito = esito;
	}
	
	/**
	 * The reward form always sets the outcome to MISSIONE_SUCCESSO and stores the given reward.
	 */
	public MissionResult(String missionId, MissioneRicompensa reward)
	{
		super(APIErrorResultType.OK);
		
		this.missionId = missionId;
		this.esito = MissioneEsitoType.MISSIONE_SUCCESSO;
		this.reward = reward;
	}

	public String getMissionId()
	{
		return missionId;
	}

	public MissioneEsitoType getEsito()
	{
		return esito;
	}

	public MissioneRicompensa getReward()
	{
		return reward;
	}
}
