package mm.adventuro.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.results.ActionResult;
import mm.adventuro.api.results.CacciaResult;
import mm.adventuro.api.results.CampoResult;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.results.ErrorResult;
import mm.adventuro.api.results.EquipResult;
import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.api.results.StatusResult;
import mm.adventuro.api.results.ValueBag;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.check.CheckAbilita;
import mm.adventuro.check.CheckFama;
import mm.adventuro.check.CheckReputazione;
import mm.adventuro.dialogs.CheckAzioneOpzione;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Scudo;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.CacciaEsitoType;
import mm.adventuro.enums.CampoEsitoType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.IndossaEsitoType;
import mm.adventuro.enums.LevelupEsitoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Orario;

public class GameApi2 implements GameApi {
	

	private String cartellaBase;
	private List<Oggetto> oggetti;
	private List<Armatura> armature;
	private List<Scudo> scudi;
	private Map<ClasseType, int[]> bonusClasseLivelloStili;
	private Map<ClasseType, AbilitaType[]> abilitaBase;
	private Partita partita;
	private Pattern patternInput;
	private Random rnd = new Random(System.currentTimeMillis());
	private final float soglia;
	/**
	 * Rune offer state for risolviOpzione: null means no offer is pending, false means a failed
	 * check offered a rune and awaits the choice, and true means the player chose to spend one.
	 */
	private Boolean cached = null;

