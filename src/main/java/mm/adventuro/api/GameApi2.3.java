package mm.adventuro.api;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.results.ActionResult;
import mm.adventuro.api.results.ValueBag;
import mm.adventuro.api.results.MissionResult;
import mm.adventuro.api.results.StatusResult;
import mm.adventuro.api.results.BaseResult;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.InfoRecuperoCausato;
import mm.adventuro.check.CheckCompanion;
import mm.adventuro.check.CheckCreatura;
import mm.adventuro.check.CheckMissione;
import mm.adventuro.check.CheckOggetto;
import mm.adventuro.dialogs.CheckOpzione;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Azione;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.Missione;
import mm.adventuro.quest.MissionePasso;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Orario;

public class GameApi2 implements GameApi {
    
    private static int[] baseStamina;
    private static int[] baseConcentrazione;
    private static int[] baseUpgradeE;
    
    private Partita partita;

    private List<Arma> armi;
    private List<Armatura> armature;
    private List<Scudo> scudi;

    private Random random = new Random(System.currentTimeMillis());

    private final float attackThreshold;
    private final double baseChance;

    private Map<ClasseType, AbilitaType[]> abilitaPerClasse;
    private Map<ClasseType, int[]> bonusByClasse;
    
    private String cartellaBase;
    
    private boolean loaded;

    private Boolean cached;

    private List<Oggetto> oggetti;

    private Pattern pattern;

    /**
     * Each other party member with satiety at or below 0 adds 20% of the original value. With a
     * cart or horse nothing is added. For example, 10 with two hungry companions gives 14.
     */
    private double applicaBonusSazio(Creatura c, double val) {
        int mob = 0;
        
        // applica malus fame
        if (!getParty().isCarro() && !getParty().isCavallo()) {
            for (Creatura cr : getParty().get()) {
                if (cr != c && cr.getSazio() <= 0) {
                    mob++;
                }
            }
            val += mob * (0.2f * val);
        }
        return val;
    }
    
    /**
     * Resets loaded on every hit, so afterwards it is true only when a shaman survived this hit.
     * The net damage returned is not reduced to the health the target had left.
     */
    private double infliggiDanno(Creatura bersaglio, int dannoLordo, boolean puro) {
        loaded = false;

        double dannoNetto = puro ? dannoLordo : scaleByArmatura(bersaglio, dannoLordo);
        bersaglio.getStats().getSalute()[1] -= dannoNetto;

        // Salute[1] is current health and salute[0] the maximum. Only health below zero enters
        // this branch.
        if (bersaglio.getStats().getSalute()[1] < 0) {

            // lo sciamano può sopravvivere con 1 di salute
            boolean resisti = false;
            if (bersaglio.getClasse() != null
                    && bersaglio.getClasse() == ClasseType.SCIAMANO) {

                // Survival chance is 2% per level, capped at 50%: level 10 gives 20%, level 25 and
                // above gives 50%.
                int delta = Math.min(50, bersaglio.getLivello() * 2);
                int rnd = random.nextInt(100);

                resisti = rnd < delta;
            }

            if (resisti) {
                bersaglio.getStats().getSalute()[1] = 1;
                loaded = true;

            } else {
                // evento: creatura uccisa
                bersaglio.getStats().getSalute()[1] = 0;
                // A dead creature's imbalance is set to its maximum.
                bersaglio.getStats().getSbilanciamento()[1] = bersaglio.getStats().getSbilanciamento()[0];
                InfoCreaturaCombat info = getCombat().getMapInfo().get(bersaglio);
                // Recovery is applied only to a creature with a move in progress whose end round
                // is already before the current round.
                if (info != null && info.getMossa() != null && info.getEndRound() < getCombatRound()) {
                    info.setStato(StatoCreaturaType.RECUPERO);
                    info.getListaRecuperoCausato().add(new InfoRecuperoCausato(bersaglio));
                }
                partita.getCreatureUccise().add(bersaglio.getId());
            }
        }
        return dannoNetto;
    }

