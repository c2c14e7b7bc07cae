/*
 * One step of a mission: a description, the conditions that end it with success or failure, and an
 * optional dialogue id and creature ids used to start the step. Missione chooses which step is
 * current by index into an array of these.
 */
package mm.adventuro.quest;

import java.io.Serializable;

public class MissionePasso implements Serializable {

	private String desc;
	/**
	 * Has the same type as successo, so one condition class serves both outcomes.
	 */
	private CondizioneMissionePasso fallimento;
	private String[] startCombatCreatureID;
	private boolean[] startCombatCreatureMulti;
	private String startDialogoID;
	private CondizioneMissionePasso successo;
	
	/**
	 * A public no-argument constructor lets reflective readers such as Jackson build steps before
	 * filling them through setters.
	 */
	public MissionePasso() {
	}
	public String getDesc() {
		return desc;
	}
	public CondizioneMissionePasso getFallimento() {
		return fallimento;
	}
	public String[] getStartCombatCreatureID() {
		return startCombatCreatureID;
	}
	public boolean[] getStartCombatCreatureMulti() {
		return startCombatCreatureMulti;
	}
	public String getStartDialogoID() {
		return startDialogoID;
	}
	public CondizioneMissionePasso getSuccesso() {
		return successo;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setFallimento(CondizioneMissionePasso fallimento) {
		this.fallimento = fallimento;
	}
	public void setStartCombatCreatureID(String[] startCombatCreatureID) {
		this.startCombatCreatureID = startCombatCreatureID;
	}
	public void setStartCombatCreatureMulti(boolean[] startCombatCreatureMulti) {
		this.startCombatCreatureMulti = startCombatCreatureMulti;
	}
	public void setStartDialogoID(String startDialogoID) {
		this.startDialogoID = startDialogoID;
	}
	public void setSuccesso(CondizioneMissionePasso successo) {
		this.successo = successo;
	}
}
