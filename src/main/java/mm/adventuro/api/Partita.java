/*
 * Holds the state of one game session: the party, the loaded map, the clock, missions, the
 * dialogue queue, faction reputation and fame, the sets of found or killed creatures and visited
 * areas, and level-up spending. Getters hand out the live collections, so changes a caller makes
 * to them change the session itself. The map field is transient, so it is not written when a
 * session is serialized. It must be supplied through setMappa before getArea, getCreatura or
 * getOggetto, because those methods use it without a null check. Dialogues form a first-in,
 * first-out queue: accodaDialogo adds one and setCurrDialogo(null) takes the next.
 */
package mm.adventuro.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mm.adventuro.api.combat.Combat;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.enums.AreaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.Missione;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Messaggio;
import mm.adventuro.world.Orario;

public class Partita implements Serializable {

	/**
	 * Adds the dialogue at the tail of the queue. It becomes current only once
	 * setCurrDialogo(null) reaches it.
	 */
	public void accodaDialogo(final Dialogo dialogo) {		
		this.dialoghiQueue.add(dialogo);
	}
	
	/**
	 * A second call with the same input key replaces the earlier output.
	 */
	public void addInputMessage(String in,String out) {
		this.inputMessages.put(in, out);	
	}
	
	public void clearDialoghiAccodati() {
		this.dialoghiQueue.clear();	
	}
	
	/**
	 * Delegates to the map, so this requires mappa to have been set.
	 */
	public Area getArea(int x,int y) {
		return this.mappa.getArea(x,y);	
	}
	
	public Area getArea(String areaKey) {
		return this.mappa.getArea(areaKey);	
	}
	
	public Set<String> getAreeVisitate() {
		return areeVisitate;
	}	
	
	public String getCartellaPartita() {
		return cartellaPartita;
	}

	public Combat getCombat() {
		return combat;
	}
	
	public Set<Creatura> getCompanionsFound() {
		return this.companionsFound;
	}
	
	public int getContatoreIncontriArea() {
		return contatoreIncontriArea;
	}
	
	public String getContenutiNomeFile() {
		return contenutiNomeFile;
	}
	
	/**
	 * Searches in a fixed order: the player character, the party companions (only when the PC's id
	 * does not match), mobs of the active combat, companions found, and finally the map's
	 * creatures. The first match wins, so a duplicated id resolves to the earliest source. Returns
	 * null when nothing matches. party and its PC must be non-null.
	 */
	public Creatura getCreatura(String id) {
		if (this.party.getPc().getId().equals(id))
			return this.party.getPc();
		else if (this.party.getCompanions() != null)
			for (Creatura crt:this.party.getCompanions())							
				if (crt.getId().equals(id))
					return crt;				
		// combat is null outside a fight, and then its mobs are skipped.
		if (this.combat != null)
			for (Creatura mob:this.combat.getMobs())
				if (mob.getId().equals(id))
					return mob;
			
		for (Creatura comp:this.companionsFound) 
			if (comp.getId().equals(id))
				return comp;
		
		for (Creatura crt:mappa.getCreature())
			if (crt.getId().equals(id))
				return crt;
		
		return null;
	}
	
	public Set<String> getCreatureTrovate() {
		return creatureTrovate;
	}
	
	public Set<String> getCreatureUccise() {
		return creatureUccise;
	}
	
	public Dialogo getCurrDialogo() {
		return currDialogo;
	}

	public List<Dialogo> getDialoghiQueue() {
		return dialoghiQueue;
	}

	public Map<String, Orario> getEventiInnescati() {
		return eventiInnescati;
	}
	
	/**
	 * An unknown faction reads as 0.0, not null. For example, before any setFama call, getFama of
	 * any name returns 0.0.
	 */
	public double getFama(String fazione) {
		Double fama = mapFama.get(fazione);
		return fama == null ? 0. : fama;
	}
	
	public String getInputMessage(String msg) {
		return this.inputMessages.get(msg);
	}
	
	public String getLanguage() {
		return language;
	}

