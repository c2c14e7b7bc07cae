package mm.adventuro.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.InfoCuraFatta;
import mm.adventuro.api.combat.InfoRecuperoCausato;
import mm.adventuro.api.results.GlobalEventOutcome;
import mm.adventuro.api.results.MissionResult;
import mm.adventuro.check.AbstractCheck;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.EventoGlobaleEsitoType;
import mm.adventuro.enums.EventoType;
import mm.adventuro.enums.MissioneEsitoType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.eventi_globali.EventoGlobale;
import mm.adventuro.quest.Missione;
import mm.adventuro.quest.MissionePasso;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Orario;

public class GameApi2 implements GameApi {
    private Partita partita;
    private List<Arma> armi;
    private List<Armatura> armature;
    private Random random = new Random(System.currentTimeMillis());
    private Map<ClasseType, Object[][]> classTables;
    private Map<ClasseType, int[]> bonusByClasse;
    private String cartellaBase;
    private List<Oggetto> items;
    private Pattern pattern;

    /**
     * Only the first i attackers are rolled, bounded by the list size. The result is true only if
     * every roll succeeded, including when no roll happens. A paladin heals once per success,
     * scaled by 1 + level/10, so level 5 gives 1.5.
     */
    private boolean applyRecovery(Creatura creatura, int i, InfoCreaturaCombat combat) {
        List<InfoCreaturaCombat> attaccanti = getAttackingCombats(creatura);
        boolean ret = true;
        for (int j = 0; j < i && j < attaccanti.size(); j++)
            if (rollConsumoChance(combat)) {
                attaccanti.get(j).setStato(StatoCreaturaType.RECUPERO);
                combat.getListaRecuperoCausato().add(new InfoRecuperoCausato(attaccanti.get(j).getCreatura()));
                if (creatura.getClasse() == ClasseType.PALADINO) {
                    int cura = curaSalute(creatura, 1.0f + creatura.getLivello() / 10.0f);
                    combat.getListaCuraFatta().add(new InfoCuraFatta(creatura, cura));
                }
            }
            else
                ret = false;
        return ret;
    }

    private boolean applyWeaponHit(Creatura creatura, Arma arma, Creatura creaturabattuta) {
        boolean ret = false;
        // A ranger with a melee weapon always applies the effect. Otherwise the first roll must
        // not exceed 0.5 plus the weapon's critical, so a critical of 0.1 gives 60%, and the
        // second roll must beat the target's Tenacia.
        if (arma != null && ((creatura.getClasse() == ClasseType.RANGER && arma.getPortata() == PortataType.MISCHIA) || (!(random.nextFloat() > 0.5f + arma.getCritico()) &&
                !(random.nextFloat() <= creaturabattuta.getAbilitaValue(AbilitaType.Tenacia))))) {
            switch (arma.getTipo()) {
                case TAGLIO:
                    // Slashing adds the weapon damage to index 1 of the target's imbalance array.
                    creaturabattuta.getStats().getSbilanciamento()[1] += (double) arma.getDanno();
                    ret = true;
                    break;
                case PERFORAZIONE:
                    InfoCreaturaCombat info = getCombat().getMapInfo().get(creaturabattuta);
                    // Piercing affects only a target present in the combat map and not already
                    // unbalanced.
                    if (info != null && info.getStato() != StatoCreaturaType.SBILANCIATO) {
                        info.setStato(StatoCreaturaType.RECUPERO);
                        getCombat().getMapInfo().get(creatura).getListaRecuperoCausato().add(new InfoRecuperoCausato(creaturabattuta));
                        ret = true;
                    }
                    break;
                case IMPATTO:
                    if (random.nextFloat() > creaturabattuta.getAbilitaValue(AbilitaType.RiparareCostruire) && creaturabattuta.getArmatura() != null) {
                        creaturabattuta.remove(creaturabattuta.getArmatura());
                        // Combat state is refreshed only for creatures with a class, but removing
                        // the armor counts as a hit either way.
                        if (creaturabattuta.getClasse() != null) {
                            refreshCombatState(creaturabattuta);
                            ret = true;
                        }
                        else
                            ret = true;
                    }
                    break;
            }
        }
        return ret;
    }

