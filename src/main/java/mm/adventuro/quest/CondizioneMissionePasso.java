/*
 * Serializable bean holding the criteria that decide how one mission step ends: an area to reach
 * or a random area type, creatures found or killed, a dialogue started, items found, a time limit
 * and variable entries. MissionePasso keeps two of these, one for success and one for failure, so
 * the same shape describes both outcomes. Every field is plain and unchecked, and getters hand
 * back the stored arrays themselves, so callers that edit a returned array change the condition.
 */
package mm.adventuro.quest;

import java.io.Serializable;

import mm.adventuro.enums.AreaType;
import mm.adventuro.world.Orario;

public class CondizioneMissionePasso implements Serializable {

	private String areaRaggiuntaID;
	/**
	 * Stays null unless set, so code reading it must treat null as "no random area type required".
	 */
	private AreaType areaTipoRandom = null;
	private String[] creatureTrovateID, creatureUcciseID;
	private String dialogoIniziatoID;
	/**
	 * Links the condition to a Missione; nothing here fills it, so it is null until setMissione is
	 * called.
	 */
	private Missione missione;
	private String[] oggettiTrovatiID;
	private Orario tempoMax;
	private String[] variabile;
	/**
	 * Defaults to false, so the extra requirement applies only when a step's data turns it on.
	 */
	private boolean areaFineComeAreaInizio = false;
	
	public String getAreaRaggiuntaID() {
		return areaRaggiuntaID;
	}
	public AreaType getAreaTipoRandom() {
		return areaTipoRandom;
	}
	public String[] getCreatureTrovateID() {
		return creatureTrovateID;
	}
	public String[] getCreatureUcciseID() {
		return creatureUcciseID;
	}
	public String getDialogoIniziatoID() {
		return dialogoIniziatoID;
	}
	public Missione getMissione() {
		return missione;
	}
	public String[] getOggettiTrovatiID() {
		return oggettiTrovatiID;
	}
	public Orario getTempoMax() {
		return tempoMax;
	}
	public String[] getVariabile() {
		return variabile;
	}
	public boolean isAreaFineComeAreaInizio() {
		return areaFineComeAreaInizio;
	}
	public void setAreaFineComeAreaInizio(boolean areaFineComeAreaInizio) {
		this.areaFineComeAreaInizio = areaFineComeAreaInizio;
	}
	public void setAreaRaggiuntaID(String areaRaggiuntaID) {
		this.areaRaggiuntaID = areaRaggiuntaID;
	}
	public void setAreaTipoRandom(AreaType areaTipoRandom) {
		this.areaTipoRandom = areaTipoRandom;
	}
	/**
	 * Stores the caller's array reference as is, without copying; later edits to that array show
	 * through the getter.
	 */
	public void setCreatureTrovateID(String[] creatureTrovateID) {
		this.creatureTrovateID = creatureTrovateID;
	}
	public void setCreatureUcciseID(String[] creatureUcciseID) {
		this.creatureUcciseID = creatureUcciseID;
	}
	public void setDialogoIniziatoID(String dialogoIniziatoID) {
		this.dialogoIniziatoID = dialogoIniziatoID;
	}
	public void setMissione(Missione missione) {
		this.missione = missione;
	}
	public void setOggettiTrovatiID(String[] oggettiTrovatiID) {
		this.oggettiTrovatiID = oggettiTrovatiID;
	}
	public void setTempoMax(Orario tempoMax) {
		this.tempoMax = tempoMax;
	}
	public void setVariabile(String[] variabile) {
		this.variabile = variabile;
	}

}