    // ------------------------------------------------------------------------
    // ATTIVITA'
    // ------------------------------------------------------------------------

    private double calcolaConsumoSazio(Creatura creaturaSpecifica, Orario orarioConsumo) {
        if (creaturaSpecifica.getUltimoCheckSazio() == null) {
            return 0;
        }
        Abilita tenacia = creaturaSpecifica.getAbilita(AbilitaType.Tenacia);
        double valoreTenacia = tenacia == null ? 0 : tenacia.getValore();
        return (1 - valoreTenacia * 0.5) *
                ((orarioConsumo.toOre()- creaturaSpecifica.getUltimoCheckSazio().toOre()) / 50.0);
    }

    /**
     * Moves from a toward b by fraction t of their distance. With a=10, b=4, t=0.25 the result is
     * 8.5. t=0 gives a and t=1 gives b.
     */
    private float interpola (float a, float b, float t) {
        return ((a > b) ? -1 : 1) * (Math.abs(a - b) * t) + a;
    }

    /**
     * A null adjust becomes a random amount in [0, 0.1). The best of Religione and Storia adds
     * half of itself times delta: 0.1 with 0.6 gives 0.13. Fame is clamped to [0, 1] in the
     * current region, but the unclamped delta is returned.
     */
    private float aggiungiFama(Float adjust) {
        float delta = adjust == null ? random.nextFloat()*.1f : adjust;
        delta += Math.max(partita.getParty().getMigliorValore(AbilitaType.Religione),
                partita.getParty().getMigliorValore(AbilitaType.Storia)) * delta * 0.5f;
        Area curr = getCurrentArea();
        partita.setFama(curr.getRegione().getId(), partita.getFama(curr.getRegione().getId()) + delta);
        // 1 è il massimo
        if (partita.getFama(curr.getRegione().getId()) > 1) {
            partita.setFama(curr.getRegione().getId(), 1);
        } else if (partita.getFama(curr.getRegione().getId()) < 0) {
            // 0 è il minimo
            partita.setFama(curr.getRegione().getId(), 0);
        }
        return delta;
    }
    
    /**
     * The value is clamped to [0, 1]. In range it returns val. Above 1 it returns only the excess:
     * 0.8 + 0.5 stores 1 and returns 0.3.
     */
    private float modificaAbilita(Abilita a, float val) {
        a.setValore(a.getValore() + val);
        float rimanenza = val;
        if (a.getValore() > 1) {
            rimanenza = a.getValore() - 1;
            a.setValore(1);
        } else if (a.getValore() < 0) {
            rimanenza += a.getValore();
            a.setValore(0);
        }
        return rimanenza;
    }

    /**
     * The heal is factor × (Medicina + 1), scaled by the share of the move's consumption actually
     * used. rec must have a move.
     */
    private float calcolaCuraMedicina(Creatura med, float medicinaFactor, InfoCreaturaCombat rec) {
        return (med.getAbilitaValue(AbilitaType.Medicina) * medicinaFactor + medicinaFactor) *
                ((float) (rec.getConsumoUsato() / rec.getMossa().getConsumo()));
    }

    /**
     * Unarmed damage is 1. A barbarian in melee gets ×1.5, truncated by the int cast: 7 becomes
     * 10.
     */
    private int calcolaDanno(Arma a, ClasseType classe) {
        int danno = a == null ? 1 : a.getDanno();
        if (a != null && a.getPortata() == PortataType.MISCHIA && classe != null && classe == ClasseType.BARBARO) {
            danno = (int) AdventuroUtils.preciseMultiply(danno, 1.5f);
        }
        return danno;
    }
    
    /**
     * The heal is robustezza × salute, capped at missing health and never negative. Robustezza 20
     * and 0.5 give 10, but only 6 if 6 is missing. The full double is added while the int returned
     * is truncated.
     */
    private int curaSalute(Creatura c, float salute) {
        // cura salute in base alla robustezza; non supera salute massima
        double salute_recuperata = Math.min(c.getStats().getRobustezza() * salute, c.getStats().getSalute()[0] - c.getStats().getSalute()[1]);

        salute_recuperata = salute_recuperata < 0 ? 0 : salute_recuperata;
        c.getStats().getSalute()[1] += salute_recuperata;

        return (int) salute_recuperata;
    }

