package mm.adventuro.api;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.check.CheckInput;
import mm.adventuro.check.CheckRandom;
import mm.adventuro.dialogs.CheckOpzione;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Magico;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.CondizioneMissionePasso;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;

public class GameApi2 implements GameApi {
	private static int[] baseStamina;

	private static int[] baseUpgradeD;

	private Partita partita;

	private Random random = new Random(System.currentTimeMillis());

	private final float moltiplicatore;

	private Map<ClasseType, AbilitaType[]> abilitaPerClasse;
		
	private Map<ClasseType, int[]> bonusByClasse;

	private boolean abilitato;

	private Pattern pattern;

	private boolean isPassoCompleted(CondizioneMissionePasso passo){
		
		if (passo == null){
			return false;
		}
		
		// areaRaggiunta
		if (passo.getAreaRaggiuntaID() != null && getCurrentArea().getId().equals(passo.getAreaRaggiuntaID())){
			return true;
		}
		
		// creatureTrovata
		if (passo.getCreatureTrovateID() != null){
			for (String id: passo.getCreatureTrovateID()){
				if (!partita.getCreatureTrovate().contains(id)){
					return false;
				}
			}
			return true;
		}
		
		// creatureUcciseID
		if (passo.getCreatureUcciseID() != null){
			for (String id: passo.getCreatureUcciseID()){
				if (!partita.getCreatureUccise().contains(id)){
					return false;
				}
			}
			return true;
		}

		// dialogoIniziatoID
		if (passo.getDialogoIniziatoID() != null){
			return partita.getCurrDialogo() != null && partita.getCurrDialogo().getId().equals(passo.getDialogoIniziatoID());
		}
		
		// oggettoTrovato
		if (passo.getOggettiTrovatiID() != null){
			for (String id: passo.getOggettiTrovatiID()){
				if (partita.getParty().getOggetto(id) == null){
					return false;
				}
			}
			return true;
		}
			
		// tempoMax
		if (passo.getTempoMax() != null && partita.getOrario().clone().after(getStepTime(passo))){
			return true;
		}
		
		// variabile
		if (passo.getVariabile() != null){
			// Index 0 is the variable name, index 1 the expected string value.
			String val = (String) partita.getVariabili().get(passo.getVariabile()[0]);
			if (val != null && passo.getVariabile()[1].equals(val)){
				return true;
			}
		}
			
		
		return false;
	}
	
	// recupero di concentrazione, equilibrio e stamina
	private int[] computeRecovery(InfoCreaturaCombat info, int value){
		if (info.getCreatura().getClasse() != null && info.getCreatura().getClasse() == ClasseType.SCIAMANO){
			value *= 2;
		}
		
		// Stamina is drained first; the array is then filled as concentrazione, equilibrio,
		// stamina, which is the order callers index.
		int sta = drainStamina(info, value);
		
		return new int[]{drainConcentrazione(info, value), drainEquilibrio(info, value), sta};
	}
	
	// tempo di viaggio in ore e minuti
	private int[] computeTravelTime(Area area){
		float paramTime = area.getTempo();
		float time = (float) (paramTime - paramTime * getAthleticsBonus());
		
		// cavallo
		if (partita.getParty().isCavallo()){
			time *= 0.7F;
		}
		
		// bonus druido in area naturale
		if (area.getTipo() == AreaType.FORESTA){
			for (Creatura c: partita.getParty().get()){
				// attivo...
				if (!c.isDead() && c.getSazio() > 0){
					if (c.getClasse() == ClasseType.DRUIDO){
						// Halved once no matter how many druids are active.
						time /= 2;
						break;
					}
				}
			}
		}		
		
		// The fractional hour becomes whole minutes, truncated. Example: tempo 3, athletics 0.1
		// gives 2.7, on horseback 1.89, with a druid 0.945, so {0, 56}.
		int secondi = (time == (int) time)?0:(int) (60 * (time - ((int) time)));
		
		return new int[]{(int) time, secondi};
	}

