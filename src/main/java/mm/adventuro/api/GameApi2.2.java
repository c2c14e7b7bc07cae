package mm.adventuro.api;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;

public class GameApi2 implements GameApi {
	private Random random = new Random(System.currentTimeMillis());
	
	private Partita partita;
	private final float attackThreshold;
	
	private Map<ClasseType, int[]> bonusByClasse;
	private final double baseChance;
	private Map<ClasseType, AbilitaType[]> abilitaPerClasse;
	
	private boolean loaded;

	private Pattern pattern;

	/**
	 * Picks the next action for an AI creature. It returns null while index 1 of sbilanciamento is
	 * above zero; otherwise the checks run in order: counter-attack, heal, then attack or wait.
	 */
	private InfoCreaturaCombat chooseCombatAction(Creatura currentMob) {
		InfoCreaturaCombat info = null;
		
		if (currentMob.getStats().getSbilanciamento()[1] > 0) {
			return null;
		}
		
		// When a status-effect attack is aimed at this creature, it tries to answer the attacker
		// whose entry comes first after sorting by end round.
		if (isAttackInProgress(currentMob)) {
			Mossa attack = chooseMossa(currentMob, getAvailableMosse(currentMob, true), null);
			
			if (attack != null) {
				if (attack.isDifesa()) {
					return new InfoCreaturaCombat(currentMob, attack, null);
				}
					
				InfoCreaturaCombat topAttacking = getTopAttackingCombat(currentMob);
				
				if (topAttacking != null) {
					double radius = this.getRangeBonus(currentMob.getArma().getPortata());

					float[] pos1 = getCombat().getMapPosition().get(currentMob);
					float[] pos2 = getCombat().getMapPosition().get(topAttacking.getCreatura());

					// Incanti ignore distance; other moves need the attacker within the weapon's
					// reach bonus. Both creatures must have an entry in the position map.
					if (canAttack(currentMob, topAttacking.getCreatura())
							&& (attack.isIncanto() || AdventuroUtils.distance(pos1[0], pos1[1], pos2[0], pos2[1]) <= radius)) {
						return new InfoCreaturaCombat(currentMob, attack, topAttacking.getCreatura());
					}
				}
			}
		}
		
		// Both entries of concentrazione, or both of stamina, must be above zero; otherwise the
		// creature can only wait.
		if ((currentMob.getStats().getConcentrazione()[1] > 0 && currentMob.getStats().getConcentrazione()[0] > 0)
					|| (currentMob.getStats().getStamina()[1] > 0 && currentMob.getStats().getStamina()[0] > 0)) {
			//valuta se fare o meno una cura ai propri compagni
			Mossa healMossa = this.chooseMossa(currentMob, getHealingIncanti(currentMob), null);
					
			// The threshold is drawn between 20% and 50% of salute index 0; with 100 there, a
			// current value of 35 heals about half the time.
			if (healMossa != null && currentMob.getStats().getSalute()[1] <= currentMob.getStats().getSalute()[0] * (0.2 + random.nextDouble() * 0.3)) {
				return new InfoCreaturaCombat(currentMob, healMossa, currentMob);
			}
			
			if (healMossa != null) {
				for (Creatura mob : getCombat().getMobs()) {
					if (!mob.isDead()) {
						boolean vantaggioSufficiente = this.isMoveReady(healMossa);
						// A new threshold is drawn for each ally, so the same ally may qualify on
						// one turn and not the next.
						if (mob.getPf() <= mob.getPfMax() * (0.2 + random.nextDouble() * 0.3)) {
							if (getCombat().isVisible(currentMob, mob, this) || !vantaggioSufficiente) {
								// When the move is not ready, the heal is returned with no target
								// even if the ally is not visible.
								return new InfoCreaturaCombat(currentMob, healMossa, vantaggioSufficiente ? mob : null);
							}
						}
					}
				}
			}
		} else {
			//creatura sbilanciata o spossata
			List<Mossa> mats = getMosseAttese();
			// getMosseAttese must not be empty, or nextInt throws IllegalArgumentException. The
			// same holds at every other random pick from it.
			Mossa defenceMove = mats.get(random.nextInt(mats.size()));
			return new InfoCreaturaCombat(currentMob, defenceMove, null);
		}

		Creatura mobToAttack = (Creatura) getCombat().getMapIATarget().get(currentMob);
		if (mobToAttack != null && mobToAttack.isDead()) {
			mobToAttack = null;
			getCombat().getMapIATarget().remove(currentMob);
		}
		// About one turn in four the remembered target is dropped and chosen again.
		if (random.nextFloat() <= 0.25) {
			mobToAttack = null;
		}

		//imposta un target creatura in base alla vicinanza
		boolean canWait = false;
		if (mobToAttack == null) {
			canWait = canMoveTowardTarget(currentMob);
			List<Creatura> visible;
			double radius = this.getRangeBonus(currentMob.getArma().getPortata());
			
			if (canWait) {
				visible = getCombat().getCreatureVive();
			} else {
				visible = getCombat().getCreatureVicino(currentMob, radius, false);
			}
			
			for (Creatura visMob : visible) {
				if (partita.isPC(visMob) && canAttack(currentMob, visMob)) {
					boolean hasDefence = false;
					// Any entry in DIFESA state, not only this candidate, stops the choice of a
					// visible player.
					for (Creatura mob : getCombat().getMapInfo().keySet()) {
						InfoCreaturaCombat i = getCombat().getMapInfo().get(mob);
						
						if (i != null && i.getStato() == StatoCreaturaType.DIFESA) {
							hasDefence = true;
							break;
						}
					}
					if (!hasDefence) {
						mobToAttack = visMob;
						break;	
					}
				}
			}
		} else {
			canWait = false;
		}
		
		boolean incantSbilanc = canWait;
		// Status-effect incanti are only considered when there is no target yet or the creature
		// cannot wait.
		if (mobToAttack == null || canWait == false) {
			for (Mossa stag : getUsableIncantoMoves(currentMob)) {
				if (this.hasStatusEffect(stag) && this.hasEnoughResource(currentMob, stag)) {
					//ha effetti di stati
					if (mobToAttack == null) {
						mobToAttack = this.findMostRecentEngaged(currentMob);
					}
					if (mobToAttack == null) {
						mobToAttack = getCombat().getCreaturaNemicaPiuVicina(currentMob, partita, this, true);
					}
					if (mobToAttack == null) {//deve iniziare dall'attacco
						break;
					}
					
					if (!this.isSbilanciante(stag, mobToAttack) && (!this.isMoveAvailable(stag)
							|| (hasOpponentNearby(mobToAttack, false) && !hasOpponentNearby(mobToAttack, true)))) {
						incantSbilanc = true;
						break;
					}
				}
			}
		}
		
		// Skipped when an incanto was preferred, so such a target may stay chosen while out of
		// weapon range.
		if (mobToAttack != null && !incantSbilanc) {
			if (!this.getCombat().isInRange(currentMob, mobToAttack, getRangeBonus(currentMob.getArma().getPortata()))) {
				mobToAttack = null;
			}
		}
		
		Mossa attack = null;

		// Target fallback order: most recent engaged, then nearest enemy, then a waiting move.
		if (mobToAttack == null && this.isDead(currentMob)) {
			mobToAttack = this.findMostRecentEngaged(currentMob);
			if (mobToAttack == null) {
				mobToAttack = this.getCombat().getCreaturaNemicaPiuVicina(currentMob, partita, this, null);
			}
			if (mobToAttack == null) {//fase attacco finita
				attack = getMosseAttese().get(random.nextInt(getMosseAttese().size()));
				return new InfoCreaturaCombat(currentMob, attack, null);
			}
			
			InfoCreaturaCombat infoCreaturaCombat = findAttackPosition(currentMob, mobToAttack);
			return infoCreaturaCombat;
		}
		//attacco
		if (mobToAttack != null) {
			List<Mossa> mss = getUsableAttackMoves(currentMob);
			attack = chooseMossa(currentMob, mss, mobToAttack);
				
			if (attack != null) {
				return new InfoCreaturaCombat(currentMob, attack, mobToAttack);
			}
		}

		if (mobToAttack != null) {
			// When incantSbilanc is set, only status incanti are offered to chooseMossa.
			List<Mossa> mss = incantSbilanc ? getUsableIncantoMoves(currentMob) : getAttackAndIncantoMoves(currentMob); //prefer incant for status effect moves
			attack = chooseMossa(currentMob, mss, mobToAttack);
				
			if (attack == null) {
				//trova la posizione di attacco per portarsi a tiro
				InfoCreaturaCombat infoCreaturaCombat = findAttackPosition(currentMob, mobToAttack);
				if (infoCreaturaCombat != null) {
					return infoCreaturaCombat;
				}
			}
		}
		
		if (attack != null && mobToAttack != null) {
			//filtra solo gli incanti che contengono anche effetti di stato se target catturato o non che abbiamo effetti danno
			if (!attack.isIncanto() || (hasStatusEffect(attack) && this.isCaptured(mobToAttack)) || 
					(!hasStatusEffect(attack) && !this.isCaptured(mobToAttack))) {
				info = new InfoCreaturaCombat(currentMob, attack, mobToAttack);
			}
		}

		if (info == null) {
			attack = getMosseAttese().get(random.nextInt(getMosseAttese().size()));
			return new InfoCreaturaCombat(currentMob, attack, null);
		}
		
		return info;
	}

