package mm.adventuro.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.attivabili.Attivabile;
import mm.adventuro.attivabili.CheckAttivabile;
import mm.adventuro.attivabili.EventoAttivabile;
import mm.adventuro.attivabili.SimpleAttivabile;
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
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.EventoType;
import mm.adventuro.enums.LuceCombatType;
import mm.adventuro.enums.OstacoloType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;

/**
 * Game API implementation that builds combats, generates loot, resolves activatable objects and
 * dialogs, and manages equipment for the current partita.
 */
public class GameApi2 implements GameApi
{
    private boolean loaded;

    private String cartellaBase;
    private List<Oggetto> items;
    private Pattern pattern;
    private Map<ClasseType, int[]> bonusByClasse;
    private Partita partita;
    private List<Arma> armi;
    private Map<ClasseType, AbilitaType[]> abilitaPerClasse;
    private Random random = new Random(System.currentTimeMillis());

    private Combat createCombat(String[] creatureIds, String[] mondo, int minMondo, int maxMondo, boolean rituale, String esitoVariabile, boolean quick, LuceCombatType lightType)
    {
        //conta gli incontri consecutivi nella stessa area
        Area a = getCurrentArea();

        // The encounter counter restarts at 1 whenever the area differs from the last encounter's
        // area, and otherwise grows by one.
        if (partita.getUltimaAreaIncontro() == null || !partita.getUltimaAreaIncontro().equals(a.getId())) {
            partita.setUltimaAreaIncontro(a.getId());
            partita.setContatoreIncontriArea(1);
        } else {
            partita.setContatoreIncontriArea(partita.getContatoreIncontriArea() + 1);
        }
        
        float mapRange = 0.00F;
        OstacoloType[] mapOstacoli = null;
        int mapObs = 0; int mapMin = 0; int mapMargin = 0;
        
        // Quick combats ignore the area type and always use the same small terrain.
        if (quick) {
            //genera terreno nel caso di combattimento veloce
            mapRange = 50.00F;
            mapOstacoli = new OstacoloType[] { OstacoloType.POZZA, OstacoloType.MURO };
            mapObs = 5;
            mapMin = 2;
            mapMargin = 4;
        } else {
            switch (a.getTipo()) {
                case CITTA:
                    mapRange = 100.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.CASA, OstacoloType.POZZA  };
                    mapObs = 8;
                    mapMin = 15;
                    mapMargin = 20;
                    break;
                case CITTA_BORDOCAMPO:
                    mapRange = 100.00F;
                    // Areas that set no obstacle types leave mapObs, mapMin and mapMargin at 0.
                    // Any area type without a case keeps mapRange 0.
                    mapOstacoli = null;
                    break;
                case FATTORIA:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO };
                    mapObs = 20;
                    mapMin = 4;
                    mapMargin = 10;
                    break;
                case MINIERA:
                    mapRange = 100.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.POZZA };
                    mapObs = 4;
                    mapMin = 3;
                    mapMargin = 6;
                    break;
                case FORESTA:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO };
                    mapObs = 10;
                    mapMin = 5;
                    mapMargin = 10;
                    break;
                case FORESTA_MIST:
                    mapRange = 200.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO, OstacoloType.ROCCIA  };
                    mapObs = 6;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case MONTAGNA:
                    mapRange = 250.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA, OstacoloType.POZZA  };
                    mapObs = 3;
                    mapMin = 8;
                    mapMargin = 15;
                    break;
                case PALUDE:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO, OstacoloType.POZZA  };
                    mapObs = 25;
                    mapMin = 3;
                    mapMargin = 6;
                    break;
                case CAMPO:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA, OstacoloType.POZZA  };
                    mapObs = 15;
                    mapMin = 4;
                    mapMargin = 12;
                    break;
                case MONTAGNA_BASSA:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.POZZA  };
                    mapObs = 5;
                    mapMin = 3;
                    mapMargin = 10;
                    break;
                case DESERTO:
                    mapRange = 200.00F;
                    mapOstacoli = null;
                    break;
                    case FATTORIA_BORDOCAMPO:
                    mapRange = 250.00F;
                    mapOstacoli = null;
                    break;
                case MONTAGNA_ALTA:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA  };
                    mapObs = 6;
                    mapMin = 5;
                    mapMargin = 10;
                    break;
                case RIFUGIO:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA  };
                    mapObs = 10;
                    mapMin = 5;
                    mapMargin = 10;
                    break;
                case CASA:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO, OstacoloType.ALBERO  };
                    mapObs = 8;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case FATTORIA_ESTERNO:
                    mapRange = 75.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO, OstacoloType.POZZA  };
                    mapObs = 10;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case CASA_ESTERNO:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO  };
                    mapObs = 10;
                    mapMin = 4;
                    mapMargin = 10;
                    break;
                case VALLE:
                    mapRange = 100.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO, OstacoloType.POZZA  };
                    mapObs = 20;
                    mapMin = 4;
                    mapMargin = 8;
                    break;
                case PALUDE_PROFONDA:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA, OstacoloType.POZZA  };
                    mapObs = 10;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case PALUDE_COLTA:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO  };
                    mapObs = 6;
                    mapMin = 3;
                    mapMargin = 6;
                    break;
                default:
                    break;
            }
        }
        
        Combat combat = new Combat(mapRange);
        
        // Without an explicit light type, the Combat keeps its own default.
        if (lightType != null) {
            combat.setLuce(lightType);
        }
        
        //creature indicate per ID
        if (creatureIds != null) {
            for (String s : creatureIds) {
                Creatura c = getCreatureById(s);
                initStats(c);
                //mostri
                combat.getMobs().add(c);
                //registra nemici
                partita.getCreatureTrovate().add(s);
            }
        }

        if (mondo != null) {
            // The template is picked once, so every generated monster in this combat shares it.
            int rand = random.nextInt(mondo.length);
            int qt = random.nextInt(maxMondo-minMondo + 1) + minMondo;

            //fuori dall'addestramento, Intimidire del party riduce il numero di mostri
            qt -= rituale ? 0.00 : qt * partita.getParty().getMigliorValore(AbilitaType.Intimidire) * 0.5;

            // Intimidire of 2 or more can bring qt to zero or below. A combat made only from the
            // random pool is then forced to keep one monster, while a combat with explicit
            // creatureIds may end up with none from the pool.
            if (qt <= 0 && creatureIds == null) {
                qt = 1;
            }

            for (int i = 0; i < qt; i++) {
                // The timestamp plus the loop index keeps the generated ids distinct within one
                // call.
                String id = mondo[rand] + System.currentTimeMillis() + i;
                Creatura c = new Creatura(id, getCreatureById(mondo[rand]));
                initStats(c);
                //mostri
                combat.getMobs().add(c);
                //registra nemici
                partita.getCreatureTrovate().add(c.getId());
            }
        }

        //creature del party che partecipano e creazione ostacoli
        List<Creatura> fedeli = new ArrayList<>();

        for (Creatura c : getParty().get()) {
            // Only members with sazio above zero take part, and their baselines are saved before
            // obstacles and positions are set up.
            if (c.getSazio() > 0.00) {
                saveStatsBaseline(c);
                fedeli.add(c);
            }
        }

        addObstacles(fedeli, combat, mapOstacoli, mapObs, mapRange, mapMin, mapMargin);

        //rimuove eventuali ostacoli che spawnano sopra le creature
        for (int i=combat.getOstacoli().size()-1; i>=0; --i) {
            Ostacolo o = combat.getOstacoli().get(i);
            
            boolean del = false;
            
            for (Creatura f : fedeli) {
                float[] pos = combat.getMapPosition().get(f);
                
                if (pos != null) {
                    // The overlap test uses the obstacle's square bounding box (centre ± raggio on
                    // both axes), not a circle, so corners of the box also count as covered.
                    if ((pos[0] >= o.getX() - o.getRaggio() && pos[0] <= o.getX() + o.getRaggio()) && (pos[1] >= o.getY() - o.getRaggio() && pos[1] <= o.getY() + o.getRaggio())) {
                        combat.getOstacoli().remove(i);
                        del = true;
                        break;
                    }
                }
            }
            
            // The mobs are only checked when no party member already caused the removal, so the
            // same index is never removed twice.
            if (!del) {
                for (Creatura f : combat.getMobs()) {
                    float[] pos = combat.getMapPosition().get(f);
                    
                    if (pos != null) {
                        if ((pos[0] >= o.getX() - o.getRaggio() && pos[0] <= o.getX() + o.getRaggio()) && (pos[1] >= o.getY() - o.getRaggio() && pos[1] <= o.getY() + o.getRaggio())) {
                            combat.getOstacoli().remove(i);
                            break;
                        }
                    }
                }
            }
        }
        
        combat.setAddestramento(rituale);
        
        combat.setEsitoVariabileNome(esitoVariabile);

        return combat;
    }

    private InfoCreaturaCombat findAttackPosition(Creatura attacker, float[] posattacker, float[] posnemico)
    {
        // chooseMossa is called with no target, so only the target-independent filters apply.
        List<Mossa> moves = getMovementMoves(attacker);
        Mossa mossa = chooseMossa(attacker, moves, null);

        if (mossa != null) {
            //vettore dalla posizione corrente
            double angolo = AdventuroUtils.angleBetween(posattacker[0], posattacker[1], posnemico[0], posnemico[1]);

            //distanza reale
            double distanza = AdventuroUtils.distance((double) posattacker[0], (double) posattacker[1], (double) posnemico[0], (double) posnemico[1]);
            
            //lascia spazio per essere attaccato
            double dist = Math.max(0.00, distanza - 1.25f);

            float[] pos = computeVector(posattacker[0], posattacker[1], angolo, dist);

            //accorcia la distanza finche la posizione non e raggiungibile
            double tmpdist = distanza;
            
            // Each retry shortens the path by 10% of the original distance. With distanza 10 the
            // tries are 8.75, 7.75, ... down to 0; the loop ends once tmpdist would reach zero, so
            // it runs at most about ten times. Returns null if no tried point is reachable.
            while (!getCombat().isRaggiungibile(attacker, pos, this) && tmpdist - (0.1F * distanza) > 0) {
                tmpdist -= (0.1F * distanza);
                pos = computeVector(posattacker[0], posattacker[1], angolo, Math.max(0.00, tmpdist - 1.25f));
            }

            if (getCombat().isRaggiungibile(attacker, pos, this)) {
                return new InfoCreaturaCombat(attacker, mossa, pos);
            }
        }

        return null;
    }
    
    private Oggetto createLootItem(Integer itemLevel)
    {
        Oggetto o;
        
        int livello = 0;
        // Without an explicit level, the average party level is used, rounded down by integer
        // division.
        if (itemLevel == null) {
            for (Creatura p : partita.getParty().get()) {
                livello += p.getLivello();
            }
            livello = livello / partita.getParty().get().length;
        } else {
            livello = itemLevel;
        }
        
        // The cast applies before the division. For example, livello 12 with time scale 0.5 gives
        // (int)18.0 / 5 = 3. The result is then clamped to 1..6.
        int qualita = (int) (livello * (1.00 + getTimeScale())) / 5;
        
        if (qualita < 1) {
            qualita = 1;
        } else if (qualita > 6) {
            qualita = 6;
        }
        
        // Rolls 1..100: 1-40 gives a weapon (40%), 41-80 armour (40%) and 81-100 a shield (20%).
        int destinazione = random.nextInt(100) +1;
        
        //arma, armatura, scudo
        if (destinazione <= 40) {
            List<Arma> armi = getArmi();
            
            // Only templates without a bonus stat and not tied to a quest are candidates. At least
            // one must remain, because nextInt requires a positive bound.
            for (int j = armi.size() - 1; j >= 0; --j) {
                if (armi.get(j).getBonusStat() != null || armi.get(j).isQuestItem()) {
                    armi.remove(j);
                }
            }
            
            o = new Arma(armi.get(random.nextInt(armi.size())));
        } else if (destinazione <= 80) {
            List<Armatura> ams = getArmature();

            for (int j = ams.size() - 1; j >= 0; --j) {
                if (ams.get(j).getBonusStat() != null || ams.get(j).isQuestItem()) {
                    ams.remove(j);
                }
            }
            
            o = new Armatura(ams.get(random.nextInt(ams.size())));
        } else {
            List<Scudo> scudi = getScudi();
            
             for (int j = scudi.size() - 1; j >= 0; --j) {
                if (scudi.get(j).getBonusStat() != null || scudi.get(j).isQuestItem()) {
                    scudi.remove(j);
                }
            }
            
            o = new Scudo(scudi.get(random.nextInt(scudi.size())));
        }
        
        // Relies on Arma, Armatura and Scudo all being Magico; the casts below assume the same.
        if (((Magico)o).getBonusStat() == null) {
            ((Magico)o).setBonusStat(new Stat());
        }
        
        //stat associate
        
        //qualita stat = num stat
        int statcount = qualita * 2;
        
        // Each of the qualita*2 rolls adds one increment to one of eight stats. The same stat can
        // be picked repeatedly.
        for (int j=0; j<statcount; ++j) {
            int tipo = random.nextInt(8);
            
            if (tipo == 0) {
                ((Magico)o).getBonusStat().setEquilibrio(((Magico)o).getBonusStat().getEquilibrio() +1);
            } else if (tipo == 1) {
                ((Magico)o).getBonusStat().setIntelletto(((Magico)o).getBonusStat().getIntelletto() +1);
            } else if (tipo == 2) {
                ((Magico)o).getBonusStat().setMuscoli(((Magico)o).getBonusStat().getMuscoli() +1);
            } else if (tipo == 3) {
                ((Magico)o).getBonusStat().setRobustezza(((Magico)o).getBonusStat().getRobustezza() +1);
            } else if (tipo == 4) {
                ((Magico)o).getBonusStat().getConcentrazione()[0] += 10.00F;
                ((Magico)o).getBonusStat().getConcentrazione()[1] = ((Magico)o).getBonusStat().getConcentrazione()[0];
            } else if (tipo == 5) {
                ((Magico)o).getBonusStat().getSalute()[0] += 5.00F;
                ((Magico)o).getBonusStat().getSalute()[1] = ((Magico)o).getBonusStat().getSalute()[0];
            } else if (tipo == 6) {
                ((Magico)o).getBonusStat().getSbilanciamento()[0] -= 1.00F;
                ((Magico)o).getBonusStat().getSbilanciamento()[1] = ((Magico)o).getBonusStat().getSbilanciamento()[0];
            } else if (tipo == 7) {
                ((Magico)o).getBonusStat().getStamina()[0] += 10.00F;
                ((Magico)o).getBonusStat().getStamina()[1] = ((Magico)o).getBonusStat().getStamina()[0];
            }
        }
        
        ((Magico)o).setNome(((Magico)o).getNome() + " +" + qualita);
        //aumenta prezzo
        int valore = 0;
        // The timestamp suffix on the id below separates the new item from the template it was
        // copied from.
        if (o instanceof Arma) {
            //danno e critico
            valore = (int) ((((Arma)o).getDanno() * 10) + (((Arma)o).getCritico() * 5.00F));
        } else if (o instanceof Armatura) {
            //assorbimento e criticoPerc
            valore = (int) ((((Armatura)o).getAssorbimento() * 10.00F) + ((1-((Armatura)o).getRiduzioneCritico()) * 5.00F));
        } else if (o instanceof Scudo) {
            //scudo
            valore = 100;
        }
        
        // For example, a weapon with danno 6 and critico 2 gives 70, and at statcount 4 that
        // becomes 70*4*10 = 2800. Shields always start from 100.
        valore = (valore * statcount) * 10;
        ((Magico)o).setValore(valore);
        ((Magico)o).setId(((Magico)o).getId() + "_" + System.currentTimeMillis());
        
        return o;
    }

    private Dialogo resolveAttivabile(Attivabile a, boolean onlyFirstOption)
    {
        Dialogo d = null;
        
        if (a instanceof CheckAttivabile) {
            if (((CheckAttivabile)a).check(partita.getParty(), this)) {
                d = filterDialogo(((CheckAttivabile)a).getDialogo(), onlyFirstOption);
            } else {
                d = filterDialogo(((CheckAttivabile)a).getDialogoFail(), onlyFirstOption);
            }
        } else if (a instanceof EventoAttivabile) {
            EventoAttivabile ea = (EventoAttivabile)a;
            
            boolean eseguito = eventoInnescato(ea);
            
            // The event fires only if the roll is at or below probabilita and the type allows it.
            // SINGOLO fires only when the event has never been triggered, NOTTE only at night and
            // GIORNO only by day.
            if (random.nextDouble() <= ea.getProbabilita() && (ea.getTipo() == EventoType.SEMPRE || (ea.getTipo() == EventoType.SINGOLO && !eseguito ) || (ea.getTipo() == EventoType.NOTTE && isNight2()) || (ea.getTipo() == EventoType.GIORNO && !isNight2()))) {
                d = filterDialogo(ea.getDialogo(), onlyFirstOption);

                // The trigger time is recorded only when a dialog survives filtering, so an event
                // whose options are all filtered out can fire later.
                if (d != null) {
                    partita.getEventiInnescati().put(((EventoAttivabile)a).getId(), getTime());
                }
            }
        } else if (a instanceof SimpleAttivabile) {
            d = filterDialogo(((SimpleAttivabile)a).getDialogo(), onlyFirstOption);
        }
        
        return d;
    }
    
    private Dialogo filterDialogo(Dialogo d, boolean onlyFirstOption)
    {
        // The filtered options are used only to test for emptiness; the dialog is returned whole
        // with all of its options.
        Opzione[] opts = filterOpzioni(d, onlyFirstOption);
        
        if (opts == null || opts.length == 0) {
            return null;
        } else {
            return d;
        }
    }
    
    private Dialogo findDialogo(Mappa m, String dId)
    {
        Dialogo res = null;
        
        // Returns the first dialog whose id matches, or null. Every dialog in the map must have a
        // non-null id.
        for (Dialogo d : m.getDialoghi()) {
            if (d.getId().equals(dId)) {
                res = d;
                break;
            }
        }
        
        return res;
    }

    private Oggetto unequipItem(Creatura game, String itemID)
    {
        Magico res = null;
        
        // Returns null with no change once the game is over or no partita exists.
        if (partita == null || isOver()) {
            return null;
        }
        
        // The off-hand is checked before the main weapon, so if both hold the id only the off-hand
        // is cleared. The same precedence applies to the back slots.
        if (game.getOffHand() != null && game.getOffHand().getId().equals(itemID)) {
            res = game.getOffHand();
            game.setOffHand(null);
        } else if (game.getArma() != null && game.getArma().getId().equals(itemID)) {
            res = game.getArma();
            game.setArma(null);
        }
        
        if (game.getScudo() != null && game.getScudo().getId().equals(itemID)) {
            res = game.getScudo();
            game.setScudo(null);
        }
        
        if (game.getArmatura() != null && game.getArmatura().getId().equals(itemID)) {
            res = game.getArmatura();
            game.setArmatura(null);
        }

        if (game.getBackOffHand() != null && game.getBackOffHand().getId().equals(itemID)) {
            res = game.getBackOffHand();
            game.setBackOffHand(null);
        } else if (game.getBackArma() != null && game.getBackArma().getId().equals(itemID)) {
            res = game.getBackArma();
            game.setBackArma(null);
        }
        
        if (game.getBackScudo() != null && game.getBackScudo().getId().equals(itemID)) {
            res = game.getBackScudo();
            game.setBackScudo(null);
        }

        // The item goes back to the party equipment before the combat state is refreshed for the
        // creature.
        if (res != null) {
            partita.getParty().getEquip().add(res);
            
            refreshCombatState(game);
        }

        return res;
    }
    
    private UsoMossaEsitoType validateMossa(Creatura attacker, Mossa m, Creatura target)
    {
        // Non-attack moves and untargeted moves skip range checks. Only spells with a target are
        // checked for death and visibility.
        if (!m.isAttacco() || target == null) {
            if (m.isIncanto() && target != null) {
                if (target.isDead()) {
                    return UsoMossaEsitoType.BERSAGLIO_GIA_MORTO;
                } else if (isMoveReady(m) && target != null && !getCombat().isVisible(attacker, target, this)) {
                    return UsoMossaEsitoType.BERSAGLIO_NON_VISIBILE;
                }
            }
        } else {
            if (target.isDead()) {
                return UsoMossaEsitoType.BERSAGLIO_GIA_MORTO;
            } else {
                float[] origine = getCombat().getMapPosition().get(attacker);
                float[] dest = getCombat().getMapPosition().get(target);
                
                // The attacker must have a weapon, and both creatures must have map positions.
                double distanza = getRangeBonus(attacker.getArma().getPortata());
                
                // Range is checked before visibility, so a target that is both out of range and
                // hidden reports TROPPO_DISTANTE.
                if (AdventuroUtils.distance((double) origine[0], (double) origine[1], (double) dest[0], (double) dest[1]) <= distanza) {
                    if (!getCombat().isVisible(attacker, target, this)) {
                        return UsoMossaEsitoType.BERSAGLIO_NON_VISIBILE;
                    }
                } else {
                    return UsoMossaEsitoType.TROPPO_DISTANTE;
                }
            }
        }
        
        return UsoMossaEsitoType.OK;
    }

    private Mossa chooseMossa(Creatura attacker, List<Mossa> moves, Creatura target)
    {
        Mossa maxMossa = null;
        
        List<InfoCreaturaCombat> info = null;

        for (Mossa m : moves) {
            if (canUseMove(attacker, m)) {
                continue;
            }

            //mosse difensive o con danni solo se c'e un avversario che le giustifica
            if (m.isDifesa() || hasDamageEffect(m)) {
                // The attacking combats are loaded lazily, once per call, and only if a defensive
                // or damaging move is met.
                if (info == null) {
                    info = getAttackingCombats(attacker);
                }
                
                boolean exit = false;
                
                for (InfoCreaturaCombat i : info) {
                    //la mossa terminerebbe dopo l'azione avversaria
                    if (i != null && m.getTempo() + getCombatRound() > i.getEndRound()) {
                        continue;
                    }
                    
                    float[] posCreatura = getCombat().getMapPosition().get(attacker);
                    float[] posNemico = getCombat().getMapPosition().get(i.getCreatura());
                    
                    if (canAttack(attacker, i.getCreatura()) && !(m.isAttacco() && i.getCreatura().getArma() != null && getRangeBonus(i.getCreatura().getArma().getPortata()) < AdventuroUtils.distance((double) posCreatura[0], (double) posCreatura[1], (double) posNemico[0], (double) posNemico[1]))) {
                        exit = true;
                        break;
                    }
                }

                if (!exit) {
                    continue;
                }
            } else if (m.isIncanto() && target != null && isSbilanciante(m, target)) {
                continue;
            }

            if (isMoveAvailable(m) && target != null) {
                if (!hasOpponentNearby(target, false) || hasOpponentNearby(target, true)) {
                    continue;
                }
            }

            //sceglie la mossa col consumo maggiore tra quelle sostenibili
            if ((maxMossa == null || m.getConsumo() > maxMossa.getConsumo()) && hasEnoughResource(attacker, m)) {
                maxMossa = m;
            }
        }
        
        return maxMossa;
    }
    
    private Mappa loadMappa(String filename, String carta, Mappa fields) throws IOException
    {
        return mergeMappe(filename, carta, fields, true);
    }
}
