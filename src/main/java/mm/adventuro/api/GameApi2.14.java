package mm.adventuro.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Scudo;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.IndossaEsitoType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.Missione;
import mm.adventuro.utils.MapIndexJson;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Locanda;
import mm.adventuro.world.Orario;

public class GameApi2 implements GameApi {
	private Partita partita;
	private List<Arma> armi;
	private List<Armatura> armature;
	private List<Scudo> scudi;
	private final float attackThreshold;
	private final double baseChance;
	private Map<ClasseType, Object[][]> classTables;
	private Map<ClasseType, AbilitaType[]> abilitaPerClasse;
	private Map<ClasseType, int[]> bonusByClasse;
	private String cartellaBase;
	private boolean loaded;
	private Boolean cached;
	private List<Oggetto> items;
	private Pattern pattern;
	
	@Override
	public boolean isMoveUnlocked(Mossa move) {
        // getEffetti is iterated unguarded and must be non-null; the condition and success lists
        // may be null.
        for (MossaEffettoType type : move.getEffetti()) {
            if (type == MossaEffettoType.DANNO_RIFLESSO)
                return true;
        }
        if (move.getEffettiCondizione() != null) {
            for (MossaEffettoType type : move.getEffettiCondizione()) {
                if (type == MossaEffettoType.DANNO_RIFLESSO)
                    return true;
            }
        }
        if (move.getEffettiSuccesso() != null) {
            for (MossaEffettoType type : move.getEffettiSuccesso()) {
                if (type == MossaEffettoType.DANNO_RIFLESSO)
                    return true;
            }
        }
        return false;
    }
	
	@Override
	public int getBaseHp(ClasseType type) {
        // Positions 1, 5, 6 and any later constants keep 1. A null type throws, since ordinal is
        // called unguarded.
        int val = 1;
        // cases follow the declaration order of ClasseType, counted from 1
        switch (type.ordinal() + 1) {
            case 2, 3, 7, 8, 10 -> val = 3;
            case 4, 9 -> val = 2;
        }

        return val;
    }
	
	@Override
	public String getLocation() {
		return partita == null || partita.getCurrDialogo() == null ? null
				: partita.getCurrDialogo().getImgFile();
	}
	
	@Override
	public List<Mossa> getMovesOf(Creatura creatura) {
		List<Mossa> mosse = new ArrayList<>();
		// Only moves with isAttesa set are returned. An unknown id yields null from getMoveById,
		// and the isAttesa call then throws.
		for (String id : creatura.getMosseID()) {
			Mossa mossa = getMoveById(id);
			if (mossa.isAttesa())
				mosse.add(mossa);
		}
		return mosse;
	}
	
	@Override
	public Locanda getInn(String creatureId) {
		return partita == null ? null : getMap().getLocanda(creatureId);
	}
	
	@Override
	public int getBaseMana(ClasseType type) {
        // A null type, positions 1, 5, 6, 9 and any later constants all keep 2.
        int val = 2;
        if (type != null) {
            // cases follow the declaration order of ClasseType, counted from 1
            switch (type.ordinal() + 1) {
                case 2 -> val = 5;
                case 3, 4, 7, 10 -> val = 3;
                case 8 -> val = 4;
            }
        }

        return val;
    }
	
	@Override
	public Area getCurrentArea() {
		return partita == null ? null : partita.getArea(partita.getParty().getX(), partita.getParty().getY());
	}
	
