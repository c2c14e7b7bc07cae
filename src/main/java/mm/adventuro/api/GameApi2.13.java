package mm.adventuro.api;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.results.AreaInfoResult;
import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.api.results.PlainResult;
import mm.adventuro.api.results.StatusResult;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.dialogs.CheckOpzione;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.InfoAreaType;
import mm.adventuro.enums.LevelupEsitoType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.Missione;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Orario;
import mm.adventuro.world.Shop;

// Game-facing API: level-ups, purchases, area and travel info, dialog options,
// combat state and move checks.
public class GameApi2 implements AdventuroApi {

	private static int[] baseStamina;
	private static int[] baseConcentrazione;
	private static int[] baseUpgradeD;

	private Partita partita;
	private List<Armatura> armature;
	private List<Scudo> scudi;
	/**
	 * The seed is the current time, so two instances built in the same millisecond produce the
	 * same rolls.
	 */
	private Random random = new Random(System.currentTimeMillis());
	private final float attackThreshold;
	private final double baseChance;
	private Map<ClasseType, Object[][]> classTables;
	private Map<ClasseType, int[]> bonusByClasse;
	private String cartellaBase;
	private boolean loaded;
	private Boolean cached;
	private Pattern pattern;

	/**
	 * Teaches a move. Returns null with no game, and rejects it when hit points are zero, when the
	 * move is already known, or when getHiddenMoves does not list it.
	 */
	@Override
	public LevelupResult applyMove(final Creatura creatura, final Mossa mossa) {
		LevelupResult response = null;
		if (this.partita == null) {
			response = null;
		}
		else if (this.getHitPoints(creatura) == 0) {
			response = new LevelupResult(LevelupEsitoType.PUNTI_INSUFFICIENTI);
		}
		else {
			boolean continua = true;
			for (final String mossaId : creatura.getMosseID()) {
				if (mossaId.equals(mossa.getId())) {
					response = new LevelupResult(LevelupEsitoType.MOSSA_GIA_CONOSCIUTA);
					continua = false;
					break;
				}
			}
			if (continua) {
				boolean learnable = false;
				for (final Mossa mossaLearnable : this.getHiddenMoves(creatura)) {
					if (mossaLearnable.getId().equals(mossa.getId())) {
						learnable = true;
						break;
					}
				}
				if (!learnable) {
					response = new LevelupResult(LevelupEsitoType.MOSSA_NON_ADEGUATA);
				}
				else {
					creatura.getMosseID().add(mossa.getId());
					Integer[] levelups = this.partita.getMapSpentLevelupPoints().get(creatura);
					if (levelups == null) {
						// The counter array is created on first use and stored, so later moves
						// update the same array.
						levelups = new Integer[] { 0, 0, 0 };
						this.partita.getMapSpentLevelupPoints().put(creatura, levelups);
					}
					// Each learned move adds one to slots 0 and 2; slot 1 is not touched here. A
					// first move turns {0,0,0} into {1,0,1}.
					++levelups[0];
					++levelups[2];
					response = new LevelupResult(LevelupEsitoType.OK);
				}
			}
		}
		return response;
	}

	@Override
	public StatusResult getRoomInfo(final int coordinataX, final int coordinataY) {
		StatusResult response;
		if (this.partita == null) {
			response = null;
		}
		else {
			final Area stanza = this.partita.getArea(coordinataX, coordinataY);
			if (stanza == null || !this.partita.getAreeVisitate().contains(stanza.getId())) {
				response = new StatusResult(APIErrorResultType.AREA_NON_VISITATA);
			}
			else if (this.partita.getParty().getRune() <= 0) {
				response = new StatusResult(APIErrorResultType.NESSUNA_RUNA_DISPONIBILE);
			}
			else {
				response = this.spostaParty(coordinataX, coordinataY, false);
				if (response.getResultType() == APIErrorResultType.OK) {
					// A rune is spent only when the move succeeded, so a failed move keeps it.
					this.partita.getParty().setRune(this.partita.getParty().getRune() - 1);
				}
			}
		}
		return response;
	}