    private boolean isDamagingEffect(MossaEffettoType tipo) {
        return tipo == MossaEffettoType.DANNO_AREA || tipo == MossaEffettoType.DANNO_ARMA || tipo == MossaEffettoType.INTERROMPE_MOVIMENTO ||
                tipo == MossaEffettoType.INTERROMPE_DIFESA || tipo == MossaEffettoType.RECUPERO_SALUTE || tipo == MossaEffettoType.SBILANCIA ||
                tipo == MossaEffettoType.SBILANCIA_AREA || tipo == MossaEffettoType.DANNO_ARMA_X2 || tipo == MossaEffettoType.DANNO_ARMA_x2_AREA ||
                tipo == MossaEffettoType.DANNO_ARMA_VELENO || tipo == MossaEffettoType.DANNO_ARMA_VELENO_AREA || tipo == MossaEffettoType.DANNO_ARMA_VELENO_X2;
    }


    private boolean isEventTriggered(EventoGlobale item) {
        // An event counts as triggered while its id maps to a non-null time.
        return partita.getEventiInnescati().get(item.getId()) != null;
    }

    // Returns {horse lost, cart lost, provisions lost}
    private Object[] rollTravelLosses(double prob) {
        // Each loss rolls independently against the same chance. A best Conoscenze of 0.3 with
        // prob 0.5 gives 0.35.
        double d = (1.0f - getBestAbility(AbilitaType.Conoscenze)) * prob;
        boolean perseCavallo = false, perseCarro = false;
        int daMangiare = 0;
        if (partita.getParty().isCavallo() && random.nextDouble() <= d) {
            partita.getParty().setCavallo(false);
            perseCavallo = true;
        }
        if (partita.getParty().isCarro() && random.nextDouble() <= d) {
            partita.getParty().setCarro(false);
            // The caps are read after the cart is gone, so provisions and gold are cut to the
            // limits without it.
            int diff = getMaxProvviste();
            if (partita.getParty().getProvviste() > diff)
                partita.getParty().setProvviste(diff);
            diff = getMaxOro();
            if (partita.getParty().getOro() > diff)
                partita.getParty().setOro(diff);
            perseCarro = true;
        }
        // The > 0 guard keeps nextInt from getting a zero bound. The amount lost is 1 to all
        // current provisions.
        if (partita.getParty().getProvviste() > 0 && random.nextDouble() <= d) {
            daMangiare = random.nextInt(partita.getParty().getProvviste()) + 1;
            partita.getParty().setProvviste(partita.getParty().getProvviste() - daMangiare);
        }
        return new Object[]{perseCavallo, perseCarro, daMangiare};
    }

    // Falls back to the default world map when the map's own file is missing
    private String[] buildMapPaths(String mapName, String pathName1, String pathName2) {
        String path1 = "mappe/" + mapName + (cartellaBase == null ? "" : ("/" + cartellaBase)) + "/" + pathName1;
        String path2 = "mappe/" + mapName + (cartellaBase == null ? "" : ("/" + cartellaBase)) + "/" + pathName2;
        // Only the first path is checked for existence. The second is returned as built, and a
        // null cartellaBase drops the subfolder.
        String mondoPath = AdventuroUtils.fileExists(path1) ? path1 : ("default" + (cartellaBase == null ? "" : ("/" + cartellaBase)) + "/mondo.txt");
        return new String[]{mondoPath, path2};
    }

    private double getAthleticsBonus() {
        // 0.2 per point of the party's best Atletica, so 0.5 gives 0.1.
        return 0.2d * partita.getParty().getMigliorValore(AbilitaType.Atletica);
    }