	@Override
	public boolean isLocked(String table) {
        // Returns false when no game is loaded or a combat is running.
        if (partita == null || isOver())
            return false;
        else {
            // Quest items are checked in the order weapon, off hand, shield, armour. The first
            // result that is not OK returns false and leaves the creature in the list.
            for (Creatura creatura : getCreatures()) {
                if (creatura.getId().equals(table)) {
                    if (creatura.getArma() != null && creatura.getArma().isQuestItem()) {
                        if (useItemOnSelf(creatura, creatura.getArma()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    if (creatura.getOffHand() != null && creatura.getOffHand().isQuestItem()) {
                        if (useItemOnSelf(creatura, creatura.getOffHand()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    if (creatura.getScudo() != null && creatura.getScudo().isQuestItem()) {
                        if (useItemOnSelf(creatura, creatura.getScudo()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    if (creatura.getArmatura() != null && creatura.getArmatura().isQuestItem()) {
                        if (useItemOnSelf(creatura, creatura.getArmatura()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    // Leaving right after the removal keeps the for-each from continuing over the
                    // list it just changed.
                    getCreatures().remove(creatura);
                    break;
                }
            }

            // Also true when no creature has the given id.
            return true;
        }
	}
	
	@Override
	public boolean isPlayable(Creatura c) {
        return getAttack(c) > 0 || getInitiative(c) > 0 || getHitPoints(c) > 0;
    }
	
	@Override
	public List<Mossa> getHiddenMoves(Creatura creatura) {
		if (partita == null)
			return null;
		else if (creatura.getClasse() != null) {
			// Each row is {MossaStileType, Integer max level}; a class with no table entry gives
			// null here and the loop throws.
			Object[][] styles = classTables.get(creatura.getClasse());
			Mossa[] mosse = getMoves();
			List<Mossa> tda = new ArrayList<>();
			// First pass: a move is a candidate when some row of the class table covers its style
			// up to that row's level, and the creature knows neither this move nor another of the
			// same style and level.
			for (Mossa mossa : mosse) {
				for (Object[] style : styles){
					MossaStileType type = (MossaStileType)style[0];
					Integer lvl = (Integer)style[1];
					if (mossa.getStile() == type && mossa.getLivello() <= lvl) {
						boolean next = false;
						for (String id : creatura.getMosseID()) {
							Mossa pmossa = getMoveById(id);
							if (id.equals(mossa.getId()) || 
								(pmossa.getStile() == type && pmossa.getLivello() == mossa.getLivello())) {
								next = true;
								break;
							}
						}
						if (!next) {
							tda.add(mossa);
							// Leaving at the first covering row keeps a move from being added once
							// per matching row.
							break;
						}
					}
				}
			}
			
			List<Mossa> hiddenlist = new ArrayList<>();
			// Second pass: level 0 or 1 candidates are always kept; higher ones only when the
			// creature knows a move of the same style one level lower, e.g. a level 3 move needs a
			// known level 2 move of its style.
			for (Mossa next : tda) {
				if (next.getLivello() <= 1)
					hiddenlist.add(next);
				else {				
					for (String id : creatura.getMosseID()) {
						Mossa pmossa = getMoveById(id);
						if (pmossa.getStile() == next.getStile() &&
								pmossa.getLivello() == next.getLivello()-1) {
							hiddenlist.add(next);
							break;
						}						
					}
				}
			}
			return hiddenlist;
		}
		return null;
	}
	
	@Override
	public Creatura getCreatureById(String id) {
		return partita == null ? null : partita.getCreatura(id);
	}
	
	@Override
	public boolean isBusy() {
        // Needs a loaded game: with partita null, isOver is false and the next term dereferences
        // it.
        return !isOver() && partita.getCurrDialogo() != null && getOptions() != null;
    }
	
	@Override
	public int[] getStartingStats(ClasseType classe) {
		return bonusByClasse.get(classe);
	}	
	
	public int getClasseValue(ClasseType classe) {
		Object[][] tabella = classTables.get(classe);
		int level = 0;
		for (Object[] line : tabella) {
			// Only NO_SCUDO, SCUDO and PARATA rows count; this returns 0 when the class has none
			// of them.
			if (((MossaStileType)line[0] == MossaStileType.NO_SCUDO ||
					(MossaStileType)line[0] == MossaStileType.SCUDO || (MossaStileType)line[0] == MossaStileType.PARATA) &&
					(Integer)line[1] > level)
				level = (Integer)line[1];
		}
		return level;
	}
	
	@Override
	public Mossa getMoveById(String id) {
		if (partita != null) {
			for (Mossa mossa : partita.getMosse()) {
				if (mossa.getId().equals(id))
					return mossa;
			}
		}
		return null;
	}	
	
	@Override
	public boolean isOver() {
        return partita != null && partita.getCombat() != null;
    }
	
	@Override
	public boolean isCaptured(Creatura tile) {
        if (partita != null && tile != null) {
            for (Creatura companion : getParty().get()) {
                // Matched by id, so a different instance of the same companion still counts.
                if (companion.getId().equals(tile.getId()))
                    return true;
            }
        }
        return false;
    }
	
	@Override
	public int getLevel(Creatura creatura) {
        return calcolaDanno(creatura.getArma(), creatura.getClasse());
    }
	
	@Override
	public Oggetto getItemById(String id) {
        Oggetto item;
        if (partita == null)
            item = null;
        else {
            // Lookup order: map items, then the first map creature holding the id, then the party.
            item = getMap().getOggetto(id);
            if (item == null) {
                for (Creatura companion : getMap().getCreature()) {
                    if (companion.getOggetto(id) != null) {
                        item = companion.getOggetto(id);
                        break;
                    }
                }
            }
            if (item == null) {
                item = partita.getParty().getOggetto(id);
            }
        }
        return item;
    }
	
	public Stat getStatBase(ClasseType classe) {
		// A position outside 1 to 10 returns null.
		Stat stat = null;
		// cases follow the declaration order of ClasseType, counted from 1
		switch (classe.ordinal() + 1) {
			case 1:
				stat = new Stat(1, 2, 1, 0); 
				break;
			case 2:
				stat = new Stat(2, 1, 1, 0); 
				break; 
			case 3:
				stat = new Stat(1, 0, 1, 2); 
				break;
			case 4:
				stat = new Stat(1, 1, 1, 1); 
				break;
			case 5:
				stat = new Stat(1, 1, 1, 1); 
				break;
			case 6:
				stat = new Stat(1, 1, 1, 1); 
				break;
			case 7:
				stat = new Stat(1, 1, 1, 1); 
				break;
			case 8:
				stat = new Stat(1, 2, 1, 0); 
				break;
			case 9:
				stat = new Stat(1, 1, 1, 1); 
				break;
			case 10:
				stat = new Stat(1, 1, 1, 1); 
				break;
			default:
				break;
		}
		return stat;
	}
	
	@Override
	public Orario getTime() {
		return partita == null ? null : partita.getOrario();
	}
	
	@Override
	public int getExperience(Creatura creatura) {
        return getKills(creatura) + getHealth(creatura);
    }
	
	@Override
	public List<Missione> getMissions() {
		return partita == null ? null : partita.getMissioni();
	}
	
	@Override
	public boolean isMissionDone(String mID) {
		// True when no game is loaded.
		return partita == null ? true : partita.getCreatureUccise().contains(mID);
	}
	
	@Override
	public int getKills(Creatura creatura) {
        return calcolaDannoTotale(creatura, creatura.getArma());
    }
	
	@Override
	public List<Creatura> getCreatures() {
		return partita == null ? null : partita.getParty().getCompanions();
	}
	
	@Override
	public Area getAreaById(String areaId) {
		return partita == null ? null : getMap().getArea(areaId);
	}	
	
	@Override
	public int getHealth(Creatura creatura) {
		return creatura.getOffHand() == null ? 0
				: calcolaDannoTotale(creatura, creatura.getOffHand());
	}
	
	@Override
	public String getDisplayName(String varName) {
		return partita == null ? null : partita.getVariabili().get(varName);
	}
	
	@Override
	public Set<Creatura> getCompanions2() {
		return partita == null ? null : partita.getCompanionsFound();
	}
	
	@Override
	public float getWeight(String regionId) {
		return partita == null ? 0.0f : (float)partita.getFama(regionId);
	}
	
	@Override
	public int getDefense(Creatura creatura) {
		return creatura.getOffHand() == null ? 0 : 
				calcolaDanno(creatura.getOffHand(), creatura.getClasse());
	}
	
	@Override
	public Party getParty() {
		return partita == null ? null : partita.getParty();
	}
	
	@Override
	public float getRate(String regionId) {
		return partita == null ? 0.0f : (float)partita.getReputazione(regionId);
	}
	
	@Override
	public List<Creatura> getNearby(Creatura creatura) {
        if (partita != null && isOver()) {
            List<Creatura> creatureNearby = new ArrayList<>();
            // Only during combat: collects other combatants in ATTACCO whose target has the same
            // id as the given creature. Matching is by id, not by reference.
            for (Creatura next : getCombat().getCreature()) {
                if (next != creatura) {
                    InfoCreaturaCombat info = getCombat().getMapInfo().get(next);
                    if (info != null && info.getStato() == StatoCreaturaType.ATTACCO &&
                            info.getParams() instanceof Creatura &&
                            ((Creatura)info.getParams()).getId().equals(creatura.getId()))
                        creatureNearby.add(next);
                }
            }
            return creatureNearby;
        }
        return null;
    }
	
	@Override
	public boolean isSaving() {
		// Same precondition as isBusy, since partita is read whenever no combat is running.
		if (!isOver()) {
			if (partita.isGameOverWin())
				return true;
			else {
				for (Creatura tmp : partita.getParty().get()) {
					// Any living member with Sazio above 0 makes this false.
					if (tmp.getSazio() > 0 && !tmp.isDead())
						return false;
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int getAttack(Creatura creatura) {
        // Points index 0 here; getInitiative uses 1 and getHitPoints uses 2.
        return previous(creatura.getLivello()) - spentPoints(creatura, 0);
	}
	
	@Override
	public String getDescription(String id) {
		List<MapIndexJson> mapList = getMapIndex();
		if (mapList != null) {
			for (MapIndexJson index : mapList) {
				// Either language name matches; both must be non-null in every entry.
				if (index.getEn().equals(id) || index.getIt().equals(id))
					return index.getFolder();
			}
		}
		return null;
	}
	
	@Override
	public Mossa[] getMoves() {
		return partita == null ? null : partita.getMosse();
	}
	
	@Override
	public int getCount(String locandaId) {
        // Needs a loaded game and a known inn id; the result is aggiungiFama of the cost times the
        // party size.
        return aggiungiFama(getMap().getLocanda(locandaId).getCosto()) * partita.getParty().get().length;
    }
	
	@Override
	public int getInitiative(Creatura creatura) {
        int val = 0;
        Abilita[] abilita = creatura.getAbilita();
        float tot = 0.0f;
        for (Abilita abi : abilita) {
            tot = AdventuroUtils.preciseAdd(tot, abi.getValore());
        }
        // Ability values are summed with preciseAdd, and a total of 3.0 or more yields 0.
        if (tot >= 3.0f)
            return val;
        else {
            // Math.min here mixes int and float, and the cast truncates toward zero. Example:
            // level 4, 5 points spent, abilities totalling 2.4 gives min(30 - 5, 60) = 25.
            val = (int)Math.min((creatura.getLivello()-1) * 10 - spentPoints(creatura, 1),
                    AdventuroUtils.preciseMultiply(3.0f - tot, 100.0f));
        }
        return val;
    }
	
	@Override
	public Combat getCombat() {
		return partita == null ? null : partita.getCombat();
	}
	
	@Override
	public int getCombatRound() {
		// 0 outside combat.
		return partita == null ? 0 : (isOver() ? getCombat().getRound() : 0);
	}
	
	@Override
    public int getHitPoints(Creatura creatura) {
        // Integer division; the result never exceeds getAttack for the same creature.
        return Math.min(getAttack(creatura), previous(creatura.getLivello() + 1) / 2 -
                spentPoints(creatura, 2));
    }
	
	@Override
	public void setCurrentMap(String area) {
		if (partita != null)
			partita.setMissioneTracked(area);
	}
	
	@Override
	public double getDifficulty() {
		return 20.0;
	}
	
	@Override
	public String getNameOf(String name) {
		return name == null ? null : formatText(name);
	}	
	
	@Override
	public MossaStileType getMoveStyle(Creatura creatura) {
		// A non-melee main weapon decides the style before anything else, and a null weapon falls
		// through to the melee checks.
		if (creatura.getArma() != null && creatura.getArma().getPortata() != PortataType.MISCHIA)
			return MossaStileType.DISTANZA;
		else {
			// The off hand is tested before the shield, so a melee off hand together with a shield
			// gives MISCHIA_MISCHIA.
			if (creatura.getOffHand() == null && creatura.getScudo() == null)
				return (creatura.getArma() != null && creatura.getArma().isDueMani()) ? 
						MossaStileType.DUE_MANI : MossaStileType.MISCHIA;
			else if (creatura.getOffHand() != null && 
					creatura.getOffHand().getPortata() == PortataType.MISCHIA)
				return MossaStileType.MISCHIA_MISCHIA;
			else if (creatura.getOffHand() != null && 
					creatura.getOffHand().getPortata() != PortataType.MISCHIA)
				return MossaStileType.MISCHIA;
			else if (creatura.getScudo() != null)
				return MossaStileType.MISCHIA_SCUDO;
			else
				return MossaStileType.DISTANZA;
		}
	}
		
	@Override
	public MossaStileType getPreferredStyle(Creatura creatura) {
		MossaStileType type = null;
		int livello = 0;
		boolean hasPotere = false;
		int attackLevel = 0;
		
		for (String id : creatura.getMosseID()) {
			Mossa mossa = getMoveById(id);
			if (mossa.isIncanto() && mossa.getLivello() > livello) {
				type = mossa.getStile();
				livello = mossa.getLivello();
			}
			if (mossa.getStile() == MossaStileType.NATURALE)
				hasPotere = true;
			if (mossa.isAttacco() && mossa.getLivello() > attackLevel)
				attackLevel = mossa.getLivello();
		}
		
		// A spell style is kept only when its level is strictly above the best attack level, so
		// equal levels fall back to NATURALE or the equipment style. Among spells, the first one
		// seen at the top level wins.
		if (type == null || livello <= attackLevel) {
			if (hasPotere)
				type = MossaStileType.NATURALE;
			else
				type = getMoveStyle(creatura);
		}
		
		return type;
	}

	@Override
	public void showMessage(String newImage) {
		this.cartellaBase = newImage;
	}

	@Override
	public int[] getDice() {
		return partita == null ? null : partita.getMappa().getBounds();
	}

	@Override
	public double getTimeScale() {
		return partita == null ? 0 : 
			partita.getFama(getCurrentArea().getRegione().getId());
	}

	@Override
	public int getMaxHp(Creatura next) {
		if (partita != null && isOver()) {
			InfoCreaturaCombat info = getCombat().getMapInfo().get(next);
			// Rounds left until the creature's end round, floored at 0: end round 5 at round 3
			// gives 2, and at round 7 gives 0.
			return info == null ? 0 : Math.max(0, info.getEndRound() - getCombatRound());
		}
		return 0;
	}

	@Override
	public boolean isVisited(String area) {
		return partita == null ? false : partita.getAreeVisitate().contains(area);
	}

	@Override
	public double getMultiplier() {
		return partita == null ? 0 : 
			partita.getReputazione(getCurrentArea().getRegione().getId());
	}
    
    @Override
    public float getMoveCost(Creatura creatura) {
        float buff = creatura.getClasse() != null && creatura.getClasse() == ClasseType.GUERRIERO ? 1.5f : 1.0f; 
        // With armour the subtracted term is capped at 1, so the result is never below 0; without
        // armour it is 1. Example: reduction 0.6 on a GUERRIERO gives 1 - min(1, 0.4 * 1.5) = 0.4.
        return AdventuroUtils.preciseSubtract(1.0f, 
                creatura.getArmatura() != null ? Math.min(1.0f, 
                        AdventuroUtils.preciseMultiply(1.0f - creatura.getArmatura().getRiduzioneCritico(), 
                                buff)) : 
                                    0.0f);
    }
    
    @Override
    public float getMovePoints(Creatura creatura) {
        float buff = creatura.getClasse() != null && creatura.getClasse() == ClasseType.GUERRIERO ? 1.5f : 1.0f;
        // Capped at 1: absorption 0.5 with the 1.5 buff gives 0.75, while 0.8 gives 1.2, clamped
        // to 1. Without armour it is 0.
        return creatura.getArmatura() != null ? 
                Math.min(1.0f, AdventuroUtils.preciseMultiply(creatura.getArmatura().getAssorbimento(), buff)) 
                                : 0.0f;
    }

	@Override
	public Partita getSession() {
		return partita;
	}

	@Override
	public List<MapIndexJson> getMapIndex() {
		try {
			// The file is read on every call. An IOException or a null parse gives null; otherwise
			// a new mutable list is returned.
			MapIndexJson[] template = AdventuroUtils.loadJson("mappe/index.json",
					MapIndexJson[].class);
			if (template != null) {
				List<MapIndexJson> list = new ArrayList<>();
				for (MapIndexJson map : template) {
					list.add(map);
				}
				return list;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}	

	@Override
	public void resetCreature(Creatura creatura) {
		// The current items are captured before the setters overwrite them, so active and back
		// sets swap; calling this twice restores the original loadout.
		Arma weapon = creatura.getArma();
		Arma offhand = creatura.getOffHand();
		Scudo shield = creatura.getScudo();
		creatura.setScudo(creatura.getBackScudo());
		creatura.setArma(creatura.getBackArma());
		creatura.setOffHand(creatura.getBackOffHand());
		creatura.setBackOffHand(offhand);
		creatura.setBackArma(weapon);
		creatura.setBackScudo(shield);
		previewCreatura(creatura, true);
	}

	
}