	@Override
	public PlainResult getLabel(final String shopId) {
		PlainResult response;
		if (this.partita == null) {
			response = null;
		}
		else if (this.partita.getParty().isCarro()) {
			response = new PlainResult(APIErrorResultType.GIA_NE_POSSIEDI_UNO);
		}
		else {
			final Shop negozio = this.getShop2(shopId);
			int costoFinalCarro = negozio.getCostoCarro();
			costoFinalCarro = this.getLevelCost(costoFinalCarro);
			// The comparison is strict, so gold exactly equal to the cost is enough.
			if (costoFinalCarro > this.partita.getParty().getOro()) {
				response = new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
			}
			else {
				this.partita.getParty().setOro(this.partita.getParty().getOro() - costoFinalCarro);
				this.partita.getParty().setCarro(true);
				response = new PlainResult(APIErrorResultType.OK);
			}
		}
		return response;
	}

	@Override
	public PlainResult getLabelCount(final String shopId, final int quantita) {
		PlainResult response;
		if (this.partita == null) {
			response = null;
		}
		else {
			final Shop negozio = this.getShop2(shopId);
			int costoRuneFinale = negozio.getCostoRune();
			costoRuneFinale = this.getLevelCost(costoRuneFinale);
			// The total is unit cost times quantity: a cost of 30 for 3 runes takes 90 gold. A
			// quantity of zero succeeds and changes nothing.
			if (costoRuneFinale * quantita > this.partita.getParty().getOro()) {
				response = new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
			}
			else {
				this.partita.getParty().setOro(this.partita.getParty().getOro() - costoRuneFinale * quantita);
				this.partita.getParty().setRune(this.partita.getParty().getRune() + quantita);
				response = new PlainResult(APIErrorResultType.OK);
			}
		}
		return response;
	}

