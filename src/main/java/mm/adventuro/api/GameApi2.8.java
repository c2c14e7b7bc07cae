package mm.adventuro.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.results.ValueBag;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.InfoCuraFatta;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Magico;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Scudo;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.Missione;
import mm.adventuro.quest.MissionePasso;
import mm.adventuro.utils.MapIndexJson;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Orario;

public class GameApi2 implements GameApi {
	private static int[] areaOrdinals = null;
	private static int[] baseUpgradeA;
	private static int[] baseUpgradeE;
	private static int[] baseUpgradeF;
	private static int[] baseStamina;

	private final float attackThreshold;
	private final double baseChance;
	private String cartellaBase;
	private Partita partita;
	private List<Arma> armi;
	private List<Armatura> armature;
	private List<Scudo> scudi;
	private Pattern pattern;
	private boolean loaded;
	private Random random = new Random(System.currentTimeMillis());
	private Map<ClasseType, int[]> bonusByClasse;
	private Map<ClasseType, AbilitaType[]> abilitaPerClasse;

	/**
	 * Magic items with bonus stats are never added to these lists. The lists are created before
	 * the file is read, so after an IOException they stay non-null and the lazy getters will not
	 * reload them.
	 */
	private void loadOggetti() {
		try {
			armi = new ArrayList<>();
			armature = new ArrayList<>();
			scudi = new ArrayList<>();

			for (Oggetto o : AdventuroUtils.loadJson("default/" + (cartellaBase == null ? "" : cartellaBase + "/") + "oggetti.txt",
					Oggetto[].class)) {
				if (!(o instanceof Magico) || ((Magico) o).getBonusStat() == null) {
					if (o instanceof Arma)
						armi.add((Arma) o);
					else if (o instanceof Armatura)
						armature.add((Armatura) o);
					else if (o instanceof Scudo)
						scudi.add((Scudo) o);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private List<Arma> getArmi() {
		if (armi == null)
			loadOggetti();
		return armi;
	}

	private List<Armatura> getArmature() {
		if (armature == null)
			loadOggetti();
		return armature;
	}

	private List<Scudo> getScudi() {
		if (scudi == null)
			loadOggetti();

		return scudi;
	}

	private ValueBag buildRecuperoMap() {
		ValueBag m = new ValueBag();

		m.putValue(partita.getParty().getPc().getId(), updateSatiety(partita.getParty().getPc()));

		for (Creatura c : partita.getParty().get()) {
			m.putValue(c.getId(), updateSatiety(c));
		}

		return m;
	}

	private double getPericolositaIncontro() {
		Area a = getCurrentArea();
		float tentativiArea = 1;
		if (partita.getUltimaAreaIncontro() != null && partita.getUltimaAreaIncontro().equals(a))
			tentativiArea = partita.getContatoreIncontriArea() + 1;

		// Repeated encounters in the same area divide the danger by the encounter count plus one.
		// Then the best hiding skill reduces it further. For example, 0.6 with count 2 gives 0.2,
		// and with Nascondersi 0.5 the result is 0.1.
		return a.getPericolosita() / tentativiArea * (1 - getBestAbility(AbilitaType.Nascondersi));
	}

	/**
	 * Only a completed final quest decides the result. The first one found in mission order wins,
	 * and without one the result is false.
	 */
	private boolean isVittoriaFinale() {
		if (isOver())
			return false;

		// l'esito dipende dalla prima missione finale completata
		if (partita.isGameOverWin()) {
			for (Missione m : partita.getMissioni()) {
				if (m.isFinalQuest() && m.isCompleta())
					return m.isSuccess();
			}
		}

		return false;
	}

	private List<InfoCreaturaCombat> collectRoundCombatants() {
		List<InfoCreaturaCombat> daMuovere = new ArrayList<>();
		List<InfoCreaturaCombat> cMove = new ArrayList<>();

		for (String s : getPartyIds()) {
			Creatura p = getCreatureById(s);

			if (!p.isDead()) {
				InfoCreaturaCombat info = getCombat().getMapInfo().get(p);

				if (info != null)
					cMove.add(info);
			}
		}

		for (Creatura mob : getCombat().getMobs()) {
			if (!mob.isDead()) {
				InfoCreaturaCombat info = getCombat().getMapInfo().get(mob);

				if (info != null)
					cMove.add(info);
			}
		}

		// The sort order is the acting order. Each creature's move is applied with the next round
		// number before the round counter is raised.
		Collections.sort(cMove, new CombatStateComparator(this));

		for (InfoCreaturaCombat info : cMove) {
			info.addRecupero(new int[3]);

			if (applicaMossa(info, getCombat().getRound() + 1))
				daMuovere.add(info);
		}

		// controllo se posso muovere altri
		getCombat().setRound(getCombat().getRound() + 1);
		boolean twentiethRound = isTwentiethRound(getCombat().getRound());

		// verifico se c'é qualche paladino
		boolean paladinoPresente = false;
		int livelloPaladino = 0;

		// Only the highest living captured paladin counts. For example, a level 5 paladin makes
		// the heal factor 1 + 5/10 = 1.5.
		if (twentiethRound) {
			for (Creatura cPaladino : getCombat().getCreature()) {
				if (!cPaladino.isDead() && isCaptured(cPaladino)) {
					if (cPaladino.getClasse() != null && cPaladino.getClasse() == ClasseType.PALADINO) {
						paladinoPresente = true;

						if (cPaladino.getLivello() > livelloPaladino)
							livelloPaladino = cPaladino.getLivello();
					}
				}
			}
		}

		for (Creatura co : getCombat().getCreature()) {
			if (!co.isDead()) {
				InfoCreaturaCombat info = getCombat().getMapInfo().get(co);

				// On a twentieth round, every living creature is processed, even one with no
				// combat info. That creature gets fresh info and is added to the creatures that
				// act.
				if (twentiethRound || info != null && info.getStato() == StatoCreaturaType.SBILANCIATO) {
					if (info == null) {
						info = new InfoCreaturaCombat(co, null, null);
						daMuovere.add(info);
					}

					if (twentiethRound) {
						info.addRecupero(computeRecovery(info, 1));
						if (paladinoPresente && isCaptured(co)) {
							// con un paladino presente la cura cresce col livello del paladino più alto
							int caduta = curaSalute(co, 1.0f + (float) livelloPaladino / 10f);
							info.getListaCuraFatta().add(new InfoCuraFatta(co, caduta));
						}
					} else if (info.getStato() == StatoCreaturaType.SBILANCIATO)
						info.addRecupero(new int[] { 0, drainEquilibrio(info, 1), 0 });
				}
			}
		}

		// Every round advances the game clock by one unit in its last field.
		partita.getOrario().add(new Orario(0, 0, 0, 1));

		return daMuovere;
	}

	private List<Mossa> getMosseAttese() {
		List<Mossa> l = new ArrayList<>();

		for (Mossa m : getMoves()) {
			if (m.isAttesa())
				l.add(m);
		}

		return l;
	}

	/**
	 * Returns { Creatura, Boolean party member } or null when no living creature lacks combat
	 * info. As it scans, it also removes dead creatures from the combat info map.
	 */
	private Object[] findMostUnbalancedCreatura() {
		// creature ancora senza azione: { creatura, appartiene al party }
		List<Object[]> possibiliMob = new ArrayList<>();

		for (Creatura cp : getCombat().getCreature()) {
			if (isCaptured(cp)) {
				InfoCreaturaCombat icc = getCombat().getMapInfo().get(cp);

				if (cp.isDead())
					getCombat().getMapInfo().remove(cp);
				else if (!cp.isDead() && icc == null)
					possibiliMob.add(new Object[] { cp, true });
			}
		}

		for (Creatura cm : getCombat().getMobs()) {
			InfoCreaturaCombat icc = getCombat().getMapInfo().get(cm);

			if (cm.isDead())
				getCombat().getMapInfo().remove(cm);
			else if (!cm.isDead() && icc == null)
				possibiliMob.add(new Object[] { cm, false });
		}

		Object[] sbilanciato = null;

		// equilibrio più basso, a parità livello più alto
		for (Object[] wrapper : possibiliMob) {
			Creatura c = (Creatura) wrapper[0];

			if (sbilanciato == null)
				sbilanciato = wrapper;
			else if (c.getStats().getEquilibrio() < ((Creatura) sbilanciato[0]).getStats().getEquilibrio())
				sbilanciato = wrapper;
			else if (c.getStats().getEquilibrio() == ((Creatura) sbilanciato[0]).getStats().getEquilibrio()
					&& c.getLivello() > ((Creatura) sbilanciato[0]).getLivello())
				sbilanciato = wrapper;
		}

		return sbilanciato;
	}

	private List<Mappa> loadMappeCartella() {
		List<MapIndexJson> mappe = getMapIndex();
		List<Mappa> listam = new ArrayList<>();

		for (MapIndexJson mj : mappe) {
			// Only the first index entry whose folder matches is used. The current map file is
			// skipped, and world entries without matching contents are ignored.
			if (mj.getFolder().equalsIgnoreCase(partita.getCartellaPartita())) {
				for (int i = 0; i < mj.getMondo().length; i++) {
					if (i < mj.getContenuti().length && !mj.getMondo()[i].equals(partita.getMappaNomeFile())) {
						String[] percorsi = buildMapPaths(partita.getCartellaPartita(), mj.getMondo()[i], mj.getContenuti()[i]);
						String path1 = percorsi[0];
						String path2 = percorsi[1];

						try {
							listam.add(mergeMappe(path1, path2, null, false));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				break;
			}
		}

		return listam;
	}

	private double scaleByArmatura(Creatura nemico, int val) {
		if (nemico.getArmatura() == null)
			return val;
		return val * (1 - getMovePoints(nemico));
	}

	private float clampToUnit(double val) {
		if (val < 0)
			return 0;
		else if (val > 1)
			return 1;
		return (float) val;
	}

	/**
	 * A given value is truncated toward zero to two decimals, so 0.256 becomes 0.25 and -0.259
	 * becomes -0.25. A null value becomes a random value in [-1, 1).
	 */
	private float adjustReputazione(Float rep) {
		if (rep != null)
			rep = ((int) (rep * 100)) / 100f; // tronco a 2 decimali

		if (rep == null)
			rep = random.nextFloat() * 2 - 1;
		Area a = getCurrentArea();
		partita.setReputazione(a.getRegione().getId(), partita.getReputazione(a.getRegione().getId()) + rep);

		// The regional reputation stays within [-1, 1], but the method returns the unclamped
		// delta.
		if (partita.getReputazione(a.getRegione().getId()) > 1)
			partita.setReputazione(a.getRegione().getId(), 1);
		else if (partita.getReputazione(a.getRegione().getId()) < -1)
			partita.setReputazione(a.getRegione().getId(), -1);

		return rep;
	}

	private InfoCreaturaCombat findAttackPosition(Creatura attaccante, Creatura bersaglio) {
		if (!isDead(attaccante)) {
			return new InfoCreaturaCombat(attaccante, getMosseAttese().get(random.nextInt(getMosseAttese().size())), null);
		} else {
			float[] posizioneAttacco = getCombat().getMapPosition().get(attaccante);
			float[] posizioneBersaglio = getCombat().getMapPosition().get(bersaglio);

			InfoCreaturaCombat icc = findAttackPosition(attaccante, posizioneAttacco, posizioneBersaglio);

			if (icc == null) {
				// provo le quattro posizioni adiacenti, partendo da una direzione a caso
				int hordePosition = random.nextInt(4);
				float[] testingPosition;

				// Starting from a random direction, it tries the four neighbours in order up,
				// right, down, left, wrapping from 3 to 0. The step size is getDifficulty().
				for (int i = 0; i < 4; i++) {
					switch (hordePosition) {
					case 0:
						testingPosition = new float[] { posizioneAttacco[0], posizioneAttacco[1] - (float) getDifficulty() };
						break;
					case 1:
						testingPosition = new float[] { posizioneAttacco[0] + (float) getDifficulty(), posizioneAttacco[1] };
						break;
					case 2:
						testingPosition = new float[] { posizioneAttacco[0], posizioneAttacco[1] + (float) getDifficulty() };
						break;
					case 3:
						testingPosition = new float[] { posizioneAttacco[0] - (float) getDifficulty(), posizioneAttacco[1] };
						break;
					default:
						testingPosition = posizioneAttacco;
						break;
					}

					InfoCreaturaCombat swapIcc = findAttackPosition(attaccante, posizioneAttacco, testingPosition);

					if (swapIcc != null)
						return swapIcc;

					hordePosition++;
					if (hordePosition > 3)
						hordePosition = 0;
				}

				// nessuna posizione utile: mossa di attesa casuale
				return new InfoCreaturaCombat(attaccante, getMosseAttese().get(random.nextInt(getMosseAttese().size())), null);
			}

			return icc;
		}
	}

	/**
	 * The order of checks sets which outcome is reported. Recovery wins over imbalance, and both
	 * win over the cooldown and style checks.
	 */
	private UsoMossaEsitoType getEsitoUso(InfoCreaturaCombat info) {
		if (info.getStato() == StatoCreaturaType.RECUPERO)
			return UsoMossaEsitoType.IN_RECUPERO;
		else if (info.getStato() == StatoCreaturaType.SBILANCIATO || info.getCreatura().getStats().getSbilanciamento()[1] > 0)
			return UsoMossaEsitoType.SBILANCIATO;
		else if (canUseMove(info.getCreatura(), info.getMossa()))
			return UsoMossaEsitoType.COOLDOWN;
		else {
			if (info.getMossa().isMovimento()) {
				if (!getCombat().isRaggiungibile(info.getCreatura(), (float[]) info.getParams(), this))
					return UsoMossaEsitoType.DESTINAZIONE_NON_RAGGIUNGIBILE;
				else {
					float[] destinazione = (float[]) info.getParams();
					float[] mob = getCombat().getMapPosition().get(info.getCreatura());
					// The distance is truncated to two decimals before the limit check. For
					// example, 20.004 becomes 20.0 and passes, but 20.01 is too far.
					float distanza = (int) (AdventuroUtils.distance(mob[0], mob[1], destinazione[0], destinazione[1]) * 100) / 100f;

					if (distanza > 20)
						return UsoMossaEsitoType.TROPPO_DISTANTE;
				}
			} else if (info.getMossa().isAttacco()) {
				// controllo se posso attaccare
				switch (info.getMossa().getStile()) {
				case PUGNO: // niente scudo, mano secondaria o arma a distanza
					if ((info.getCreatura().getArma() != null && info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| (info.getCreatura().getOffHand() != null) || info.getCreatura().getScudo() != null)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case DUE_ARMI:
					if ((info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| info.getCreatura().getOffHand() == null)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case MANO_SOLA:
					if ((info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| info.getCreatura().getScudo() == null) // devo avere per forza lo scudo
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case DA_DISTANZA:
					if (info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() == PortataType.MISCHIA)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case DUE_MANI:
					if ((info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| !info.getCreatura().getArma().isDueMani()) // l'arma deve essere a 2 mani
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				default:
					break;
				}
			} else if (info.getMossa().isDifesa()) {
				switch (info.getMossa().getStile()) {
				case NO_SCUDO:
					if (info.getCreatura().getScudo() != null)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case PARATA:
					if (info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case SCUDO:
					if (info.getCreatura().getScudo() == null)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				default:
					break;
				}
			}
		}

		return UsoMossaEsitoType.OK;
	}

	// mob e party su due file contrapposte, distanti almeno la portata più lunga che sta nel campo
	private void placeCreaturesInRows(List<Creatura> party, Combat c) {
		double distanzaColonna = rangeDistance(PortataType.DISTANZA_1);

		for (Creatura mob : c.getMobs()) {
			double md = getRangeBonus(mob);

			if (md > distanzaColonna && md <= c.getLato())
				distanzaColonna = md;
		}

		for (Creatura pc : party) {
			double md = getRangeBonus(pc);

			if (md > distanzaColonna && md <= c.getLato())
				distanzaColonna = md;
		}

		// Mobs spread over the whole side and the party over its middle half. With lato 100 and 4
		// mobs, mobs sit at x 12.5, 37.5, 62.5 and 87.5. Two party members sit at 37.5 and 62.5.
		float perMob = c.getLato() / c.getMobs().size();
		float perPc = c.getLato() * .5f / party.size();

		// mob
		float colonnaMob = (float) (c.getLato() / 2f + distanzaColonna / 2.0);
		float xMob = perMob / 2f;

		for (Iterator<Creatura> iter = c.getMobs().iterator(); iter.hasNext();) {
			Creatura cc = iter.next();

			c.getMapPosition().put(cc, new float[] { xMob, colonnaMob });

			xMob += perMob;
		}

		// party
		float colonnaParty = (float) (c.getLato() / 2f - distanzaColonna / 2.0);
		float xParty = c.getLato() * .5f / 2f + perPc / 2f;

		for (Iterator<Creatura> ip = party.iterator(); ip.hasNext();) {
			Creatura p = ip.next();

			c.getMapPosition().put(p, new float[] { xParty, colonnaParty });

			xParty += perPc;
		}
	}

	private void mergeOggetti(Creatura dest, Creatura src, Mappa m) {
		Oggetto[] loadEquip = new Oggetto[] { dest.getArmatura(), dest.getArma(), dest.getOffHand(), dest.getScudo(),
				dest.getBackArma(), dest.getBackOffHand(), dest.getBackScudo() };

		// cerco ogni oggetto equipaggiato prima sulla creatura sorgente, poi sulla mappa
		for (Oggetto l : loadEquip) {
			if (l != null) {
				Oggetto ll = src.getOggetto(l.getId());

				if (ll == null) {
					// A magic item with bonus stats is looked up on the map by its id without the
					// numeric suffix.
					if (l instanceof Magico && ((Magico) l).getBonusStat() != null)
						ll = m.getOggetto(AdventuroUtils.stripNumericSuffix(l.getId()));
					else
						ll = m.getOggetto(l.getId());
				}

				translateOggetto(l, ll);
			}
		}
	}

	// aggiorna i testi della partita con quelli della mappa
	private void updateFromMappa(Mappa m) {
		Dialogo shrine = partita.getCurrDialogo();
		if (shrine != null)
			translateDialogo(shrine, m.getDialogo(shrine.getId()));

		for (Dialogo d : partita.getDialoghiQueue())
			translateDialogo(d, m.getDialogo(d.getId()));

		for (Missione mi : partita.getMissioni()) {
			Missione mm = m.getMissione(mi.getId());

			if (mm != null) {
				mi.setDesc(getNameOf(mm.getDesc()));
				mi.setNome(getNameOf(mm.getNome()));

				// Steps beyond those the map defines keep their current text.
				for (int i = 0; i < mi.getPassi().length; i++) {
					if (i < mm.getPassi().length) {
						MissionePasso mp = mi.getPassi()[i];
						MissionePasso mmp = mm.getPassi()[i];

						if (mp != null && mmp != null) {
							mp.setDesc(getNameOf(mmp.getDesc()));
						}
					}
				}
			}
		}

		Party party = partita.getParty();
		Creatura pc = party.getPc();
		pc.setBackground(getNameOf(m.getBackground()));
		relinkEquipment(pc, m);
		for (Creatura c : party.getCompanions())
			translateCreatura(c, m.getCreatura(c.getId()), m);
		for (Oggetto e : party.getEquip()) {
			Oggetto oggetto = m.getOggetto(e.getId());

			// se non trovo l'oggetto magico cerco la sua versione base
			if (oggetto == null && e instanceof Magico && ((Magico) e).getBonusStat() != null) {
				oggetto = m.getOggetto(AdventuroUtils.stripNumericSuffix(e.getId()));
			}

			translateOggetto(e, oggetto);
		}
		if (partita.getCombat() != null) {
			for (Creatura mob : partita.getCombat().getMobs())
				translateCreatura(mob, m.getCreatura(mob.getId()), m);
		}

		partita.setlanguage(cartellaBase);
	}

	/**
	 * Health is capped at the maximum in salute[0]. Dead creatures are not changed, and the method
	 * returns false for them.
	 */
	private boolean healCreatura(Creatura dest, double salute) {
		boolean puòCurare = false;

		if (!dest.isDead()) {
			dest.getStats().getSalute()[1] += salute;
			puòCurare = true;

			if (dest.getStats().getSalute()[1] > dest.getStats().getSalute()[0])
				dest.getStats().getSalute()[1] = dest.getStats().getSalute()[0];
		}

		return puòCurare;
	}

	private boolean isStileValido(Creatura c, MossaStileType stile) {
		boolean rtn = true;

		if (stile == MossaStileType.SCUDO)
			rtn = c.getScudo() != null;
		else if (stile == MossaStileType.NO_SCUDO)
			rtn = c.getScudo() == null;
		else if (stile == MossaStileType.PARATA)
			rtn = (c.getArma() != null && c.getArma().getPortata() == PortataType.MISCHIA)
					|| (c.getOffHand() != null && c.getOffHand().getPortata() == PortataType.MISCHIA);
		else if (stile != getMoveStyle(c))
			rtn = false;

		return rtn;
	}

	private boolean isAffamata(Creatura c, Orario oraOpzionale) {
		if (c.getSazio() <= 0)
			return false;

		// The clock is cloned, so looking ahead by oraOpzionale leaves the game time unchanged. A
		// creature with no earlier satiety check is never reported as hungry.
		Orario ora = partita.getOrario().clone().add(oraOpzionale);

		boolean ret = false;
		if (c.getUltimoCheckSazio() != null) {
			if (ora.after(c.getUltimoCheckSazio())) {
				double consumato = calcolaConsumoSazio(c, ora);
				consumato = applicaBonusSazio(c, consumato);
				if (clampToUnit(c.getSazio() - consumato) <= 0)
					ret = true;
			}
		}

		return ret;
	}

	private boolean isDifensivo(MossaEffettoType eff) {
		return eff == MossaEffettoType.DANNO_RIFLESSO || eff == MossaEffettoType.DIFESA || eff == MossaEffettoType.DIFESA_TOTALE;
	}

	private boolean isSbilanciante(Mossa m, Creatura mob) {
		boolean sbilancia = false;

		if (mob != null && !isMoveDisabled(m)) {
			// Only the first unbalancing effect is examined. The move counts only if the target's
			// current imbalance value is above zero.
			for (MossaEffettoType e : m.getEffetti()) {
				if (e == MossaEffettoType.SBILANCIA || e == MossaEffettoType.SBILANCIA_AREA || e == MossaEffettoType.SBILANCIA_DANNO_CAUSATO) {
					if (mob.getStats().getSbilanciamento()[1] > 0)
						sbilancia = true;

					break;
				}
			}
		}

		return sbilancia;
	}
}
