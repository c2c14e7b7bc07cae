/*
 * Carries the outcome of an action: the Azione fixed at construction, plus an optional status,
 * item, ability with its value, and done/flag booleans attached through chained setters. Each
 * setter returns this, so a result can be built in one expression.
 */
package mm.adventuro.api.results;

import mm.adventuro.entities.Azione;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;

public class ActionResult extends BaseResult
{
	private StatusResult status;
	private AbilitaType ability;
	private float abilityValue;

	private Oggetto item;

	private Azione action = null;

	/**
	 * Both booleans read false until their setters are called.
	 */
	private boolean done = false;
	private boolean flag = false;

	/**
	 * The single-argument form reports OK; use the two-argument form for any other result type.
	 */
	public ActionResult(Azione finalAction)
	{
		super(APIErrorResultType.OK);
		this.action = finalAction;
	}
	
	public ActionResult(Azione finalAction, APIErrorResultType resultType)
	{
		super(resultType);
		this.action = finalAction;
	}

	public ActionResult setStatus(StatusResult status)
	{
		this.status = status;
		return this;
	}

	public ActionResult setItem(Oggetto item)
	{
		this.item = item;
		return this;
	}

	public ActionResult setAbility(AbilitaType ability, float abilityValue)
	{
		this.ability = ability;
		this.abilityValue = abilityValue;
		return this;
	}

	public ActionResult setFlag(boolean flag)
	{
		this.flag = flag;
		return this;
	}
	
	public boolean getFlag()
	{
		return flag;
	}

	public ActionResult setDone(boolean done)
	{
		this.done = done;
		return this;
	}
	
	public boolean getDone()
	{
		return done;
	}

	public Oggetto getItem()
	{
		return item;
	}

	public Azione getAction()
	{
		return action;
	}

	public float getAbilityValue()
	{
		return abilityValue;
	}


}
