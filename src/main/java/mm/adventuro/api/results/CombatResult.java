/*
 * Gathers the outcome of a combat step: the creature involved, the move outcome, damage dealt,
 * health and mana deltas, escape and end flags, and the turn number. The collections start empty
 * and are never replaced. Their getters return the live lists and map, so callers fill items,
 * creatures and creatureValues by mutating what the getters return. Chained setters return this.
 * The delta and damage setters return void, so they must be called as separate statements.
 */
package mm.adventuro.api.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.UsoMossaEsitoType;

public class CombatResult extends BaseResult
{
	private Creatura creatura;
	private UsoMossaEsitoType esito;
	
	private int damageDealt;
	private float healthDelta;
	
	private float manaDelta;
	
	private boolean escaped;
	/**
	 * Reads false until setEnded is called.
	 */
	private boolean ended = false;
	private List<InfoCreaturaCombat> combatInfo = new ArrayList<>();
	/**
	 * Keyed by Creatura, so lookups depend on how Creatura defines equals and hashCode.
	 */
	private Map<Creatura, Integer> creatureValues = new HashMap<>();
	
	private List<Oggetto> items = new ArrayList<Oggetto>();
	private List<Creatura> creatures = new ArrayList<Creatura>();
	
	private int turn = 0;
	
	public int getTurn()
	{
		return turn;
	}

	public CombatResult setTurn(int turn)
	{
		this.turn = turn;
		return this;
	}

	public CombatResult(APIErrorResultType resultType)
	{
		super(resultType);
	}
	
	/**
	 * Appends rather than replaces, so repeated calls accumulate entries. Passing a null list
	 * throws from addAll.
	 */
	public CombatResult addCombatInfo(List<InfoCreaturaCombat> combatInfo)
	{
		this.combatInfo.addAll(combatInfo);
		return this;
	}
	
	public CombatResult setCreatura(Creatura creatura)
	{
		this.creatura = creatura;
		return this;
	}
	
	public CombatResult setEsito(UsoMossaEsitoType esito)
	{
		this.esito = esito;
		return this;
	}
	
	public CombatResult setEscaped(boolean escaped)
	{
		this.escaped = escaped;
		return this;
	}

	public void setHealthDelta(float healthDelta)
	{
		this.healthDelta = healthDelta;
	}

	public List<Creatura> getCreatures()
	{
		return creatures;
	}

	public CombatResult setEnded(boolean ended)
	{
		this.ended = ended;
		return this;
	}


	public void setManaDelta(float manaDelta)
	{
		this.manaDelta = manaDelta;
	}

	public void setDamageDealt(int damageDealt)
	{
		this.damageDealt = damageDealt;
	}
	
	public boolean getEscaped()
	{
		return escaped;
	}

	public List<Oggetto> getItems()
	{
		return items;
	}

	public float getHealthDelta()
	{
		return healthDelta;
	}

	public float getManaDelta()
	{
		return manaDelta;
	}

	public int getDamageDealt()
	{
		return damageDealt;
	}

	public boolean getEnded()
	{
		return ended;
	}

	public Map<Creatura, Integer> getCreatureValues()
	{
		return creatureValues;
	}

	public List<InfoCreaturaCombat> getCombatInfo()
	{
		return combatInfo;
	}

	public Creatura getCreatura()
	{
		return creatura;
	}
}
