/*
 * Reward a Missione carries: an optional dialogue, item ids, gold and experience. Gold and
 * experience default to 0, and the object arrays are stored by reference.
 */
package mm.adventuro.quest;

import java.io.Serializable;

import mm.adventuro.dialogs.Dialogo;

public class MissioneRicompensa implements Serializable {

	private Dialogo dialogo;
	private String[] oggettiID;
	private int oro;
	private int xp;
	
	public MissioneRicompensa() {
	}
	public Dialogo getDialogo() {
		return dialogo;
	}
	public String[] getOggettiID() {
		return oggettiID;
	}
	public int getOro() {
		return oro;
	}
	public int getXp() {
		return xp;
	}
	public void setDialogo(Dialogo dialogo) {
		this.dialogo = dialogo;
	}
	public void setOggettiID(String[] oggettiID) {
		this.oggettiID = oggettiID;
	}
	public void setOro(int oro) {
		this.oro = oro;
	}
	public void setXp(int xp) {
		this.xp = xp;
	}
}