	@Override
	public ErrorResult getCreatureInfo(Creatura target) {
		ErrorResult res = null;
		if (partita == null)
			res = null;
		else if (!isOver())
			res = new ErrorResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO);
		else if (target.getPozioni() <= 0)
			res = new ErrorResult(APIErrorResultType.NON_HAI_POZIONI);
		else {
			// The potion is spent before branching, so both revival and healing cost exactly one.
			target.setPozioni(target.getPozioni() - 1);
			double salute = 0;
			double stamina = 0;
			double mistica = 0;
			if (target.isDead()) {
				// resurrezione: i valori recuperati dipendono dall'abilita Religione
				Abilita a = target.getAbilita(AbilitaType.Religione);
				if (a != null) {
					// Revival always leaves at least 1 salute. For example, base 20 and Religione
					// 0.3 give 20 * 0.3 * 0.5 = 3.0, while stamina and concentrazione are capped
					// at their value at death.
					salute = Math.max(1, target.getStats().getSalute()[0] * a.getValore()
							* 0.5);
					stamina = Math.min(target.getStats().getStamina()[0] * a.getValore()
							* 0.25, target.getStats().getStamina()[1]);
					mistica = Math.min(target.getStats().getConcentrazione()[0] * a.getValore()
							* 0.25, target.getStats().getConcentrazione()[1]);
					// tronco ai 2 decimali
					salute = (int) (salute * 100) / 100D;
					stamina = (int) (stamina * 100) / 100D;
					mistica = (int) (mistica * 100) / 100D;

				} else {
					// Without Religione the creature comes back with 1 salute and zero stamina and
					// concentrazione, since those stay at 0.
					salute = 1;
				}
				target.getStats().getSalute()[1] = salute;
				target.getStats().getConcentrazione()[1] = mistica;
				target.getStats().getStamina()[1] = stamina;
			} else {
				// cura meta' dei pf massimi, aumentata dall'abilita Medicina
				int val = target.getPfMax() / 2;
				// Integer halving then truncation: pfMax 25 gives 12, and Medicina 0.5 gives 12 +
				// 6 = 18.
				salute = (int) (val + val * target.getAbilitaValue(AbilitaType.Medicina));
				healCreatura(target, salute);
			}
			res = new ErrorResult(APIErrorResultType.OK);
		}
		return res;
	}

	@Override
	public CacciaResult getFlagInfo(boolean estrai) {
		CacciaResult res = null;
		if (partita == null)
			res = null;
		else {
			Orario o = partita.getMapCaccia().get(getCurrentArea().getId());
			if (o != null) {
				// The clone keeps the stored hunt time unchanged when the cooldown is added to it.
				o = o.clone();
				Orario prox = partita.getOrario();
				o.add(new Orario(1, 0, 0, 0));
				if (o.after(prox))
					return new CacciaResult(CacciaEsitoType.TROPPO_PRESTO, 0);
			}
			// A forced draw in a harmless area yields nothing instead of a fight.
			if (estrai && getCurrentArea().getPericolosita() <= 0)
				res = (CacciaResult) finalizeResult(new CacciaResult(CacciaEsitoType.NULLA, 0));
			else {
				double prob = getPericolositaIncontro();

				if (estrai || rnd.nextDouble() <= prob) {
					// Mob count is between n and 3n - 1 for a party of n, so 2 members give 2 to
					// 5. An empty party makes nextInt throw IllegalArgumentException.
					partita.setCombat(creaCombat(null,
							getCurrentArea().getZona().getMobsID(), getPartyIds().length, rnd
									.nextInt(getPartyIds().length * 2) + getPartyIds().length, false,
							null));
					partita.getCombat().setCanRetreat(true);
					res = new CacciaResult(CacciaEsitoType.INCONTRO, 0);
				} else {
					// Time advances first and the advanced time is stored as this area's last
					// hunt.
					partita.getOrario().add(new Orario(0, rnd.nextInt(7) + 2, 0, 0));
					partita.getMapCaccia().put(getCurrentArea().getId(),
							partita.getOrario().clone());
					// With 3 members, caccia 0.5 and best Cacciare 0.2: 9 * 0.5 * 1.2 = 5.4,
					// truncated to 5. Small products truncate to 0 and report NULLA.
					int quanto = (int) ((getParty().get().length * 2 + 3)
							* getCurrentArea().getCaccia() * (1 + getBestAbility(AbilitaType.Cacciare)));
					if (quanto == 0)
						res = (CacciaResult) finalizeResult(new CacciaResult(CacciaEsitoType.NULLA, 0));
					else {
						// Provisions are capped, but the reported amount is the uncapped quanto.
						partita.getParty().setProvviste(Math.min(partita.getParty().getProvviste() + quanto, getMaxProvviste()));
						res = (CacciaResult) finalizeResult(new CacciaResult(CacciaEsitoType.OK, quanto));
					}
				}
			}
		}
		return res;
	}

	@Override
	public CampoResult buildChoiceInfo(List<String> clivaggio) {
		CampoResult res = null;
		if (partita == null)
			res = null;
		else if (partita.getParty().getProvviste() <= 0) {
			return new CampoResult(CampoEsitoType.NON_ABBASTANZA_RAZIONI);
		} else {
			// An encounter interrupts the camp before any time passes or any ration is eaten.
			if (rnd.nextDouble() <= getPericolositaIncontro()) {
				partita.setCombat(creaCombat(null,
						getCurrentArea().getZona().getMobsID(), getPartyIds().length, rnd
								.nextInt(getPartyIds().length * 2) + getPartyIds().length, false,
						null));
				partita.getCombat().setCanRetreat(true);
				res = new CampoResult(CampoEsitoType.INCONTRO);
			} else {
				partita.getOrario().add(new Orario(0, 8, 0, 0));
				// ogni creatura non esclusa e non sazia consuma una razione
				for (Creatura c : partita.getParty().get())
					if (partita.getParty().getProvviste() > 0 && (!(c.getSazio() >= 1)
							&& (clivaggio == null || !clivaggio.contains(c.getId())))) {
						c.setSazio(1);
						partita.getParty().setProvviste(partita.getParty().getProvviste() -1);
					}
				res = (CampoResult) finalizeResult(new CampoResult(CampoEsitoType.OK), false);
				ValueBag stats = new ValueBag();
				for (Creatura c : partita.getParty().get())
					stats.putValue(c.getId(), c.getSazio());
				res.setStats(stats);
			}
		}
		return res;
	}

	@Override
	public CombatResult getStatus() {
		CombatResult res = null;
		if (partita == null)
			res = null;
		else {
			if (isOver()) {
				List<InfoCreaturaCombat> combats = new ArrayList<>();
				while (true) {
					// Loops until no creature is left to act. Each pass resolves one move or
					// returns early asking for input or reporting a rejected move.
					Object[] objs = findMostUnbalancedCreatura();
					if (objs == null)
						break;

					Creatura c = (Creatura) objs[0];

					// creatura sbilanciata: applico solo lo stato
					if (c.getStats().getSbilanciamento()[1] > 0) {
						InfoCreaturaCombat ic = new InfoCreaturaCombat(c, null, null);
						ic.setStato(StatoCreaturaType.SBILANCIATO);
						applyMossaState(ic);
						getCombat().setProssimaMossa(null);
						break;
					}
					boolean input = (boolean) objs[1];
					InfoCreaturaCombat inf;
					if (input) {
						if (getCombat().getProssimaMossa() == null) {
							return new CombatResult(APIErrorResultType.INPUT_RICHIESTO)
									.setCreatura(c).addCombatInfo(combats);
						}
						// A pending move for a different creature takes over, and whether input
						// applies is recomputed for it.
						if (!c.equals(getCombat().getProssimaMossa().getCreatura())) {
							c = getCombat().getProssimaMossa().getCreatura();
							input = isCaptured(getCombat().getProssimaMossa().getCreatura());
						}
					}
					if (input) {
						inf = getCombat().getProssimaMossa();
						// le mosse potrebbero avere requisiti non soddisfatti
						if (!livelloMossaRaggiunto(inf)) {
							// The rejected move is cleared so the next call asks for input again.
							getCombat().setProssimaMossa(null);
							return new CombatResult(APIErrorResultType.REQUISITO_INSODDISFATTO)
									.setCreatura(inf.getCreatura()).addCombatInfo(combats);
						}
						UsoMossaEsitoType esito = getEsitoUso(inf);
						if (esito != UsoMossaEsitoType.OK) {
							getCombat().setProssimaMossa(null);
							return new CombatResult(APIErrorResultType.AZIONE_NON_POSSIBILE)
									.setCreatura(inf.getCreatura()).setEsito(esito).addCombatInfo(combats);
						}
					} else {
						inf = chooseCombatAction(c);
					}

					// The pending move is cleared only when the state was applied. A null move
					// ends the loop.
					if (applyMossaState(inf)) {
						getCombat().setProssimaMossa(null);
						if (inf == null)
							break;
						else if (inf.getMossa() != null) {
							inf.setStartingMossa(true);
							combats.add(inf);
						}
					}
				}
				if (combats.size() > 0)
					res = new CombatResult(APIErrorResultType.OK).addCombatInfo(combats);
				else {
					List<InfoCreaturaCombat> poss = collectRoundCombatants();
					int i = 0;
					for (InfoCreaturaCombat c : combats) {
						poss.add(i, c);
						i++;
					}
					// calcoli di vittoria
					boolean mobsMorti = true;
					for (Creatura m : getCombat().getMobs())
						if (!m.isDead()) {
							mobsMorti = false;
							break;
						}
					boolean partySconfitto = true;
					for (Creatura c : getCombat().getCreature())
						if (!c.isDead() && isCaptured(c)) {
							partySconfitto = false;
							break;
						}
					boolean over = mobsMorti || partySconfitto;
					List<Creatura> cattivi = new ArrayList<>();
					for (Creatura c : getCombat().getCreature())
						if (isCaptured(c))
							cattivi.add(c);
					// Captured creatures are kept above zero sazio, before and again after
					// concludiCombattimento.
					for (Creatura c : cattivi)
						if (c.getSazio() <= 0)
							c.setSazio(0.01D);
					CombatResult comb = new CombatResult(APIErrorResultType.OK).addCombatInfo(poss)
							.setCreatura((Creatura) null)
							.setEnded(over).setEscaped(!partySconfitto);
					// Rewards only for a real victory, never in training.
					if (over && !partySconfitto && !partita.getCombat().isAddestramento())
						distributeRewards(comb);
					if (over)
						concludiCombattimento(partySconfitto, false, comb);
					res = (CombatResult) finalizeResult(comb);
					if (over)
						for (Creatura c : cattivi)
							if (c.getSazio() <= 0)
								c.setSazio(0.01D);
				}
			} else
				res = new CombatResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO);
		}
		return res;
	}

	@Override
	public ActionResult risolviOpzione(Opzione opt) {
		ActionResult r = null;
		CheckAzioneOpzione c = opt.getCheckAzione();
		if (c != null) {
			if (c.isCheckInput())
				c.setInput(partita.getInputMessage(c.getInputID()));
			// con una runa confermata il check riesce comunque
			if (cached != null && cached && getParty().getRune() > 0
					|| c.check(partita.getParty(), this)) {

				if (cached != null && cached)
					getParty().setRune(getParty().getRune() - 1);
				// Reset on every resolved outcome so the next option starts with no offer pending.
				cached = null;
				r = eseguiAzione(c.getAzioneOK());
			} else {
				// Only a first failure of an ability, fame or reputation check with runes
				// available returns a flagged result without running the KO action, so the caller
				// can offer a rune and call getOptionInfo.
				if (cached == null && getParty().getRune() > 0 && (c.getCheck() instanceof CheckAbilita
						|| c.getCheck() instanceof CheckFama
						|| c.getCheck() instanceof CheckReputazione)) {
					cached = false;
					r = new ActionResult(null).setFlag(true);
				} else {
					cached = null;
					r = eseguiAzione(c.getAzioneKO());
				}
			}
		} else {
			r = eseguiAzione(opt.getNext());
			// Without a check, the next action is followed, and it is finalized only when not
			// already completed.
			if (!r.isCompleted())
				r = (ActionResult) finalizeResult(r, r.getPayload() != null);
		}
		return r;
	}

	@Override
	public ActionResult getOptionInfo(Opzione option, boolean rune) {
		cached = rune;
		return risolviOpzione(option);
	}

	@Override
	public EquipResult useItemOn(Creatura target, Oggetto equip) {
		EquipResult res = null;
		if (partita == null)
			res = null;
		else if (isOver())
			res = new EquipResult(IndossaEsitoType.NON_POSSIBILE_IN_COMBATTIMENTO);
		else if (!(equip instanceof Arma) && !(equip instanceof Armatura)
				&& !(equip instanceof Scudo))
			res = new EquipResult(IndossaEsitoType.NON_INDOSSABILE);
		else {
			boolean has = false;
			for (Oggetto i : partita.getParty().getEquip())
				if (i.getId().equals(equip.getId())) {
					has = true;
					break;
				}
			if (!has)
				res = new EquipResult(IndossaEsitoType.OGGETTO_NON_POSSEDUTO);
			else {
				if (equip instanceof Armatura) {
					Armatura a = (Armatura) equip;
					ArmaturaType at = armorTypeOf(target);
					// A class with no armor type can wear none. LEGGERA allows only light armor,
					// and MEDIA allows anything but heavy.
					if (at == null)
						return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
					else if (at == ArmaturaType.LEGGERA && a.getTipo() != ArmaturaType.LEGGERA)
						return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
					else if (at == ArmaturaType.MEDIA && a.getTipo() == ArmaturaType.PESANTE)
						return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
					else {
						// l'armatura indossata torna nell'equipaggiamento del party
						if (target.getArmatura() != null)
							partita.getParty().getEquip().add(target.getArmatura());
						target.setArmatura(a);
					}
				} else if (equip instanceof Arma) {
					Arma a = (Arma) equip;
					// Two-handed melee needs the DUE_MANI style and any ranged weapon needs
					// DISTANZA.
					if (a.isDueMani() && a.getPortata() == PortataType.MISCHIA
							&& getStyleLevel(target, MossaStileType.DUE_MANI) == 0)
						return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
					else if (a.getPortata() != PortataType.MISCHIA
							&& getStyleLevel(target, MossaStileType.DISTANZA) == 0)
						return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
					else if (target.getArma() != null && !a.isDueMani() && a.getPortata() == PortataType.MISCHIA) {
						// seconda arma da mischia a una mano: va nella mano secondaria
						if (target.getOffHand() != null)
							return new EquipResult(IndossaEsitoType.MANI_OCCUPATE);
						else if (a.getPortata() != PortataType.MISCHIA)
							return new EquipResult(IndossaEsitoType.MANI_OCCUPATE);
						else if (getStyleLevel(target, MossaStileType.MISCHIA_MISCHIA) == 0)
							return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
						else {
							// Dual wielding returns any shield and off-hand weapon to the party
							// equipment.
							if (target.getScudo() != null)
								partita.getParty().getEquip().add(target.getScudo());
							target.setScudo(null);
							if (target.getOffHand() != null)
								partita.getParty().getEquip().add(target.getOffHand());
							// A two-handed main weapon is replaced by the new one rather than
							// paired with it.
							if (target.getArma() != null && target.getArma().isDueMani()) {
								partita.getParty().getEquip().add(target.getArma());
								target.setArma(a);
								target.setOffHand(null);
							} else
								target.setOffHand(a);
						}
					} else {
						if (target.getArma() != null)
							partita.getParty().getEquip().add(target.getArma());
						target.setArma(a);
						// A two-handed weapon frees both the off hand and the shield slot.
						if (a.isDueMani()) {
							if (target.getOffHand() != null)
								partita.getParty().getEquip().add(target.getOffHand());
							target.setOffHand(null);
							if (target.getScudo() != null)
								partita.getParty().getEquip().add(target.getScudo());
							target.setScudo(null);
						}
					}
				} else if (equip instanceof Scudo) {
					if (getStyleLevel(target, MossaStileType.SCUDO) == 0
							&& getStyleLevel(target, MossaStileType.MISCHIA_SCUDO) == 0)
						return new EquipResult(IndossaEsitoType.INADATTO_ALLA_CLASSE);
					else {
						if (target.getScudo() != null)
							partita.getParty().getEquip().add(target.getScudo());
						target.setScudo((Scudo) equip);
						if (target.getOffHand() != null)
							partita.getParty().getEquip().add(target.getOffHand());
						target.setOffHand(null);
						// lo scudo libera l'arma a due mani
						if (target.getArma() != null && target.getArma().isDueMani()) {
							partita.getParty().getEquip().add(target.getArma());
							target.setArma(null);
						}
					}
				}
				// Removed only after every swap succeeded. Every early return leaves the inventory
				// untouched.
				partita.getParty().remove(equip);
				refreshCombatState(target);
				res = new EquipResult(IndossaEsitoType.OK);
			}
		}
		return res;
	}

	@Override
	public LevelupResult applySkill(Creatura target, AbilitaType skill, int val) {
		LevelupResult res = null;
		if (partita == null)
			res = null;
		else if (getInitiative(target) - val < 0)
			res = new LevelupResult(LevelupEsitoType.PUNTI_INSUFFICIENTI);
		else if (target.getAbilita(skill).getValore() >= 1)
			res = new LevelupResult(LevelupEsitoType.ABILITA_GIA_AL_MAX);
		else {
			// val is in hundredths, so val 5 adds 0.05 to the skill value.
			float val1 = AdventuroUtils.preciseAdd(target.getAbilita(skill).getValore(),
					AdventuroUtils.preciseMultiply(0.01F, val));
			target.getAbilita(skill).setValore(val1);
			Integer[] spese = partita.getMapSpentLevelupPoints().get(target);
			if (spese == null) {
				spese = new Integer[] { 0, 0, 0 };
				partita.getMapSpentLevelupPoints().put(target, spese);
			}
			// Index 1 counts skill points spent and index 0 counts stat points.
			spese[1] = spese[1] + val;
			res = new LevelupResult(LevelupEsitoType.OK);
		}
		return res;
	}

	@Override
	public LevelupResult getStatInfo(Creatura target, StatType stat) {
		LevelupResult res = null;
		if (partita == null)
			res = null;
		else if (getAttack(target) == 0)
			res = new LevelupResult(LevelupEsitoType.PUNTI_INSUFFICIENTI);
		else {
			switch (stat) {

			case Muscoli:
				target.getStats().setMuscoli(target.getStats().getMuscoli() + 1);
				target.getUpgrade().setMuscoli(target.getUpgrade().getMuscoli() + 1);
				break;
			case Robustezza:
				target.getStats().setRobustezza(target.getStats().getRobustezza() + 1);
				target.getUpgrade().setRobustezza(target.getUpgrade().getRobustezza() + 1);
				break;
			case Equilibrio:
				target.getStats().setEquilibrio(target.getStats().getEquilibrio() + 1);
				target.getUpgrade().setEquilibrio(target.getUpgrade().getEquilibrio() + 1);
				break;
			case Intelletto:
				target.getStats().setIntelletto(target.getStats().getIntelletto() + 1);
				target.getUpgrade().setIntelletto(target.getUpgrade().getIntelletto() + 1);
				break;
			default:
				break;
			}
			Integer[] spese = partita.getMapSpentLevelupPoints().get(target);
			if (spese == null) {
				spese = new Integer[] { 0, 0, 0 };
				partita.getMapSpentLevelupPoints().put(target, spese);
			}
			spese[0] = spese[0] + 1;
			refreshCombatState(target);
			res = new LevelupResult(LevelupEsitoType.OK);
		}
		return res;
	}

	@Override
	public StatusResult getSlotInfo(int deltaX, int deltaY) {
		return spostaParty(deltaX, deltaY, true);
	}

	private final double chance;

	@Override
	public StatusResult saveGame(String nomePg, String cartellaSalvataggi, Party p) throws IOException {
		// Replaces any current game with a new one built from the party.
		partita = new Partita(nomePg, cartellaSalvataggi, cartellaBase, p);

		partita.setMappaNomeFile("mondo.txt");
		partita.setContenutiNomeFile("contenuti.txt");
		String[] entries = buildMapPaths(cartellaSalvataggi, partita.getMappaNomeFile(),
				partita.getContenutiNomeFile());
		Mappa mappa = loadMappa(entries[0], entries[1], null);
		partita.setMappa(mappa);
		if (mappa.getBackground() != null)
			p.getPc().setBackground(formatText(mappa.getBackground()));

		Area tmp;
		// Without a start id the game begins in the first area.
		if (mappa.getStartAreaID() == null)
			tmp = mappa.getAree()[0];
		else
			tmp = mappa.getArea(mappa.getStartAreaID());
		for (Creatura c : p.get())
			initStats(c);
		// nome del personaggio con l'iniziale maiuscola
		if (partita.getParty().getPc().getNome() == null)
			partita.getParty().getPc().setNome("Player");
		else if (partita.getParty().getPc().getNome().length() == 1)
			partita.getParty().getPc().setNome(partita.getParty().getPc().getNome().toUpperCase());
		else
			partita.getParty().getPc().setNome(partita.getParty().getPc().getNome()
					.substring(0, 1).toUpperCase()
					+ partita.getParty().getPc().getNome()
					.substring(1, partita.getParty().getPc().getNome().length()).toLowerCase());

		// Places the party at the start area's coordinates through the normal movement path.
		return (StatusResult) finalizeResult(getSlotInfo(tmp.getX(), tmp.getY()));
	}
	
	private boolean caricata;
}
