/*
 * Serializable mission that walks through an ordered array of steps using the index passo, and
 * that can also carry a reward and a success flag. getPassoCorrente returns the step at that
 * index. next moves forward one step, setFallita jumps straight past the last step, and isCompleta
 * reports that the index has run off the end. isCompleta, next, setFallita and toString all read
 * passi.length, so passi must be set before any of them is called.
 */
package mm.adventuro.quest;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

import mm.adventuro.Messages;
import mm.adventuro.world.Orario;

/**
 * Jackson writes a mission in full the first time it appears and uses its id for later references
 * to it, so a shared mission is not serialized twice.
 */
@JsonIdentityInfo (property="id", generator=ObjectIdGenerators.PropertyGenerator.class)
public class Missione implements Serializable {

	private String desc;
	private String gruppoID;
	private String id;
	private Orario inizio;
	private String nome;
	private MissionePasso[] passi;
	// Starts at the first step; a value equal to passi.length means the mission is over, whether
	// it succeeded or failed.
	private int passo = 0;
	private MissioneRicompensa ricompensa;
	
	private boolean finalQuest = false;
	private boolean success = false;
	
	public Missione() {
	}
	public String getDesc() {
		return desc;
	}
	public String getGruppoID() {
		return gruppoID;
	}
	public String getId() {
		return id;
	}
	public Orario getInizio() {
		return inizio;
	}
	public String getNome() {
		return nome;
	}
	public MissionePasso[] getPassi() {
		return passi;
	}
	public int getPasso() {
		return passo;
	}
	// Hidden from Jackson because the value is derived from passi and passo; it gives null for an
	// out-of-range index or a missing step array.
	@JsonIgnore
	public MissionePasso getPassoCorrente() {
		return passi != null && passo >= 0 && passo < passi.length ? passi[passo] : null;
	}
	public MissioneRicompensa getRicompensa() {
		return ricompensa;
	}
	@JsonIgnore
	public boolean isCompleta() {
		return passo >= passi.length;
	}
	public boolean isFinalQuest() {
		return finalQuest;
	}
	public boolean isSuccess() {
		return success;
	}
	// Gives true only when it lands on a real step. With 3 steps and passo 2, the index becomes 3,
	// 3 < 3 is false, and the mission is now complete. Once complete, the short-circuit leaves
	// passo unchanged.
	public boolean next() {
		return !isCompleta() && ++passo < passi.length;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	// Setting the index to the length makes isCompleta true, so a failed mission and a finished
	// one look the same except for success.
	public void setFallita() {
		passo = passi.length;
		success = false;
	}
	public void setFinalQuest(boolean finalQuest) {
		this.finalQuest = finalQuest;
	}
	public void setGruppoID(String gruppoID) {
		this.gruppoID = gruppoID;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setInizio(Orario inizio) {
		this.inizio = inizio;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public void setPassi(MissionePasso[] passi) {
		this.passi = passi;
	}
	public void setPasso(int passo) {
		this.passo = passo;
	}
	public void setRicompensa(MissioneRicompensa ricompensa) {
		this.ricompensa = ricompensa;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	@Override
	public String toString() {
		return nome + (isCompleta() ? Messages.getMessage("Missione.0") : ""); //segnala il completamento
	}
}