	private Opzione[] filterOpzioni(Dialogo dialogo, boolean escludiRandom){
		if (dialogo == null || dialogo.getOpzioni() == null){
			return null;
		}
		
		List<Opzione> opzioni = new ArrayList<Opzione>();
		
		// visibilita' dell'ultima opzione valutata
		boolean precedenteVisibile = false;
		
		for (Opzione o: dialogo.getOpzioni()){
			
			// A skipped option leaves precedenteVisibile unchanged, so a run of such options all
			// follow the last option that was actually evaluated.
			if (o.isMostraIfNotPrevious() && precedenteVisibile){
				continue;
			}
			
			boolean visibile = true;
			if (o.getCheckMostra() != null){
				for (CheckOpzione c: o.getCheckMostra()){
					if (c.getCheck() instanceof CheckInput){
						CheckInput input = (CheckInput) c.getCheck();
						input.setInput(partita.getInputMessage(input.getInputID()));
					}
					// && binds before ||, so with escludiRandom a CheckRandom hides the option
					// without running its check; every other check is still evaluated.
					if (escludiRandom && (c.getCheck() instanceof CheckRandom) || !c.check(partita.getParty(), this)){
						visibile = false;
						break;
					}
				}
			}
			
			precedenteVisibile = visibile;
			if (visibile){
				opzioni.add(o);
				// The text is replaced on the Opzione itself, so the dialog's own option is
				// modified, not a copy.
				o.setTesto(formatText(o.getTesto()));
			}
		}
		
		// Returns null, not an empty array, when nothing is visible.
		if (opzioni.size() == 0){
			return null;
		}
		
		Opzione[] array = new Opzione[opzioni.size()];
		opzioni.toArray(array);
		return array;
	}

	private double healingScale(Creatura creatura, int quantita){
		// Example: Erboristeria 1 and quantita 20 give 10; a value above 2 makes the result
		// negative.
		return (1 - creatura.getAbilitaValue(AbilitaType.Erboristeria) * 0.5) * quantita;
	}

	private int drainConcentrazione(InfoCreaturaCombat info, int value){
		double recuperato = 0.0;
		Creatura creatura = info.getCreatura();
		// Capped at the missing amount. Example: intelletto 3, value 2 offers 6; with max 10 and
		// current 6 only 4 is restored.
		double min = Math.min(creatura.getStats().getIntelletto() * value,
				creatura.getStats().getConcentrazione()[0] - creatura.getStats().getConcentrazione()[1]);
		// A current value above the maximum gives a negative gap, which is treated as no recovery.
		if (!(min < 0.0)){
			recuperato = min;
		}
		creatura.getStats().getConcentrazione()[1] += recuperato;
		return (int) recuperato;
	}

	// schieramento iniziale a distanza
	private void posizionaDistanza(List<Creatura> party, Combat combat){
		// The gap starts at the DISTANZA_1 bonus and grows to the longest reach of any creature
		// that still fits within the field side.
		double distanza = getRangeBonus(PortataType.DISTANZA_1);
		for (Creatura creatura: combat.getMobs()){
			double portata = getMaxRange(creatura);
			if (portata > distanza && portata <= combat.getLato()){
				distanza = portata;
			}
		}
		for (Creatura creatura: party){
			double portata = getMaxRange(creatura);
			if (portata > distanza && portata <= combat.getLato()){
				distanza = portata;
			}
		}
		// size() / 2 is integer division: with lato 100 and 3 mobs they stand at x 45, 50, 55.
		float mobX = combat.getLato() / 2.0F - combat.getMobs().size() / 2 * 5.0F;
		float mobY = (float) (combat.getLato() / 2.0F + distanza / 2.0);
		for (Creatura creatura: combat.getMobs()){
			combat.getMapPosition().put(creatura, new float[]{mobX, mobY});
			mobX += 5.0F;
		}
		float partyX = combat.getLato() / 2.0F - party.size() / 2 * 5.0F;
		float partyY = (float) (combat.getLato() / 2.0F - distanza / 2.0);
		for (Creatura creatura: party){
			combat.getMapPosition().put(creatura, new float[]{partyX, partyY});
			partyX += 5.0F;
		}
	}