    /**
     * Ranged weapons scale with equilibrio. Melee and unarmed scale with muscoli. Each point adds
     * 5% of base damage: 10 with muscoli 4 gives 12.
     */
    private int calcolaDannoTotale(Creatura c, Arma a) {
        int danno = calcolaDanno(a, c.getClasse());
        // miglioramento attributi
        if (a != null && a.getPortata() != PortataType.MISCHIA) {
            if (a != null && a.getPortata() != PortataType.MISCHIA) {
                danno += (int) AdventuroUtils.preciseMultiply(c.getStats().getEquilibrio() * danno, 0.05f);
            }
        } else {
            danno += (int) AdventuroUtils.preciseMultiply(c.getStats().getMuscoli() * danno, 0.05f);
        }
        return danno;
    }

    /**
     * Turns the check's text into the object it names, according to the check type. Other check
     * types keep the text. Only the mission branch skips a null description.
     */
    private Object risolviCheck(CheckOpzione option) {
        Object eventoCheckParam = option.getCheckDesc();
        if (option.getCheck() instanceof CheckOggetto) {
            eventoCheckParam = partita.getOggetto(eventoCheckParam.toString());
        } else if (option.getCheck() instanceof CheckMissione && eventoCheckParam != null) {
            eventoCheckParam = getMission(eventoCheckParam.toString());
        } else if (option.getCheck() instanceof CheckCreatura) {
            eventoCheckParam = partita.getCreatura(eventoCheckParam.toString());
        } else if (option.getCheck() instanceof CheckCompanion) {
            eventoCheckParam = partita.getCreatura(eventoCheckParam.toString());
        }
        return eventoCheckParam;
    }