	public Map<String, Orario> getMapCaccia() {
		return mapCaccia;
	}

	public Map<Creatura, Integer[]> getMapSpentLevelupPoints() {
		return mapSpentLevelupPoints;
	}
	
	public Mappa getMappa() {
		return mappa;
	}
	
	public String getMappaNomeFile() {
		return mappaNomeFile;
	}

	/**
	 * Returns null when messaggi is null. Otherwise it returns a possibly empty list of texts. A
	 * message passes when its type equals type or is null, and when its day flag is null or
	 * matches giorno. A message with both fields null is therefore returned for every area type at
	 * every hour.
	 */
	public List<String> getMessaggi(AreaType type, Messaggio[] messaggi, Boolean giorno) {
		List<String> out = null;
		if (messaggi == null)
			return null;
		out = new ArrayList<String>();
		for (Messaggio msg:messaggi)
			if ((msg.getTipo() == type || msg.getTipo() == null)&&(msg.getGiorno() == null || giorno == msg.getGiorno()))
				out.add(msg.getTesto());
		return out;
	}
	
	/**
	 * Returns null both when no map is loaded and when the map has no combat messages.
	 */
	public List<String> getMessaggiCombat(AreaType type, boolean giorno) {
		return (mappa == null) ? null : getMessaggi(type, mappa.getCombatMessaggi(), giorno);
	}
	
	public List<String> getMessaggiMove(AreaType type, boolean giorno) {
		return (mappa == null) ? null : getMessaggi(type, mappa.getMoveMessaggi(), giorno);
	}
	
	/**
	 * Linear scan that returns the first mission whose id equals missioneNome, or null.
	 */
	public Missione getMissione(String missioneNome) {	
		for (Missione missione: this.missioni)    			
			if (missione.getId().equals(missioneNome))
				return missione;
		return null;
	}

	public String getMissioneTracked() {
		return missioneTracked;
	}
	public List<Missione> getMissioni() {
		return missioni;
	}
	public Mossa[] getMosse() {	
		return this.mosse;
	}

	public String getNome() {
		return nome;
	}
	
	/**
	 * Checks the map first, then each party member's inventory in party order, and stops at the
	 * first hit. With no party only the map is searched. Returns null when the item is found
	 * nowhere.
	 */
	public Oggetto getOggetto(String id) {
		Oggetto o = this.mappa.getOggetto(id);		
		if (o == null && party != null) {
			for (Creatura pg:this.party.get()) {				
				if ((o = pg.getOggetto(id)) != null) break;
			}			
		}
		return o;
	}
	
	public Orario getOrario() {
		return orario;
	}
	
	public Party getParty() {
		return this.party;
	}
		
	/**
	 * Same default as getFama: a faction never set reads as 0.0.
	 */
	public double getReputazione(String fazione) {
		Double rep = mapReputazione.get(fazione);
		return rep == null ? 0. : rep;
	}
	
	public String getUltimaAreaIncontro() {
		return ultimaAreaIncontro;
	}
	
	public Orario getUltimoCampo() {
		return ultimoCampo;
	}
	public Map<String, String> getVariabili() {
		return variabili;
	}
	public boolean isGameOverWin() {
		return this.gameOverWin;
	}
	
	/**
	 * Membership is tested by reference, so only the exact instance held by the party counts,
	 * never an equal copy.
	 */
	public boolean isPC(Creatura creatura) {
		boolean isPC = false;
		for (Creatura crt: this.party.get())
			if (crt == creatura) {
				isPC = true;
				break;
			}
		return isPC;
	}
	
	
	
	
	public void setCartellaPartita(String cartellaPartita) {
		this.cartellaPartita = cartellaPartita;
	}
	public void setCombat(Combat combat) {
		this.combat = combat;
	}
	public void setContatoreIncontriArea(int valore) {
		contatoreIncontriArea = valore;
	}
	public void setContenutiNomeFile(String contenutiNomeFile) {
		this.contenutiNomeFile = contenutiNomeFile;
	}
	