	// aggiunge i bonus derivati dalle statistiche ai valori massimi
	private void applicaBonusStat(Creatura creatura, boolean mantieniCorrenti){
		// Each call adds the bonuses again, so it must run once per base value. With
		// mantieniCorrenti the current values keep their old amount.
		creatura.getStats().getConcentrazione()[0] = creatura.getStats().getConcentrazione()[0]
				+ creatura.getStats().getIntelletto() * 5;
		if (!mantieniCorrenti){
			creatura.getStats().getConcentrazione()[1] = creatura.getStats().getConcentrazione()[0];
		}
		// Higher equilibrio lowers the imbalance maximum.
		creatura.getStats().getSbilanciamento()[0] = creatura.getStats().getSbilanciamento()[0]
				- creatura.getStats().getEquilibrio() * 2;
		if (!mantieniCorrenti){
			creatura.getStats().getSbilanciamento()[1] = creatura.getStats().getSbilanciamento()[0];
		}
		creatura.getStats().getSalute()[0] = creatura.getStats().getSalute()[0]
				+ creatura.getStats().getRobustezza() * 10;
		if (!mantieniCorrenti){
			creatura.getStats().getSalute()[1] = creatura.getStats().getSalute()[0];
		}
		creatura.getStats().getStamina()[0] = creatura.getStats().getStamina()[0] + creatura.getStats().getMuscoli() * 5;
		if (!mantieniCorrenti){
			creatura.getStats().getStamina()[1] = creatura.getStats().getStamina()[0];
		}
	}

	// sceglie come destinazione del passo un'area raggiungibile nei dintorni
	private void scegliAreaRandom(CondizioneMissionePasso passo){
		Area area = getCurrentArea();
		List<Area> aree = new ArrayList<Area>();
		// The window runs from X-5 to X+4 (and Y-5 to Y+4), so it is 10x10 and not centred.
		for (int x = area.getX() - 5; x < area.getX() + 5; x++){
			for (int y = area.getY() - 5; y < area.getY() + 5; y++){
				Area vicina = getMappa().getArea(x, y);
				if (vicina != null && !vicina.getId().equals(area.getId()) && AdventuroUtils.isRaggiungibile(this, getMappa(), area, vicina, 5)
						&& passo.getAreaTipoRandom() == vicina.getTipo()){
					aree.add(vicina);
				}
			}
		}
		// nessuna area del tipo richiesto: si accetta qualsiasi area valida
		if (aree.size() == 0){
			// The fallback drops the type match but adds an isAreaAccessibile filter.
			for (int x = area.getX() - 5; x < area.getX() + 5; x++){
				for (int y = area.getY() - 5; y < area.getY() + 5; y++){
					Area vicina = getMappa().getArea(x, y);
					if (vicina != null && !vicina.getId().equals(area.getId()) && AdventuroUtils.isRaggiungibile(this, getMappa(), area, vicina, 5)
							&& isAreaAccessibile(vicina)){
						aree.add(vicina);
					}
				}
			}
		}
		// If neither pass finds an area, nextInt(0) throws IllegalArgumentException.
		passo.setAreaRaggiuntaID(aree.get(random.nextInt(aree.size())).getId());
	}

	private boolean avviaMossa(InfoCreaturaCombat info){
		if (info != null){
			Mossa mossa = info.getMossa();
			// An unbalanced creature does not start its move; it waits getTempoRecupero rounds
			// instead.
			if (mossa != null && info.getStato() != StatoCreaturaType.SBILANCIATO){
				int tempo = mossa.getTempo();
				if (mossa.isAttacco()){
					info.setStato(StatoCreaturaType.ATTACCO);
				}
				else if (mossa.isAttesa()){
					info.setStato(StatoCreaturaType.ATTESA);
				}
				else if (mossa.isDifesa()){
					info.setStato(StatoCreaturaType.DIFESA);
				}
				else if (mossa.isIncanto()){
					info.setStato(StatoCreaturaType.ATTACCO);
				}
				else if (mossa.isMovimento()){
					info.setStato(StatoCreaturaType.MOVIMENTO);
					// il druido si muove piu' in fretta
					if (info.getCreatura().getClasse() != null
							&& info.getCreatura().getClasse() == ClasseType.DRUIDO){
						// Integer division: a 5-round move takes 2.
						tempo /= 2;
					}
				}
				// endRound is set before doMovimento runs.
				info.setEndRound(tempo + getCombat().getRound());
				doMovimento(mossa, info);
				getCombat().getMapInfo().put(info.getCreatura(), info);
			}
			else {
				getCombat().getMapInfo().put(info.getCreatura(), info);
				info.setEndRound(getCombat().getRound() + getTempoRecupero(info.getCreatura()));
			}
		}
		// Always returns true.
		return true;
	}

