/*
 * Serializable data holder for an event: its id and type, area ids, area types, region ids, an
 * array of checks, a dialogue id, a time with the orarioAfter flag, and a probability. Every field
 * has a plain getter and setter with no validation. Arrays are stored and returned as the same
 * references, so a caller that changes a returned array also changes this object's state.
 */
package mm.adventuro.eventi_globali;

import java.io.Serializable;

import mm.adventuro.check.AbstractCheck;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.EventoType;
import mm.adventuro.world.Orario;

public class EventoGlobale implements Serializable {

	private String[] areeID;
	private AreaType[] areeTipo;
	private AbstractCheck[] checks;
	private String dialogoID;
	private String id;
	private Orario orario;
	/**
	 * This is a boxed Float, so it stays null until setProb is called, and unboxing it before then
	 * throws NullPointerException.
	 */
	private Float prob;
	private String[] regionID;
	private EventoType tipo;
	/**
	 * The constructor sets this to true, not the false that a plain boolean field would otherwise
	 * hold.
	 */
	private boolean orarioAfter;
	
	public EventoGlobale() {
		super();
		this.orarioAfter = true;
	}
	
	public String[] getAreeID() {
		return areeID;
	}
	public AreaType[] getAreeTipo() {
		return areeTipo;
	}
	public AbstractCheck[] getChecks() {
		return checks;
	}
	public String getDialogoID() {
		return dialogoID;
	}
	public String getId() {
		return id;
	}
	public Orario getOrario() {
		return orario;
	}
	public Float getProb() {
		return prob;
	}
	public String[] getRegionID() {
		return regionID;
	}
	public EventoType getTipo() {
		return tipo;
	}
	public boolean isOrarioAfter() {
		return orarioAfter;
	}
	public void setAreeID(String[] areeID) {
		this.areeID = areeID;
	}
	public void setAreeTipo(AreaType[] areeTipo) {
		this.areeTipo = areeTipo;
	}
	public void setChecks(AbstractCheck[] checks) {
		this.checks = checks;
	}
	public void setDialogoID(String dialogoID) {
		this.dialogoID = dialogoID;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setOrario(Orario orario) {
		this.orario = orario;
	}
	public void setOrarioAfter(boolean orarioAfter) {
		this.orarioAfter = orarioAfter;
	}
	public void setProb(Float prob) {
		this.prob = prob;
	}
	public void setRegionID(String[] regionID) {
		this.regionID = regionID;
	}
	public void setTipo(EventoType tipo) {
		this.tipo = tipo;
	}
	
	
}