	/**
	 * True when the creature has no attack moves at all, or owns an affordable incanto that is
	 * disabled and not yet available.
	 */
	private boolean canMoveTowardTarget(Creatura currentMob) {
		if (this.getAttackMoves(currentMob).size() == 0) {
			return true;
		}
		
		for (Mossa incant : this.getUsableIncantoMoves(currentMob)) {
			if (isMoveDisabled(incant) && this.hasEnoughResource(currentMob, incant) && !this.isMoveAvailable(incant)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Picks the captured, visible creature with the highest end round. Entries with end round 0 or
	 * less are never picked, and ties keep the first one found.
	 */
	private Creatura findMostRecentEngaged(Creatura mob) {
		int endRound = 0;
		Creatura mobEngaged = null;
		
		for (Creatura cr : this.getCombat().getCreature()) {
			if (this.isCaptured(cr) && this.getCombat().isVisible(mob, cr, this)) {
				InfoCreaturaCombat i = getCombat().getMapInfo().get(cr);
				
				if (i != null && i.getEndRound() > endRound) {
					endRound = i.getEndRound();
					mobEngaged = cr;
				}
			}
		}
		
		return mobEngaged;
	}

	/**
	 * Matches by identity on params. The filter must stay the same as in getAttackingCombats.
	 */
	private boolean isAttackInProgress(Creatura currentMob) {
		for (Creatura mob : getCombat().getMapInfo().keySet()) {
			InfoCreaturaCombat e = getCombat().getMapInfo().get(mob);
			if (e != null && e.getMossa() != null && (e.getMossa().isAttacco() || e.getMossa().isIncanto()) && 
						e.getParams() == currentMob && e.getStato() == StatoCreaturaType.ATTACCO && this.hasStatusEffect(e.getMossa())) {
				return true;
			}
		}
		
		return false;
	}

	private List<InfoCreaturaCombat> getAttackingCombats(Creatura currentMob) {
		List<InfoCreaturaCombat> list = new ArrayList<InfoCreaturaCombat>();
		for (Creatura mob : getCombat().getMapInfo().keySet()) {
			InfoCreaturaCombat e = getCombat().getMapInfo().get(mob);
			if (e != null && e.getMossa() != null && (e.getMossa().isAttacco() || e.getMossa().isIncanto()) && 
						e.getParams() == currentMob && e.getStato() == StatoCreaturaType.ATTACCO && this.hasStatusEffect(e.getMossa())) {
				list.add(e);
			}
		}	
		
		// Element 0 is the one getTopAttackingCombat answers.
		Collections.sort(list, new CombatEndRoundComparator(this));
		
		return list;
	}

	private InfoCreaturaCombat getTopAttackingCombat(Creatura currentMob) {
		List<InfoCreaturaCombat> list = getAttackingCombats(currentMob);

		return list.size() == 0 ? null : list.get(0);
	}

	private List<Mossa> getMovementMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
		// Every move id must resolve through getMoveById, since the result is used without a null
		// check.
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			if (m.isMovimento()) {
				list.add(m);
			}
		}
		
		return list;
	}

	private List<Mossa> getAttackAndIncantoMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			if (m.isAttacco() || m.isIncanto()) {
				list.add(m);
			}
		}
		
		return list;
	}

	private List<Mossa> getAttackMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			if (m.isAttacco()) {
				list.add(m);
			}
		}
		
		return list;
	}

	/**
	 * Keeps only incanti that carry a status effect and no damage effect.
	 */
	private List<Mossa> getUsableIncantoMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			if (!this.canUseMove(mob, m) && m.isIncanto() && !this.hasDamageEffect(m) && this.hasStatusEffect(m)) {
				list.add(m);
			}
		}
		
		return list;
	}

	private List<Mossa> getUsableAttackMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			if ((m.isAttacco() || m.isIncanto()) && this.isMoveAvailable(m)) {
				list.add(m);
			}
		}
		
		return list;
	}
	
	private List<Mossa> getHealingIncanti(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			
			if (m.isIncanto()) {
				// The break adds a move once even when it has both healing effects.
				for (MossaEffettoType met : m.getEffetti()) {
					if (met == MossaEffettoType.RECUPERO_SALUTE || met == MossaEffettoType.RECUPERO_SALUTE_PARTY) {
						list.add(m);
						break;
					}
				}
			}
		}
		
		return list;
	}

	private void refreshCombatState(Creatura creatura) {
		previewCreatura(creatura, false);
	}

}