	// verifica che la risorsa consumata dalla mossa sia disponibile
	private boolean hasRisorsePerMossa(Creatura creatura, Mossa mossa){
		boolean disponibile = true;
		switch (consumoSwitchMap()[mossa.getConsumoTipo().ordinal()]){
		case 1:
			if (!(creatura.getStats().getSalute()[1] > 0.0)){
				disponibile = false;
			}
			break;
		case 2:
			if (!(creatura.getStats().getStamina()[1] > 0.0)){
				disponibile = false;
			}
			break;
		case 3:
			if (!(creatura.getStats().getConcentrazione()[1] > 0.0)){
				disponibile = false;
			}
			break;
		case 4:
			// This resource is available only while current imbalance is 0 or below.
			if (!(creatura.getStats().getSbilanciamento()[1] <= 0.0)){
				disponibile = false;
			}
			break;
		// Consumption types not mapped to a case always block the move.
		default:
			disponibile = false;
			break;
		}
		return disponibile;
	}

	private boolean isEffettoOffensivo(MossaEffettoType type){
		return type == MossaEffettoType.DANNO_AREA || type == MossaEffettoType.DANNO_ARMA
				|| type == MossaEffettoType.INTERROMPE_MOVIMENTO || type == MossaEffettoType.INTERROMPE_DIFESA
				|| type == MossaEffettoType.SBILANCIA || type == MossaEffettoType.SBILANCIA_AREA
				|| type == MossaEffettoType.DANNO_ARMA_X2 || type == MossaEffettoType.DANNO_ARMA_x2_AREA
				|| type == MossaEffettoType.DANNO_CONCENTRAZIONE
				|| type == MossaEffettoType.DANNO_CONCENTRAZIONE_O_STAMINA || type == MossaEffettoType.DANNO_STAMINA
				|| type == MossaEffettoType.SBILANCIA_AREA || type == MossaEffettoType.SBILANCIA_DANNO_CAUSATO
				|| type == MossaEffettoType.DANNO_ARMA_VELENO || type == MossaEffettoType.DANNO_ARMA_VELENO_AREA
				|| type == MossaEffettoType.DANNO_ARMA_VELENO_X2;
	}

	private int drainStamina(InfoCreaturaCombat info, int value){
		double recuperato = 0.0;
		Creatura creatura = info.getCreatura();
		// Same cap as concentration, scaled by muscoli.
		double min = Math.min(creatura.getStats().getMuscoli() * value,
				creatura.getStats().getStamina()[0] - creatura.getStats().getStamina()[1]);
		if (!(min < 0.0)){
			recuperato = min;
		}
		creatura.getStats().getStamina()[1] += recuperato;
		return (int) recuperato;
	}

	private int getSpentLevelupPoints(Creatura creatura, int index){
		
		int value = 0;
		
		if (partita != null){
			// Creates and stores a {0,0,0} entry on first access, so a lookup also adds the
			// creature to the map; index must be 0 to 2. Without a partita the result is 0.
			Integer[] intero = (Integer[]) partita.getMapSpentLevelupPoints().get(creatura);
			if (intero == null){
				intero = new Integer[]{0,0,0};
				partita.getMapSpentLevelupPoints().put(creatura, intero);
			}
			value = intero[index];
		}
		
		return value;
	}
	
	private void applyToParty(int xp){
		// A party member's id is recorded before the dead/starving skip, so a companion who is
		// also in the party never gets xp from the second loop.
		Creatura[] party = partita.getParty().get(); 
		Set<String> ids = new HashSet<String>();
		// party
		for (Creatura pg: party){
			ids.add(pg.getId());
			if (pg.isDead() || pg.getSazio() <= 0){
				continue;
			}
			
			grantXp(pg, xp);
		}

		// companions
		for (Creatura pg: partita.getCompanionsFound()){
			if (ids.contains(pg.getId())){
				continue;
			}
			grantXp(pg, xp);
		}
	}