    private boolean isNight2() {
        // Night covers hours 21 through 6 inclusive. Hours 7 to 20 are day.
        return partita.getOrario().getOra() >= 21 || partita.getOrario().getOra() <= 6;
    }

    private List<MissionResult> updateMissions() {
        List<MissionResult> ret = new ArrayList<>();
        for (Missione m : getMissions()) {
            if (!m.isCompleta()) {
                // Success is tested before failure, so a step that meets both counts as a success.
                if (isPassoCompleted(m.getPassoCorrente().getSuccesso())) {
                    // next() returning false means there was no further step, so the mission is
                    // complete.
                    if (m.next()) {
                        ret.add(new MissionResult(m.getId(), MissioneEsitoType.MISSIONE_PROSSIMO_PASSO));
                        MissionePasso mp = m.getPassoCorrente();
                        // The start time is reset only when the new step has a time limit. It is
                        // cloned so later clock changes do not shift it.
                        if (mp.getSuccesso().getTempoMax() != null || (mp.getFallimento() != null && mp.getFallimento().getTempoMax() != null))
                            m.setInizio(partita.getOrario().clone());
                        // Combat starts only when the id and multi arrays have equal length. Ids
                        // flagged multi go to the second list, and an empty list is passed as
                        // null.
                        if (mp.getStartCombatCreatureID() != null && mp.getStartCombatCreatureMulti() != null && mp.getStartCombatCreatureID().length == mp.getStartCombatCreatureMulti().length) {
                            List<String> singole = new ArrayList<>();
                            List<String> multiple = new ArrayList<>();
                            for (int i = 0; i < mp.getStartCombatCreatureID().length; i++)
                                if (!mp.getStartCombatCreatureMulti()[i])
                                    singole.add(mp.getStartCombatCreatureID()[i]);
                                else
                                    multiple.add(mp.getStartCombatCreatureID()[i]);
                            String[] combatCreaturesIds = singole.size() == 0 ? null : new String[singole.size()];
                            String[] combatCreaturesIdsMulti = multiple.size() == 0 ? null : new String[multiple.size()];
                            if (combatCreaturesIds != null)
                                singole.toArray(combatCreaturesIds);
                            if (combatCreaturesIdsMulti != null)
                                multiple.toArray(combatCreaturesIdsMulti);
                            // Enemy count runs from the party size up to three times the party
                            // size minus one. For a party of 2, that is 2 to 5. An empty party
                            // makes nextInt(0) throw.
                            partita.setCombat(createCombat(combatCreaturesIds, combatCreaturesIdsMulti, getPartyIds().length, getPartyIds().length + random.nextInt(getPartyIds().length * 2), false, null));
                        } else if (mp.getStartDialogoID() != null) {
                            Dialogo d = getMap().getDialogo(mp.getStartDialogoID());
                            if (d != null) {
                                if (partita.getCurrDialogo() == null)
                                    partita.setCurrDialogo(d);
                                else
                                    partita.accodaDialogo(d);
                            }
                        }
                    } else {
                        m.setSuccess(true);
                        if (m.getRicompensa() != null) {
                            partita.getParty().setOro(partita.getParty().getOro() + m.getRicompensa().getOro());
                            // Party members are tracked so that companions who are also in the
                            // party get the XP only once.
                            Set<String> set = new HashSet<>();
                            for (Creatura c : getParty().get()) {
                                grantXp(c, m.getRicompensa().getXp());
                                set.add(c.getId());
                            }
                            for (Creatura c : partita.getCompanionsFound())
                                if (!set.contains(c.getId()))
                                    grantXp(c, m.getRicompensa().getXp());
                            if (m.getRicompensa().getOggettiID() != null) {
                                for (String id : m.getRicompensa().getOggettiID())
                                    partita.getParty().getEquip().add(getMap().getOggetto(id));
                            }
                            if (m.getRicompensa().getDialogo() != null) {
                                if (partita.getCurrDialogo() == null)
                                    partita.setCurrDialogo(m.getRicompensa().getDialogo());
                                else
                                    partita.accodaDialogo(m.getRicompensa().getDialogo());
                            }
                        }
                        ret.add(new MissionResult(m.getId(), m.getRicompensa()));
                        if (m.isFinalQuest())
                            partita.setGameOverWin(true);
                        if (partita.getMissioneTracked() != null && partita.getMissioneTracked().equals(m.getId()))
                            partita.setMissioneTracked(null);
                    }
                } else if (isPassoCompleted(m.getPassoCorrente().getFallimento())) {
                    m.setFallita();
                    ret.add(new MissionResult(m.getId(), MissioneEsitoType.MISSIONE_FALLITA));
                    if (m.isFinalQuest())
                        partita.setGameOverWin(true);
                }
            }
        }
        return ret;
    }