	/**
	 * Passing null while dialogues are queued promotes the head of the queue. For example, with
	 * queue [A, B], the current dialogue becomes A and the queue becomes [B]. Passing null with an
	 * empty queue clears the current dialogue. A non-null argument becomes current directly and
	 * leaves the queue untouched.
	 */
	public void setCurrDialogo(Dialogo currDialogo) {
		if (currDialogo == null && this.dialoghiQueue.size() > 0) {
			this.currDialogo = this.dialoghiQueue.get(0);
			this.dialoghiQueue.remove(0);
		} else			
			this.currDialogo = currDialogo;
	}
	
	/**
	 * Overwrites any previous value for the faction; nothing is accumulated.
	 */
	public void setFama(String fazione,double fama) {
		this.mapFama.put(fazione, fama);
	}
	
	public void setGameOverWin(boolean gameOver) {
		this.gameOverWin = gameOver;
	}
	
	public void setMappa(Mappa mappa) {
		this.mappa = mappa;
	}
	
	public void setMappaNomeFile(String mappaNomeFile) {
		this.mappaNomeFile = mappaNomeFile;
	}
	
	public void setMissioneTracked(String missioneTracked) {
		this.missioneTracked = missioneTracked;
	}
	
	public void setMosse(final Mossa[] mosse) {
		this.mosse = mosse;
	}
	
	public void setOrario(final Orario orario) {
		this.orario = orario;
	}	
	
	public void setReputazione(String fazione,double rep) {
		this.mapReputazione.put(fazione, rep);
	}	
	public void setUltimaAreaIncontro(String ultimaAreaIncontro) {
		this.ultimaAreaIncontro = ultimaAreaIncontro;
	}
	public void setUltimoCampo(Orario ultimoCampo) {
		this.ultimoCampo = ultimoCampo;
	}	

	public void setlanguage(String language) {
		this.language = language;
	}
	
	private Combat combat;
	private String contenutiNomeFile;
	private String mappaNomeFile;
	private String cartellaPartita;
	private String language;
	/**
	 * Excluded from serialization, so after a session is read back this is null until setMappa is
	 * called.
	 */
	private transient Mappa mappa;
	private Mossa[] mosse;
	private Orario orario = new Orario(1,0,0,0);
	private Orario ultimoCampo;
	private List<Missione> missioni = new ArrayList<Missione>();
	private Map<String,Orario> mapCaccia = new HashMap<String,Orario>();

	private Party party;

	private Map<String,String> variabili = new HashMap<String,String>();
	private Set<String> creatureTrovate = new HashSet<String>();
	private Set<String> creatureUccise = new HashSet<String>();
	private Set<String> areeVisitate = new HashSet<String>();
	private Map<String,Orario> eventiInnescati = new HashMap<String,Orario>();
	private Map<String,Double> mapReputazione = new HashMap<String,Double>();	
	private Map<String,Double> mapFama = new HashMap<String,Double>();
	private Set<Creatura> companionsFound = new HashSet<Creatura>();
	/**
	 * Keyed by Creatura objects, so lookups depend on Creatura's equals and hashCode.
	 */
	private Map<Creatura,Integer[]> mapSpentLevelupPoints = new HashMap<Creatura,Integer[]>();	
	private boolean gameOverWin = false;
	private String missioneTracked= null;
	/**
	 * Pending dialogues in arrival order. Index 0 is the next one setCurrDialogo(null) takes.
	 */
	private List<Dialogo> dialoghiQueue = new ArrayList<Dialogo>();		
	private String ultimaAreaIncontro = null; 
	private int contatoreIncontriArea = 0;
	private Dialogo currDialogo;

	private String nome;
	private Map<String,String> inputMessages = new HashMap<String,String>();
	
	/**
	 * Only the name, folder, language and party are set here. mappa, mosse, combat and the map
	 * file names stay null until their setters run.
	 */
	public Partita(String nome, String cartellaPartita,String language,Party party) {
		this.nome = nome;
		this.cartellaPartita = cartellaPartita;	
		this.language = language;
		this.party = party;
	}	
				
}