	// schieramento iniziale in mischia
	private void posizionaMischia(List<Creatura> party, Combat combat){
		// Fixed melee gap; creatures' reach is not considered.
		double distanza = getRangeBonus(PortataType.MISCHIA);
		float mobX = combat.getLato() / 2.0F - combat.getMobs().size() / 2 * 5.0F;
		float mobY = (float) (combat.getLato() / 2.0F + distanza / 2.0);
		for (Creatura creatura: combat.getMobs()){
			combat.getMapPosition().put(creatura, new float[]{mobX, mobY});
			mobX += 5.0F;
		}
		float partyX = combat.getLato() / 2.0F - party.size() / 2 * 5.0F;
		float partyY = (float) (combat.getLato() / 2.0F - distanza / 2.0);
		for (Creatura creatura: party){
			combat.getMapPosition().put(creatura, new float[]{partyX, partyY});
			partyX += 5.0F;
		}
	}

	private void applicaBonusMagico(Creatura creatura, Oggetto oggetto){
		if (oggetto != null && oggetto instanceof Magico){
			Stat stats = creatura.getStats();
			Stat bonusStat = ((Magico) oggetto).getBonusStat();
			if (bonusStat != null){
				int equilibrio = bonusStat.getEquilibrio();
				int intelletto = bonusStat.getIntelletto();
				int muscoli = bonusStat.getMuscoli();
				int robustezza = bonusStat.getRobustezza();
				double salute = bonusStat.getSalute()[0];
				double concentrazione = bonusStat.getConcentrazione()[0];
				double sbilanciamento = bonusStat.getSbilanciamento()[0];
				double stamina = bonusStat.getStamina()[0];
				stats.setEquilibrio(stats.getEquilibrio() + equilibrio);
				stats.setIntelletto(stats.getIntelletto() + intelletto);
				stats.setMuscoli(stats.getMuscoli() + muscoli);
				stats.setRobustezza(stats.getRobustezza() + robustezza);
				stats.getConcentrazione()[0] = AdventuroUtils.somma(stats.getConcentrazione()[0], concentrazione);
				// Each current value is reset to its new maximum, refilling the creature; repeated
				// calls stack the bonus.
				stats.getConcentrazione()[1] = stats.getConcentrazione()[0];
				stats.getSalute()[0] = AdventuroUtils.somma(stats.getSalute()[0], salute);
				stats.getSalute()[1] = stats.getSalute()[0];
				stats.getSbilanciamento()[0] = AdventuroUtils.somma(stats.getSbilanciamento()[0], sbilanciamento);
				stats.getSbilanciamento()[1] = stats.getSbilanciamento()[0];
				stats.getStamina()[0] = AdventuroUtils.somma(stats.getStamina()[0], stamina);
				stats.getStamina()[1] = stats.getStamina()[0];
			}
		}
	}

	// probabilita' di riuscita in base al consumo usato e allo sbilanciamento
	private boolean isMossaRiuscita(InfoCreaturaCombat info){
		// Positive imbalance raises the factor above 1. Example: sbilanciamento 2 gives 1 / 2 / 5
		// + 1 = 1.1.
		float fattore = info.getCreatura().getStats().getSbilanciamento()[1] > 0.0
				? (float) (1.0 / info.getCreatura().getStats().getSbilanciamento()[1] / 5.0 + 1.0) : 1.0F;
		return random.nextFloat() <= info.getConsumoUsato() / info.getMossa().getConsumo() * fattore;
	}

	// cerca entro 25 una creatura alleata (alleati = true) o nemica
	private boolean hasCreaturaVicina(Creatura creatura, boolean alleati){
		List<Creatura> creatureVicino = getCombat().getCreatureVicino(creatura, 25.0, false);
		boolean pc = partita.isPC(creatura);
		for (Creatura vicina: creatureVicino){
			boolean pcVicina = partita.isPC(vicina);
			// Allied means same PC status as the given creature.
			if (pcVicina == pc && alleati || pcVicina != pc && !alleati){
				return true;
			}
		}
		return false;
	}

	private boolean isEffettoDanno(MossaEffettoType type){
		return type == MossaEffettoType.DANNO_AREA || type == MossaEffettoType.DANNO_ARMA
				|| type == MossaEffettoType.DANNO_ARMA_X2 || type == MossaEffettoType.DANNO_ARMA_x2_AREA
				|| type == MossaEffettoType.DANNO_ARMA_VELENO || type == MossaEffettoType.DANNO_ARMA_VELENO_AREA
				|| type == MossaEffettoType.DANNO_ARMA_VELENO_X2;
	}

