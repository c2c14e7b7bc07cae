/*
 * Plain data record describing an action: an AzioneType plus optional values such as ID strings
 * like missioneID and shopID, ID arrays like mobsID, numbers like oro, px and famaMod, and a
 * nested Dialogo. There is no logic here. Every getter returns the stored field and every setter
 * replaces it, so an unset field reads as null, 0 or false.
 */
package mm.adventuro.entities;

import java.io.Serializable;

import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AzioneType;
import mm.adventuro.enums.LuceCombatType;

public class Azione implements Serializable {

	private AbilitaType abilitaModifica;
	private float abilitaModValore = 0;
	private String companionID;
	private String creaturaTrovataID;
	/**
	 * Holding a Dialogo nests the graph, because that Dialogo's Opzione entries can hold further
	 * Azione objects through next and CheckAzioneOpzione. Dialogo's Jackson identity id keeps
	 * repeated references to one dialogue from being written out in full each time.
	 */
	private Dialogo dialogo;
	private float famaMod;
	/**
	 * Both flags start false and change only through their setters or deserialization.
	 */
	private boolean addestramento = false;
	private boolean combatArena = false;
	/**
	 * All the array fields are stored and returned by reference, so a caller that edits a returned
	 * array edits this Azione.
	 */
	private String[] mobsID;
	private String[] randomMobsID;
	private String locandaID;
	private String missioneID;
	private String moveAtAreaID;
	private String[] oggettiID;
	private String oggettoID;
	private int oro;
	private int px;
	private float reputazioneMod;
	private String shopID;
	private AzioneType tipo;
	/**
	 * No default is given, so luce, like tipo, stays null until set.
	 */
	private LuceCombatType luce;
	private String[] resetVisitAreaID;
	private String[] resetVisitRegionID;
	private String inputID;
	/**
	 * variabile is an array while esitoVariabileNome is a single name; the class keeps them
	 * independent and relates nothing between them.
	 */
	private String[] variabile;
	private String esitoVariabileNome;
	private String mappaMondo;
	private String mappaContenuti;

	/**
	 * A fixed serialVersionUID means Java serialization no longer computes the id from the class
	 * shape, so instances written earlier still load after compatible changes.
	 */
	private static final long serialVersionUID = 7460641735505167989L;

	/**
	 * This is the only constructor, so instances are filled through setters, as a bean reader such
	 * as Jackson needs.
	 */
	public Azione() {
	}

	public float getAbilitaModValore() {
		return abilitaModValore;
	}

	public AbilitaType getAbilitaModifica() {
		return abilitaModifica;
	}

	public String getCompanionID() {
		return companionID;
	}

	public String getCreaturaTrovataID() {
		return creaturaTrovataID;
	}

	public Dialogo getDialogo() {
		return dialogo;
	}

	public String getEsitoVariabileNome() {
		return esitoVariabileNome;
	}

	public float getFamaMod() {
		return famaMod;
	}

	public String getInputID() {
		return inputID;
	}

	public String getLocandaID() {
		return locandaID;
	}

	public LuceCombatType getLuce() {
		return luce;
	}

	public String getMappaContenuti() {
		return mappaContenuti;
	}

	public String getMappaMondo() {
		return mappaMondo;
	}

	public String getMissioneID() {
		return missioneID;
	}

	public String[] getMobsID() {
		return mobsID;
	}

	public String getMoveAtAreaID() {
		return moveAtAreaID;
	}

	public String[] getOggettiID() {
		return oggettiID;
	}

	public String getOggettoID() {
		return oggettoID;
	}

	public int getOro() {
		return oro;
	}

	public int getPx() {
		return px;
	}

	public String[] getRandomMobsID() {
		return randomMobsID;
	}

	public float getReputazioneMod() {
		return reputazioneMod;
	}

	public String[] getResetVisitAreaID() {
		return resetVisitAreaID;
	}

	public String[] getResetVisitRegionID() {
		return resetVisitRegionID;
	}

	public String getShopID() {
		return shopID;
	}

	public AzioneType getTipo() {
		return tipo;
	}

	public String[] getVariabile() {
		return variabile;
	}

	public boolean isAddestramento() {
		return addestramento;
	}

	public boolean isCombatArena() {
		return combatArena;
	}

	public void setAbilitaModValore(float abilitaModValore) {
		this.abilitaModValore = abilitaModValore;
	}

	public void setAbilitaModifica(AbilitaType modificaAbilita) {
		this.abilitaModifica = modificaAbilita;
	}

	public void setAddestramento(boolean addestramento) {
		this.addestramento = addestramento;
	}

	/**
	 * Stores suArena into combatArena, which is read back through isCombatArena.
	 */
	public void setCombatArena(boolean suArena) {
		this.combatArena = suArena;
	}

	public void setCompanionID(String companionID) {
		this.companionID = companionID;
	}

	public void setCreaturaTrovataID(String creaturaTrovataID) {
		this.creaturaTrovataID = creaturaTrovataID;
	}

	public void setDialogo(Dialogo dialogo) {
		this.dialogo = dialogo;
	}

	public void setEsitoVariabileNome(String esitoVariabileNome) {
		this.esitoVariabileNome = esitoVariabileNome;
	}

	public void setFamaMod(float famaMod) {
		this.famaMod = famaMod;
	}

	public void setInputID(String inputID) {
		this.inputID = inputID;
	}

	public void setLocandaID(String locandaID) {
		this.locandaID = locandaID;
	}

	public void setLuce(LuceCombatType luce) {
		this.luce = luce;
	}

	public void setMappaContenuti(String mappaContenuti) {
		this.mappaContenuti = mappaContenuti;
	}

	public void setMappaMondo(String mappaMondo) {
		this.mappaMondo = mappaMondo;
	}

	public void setMissioneID(String missioneID) {
		this.missioneID = missioneID;
	}

	public void setMobsID(String[] mobsID) {
		this.mobsID = mobsID;
	}

	public void setMoveAtAreaID(String moveAtAreaID) {
		this.moveAtAreaID = moveAtAreaID;
	}

	public void setOggettiID(String[] oggettiID) {
		this.oggettiID = oggettiID;
	}

	public void setOggettoID(String oggettoID) {
		this.oggettoID = oggettoID;
	}

	public void setOro(int oro) {
		this.oro = oro;
	}

	public void setPx(int px) {
		this.px = px;
	}

	public void setRandomMobsID(String[] randomMobsID) {
		this.randomMobsID = randomMobsID;
	}

	public void setReputazioneMod(float reputazioneMod) {
		this.reputazioneMod = reputazioneMod;
	}

	public void setResetVisitAreaID(String[] resetVisitAreaID) {
		this.resetVisitAreaID = resetVisitAreaID;
	}

	public void setResetVisitRegionID(String[] resetVisitRegionIDs) {
		this.resetVisitRegionID = resetVisitRegionIDs;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}

	public void setTipo(AzioneType tipo) {
		this.tipo = tipo;
	}

	public void setVariabile(String[] variabile) {
		this.variabile = variabile;
	}

}