    // lascia solo le mosse di movimento utilizzabili dalla classe
    private List<Mossa> mosseMovimento(ClasseType classe, Mossa[] mosse) {
        List<Mossa> filtered = new ArrayList<>();
        int maxEnergia = getBaseHp(classe);
        if (mosse == null) {
            mosse = partita.getMosse();
        }
        for (Mossa m : mosse) {
            if (m.getStile() == MossaStileType.MOVIMENTO && m.getLivello() <= maxEnergia) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    // esegue l'azione e ne restituisce il risultato
    private ActionResult eseguiAzione(Azione azione) {
        if (azione == null) {
            partita.setCurrDialogo(null);
            return new ActionResult(null);
        } else {
            // abilita automaticamente dialoghi con evento
            partita.setCurrDialogo(azione.getDialogo());
        }
        
        if (azione.getTipo() == null) {
            return new ActionResult(azione);
        }
        switch (azione.getTipo()) {
            case COMBAT: {
                return new ActionResult(azione);
            }
            case MISSIONE: {
                // PREPARAZIONE (NO COMPLETAMENTO O FALLIMENTO)
                // imposta valore iniziale di tempo

                Missione m = getMap().getMissione(azione.getMissioneID());
                // The start time is stored as a clone because the game clock is advanced in place
                // with add.
                m.setInizio(partita.getOrario().clone());
                // controlla tipi di aree random e assegna area specifica
                for (MissionePasso p : m.getPassi()) {
                    if (p.getSuccesso().getAreaTipoRandom() != null) {
                        // è una tipo di area
                        assignReachableArea(p.getSuccesso());
                    } else if (p.getSuccesso().isAreaFineComeAreaInizio()) {
                        p.getSuccesso().setAreaRaggiuntaID(getCurrentArea().getId());
                    }
                    if (p.getFallimento() != null && p.getFallimento().getAreaTipoRandom() != null) {
                        // è una tipo di area
                        assignReachableArea(p.getFallimento());
                    } else if (p.getFallimento() != null && p.getFallimento().isAreaFineComeAreaInizio()) {
                        p.getFallimento().setAreaRaggiuntaID(getCurrentArea().getId());
                    }
                }
                partita.getMissioni().add(m);

                return new ActionResult(azione);
            }
            case RIGIOCA: {
                StatusResult status = spostaParty(partita.getParty().getPrevX(), partita.getParty().getPrevY());
                return new ActionResult(azione).setStatus(status);
            }
            case VAIAREAID: {

                Area a = partita.getArea(azione.getMoveAtAreaID());
                StatusResult status = spostaParty(a.getX(), a.getY(), false);
                // spostaParty can replace the current dialogue with the area's one, so the
                // action's dialogue is set again after the move.
                partita.setCurrDialogo(azione.getDialogo());

                return new ActionResult(azione).setStatus(status);
            }
            case COMBATSUCCESSO: {
                // avvia un combat con i mob indicati o casuali della zona
                partita.setCombat(creaCombat(
                        azione.getMobsID(),
                        azione.getMobsID() == null && azione.getRandomMobsID() == null
                                || azione.getRandomMobsID() != null && azione.getRandomMobsID().length == 0 ?
                                getCurrentArea().getZona().getMobsID() :
                                azione.getRandomMobsID(),
                        getPartyIds().length,
                        random.nextInt(getPartyIds().length * 2) + getPartyIds().length,

                        azione.isAddestramento(),
                        azione.getEsitoVariabileNome(),
                        azione.isCombatArena(),
                        azione.getLuce()));
                return new ActionResult(azione);
            }
            case ABILITAPARTY: {
                // modifica l'abilità indicata del personaggio principale

                Abilita a = partita.getParty().getPc().getAbilita(azione.getAbilitaModifica());
                if (a != null) {
                    float rimanenza = modificaAbilita(a, azione.getAbilitaModValore());
                    return new ActionResult(azione).setAbility(a.getTipo(), rimanenza);
                }
                return new ActionResult(azione, APIErrorResultType.ABILITA_SCONOSCIUTA_AL_PC);
            }
            case VARIABILE: {
                partita.getVariabili().put(azione.getVariabile()[0], azione.getVariabile()[1]);
                return new ActionResult(azione);
            }
            case INVENTARIO: {
                Oggetto o = partita.getOggetto(azione.getOggettoID());
                if (o == null) {
                    // potrebbe essere nell'equip di qualche creatura
                    for (Creatura c : getMap().getCreature()) {
                        if (c.getOggetto(azione.getOggettoID()) != null) {
                            o = c.getOggetto(azione.getOggettoID());
                            break;
                        }
                    }
                }
                partita.getParty().getEquip().add(o);
                return new ActionResult(azione);
            }
            case MAPPAINDEX: {
                if (takeItem(azione.getOggettoID()) == null) {
                    return new ActionResult(null);
                }
                return new ActionResult(azione);
            }
            // There is no break here, so this falls through to DIALOGO and returns the plain
            // result.
            case DIALOGOSCELTA: {
                // se l'input non è disponibile, annulla il dialogo
                if (partita.getInputMessage(azione.getInputID()) == null) {
                    partita.setCurrDialogo(null);
                }
            }
            case DIALOGO: {
                return new ActionResult(azione);
            }
            case LOCANDA: {
                // costo della locanda in base all'id; aggiunge 8 ore
                int costo = getCount(azione.getLocandaID());
                if (partita.getParty().getOro() >= costo) {
                    partita.getParty().setOro(partita.getParty().getOro() - costo);
                } else {
                    return new ActionResult(azione, APIErrorResultType.ORO_INSUFFICIENTE);
                }
                partita.getOrario().add(new Orario(0, 8, 0, 0));

                // recupera 100% sazio
                ActionResult a = (ActionResult) completeResult(new ActionResult(azione), false);
                for (Creatura cr : partita.getParty().get()) {
                    cr.setSazio(1.0);
                }
                // riporta il sazio di ogni creatura
                ValueBag sazio = new ValueBag();
                for (Creatura cr : partita.getParty().get()) {
                    sazio.putValue(cr.getId(), cr.getSazio());
                }
                a.setStats(sazio);
                return a.setDone(true);
            }
            case AGGIUNGICREATURATROVATA: {
                partita.getCreatureTrovate().add(azione.getCreaturaTrovataID());
                return new ActionResult(azione);
            }
            case ADJUSTFAMA: {
                aggiungiFama(azione.getFamaMod());
                return new ActionResult(azione);
            }
            case ADJUSTREPUTAZIONE: {
                adjustReputazione(azione.getReputazioneMod());
                return new ActionResult(azione);
            }
            case AGGIUNGIORO: {
                partita.getParty().setOro(partita.getParty().getOro() + azione.getOro());
                return new ActionResult(azione);
            }
            case FAMAEREPUTAZIONE: {
                aggiungiFama(azione.getFamaMod());
                adjustReputazione(azione.getReputazioneMod());
                return new ActionResult(azione);
            }
            case FRUGA: {
                Oggetto og = createLootItem((Integer)null);
                partita.getParty().getEquip().add(og);
                return new ActionResult(azione).setItem(og);
            }
            case OFFRI: {
                if (azione.getOro() <= 0) {
                    partita.getParty().setOro(0);
                } else {
                    partita.getParty().setOro(partita.getParty().getOro() - azione.getOro());
                    if (partita.getParty().getOro() < 0) {
                        partita.getParty().setOro(0);
                    }
                }
                return new ActionResult(azione);
            }
            case ASSUMI: {
                Creatura com = getCreatureById(azione.getCompanionID());
                partita.getParty().getCompanions().add(com);

                if (!partita.getCompanionsFound().contains(com)) {
                    // primo incontro, SETTA I PX
                    int livello = com.getLivello();
                    if (livello > 1) {
                        com.setPx(getBonus(livello));
                    } else {
                        livello = levelForExp(com.getPx());
                        com.setLivello(livello);
                    }
                    // stabilisce bonus upgrade partendo dal livello
                    computeUpgrade(com);
                    
                    // The middle value is 10 points per level above the first: level 3 gives 20.
                    partita.getMapSpentLevelupPoints().put(com, new Integer [] {previous(livello), (livello - 1) * 10, previous(livello + 1) / 2});
                    partita.getCompanionsFound().add(com);
                    
                    // aggiunge le mosse attese
                    for (Mossa m : getMosseAttese()) {
                        com.getMosseID().add(m.getId());
                    }
                }
                if (!isSmallParty()) {
                    return new ActionResult(azione, APIErrorResultType.PARTY_TROPPO_GRANDE);
                }
                return new ActionResult(azione);
            }
            case TELEPORT: {
                // Both paths get the "mappe/" prefix and then go under cartellaBase. A null path
                // stays null.
                String mappaMondo = azione.getMappaMondo() == null ?
                        null : "mappe/" + azione.getMappaMondo();
                String mappaContenuti = azione.getMappaContenuti() == null ?
                        null : "mappe/" + azione.getMappaContenuti();

                mappaMondo = AdventuroUtils.insertPathSegment(cartellaBase, mappaMondo);
                mappaContenuti = AdventuroUtils.insertPathSegment(cartellaBase, mappaContenuti);
                
                Mappa mappa;
                try {
                    // The map is replaced only after a successful load, so a failure keeps the
                    // current map.
                    mappa = loadMappa(mappaMondo, mappaContenuti, getMap());
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ActionResult(azione, APIErrorResultType.ERRORE_CARICAMENTO_MAPPA);
                }
                partita.setMappa(mappa);
                // File names and the game folder come from the raw action names, not from the
                // prefixed paths.
                partita.setMappaNomeFile(AdventuroUtils.fileNameOf(azione.getMappaMondo()));
                partita.setContenutiNomeFile(AdventuroUtils.fileNameOf(azione.getMappaContenuti()));
                partita.setCartellaPartita(AdventuroUtils.firstPathSegment(azione.getMappaMondo()));

                // sposta party a partire da area
                Area a1 = partita.getArea(azione.getMoveAtAreaID());
                StatusResult status = spostaParty(a1.getX(), a1.getY(), false);
                return new ActionResult(azione).setStatus(status);
            }
            case RESETVISITED: {
                if (azione.getResetVisitAreaID() != null) {
                    for (String a : azione.getResetVisitAreaID()) {
                        partita.getAreeVisitate().remove(a);
                    }
                }
                if (azione.getResetVisitRegionID() != null) {
                    for (String r : azione.getResetVisitRegionID()) {
                        for (Area a : getMap().getAree()) {
                            if (a.getRegione().getId().equals(r)) {
                                partita.getAreeVisitate().remove(a.getId());
                            }
                        }
                    }
                }

                break;
            }
            case PX: {
                applyToParty(azione.getPx());
                break;
            }
            case GAMEOVER: {
                partita.setGameOverWin(false);
                // Health is zeroed directly, without infliggiDanno, so nothing is added to the
                // killed creatures.
                for (Creatura cr : partita.getParty().get()) {
                    cr.getStats().getSalute()[1] = 0;
                }
                break;
            }
            case RIMUOVI: {
                for (String id : azione.getOggettiID()) {
                    takeItem(id);
                }
                return new ActionResult(azione);
            }
        }
        return new ActionResult(azione);
    }

    /**
     * The adjacency check applies only when the party actually moves and there is a previous area.
     * Without a previous area, travel takes no time.
     */
    private StatusResult spostaParty(int x, int y, boolean requireNeightbor) {
        int prevX = partita.getParty().getX();
        int prevY = partita.getParty().getY();

        Area prevArea = partita.getArea(prevX, prevY);
        Orario tempoSpostamento = new Orario(0, 0, 0,0);
        boolean spostamento = prevX != x || prevY != y;
        if (prevArea != null) {
            if (requireNeightbor && spostamento) {
                if (!AdventuroUtils.isNeighbour(x, y, prevX, prevY)) {
                    return new StatusResult(APIErrorResultType.AREA_NON_ADIACENTE);
                }
            }
            // calcola tempo
            if (spostamento) {
                int[] ore = computeTravelTime(prevArea);
                tempoSpostamento.setOra(ore[0]);
                tempoSpostamento.setMin(ore[1]);
            }
        }

        Area currentArea = partita.getArea(x, y);
        // A closed area is rejected before the position, clock or visited list change.
        if (!isAreaOpen(currentArea)) {
            return new StatusResult(APIErrorResultType.AREA_NON_OLTREPASSABILE);
        }

        partita.getParty().setX(x);
        partita.getParty().setY(y);

        // aggiunge il tempo di spostamento
        partita.getOrario().add(tempoSpostamento);

        // segna l'area come visitata
        partita.getAreeVisitate().add(currentArea.getId());

        List<MissionResult> elencoMissioni = null;
        Dialogo dialoghiModificati = null;
        boolean flusso = false;

        // salva dialogo corrente
        Dialogo prevDialogo = partita.getCurrDialogo();

        if (prevX != x || prevY != y) {
            // Queued dialogues and mission updates happen only on a real move.
            partita.clearDialoghiAccodati(); // cancella dialoghi che doveva vedere
            // aggiorna eventuali missioni
            elencoMissioni = updateMissions();
        }

        boolean perMiliziani = false;
        boolean perCiurma = false;
        int mobs = 0;
        List<String> messaggi = null;

        // l'evento ha priorità sull'attivabile, che viene accodato
        Dialogo eventiDialoghi = filterDialogo(currentArea.getEvento(), !spostamento);
        Dialogo attivabileDialoghi = resolveAttivabile(currentArea.getAttivabile(), !spostamento);

        if (eventiDialoghi != null) {
            dialoghiModificati = eventiDialoghi;
            if (attivabileDialoghi != null) {
                partita.accodaDialogo(attivabileDialoghi);
            }
        } else {
            dialoghiModificati = attivabileDialoghi;
        }

        // le abilità del party possono evitare combat e pericoli
        double chance = Math.max(getBestAbility(AbilitaType.Cacciare),
                getBestAbility(AbilitaType.Conoscenze));

        // A roll at or below the best of Cacciare and Conoscenze means the party avoids
        // encounters: with 0.3 it avoids them 30% of the time.
        boolean combatRandom = random.nextDouble() <= chance;

        // Encounters happen only on a real move with no area dialogue. A random combat is not
        // created while another combat exists.
        if (dialoghiModificati == null && spostamento) {
            double pericolositaIncontro = getPericolositaIncontro();
            if (!combatRandom && random.nextDouble() <= pericolositaIncontro) {

                if (partita.getCombat() == null) {

                    messaggi = partita.getMessaggiCombat(currentArea.getTipo(), isNightTime());

                    // combat casuale con i mob della zona
                    partita.setCombat(creaCombat(
                            null,
                            getCurrentArea().getZona().getMobsID(),
                            getPartyIds().length,
                            random.nextInt(getPartyIds().length * 2) + getPartyIds().length,
                            false,
                            null));
                    partita.getCombat().setCanRetreat(true);
                }

            // calcola pericolosità dello spostamento
            } else if (currentArea.getTipo() != AreaType.CITTA &&
                    !combatRandom &&
                    random.nextDouble() <= getCurrentArea().getPericolosita() * (1 - getBestAbility(AbilitaType.Conoscenze))) {

                Object[] pericolo = rollPericolosita(getCurrentArea().getPericolosita());

                perMiliziani = (Boolean) pericolo[0];
                perCiurma = (Boolean) pericolo[1];
                mobs = (Integer) pericolo[2];

                flusso = true;
            }
        }
        
        // messaggi random di spostamento
        if (messaggi == null && !flusso && !isOver() && spostamento && 0.2f >= random.nextFloat()) {
            messaggi = partita.getMessaggiMove(currentArea.getTipo(), isNightTime());
        }

        StatusResult status = (StatusResult) completeResult(new StatusResult(partita.getParty().getX(), partita.getParty().getY(), prevX, prevY, dialoghiModificati != null, combatRandom));
        if (flusso) {
            status.update(perMiliziani, perCiurma, mobs);
        }
        if (elencoMissioni != null) {
            status.getMissions().addAll(elencoMissioni);
        }
        // se è già attivo un nuovo dialogo, accoda quello dell'area
        if (partita.getCurrDialogo() == null ||
                (prevDialogo != null && prevDialogo.getId().equals(partita.getCurrDialogo().getId()))) {
            partita.setCurrDialogo(dialoghiModificati);
        } else if (dialoghiModificati != null) {
            partita.accodaDialogo(dialoghiModificati);
        }
        return status.setLabel((messaggi == null || messaggi.size() == 0) ? null : messaggi.get(random.nextInt(messaggi.size())));
    }

    // ------------------------------------------------------------------------
    // UTILITA' PER I RISULTATI
    // ------------------------------------------------------------------------

    private BaseResult completeResult(BaseResult single) {
        return completeResult(single, true);
    }

    /**
     * Gold is capped at getMaxOro before any result is built. A full result also carries the
     * recovery map as stats.
     */
    private BaseResult completeResult(BaseResult single, boolean isFull) {
        if (getParty().getOro() > getMaxOro()) {
            getParty().setOro(getMaxOro());
        }
        if (isFull) {
            single.setStats(buildRecuperoMap()).setMissions(updateMissions()).setGlobalEvents(triggerGlobalEvents());
        } else {
            single.setMissions(updateMissions()).setGlobalEvents(triggerGlobalEvents());
        }
        List<MissionResult> missions = single.getMissions();
        if (missions != null) {
            missions.addAll(updateMissions());
        } else {
            missions = updateMissions();
        }
        single.setMissions(missions);
        return single;
    }
    
    /**
     * Uses a non-arena combat with no light value.
     */
    private Combat creaCombat(String[] mobsID, String[] mobsPoolID, int minIndex, int maxIndex, boolean addestramento, String esitoVariabile) {
        return creaCombat(mobsID, mobsPoolID, minIndex, maxIndex, addestramento, esitoVariabile, false, null);
    }

}