	private int drainEquilibrio(InfoCreaturaCombat info, int value){
		Creatura creatura = info.getCreatura();
		// && binds tighter than ||, so this reads: no state, or SBILANCIATO, or (current <= 0 and
		// current above the maximum).
		if (info.getStato() == null || info.getStato() == StatoCreaturaType.SBILANCIATO || creatura.getStats()
				.getSbilanciamento()[1] <= 0.0
				&& creatura.getStats().getSbilanciamento()[1] > creatura.getStats().getSbilanciamento()[0]){
			int prima = (int) creatura.getStats().getSbilanciamento()[1];
			double recupero = value + creatura.getStats().getEquilibrio() * 0.1;
			// The maximum in index 0 is the floor that recovery moves toward; the step is clamped
			// so current never drops below it. Example: current 5, max 0, value 2, equilibrio 3
			// gives 2.3, truncated to 2, so current 3 and 2 is returned.
			double effettivo = creatura.getStats().getSbilanciamento()[1] - recupero < creatura.getStats().getSbilanciamento()[0]
					? creatura.getStats().getSbilanciamento()[1] - creatura.getStats().getSbilanciamento()[0] : recupero;
			// Truncates to a whole number: (int)(effettivo * 100) / 100 is integer division, so
			// 2.57 becomes 257 / 100 = 2 and any recovery below 1 is lost.
			creatura.getStats().getSbilanciamento()[1] -= (double) ((int) (effettivo * 100.0) / 100);
			if (prima != (int) creatura.getStats().getSbilanciamento()[1]){
				return Math.abs(prima - (int) creatura.getStats().getSbilanciamento()[1]);
			}
		}
		return 0;
	}

	private int calcolaValore(Oggetto oggetto){
		int valore;
		if (oggetto instanceof Arma){
			Arma arma = (Arma) oggetto;
			// Example: danno 5, critico 0.1 gives 50 + 50 = 100 before the reach multiplier.
			valore = (int) (arma.getDanno() * 10 + arma.getCritico() * 500.0F);
			switch (portataSwitchMap()[arma.getPortata().ordinal()]){
			case 3:
				valore = (int) (valore * 1.1);
				break;
			case 4:
				valore = (int) (valore * 1.25);
				break;
			default:
				break;
			}
		}
		else if (oggetto instanceof Armatura){
			Armatura armatura = (Armatura) oggetto;
			valore = (int) (armatura.getAssorbimento() * 1500.0F + (1.0F - armatura.getRiduzioneCritico()) * 500.0F);
			if (armatura.getTipo() == ArmaturaType.PESANTE){
				valore = (int) (valore * 1.5);
			}
		}
		else if (oggetto instanceof Scudo){
			valore = 100;
		}
		else {
			valore = oggetto.getValore();
		}
		if (oggetto instanceof Magico && isBonusPresente(((Magico) oggetto).getBonusStat())){
			Magico magico = (Magico) oggetto;
			// += is not used: valore is multiplied by twice the truncated bonus sum, where
			// sbilanciamento counts negatively. Example: weapon 100 with muscoli 1 and salute 10
			// gives (1 + 2) * 2 = 6, so 600. A sum below 1 yields 0.
			valore *= (int) (magico.getBonusStat().getEquilibrio() + magico.getBonusStat().getIntelletto()
					+ magico.getBonusStat().getMuscoli() + magico.getBonusStat().getRobustezza()
					+ (-magico.getBonusStat().getSbilanciamento()[0] + magico.getBonusStat().getSalute()[0] / 5.0
					+ magico.getBonusStat().getConcentrazione()[0] / 10.0 + magico.getBonusStat().getStamina()[0] / 10.0))
					* 2;
		}
		return valore;
	}

	private List<Mossa> getMosseDifensive(Creatura creatura, boolean includiSupporto){
		List<Mossa> mosse = new ArrayList<Mossa>();
		for (String idMossa: creatura.getMosseID()){
			Mossa mossa = getMoveById(idMossa);
			// Keeps defence moves, plus support moves only when includiSupporto is true.
			if (!mossa.isDifesa() && (!includiSupporto || !isMossaSupporto(mossa))){
				continue;
			}
			mosse.add(mossa);
		}
		return mosse;
	}
	
}