	/**
	 * Returns false outside combat and false while another creature has this one under a melee
	 * attack as below; otherwise true.
	 */
	@Override
	public boolean isDead(final Creatura creatura) {
		if (this.partita == null || !this.isReady()) {
			return false;
		}
		for (final Creatura creaturaCheck : this.getCombat().getMapInfo().keySet()) {
			if (!creaturaCheck.getId().equals(creatura.getId())) {
				final InfoCreaturaCombat infoCheck = this.getCombat().getMapInfo().get(creaturaCheck);
				// Only a pending attack by another creature counts: state ATTACCO, an attack move,
				// both hands empty or melee, aimed at this creature. Params is cast to Creatura
				// here, so for such an attack it must hold one.
				if (infoCheck != null && infoCheck.getStato() == StatoCreaturaType.ATTACCO && infoCheck.getMossa() != null && infoCheck.getMossa().isAttacco() && (infoCheck.getCreatura().getArma() == null || infoCheck.getCreatura().getArma().getPortata() == PortataType.MISCHIA) && (infoCheck.getCreatura().getOffHand() == null || infoCheck.getCreatura().getOffHand().getPortata() == PortataType.MISCHIA) && infoCheck.getParams() != null && ((Creatura)infoCheck.getParams()).getId().equals(creatura.getId())) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isUsable(final Oggetto oggetto) {
		boolean response;
		if (this.partita == null || this.isReady()) {
			response = false;
		}
		else if (oggetto.isQuestItem()) {
			// Quest items are never consumed.
			response = false;
		}
		else {
			// Only the first party member holding the item uses it. The result is whether removing
			// it from the party succeeded.
			for (final Creatura creatura : this.partita.getParty().get()) {
				if (creatura.getOggetto(oggetto.getId()) != null) {
					this.useItemOnSelf(creatura, oggetto);
					break;
				}
			}
			response = this.partita.getParty().remove(oggetto);
		}
		return response;
	}

	@Override
	public boolean isMoveLocked(final Mossa mossa) {
		return mossa.getStile() == MossaStileType.NATURALE || mossa.getStile() == MossaStileType.MOVIMENTO_NATURALE;
	}

	@Override
	public Object[] getOptionArgs(final Opzione opzione) {
		Object[] checkArgs = null;
		if (opzione.getCheckMostra() != null) {
			final List<Object> argsTemp = new ArrayList<Object>();
			for (final CheckOpzione check : opzione.getCheckMostra()) {
				// Checks that resolve to null are dropped, so positions in the returned array need
				// not match the checks.
				final Object arg = this.risolviCheck(check);
				if (arg != null) {
					argsTemp.add(arg);
				}
			}
			// With no checks, or no non-null results, the result is null, not an empty array.
			if (argsTemp.size() != 0) {
				checkArgs = new Object[argsTemp.size()];
				argsTemp.toArray(checkArgs);
			}
		}
		return checkArgs;
	}

	public int levelForExp(final int exp) {
		int levelValue = 1;
		// Returns the highest level whose getBonus threshold exp reaches, starting from 1. The
		// loop ends only once a threshold exceeds exp. With thresholds 100 for level 2 and 300 for
		// level 3, exp 150 gives level 2.
		while (exp >= this.getBonus(levelValue + 1)) {
			++levelValue;
		}
		return levelValue;
	}

	@Override
	public int getItemValue(final Oggetto oggetto) {
		return this.getLevelCost(getItemValue2(oggetto));
	}

	@Override
	public List<Object[]> getClassRows(final ClasseType classe) {
		// Column 0 holds the style and column 1 the move count; rows with a count of zero are left
		// out. The class must have a table.
		final Object[][] table = this.classTables.get(classe);
		final List<Object[]> visible = new ArrayList<Object[]>();
		Object[][] array;
		for (int length = (array = table).length, i = 0; i < length; ++i) {
			final Object[] row = array[i];
			final MossaStileType stile = (MossaStileType)row[0];
			final int mosse = (int)row[1];
			if (AdventuroUtils.isMeleeStyle(stile) && mosse > 0) {
				visible.add(row);
			}
		}
		return visible;
	}

	@Override
	public AreaInfoResult getEntityInfo(final String targetId) {
		AreaInfoResult response;
		if (this.partita == null || this.isReady()) {
			response = new AreaInfoResult(InfoAreaType.KO);
		}
		else {
			final Area area = this.getAreaById(targetId);
			if (area == null) {
				response = new AreaInfoResult(InfoAreaType.KO);
			}
			else if (!area.getId().equals(this.getCurrentArea().getId()) && !AdventuroUtils.isNeighbour(this.getCurrentArea().getX(), this.getCurrentArea().getY(), area.getX(), area.getY())) {
				response = new AreaInfoResult(InfoAreaType.TROPPO_LONTANA);
			}
			else {
				final float conoscenze = this.getBestAbility(AbilitaType.Conoscenze);
				final float caccia = this.getBestAbility(AbilitaType.Cacciare);
				// Each chance is 0.5 plus half the ability, so an ability of 0.4 gives 0.7. Both
				// chances reach zero or below only when both abilities are at most -1.
				final float successoConoscenze = 0.5f + conoscenze / 2.0f;
				final float successoCaccia = 0.5f + caccia / 2.0f;
				if (successoConoscenze <= 0.0f && successoCaccia <= 0.0f) {
					response = new AreaInfoResult(InfoAreaType.KO);
				}
				else {
					// Scouting costs 15 to 60 minutes. The time is added before the encounter
					// roll, so an encounter still uses it.
					this.partita.getOrario().add(new Orario(0, 0, 15 + this.random.nextInt(46), 0));
					final double roll = this.getPericolositaIncontro();
					if (this.random.nextDouble() <= roll) {
						// The two counts are the party size n and n plus up to 2n-1; a party of 3
						// gives 3 to 8. nextInt throws on zero, so the party must not be empty
						// here.
						this.partita.setCombat(this.creaCombat(null, this.getCurrentArea().getZona().getMobsID(), this.getPartyIds().length, this.getPartyIds().length + this.random.nextInt(this.getPartyIds().length * 2), false, null));
						this.partita.getCombat().setCanRetreat(true);
						response = new AreaInfoResult(InfoAreaType.INCONTRO);
					}
					else {
						final AreaInfoResult infoDaRuna = new AreaInfoResult(InfoAreaType.OK);
						// The generic size fields carry the raw abilities and the derived chances.
						infoDaRuna.setHeight(caccia);
						infoDaRuna.setWidth(conoscenze);
						infoDaRuna.setWeight(successoCaccia);
						infoDaRuna.setDepth(successoConoscenze);
						infoDaRuna.setTitle(area.getNome());
						infoDaRuna.setDescription(area.getRegione().getNome());
						infoDaRuna.setAreaType(area.getTipo());
						// Each detail gets its own roll, so a result can carry any subset of them.
						if (this.random.nextDouble() <= successoConoscenze) {
							infoDaRuna.setLowerBound(area.getCaccia());
						}
						if (this.random.nextDouble() <= successoConoscenze) {
							infoDaRuna.setUpperBound(area.getPericolosita());
							infoDaRuna.setMidpoint((float)roll);
						}
						if (this.random.nextDouble() <= successoConoscenze) {
							final int[] arr = this.computeTravelTime(area);
							infoDaRuna.setSlots(new Integer[] { arr[0], arr[1] });
						}
						if (this.random.nextDouble() <= successoCaccia) {
							if (area.getZona().getMobsID() != null) {
								final String[] tags = new String[area.getZona().getMobsID().length];
								String[] mobsID;
								int length2 = (mobsID = area.getZona().getMobsID()).length;
								int index = 0;
								int j = 0;
								while (j < length2) {
									final String id = mobsID[j];
									final Creatura creaturaTag = this.getCreatureById(id);
									// Each tag is the creature name followed by its level in
									// parentheses.
									tags[index] = String.valueOf(creaturaTag.getNome()) + " (" + creaturaTag.getLivello() + ")";
									++index;
									++j;
								}
								infoDaRuna.setTags(tags);
							}
							else {
								infoDaRuna.setTags((String[])null);
							}
						}
						// resolveAttivabile must return an AreaInfoResult for this cast to hold.
						response = (AreaInfoResult)this.resolveAttivabile(infoDaRuna, false);
					}
				}
			}
		}
		return response;
	}

	@Override
	public StatoCreaturaType getCreatureState(final Creatura creatura) {
		return (this.partita == null || !this.isReady()) ? null : this.getCombatState(creatura);
	}

	@Override
	public Area getAreaAt(final int coordinataX, final int coordinataY) {
		return (this.partita == null) ? null : this.getMap().getArea(coordinataX, coordinataY);
	}

	/**
	 * Retreat needs a game, an active combat that allows it, and every living creature positioned
	 * as below. Dead creatures are skipped. Every living creature must have a position.
	 */
	@Override
	public boolean canRetreat() {
		boolean response;
		if (this.partita == null || !this.isReady()) {
			response = false;
		}
		else if (!this.getCombat().isCanRetreat()) {
			response = false;
		}
		else {
			boolean continua = true;
			for (final Creatura creatura : this.getCombat().getCreature()) {
				if (!creatura.isDead()) {
					final float[] posizione = this.getCombat().getMapPosition().get(creatura);
					final boolean fuggita = this.isCaptured(creatura);
					final float soglia = this.getCombat().getLato() * 0.15f;
					// Captured creatures must stand at or below the threshold and all others above
					// it; one creature out of place blocks retreat. A lato of 20 gives a threshold
					// of 3.0.
					if (fuggita && posizione[1] > soglia || (!fuggita && posizione[1] <= soglia)) {
						continua = false;
						break;
					}
					// A captured creature still in the middle of an attack also blocks retreat.
					if (fuggita && this.isAttackInProgress(creatura)) {
						continua = false;
						break;
					}
				}
			}
			if (continua) {
				response = true;
			}
			else {
				response = false;
			}
		}
		return response;
	}

	@Override
	public boolean canUseItem(final Creatura creatura, final Oggetto oggetto) {
		// Items other than weapons, armour and shields are always allowed.
		boolean response = true;
		if (oggetto instanceof Arma) {
			final Arma arma = (Arma)oggetto;
			// Any non-melee weapon needs a DISTANZA level above zero. A melee weapon needs a
			// DUE_MANI level only when it is two-handed.
			if (arma.getPortata() != PortataType.MISCHIA) {
				if (this.getStyleLevel(creatura, MossaStileType.DISTANZA) <= 0) {
					response = false;
				}
			}
			else if (arma.isDueMani() && this.getStyleLevel(creatura, MossaStileType.DUE_MANI) <= 0) {
				response = false;
			}
		}
		else if (oggetto instanceof Armatura) {
			final Armatura armatura = (Armatura)oggetto;
			// The class armour type is an upper limit. LEGGERA fits all three types, MEDIA fits
			// MEDIA or PESANTE, and PESANTE fits only PESANTE. A type outside these allows no
			// armour.
			if (armatura.getTipo() == ArmaturaType.LEGGERA) {
				final ArmaturaType armaturaIndossata = this.armorTypeOf(creatura);
				if (armaturaIndossata != ArmaturaType.LEGGERA && armaturaIndossata != ArmaturaType.MEDIA && armaturaIndossata != ArmaturaType.PESANTE) {
					response = false;
				}
			}
			else if (armatura.getTipo() == ArmaturaType.MEDIA) {
				final ArmaturaType armaturaIndossata = this.armorTypeOf(creatura);
				if (armaturaIndossata != ArmaturaType.MEDIA && armaturaIndossata != ArmaturaType.PESANTE) {
					response = false;
				}
			}
			else if (armatura.getTipo() == ArmaturaType.PESANTE) {
				final ArmaturaType armaturaIndossata = this.armorTypeOf(creatura);
				if (armaturaIndossata != ArmaturaType.PESANTE) {
					response = false;
				}
			}
		}
		else if (oggetto instanceof Scudo) {
			response = this.hasShieldStyle(creatura.getClasse());
		}
		return response;
	}

	@Override
	public boolean isMoveAvailable(final Mossa mossa) {
		boolean response = false;
		// Only the main effect list is checked, and only after hasStatusEffect passes.
		if (!this.hasStatusEffect(mossa)) {
			response = false;
		}
		else {
			for (final MossaEffettoType effetto : mossa.getEffetti()) {
				if (this.isAreaDamage(effetto)) {
					response = true;
					break;
				}
			}
		}
		return response;
	}

	@Override
	public int getItemPrice(final Oggetto oggetto) {
		// The price is half the level-adjusted value, truncated, so 15 becomes 7.
		return this.getLevelCost(getItemValue2(oggetto)) / 2;
	}

	@Override
	public List<Object[]> getStatRows(final ClasseType classe) {
		final Object[][] table = this.classTables.get(classe);
		final List<Object[]> visible = new ArrayList<Object[]>();
		Object[][] array;
		for (int length = (array = table).length, i = 0; i < length; ++i) {
			final Object[] row = array[i];
			final MossaStileType stile = (MossaStileType)row[0];
			final int mosse = (int)row[1];
			if (AdventuroUtils.isShieldStyle(stile) && mosse > 0) {
				visible.add(row);
			}
		}
		return visible;
	}

	@Override
	public InfoCreaturaCombat getCombatInfo(final Creatura creatura) {
		return (this.partita == null || !this.isReady()) ? null : this.getCombat().getMapInfo().get(creatura);
	}

	@Override
	public Mappa getMap() {
		return (this.partita == null) ? null : this.partita.getMappa();
	}

	@Override
	public boolean hasFlag(final String filename) {
		// Saves the game under saves_adventuro with the given name and returns the save result;
		// false when there is no game.
		return (this.partita == null) ? false : AdventuroUtils.saveObject("saves_adventuro/" + filename, this.partita);
	}

	@Override
	public boolean isMoveDisabled(final Mossa mossa) {
		// True when any of the three effect lists holds an area-damage effect. The condition and
		// success lists may be null; the main list may not.
		boolean response = true;
		for (final MossaEffettoType effetto : mossa.getEffetti()) {
			if (this.isAreaDamageEffect(effetto)) {
				return response;
			}
		}
		if (mossa.getEffettiCondizione() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiCondizione()) {
				if (this.isAreaDamageEffect(effetto)) {
					return response;
				}
			}
		}
		if (mossa.getEffettiSuccesso() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiSuccesso()) {
				if (this.isAreaDamageEffect(effetto)) {
					return response;
				}
			}
		}
		response = false;
		return response;
	}

	@Override
	public List<Object[]> getSkillRows(final ClasseType classe) {
		final Object[][] table = this.classTables.get(classe);
		final List<Object[]> visible = new ArrayList<Object[]>();
		Object[][] array;
		for (int length = (array = table).length, i = 0; i < length; ++i) {
			final Object[] row = array[i];
			final MossaStileType stile = (MossaStileType)row[0];
			final int mosse = (int)row[1];
			if (AdventuroUtils.isElementalStyle(stile) && mosse > 0) {
				visible.add(row);
			}
		}
		return visible;
	}

	@Override
	public boolean isEventTriggered(final String fileName) {
		// The loaded game replaces the current one before the map is rebuilt, so a failure below
		// leaves the loaded state in place, possibly null.
		this.partita = (Partita)AdventuroUtils.loadObject("saves_adventuro/" + fileName);
		boolean response;
		try {
			final String[] files = this.buildMapPaths(this.partita.getCartellaPartita(), this.partita.getMappaNomeFile(), this.partita.getContenutiNomeFile());
			final Mappa mappa = this.loadMappa(files[0], files[1], null);
			final List<Mappa> contenuti = this.loadMappeCartella();
			for (final Mappa contenuto : contenuti) {
				mappa.addOggetti(contenuto.getOggetti());
				mappa.addCreature(contenuto.getCreature());
				Creatura[] creature;
				for (int length = (creature = contenuto.getCreature()).length, i = 0; i < length; ++i) {
					final Creatura creatura = creature[i];
					this.raccogliOggetti(mappa, creatura);
				}
			}
			Creatura[] creature2;
			for (int length2 = (creature2 = mappa.getCreature()).length, j = 0; j < length2; ++j) {
				final Creatura creatura = creature2[j];
				this.raccogliOggetti(mappa, creatura);
			}
			this.partita.setMappa(mappa);
			// Content is refreshed whenever the saved language and cartellaBase differ, with null
			// treated as its own value.
			if ((this.partita.getLanguage() == null && this.cartellaBase != null) || (this.partita.getLanguage() != null && this.cartellaBase == null) || (this.partita.getLanguage() != null && this.cartellaBase != null && !this.partita.getLanguage().equals(this.cartellaBase))) {
				this.updateFromMappa(mappa);
			}
			response = true;
		}
		catch (Exception e) {
			// Any failure while rebuilding is printed and reported as false.
			e.printStackTrace();
			response = false;
		}
		return response;
	}

	@Override
	public boolean isMoveHidden(final Mossa mossa) {
		// True when any of the three effect lists holds a healing effect. The condition and
		// success lists may be null.
		boolean response = true;
		for (final MossaEffettoType effetto : mossa.getEffetti()) {
			if (this.isHealing(effetto)) {
				return response;
			}
		}
		if (mossa.getEffettiCondizione() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiCondizione()) {
				if (this.isHealing(effetto)) {
					return response;
				}
			}
		}
		if (mossa.getEffettiSuccesso() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiSuccesso()) {
				if (this.isHealing(effetto)) {
					return response;
				}
			}
		}
		response = false;
		return response;
	}

	@Override
	public float[] getPosition(final Creatura creatura) {
		return (this.partita == null || !this.isReady()) ? null : this.getCombat().getMapPosition().get(creatura);
	}

	@Override
	public Opzione[] getOptions() {
		return (this.partita == null) ? null : this.filterOpzioni(this.partita.getCurrDialogo(), true);
	}

	@Override
	public String getCurrentMapName() {
		return (this.partita.getCurrDialogo() == null || this.partita.getCurrDialogo().getDescrizione() == null) ? null : this.formatText(this.partita.getCurrDialogo().getDescrizione());
	}

	@Override
	public List<Mossa> getLearnedMoves(final Creatura creatura) {
		List<Mossa> response;
		// Creatures with a class list only the movement moves among those they know; creatures
		// without one get getMovementMoves.
		if (creatura.getClasse() != null) {
			response = new ArrayList<Mossa>();
			for (final String mossaId : creatura.getMosseID()) {
				final Mossa mossa = this.getMoveById(mossaId);
				if (mossa.isMovimento()) {
					response.add(mossa);
				}
			}
		}
		else {
			response = this.getMovementMoves(creatura);
		}
		return response;
	}

	@Override
	public List<Object[]> getSpellRows(final ClasseType classe) {
		final Object[][] table = this.classTables.get(classe);
		final List<Object[]> visible = new ArrayList<Object[]>();
		Object[][] array;
		for (int length = (array = table).length, i = 0; i < length; ++i) {
			final Object[] row = array[i];
			final MossaStileType stile = (MossaStileType)row[0];
			final int mosse = (int)row[1];
			// A null class selects rows with isMovementLike instead of isMovementStyle.
			if (classe != null && AdventuroUtils.isMovementStyle(stile) && mosse > 0) {
				visible.add(row);
			}
			else if (classe == null && AdventuroUtils.isMovementLike(stile) && mosse > 0) {
				visible.add(row);
			}
		}
		return visible;
	}

	@Override
	public Missione getMission(final String missioneId) {
		if (this.partita != null) {
			for (final Missione missione : this.partita.getMissioni()) {
				if (missione.getId().equals(missioneId)) {
					return missione;
				}
			}
			// Returns null when no mission has that id.
			return null;
		}
		return null;
	}

	@Override
	public boolean isMoveEquipped(final Mossa mossa) {
		// True when any of the three effect lists holds one of the three poison weapon effects.
		boolean response = true;
		for (final MossaEffettoType effetto : mossa.getEffetti()) {
			if (effetto == MossaEffettoType.DANNO_ARMA_VELENO || effetto == MossaEffettoType.DANNO_ARMA_VELENO_X2 || effetto == MossaEffettoType.DANNO_ARMA_VELENO_AREA) {
				return response;
			}
		}
		if (mossa.getEffettiCondizione() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiCondizione()) {
				if (effetto == MossaEffettoType.DANNO_ARMA_VELENO || effetto == MossaEffettoType.DANNO_ARMA_VELENO_X2 || effetto == MossaEffettoType.DANNO_ARMA_VELENO_AREA) {
					return response;
				}
			}
		}
		if (mossa.getEffettiSuccesso() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiSuccesso()) {
				if (effetto == MossaEffettoType.DANNO_ARMA_VELENO || effetto == MossaEffettoType.DANNO_ARMA_VELENO_X2 || effetto == MossaEffettoType.DANNO_ARMA_VELENO_AREA) {
					return response;
				}
			}
		}
		response = false;
		return response;
	}

	@Override
	public String getSessionName() {
		return (this.partita.getCurrDialogo() == null) ? null : this.partita.getCurrDialogo().getMusicFile();
	}

	@Override
	public List<Mossa> getCombatMoves(final Creatura creatura) {
		final List<Mossa> mosse = new ArrayList<Mossa>();
		for (final String mossaId : creatura.getMosseID()) {
			final Mossa mossa = this.getMoveById(mossaId);
			if (mossa.isIncanto()) {
				mosse.add(mossa);
			}
		}
		return mosse;
	}

	@Override
	public ArmaturaType getArmorType(final ClasseType classe) {
		ArmaturaType response = null;
		// Cases are indices of the class switch table, not ordinals
		switch (getClasseSwitchTable()[classe.ordinal()]) {
			case 1: {
				response = ArmaturaType.PESANTE;
				break;
			}
			case 2: {
				response = ArmaturaType.LEGGERA;
				break;
			}
			case 4: {
				response = ArmaturaType.MEDIA;
				break;
			}
			case 5: {
				response = ArmaturaType.PESANTE;
				break;
			}
			case 6: {
				response = ArmaturaType.PESANTE;
				break;
			}
			case 8: {
				response = ArmaturaType.MEDIA;
				break;
			}
			case 9: {
				response = ArmaturaType.MEDIA;
				break;
			}
			case 10: {
				response = ArmaturaType.LEGGERA;
				break;
			}
			// A class with no case here gets null.
			default:
				break;
		}
		return response;
	}

	@Override
	public Shop getShop2(final String shopId) {
		return (this.partita == null) ? null : this.getMap().getShop(shopId);
	}
}
