/*
 * A status snapshot. The first constructor sets hp, mp, attack, defense and the critical flag, and
 * update later fills alive, visible and level.
 */
package mm.adventuro.api.results;

import mm.adventuro.enums.APIErrorResultType;

public class StatusResult extends BaseResult
{
	@SuppressWarnings("unused")
	private boolean locked = false;

	/**
	 * Stays false until update runs, which tells callers whether alive, visible and level were set
	 * or are still defaults.
	 */
	private boolean updated = false;
	private boolean alive = false;
	private boolean visible = false;
	private boolean critical;

	private int level = 0;
	private int attack;
	private int defense;
	private int mp;
	private int hp;
	
	private String label = null;

	public StatusResult(int hp, int mp, int attack, int defense, boolean critical, boolean locked)
	{
		super(APIErrorResultType.OK);
		
		this.hp = hp;
		this.mp = mp;
		this.attack = attack;
		this.defense = defense;
		this.critical = critical;
		this.locked = locked;
	}
	
	/**
	 * The error form; every stat keeps its default of 0 or false, and label stays null.
	 */
	public StatusResult(APIErrorResultType resultType)
	{
		super(resultType);
	}
	
	public String getLabel()
	{
		return label;
	}

	public StatusResult setLabel(String label)
	{
		this.label = label;
		return this;
	}

	public void update(boolean alive, boolean visible, int level)
	{
		this.updated = true;
		this.visible = visible;
		this.alive = alive;
		this.level = level;
	}

	public boolean getUpdated()
	{
		return updated;
	}

	public boolean getAlive()
	{
		return alive;
	}

	public boolean getVisible()
	{
		return visible;
	}

	public int getLevel()
	{
		return level;
	}

}