    private List<GlobalEventOutcome> triggerGlobalEvents() {
        List<GlobalEventOutcome> ret = new ArrayList<>();
        if (getMap().getEventiGlobali() != null) {
            for (EventoGlobale item : getMap().getEventiGlobali()) {
                boolean triggered = isEventTriggered(item);
                // A single event fires only once. Any event already triggered stays silent until
                // its stored time plus the fixed Orario offset is past the current time. The
                // stored time is cloned first so that add() does not move the recorded trigger
                // time. A null probability means no roll.
                if (!(item.getTipo() == EventoType.SINGOLO && triggered) && !(triggered && partita.getEventiInnescati().get(item.getId()).clone().add(new Orario(0, 12, 0, 0)).after(getTime())) &&
                        !(item.getTipo() == EventoType.GIORNO && !isPaused()) && !(item.getTipo() == EventoType.NOTTE && isPaused()) && !(item.getProb() != null && random.nextFloat() > item.getProb()) &&
                        !(item.getOrario() != null && ((item.isOrarioAfter() && !getTime().after(item.getOrario())) || (!item.isOrarioAfter() && getTime().after(item.getOrario()))))) {
                    // Each non-null filter must match (one listed region, one listed area type,
                    // one listed area id), and every check must pass.
                    boolean contains = true;
                    if (item.getRegionID() != null) {
                        String regionId = getCurrentArea().getRegione().getId();
                        contains = false;
                        for (String id : item.getRegionID())
                            if (regionId.equals(id)) {
                                contains = true;
                                break;
                            }
                    }
                    if (contains && item.getAreeTipo() != null) {
                        AreaType tipo = getCurrentArea().getTipo();
                        contains = false;
                        for (AreaType areaTipo : item.getAreeTipo())
                            if (tipo == areaTipo) {
                                contains = true;
                                break;
                            }
                    }
                    if (contains && item.getAreeID() != null) {
                        String areaId = getCurrentArea().getId();
                        contains = false;
                        for (String id : item.getAreeID())
                            if (areaId.equals(id)) {
                                contains = true;
                                break;
                            }
                    }
                    if (contains && item.getChecks() != null)
                        for (AbstractCheck check : item.getChecks())
                            if (!check.check(getParty(), this)) {
                                contains = false;
                                break;
                            }
                    if (contains) {
                        Dialogo dialogo = getMap().getDialogo(item.getDialogoID());
                        dialogo = filterDialogo(dialogo, true);
                        if (dialogo != null) {
                            // The time is recorded only when the filtered dialog exists, so an
                            // event whose dialog filters to null is not marked and can fire on a
                            // later call. The clone keeps the record from following the clock.
                            partita.getEventiInnescati().put(item.getId(), getTime().clone());
                            if (partita.getCurrDialogo() == null)
                                partita.setCurrDialogo(dialogo);
                            else
                                partita.accodaDialogo(dialogo);
                            ret.add(new GlobalEventOutcome(EventoGlobaleEsitoType.OK));
                            // At most one event fires per call, so the result holds zero or one
                            // entry, and earlier events in the map's list take priority.
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

}
