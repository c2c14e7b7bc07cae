/*
 * Runs the game behind GameApi on one loaded Partita kept in partita: travel, dialogue actions,
 * missions, global events, shops, equipment, levelling and turn-based combat. Most public calls
 * return null or a default when no game is loaded. Exploration calls such as move, waitFor, hunt
 * and makeCamp may roll an encounter and build a Combat through createCombat. getStatus then
 * drives combat: it starts each idle creature's move from performMove or chooseCombatAction and,
 * when a call starts none, resolves a round through collectRoundCombatants and applicaMossa.
 * Results pass through completeResult, which caps gold, advances missions and fires global events.
 */
package mm.adventuro.api;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.InfoCuraFatta;
import mm.adventuro.api.combat.InfoDannoCausato;
import mm.adventuro.api.combat.InfoRecuperoCausato;
import mm.adventuro.api.combat.MossaUtilizzo;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.api.results.ActionResult;
import mm.adventuro.api.results.AreaInfoResult;
import mm.adventuro.api.results.AttesaResult;
import mm.adventuro.api.results.BaseResult;
import mm.adventuro.api.results.CacciaResult;
import mm.adventuro.api.results.CampoResult;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.results.EquipResult;
import mm.adventuro.api.results.ErrorResult;
import mm.adventuro.api.results.GlobalEventOutcome;
import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.api.results.MissionResult;
import mm.adventuro.api.results.PlainResult;
import mm.adventuro.api.results.StatusResult;
import mm.adventuro.api.results.ValueBag;
import mm.adventuro.attivabili.Attivabile;
import mm.adventuro.attivabili.CheckAttivabile;
import mm.adventuro.attivabili.EventoAttivabile;
import mm.adventuro.attivabili.SimpleAttivabile;
import mm.adventuro.check.AbstractCheck;
import mm.adventuro.check.CheckAbilita;
import mm.adventuro.check.CheckCompanion;
import mm.adventuro.check.CheckCreatura;
import mm.adventuro.check.CheckFama;
import mm.adventuro.check.CheckInput;
import mm.adventuro.check.CheckMissione;
import mm.adventuro.check.CheckOggetto;
import mm.adventuro.check.CheckRandom;
import mm.adventuro.check.CheckReputazione;
import mm.adventuro.dialogs.CheckAzioneOpzione;
import mm.adventuro.dialogs.CheckOpzione;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Azione;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Magico;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Scritto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.AttesaEsitoType;
import mm.adventuro.enums.CacciaEsitoType;
import mm.adventuro.enums.CampoEsitoType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.EventoGlobaleEsitoType;
import mm.adventuro.enums.EventoType;
import mm.adventuro.enums.IndossaEsitoType;
import mm.adventuro.enums.InfoAreaType;
import mm.adventuro.enums.LevelupEsitoType;
import mm.adventuro.enums.LuceCombatType;
import mm.adventuro.enums.MissioneEsitoType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.OstacoloType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.enums.StatType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.enums.ValoreType;
import mm.adventuro.eventi_globali.EventoGlobale;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.CondizioneMissionePasso;
import mm.adventuro.quest.Missione;
import mm.adventuro.quest.MissionePasso;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.utils.MapIndexJson;
import mm.adventuro.world.Area;
import mm.adventuro.world.Locanda;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Messaggio;
import mm.adventuro.world.Orario;
import mm.adventuro.world.Shop;

/**
 * All game state is reached through partita. The other fields are per-class lookup tables, lazily
 * loaded loot pools and small scratch values that calls share.
 */
public class GameApi2 implements GameApi {

    public static String VERSION_NAME = "1.0.1.20190113";

    /**
     * Seeded from the clock, so every roll here (encounters, damage, criticals, loot, placement,
     * AI choices) differs from run to run and cannot be replayed from a fixed seed.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * The loaded game. It is null until saveGame or isEventTriggered sets it, and advanceTurn sets
     * it back to null. Almost every method branches on it.
     */
    private Partita partita;
    /**
     * Loot pools filled lazily by loadOggetti with the non-magical default items. The getters
     * return these lists themselves, so removals made by callers such as createLootItem persist
     * for later calls.
     */
    private List<Arma> armi;
    private List<Armatura> armature;
    private List<Scudo> scudi;

    private final float floatFactor = 20.0F;
    private final double doubleFactor = 25.0;
    private String currentText = null;
    private boolean stateFlag = false;
    private Boolean cachedFlag = null;
    private List<Oggetto> oggetti = new ArrayList<>();
    // matches "<first,second>" tags
    private Pattern tagPattern = Pattern.compile("(<([^,<>]*),([^,<>]*)>)");

    private static int[] baseStamina;
    private static int[] baseConcentrazione;

    private static int[] baseUpgradeA;
    private static int[] baseUpgradeB;
    private static int[] baseUpgradeC;
    private static int[] baseUpgradeD;
    private static int[] baseUpgradeE;
    private static int[] baseUpgradeF;

    private static int[] areaOrdinals;
    private static int[] azioneOrdinals;

    /**
     * Brings a creature's satiety up to the current game time and returns it. Consumption since
     * the last check comes from calcolaConsumoSazio and is raised by applicaBonusSazio for
     * starving companions. It is then subtracted, and the result is clamped to 0..1. The check
     * stamp is reset to now on every call, so the first call for a creature only stamps the time.
     */
    private double updateSatiety(Creatura eroe) {
        // No consumption without a previous stamp, or when the clock has not moved past it.
        if (eroe.getUltimoCheckSazio() != null && partita.getOrario().after(eroe.getUltimoCheckSazio())) {
            double consumo = calcolaConsumoSazio(eroe, partita.getOrario());
            consumo = applicaBonusSazio(eroe, consumo);

            // Remembered so that the city rule below only fires on the call that empties satiety,
            // not on later ones.
            boolean eraSazio = eroe.getSazio() > 0;
            eroe.setSazio(clampToUnit(eroe.getSazio() - consumo));
            // Inside a CITTA area, a creature that just ran out keeps 0.01. That stays above the
            // "sazio <= 0" tests used elsewhere to exclude starving members from combat, rewards
            // and skill bonuses.
            if (eraSazio && eroe.getSazio() <= 0 && getCurrentArea().getTipo() == AreaType.CITTA) {
                eroe.setSazio(0.01f);
            }

        }
        // The stamp is refreshed even when nothing was consumed, so consumption is always measured
        // from the latest check.
        eroe.setUltimoCheckSazio(partita.getOrario().clone());

        return eroe.getSazio();

    }

    /**
     * Per-class table of {MossaStileType, level} rows with levels 0..3. styleLevelOf, the equip
     * checks, getHiddenMoves (a move is offered when its level is at most the row's level) and
     * createParty read it. Row order differs between classes, so lookups scan for the style
     * instead of indexing.
     */
    private Map<ClasseType, Object[][]> classTables = new HashMap<>();

    /**
     * Three starting abilities per class. getAbilitiesFor returns them, and createParty creates
     * each one with value 0.1.
     */
    private Map<ClasseType, AbilitaType[]> abilitaPerClasse = new HashMap<>();

    /**
     * Four starting values per class. applyBaseStats copies them into element 0 of sbilanciamento,
     * salute, stamina and concentrazione, in that order. For example, LADRO starts with
     * sbilanciamento -5, salute 15, stamina 40 and concentrazione 10.
     */
    private Map<ClasseType, int[]> bonusByClasse = new HashMap<>();

    {
        // Built in an instance initializer, so each engine instance fills its own maps. A class
        // missing here would make classTables.get return null in every lookup that uses it.
        classTables.put(ClasseType.GUERRIERO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 0},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 2},
                /*two hands      */{MossaStileType.DUE_MANI, 3},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 1},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 3},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 3},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 1},
                /*parry          */{MossaStileType.PARATA, 3},
                /*shield         */{MossaStileType.SCUDO, 3},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        classTables.put(ClasseType.LADRO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 0},
                /*air            */{MossaStileType.ARIA, 1},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 2},
                /*two hands      */{MossaStileType.DUE_MANI, 0},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 3},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 3},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 0},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 3},
                /*parry          */{MossaStileType.PARATA, 2},
                /*shield         */{MossaStileType.SCUDO, 0},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        classTables.put(ClasseType.MAGO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 0},
                /*fire           */{MossaStileType.FUOCO, 3},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 0},
                /*two hands      */{MossaStileType.DUE_MANI, 1},
                /*air            */{MossaStileType.ARIA, 3},
                /*melee          */{MossaStileType.MISCHIA, 1},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 0},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 0},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 1},
                /*parry          */{MossaStileType.PARATA, 2},
                /*shield         */{MossaStileType.SCUDO, 0},
                /*earth          */{MossaStileType.TERRA, 3},
        });

        classTables.put(ClasseType.RANGER, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*distance       */{MossaStileType.DISTANZA, 3},
                /*water          */{MossaStileType.ACQUA, 1},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*two hands      */{MossaStileType.DUE_MANI, 3},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 3},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 3},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 1},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 3},
                /*parry          */{MossaStileType.PARATA, 3},
                /*shield         */{MossaStileType.SCUDO, 1},
                /*earth          */{MossaStileType.TERRA, 2},
        });

        classTables.put(ClasseType.SACERDOTE, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 3},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 0},
                /*two hands      */{MossaStileType.DUE_MANI, 2},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 1},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 0},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 3},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 1},
                /*parry          */{MossaStileType.PARATA, 3},
                /*shield         */{MossaStileType.SCUDO, 3},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        classTables.put(ClasseType.PALADINO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 2},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 0},
                /*two hands      */{MossaStileType.DUE_MANI, 3},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 1},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 0},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 3},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 1},
                /*parry          */{MossaStileType.PARATA, 3},
                /*shield         */{MossaStileType.SCUDO, 3},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        classTables.put(ClasseType.NECROMANTE, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 1},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 0},
                /*two hands      */{MossaStileType.DUE_MANI, 0},
                /*fire           */{MossaStileType.FUOCO, 2},
                /*melee          */{MossaStileType.MISCHIA, 3},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 0},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 0},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 3},
                /*no shield      */{MossaStileType.NO_SCUDO, 2},
                /*parry          */{MossaStileType.PARATA, 2},
                /*shield         */{MossaStileType.SCUDO, 0},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        classTables.put(ClasseType.BARBARO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 0},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 3},
                /*two hands      */{MossaStileType.DUE_MANI, 3},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 1},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 3},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 1},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 3},
                /*parry          */{MossaStileType.PARATA, 3},
                /*shield         */{MossaStileType.SCUDO, 0},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        classTables.put(ClasseType.DRUIDO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 2},
                /*air            */{MossaStileType.ARIA, 1},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 0},
                /*two hands      */{MossaStileType.DUE_MANI, 3},
                /*fire           */{MossaStileType.FUOCO, 0},
                /*melee          */{MossaStileType.MISCHIA, 2},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 0},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 0},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 0},
                /*no shield      */{MossaStileType.NO_SCUDO, 2},
                /*parry          */{MossaStileType.PARATA, 3},
                /*shield         */{MossaStileType.SCUDO, 0},
                /*earth          */{MossaStileType.TERRA, 3},
        });

        classTables.put(ClasseType.SCIAMANO, new Object[][]{
                /*natural        */{MossaStileType.NATURALE, 0},
                /*water          */{MossaStileType.ACQUA, 3},
                /*air            */{MossaStileType.ARIA, 0},
                /*patience       */{MossaStileType.ATTESA, 3},
                /*distance       */{MossaStileType.DISTANZA, 1},
                /*two hands      */{MossaStileType.DUE_MANI, 1},
                /*fire           */{MossaStileType.FUOCO, 3},
                /*melee          */{MossaStileType.MISCHIA, 3},
                /*double melee   */{MossaStileType.MISCHIA_MISCHIA, 0},
                /*shield melee   */{MossaStileType.MISCHIA_SCUDO, 0},
                /*move           */{MossaStileType.MOVIMENTO, 3},
                /*blood          */{MossaStileType.SANGUE, 2},
                /*no shield      */{MossaStileType.NO_SCUDO, 1},
                /*parry          */{MossaStileType.PARATA, 2},
                /*shield         */{MossaStileType.SCUDO, 0},
                /*earth          */{MossaStileType.TERRA, 0},
        });

        // Read by index as {sbilanciamento, salute, stamina, concentrazione}. A negative first
        // value starts the creature below zero imbalance, which hasRisorsePerMossa treats as
        // balanced.
        bonusByClasse.put(ClasseType.GUERRIERO, new int[]{0, 30, 50, 0});
        bonusByClasse.put(ClasseType.LADRO, new int[]{-5, 15, 40, 10});
        bonusByClasse.put(ClasseType.MAGO, new int[]{0, 10, 20, 50});
        bonusByClasse.put(ClasseType.RANGER, new int[]{-2, 20, 40, 20});
        bonusByClasse.put(ClasseType.SACERDOTE, new int[]{0, 25, 30, 40});
        bonusByClasse.put(ClasseType.PALADINO, new int[]{0, 30, 30, 30});
        bonusByClasse.put(ClasseType.NECROMANTE, new int[]{0, 15, 30, 40});
        bonusByClasse.put(ClasseType.BARBARO, new int[]{-4, 25, 50, 0});
        bonusByClasse.put(ClasseType.DRUIDO, new int[]{0, 20, 40, 30});
        bonusByClasse.put(ClasseType.SCIAMANO, new int[]{0, 15, 30, 40});

        // Only the ability types are listed here; createParty sets their starting values.
        abilitaPerClasse.put(ClasseType.GUERRIERO, new AbilitaType[]{AbilitaType.RiparareCostruire, AbilitaType.Atletica, AbilitaType.Intimidire});
        abilitaPerClasse.put(ClasseType.LADRO, new AbilitaType[]{AbilitaType.Scassinare, AbilitaType.Nascondersi, AbilitaType.Rubare});
        abilitaPerClasse.put(ClasseType.MAGO, new AbilitaType[]{AbilitaType.Conoscenze, AbilitaType.Cercare, AbilitaType.Storia});
        abilitaPerClasse.put(ClasseType.RANGER, new AbilitaType[]{AbilitaType.Cacciare, AbilitaType.Erboristeria, AbilitaType.Nascondersi});
        abilitaPerClasse.put(ClasseType.SACERDOTE, new AbilitaType[]{AbilitaType.Conoscenze, AbilitaType.Religione, AbilitaType.Medicina});
        abilitaPerClasse.put(ClasseType.PALADINO, new AbilitaType[]{AbilitaType.Dialettica, AbilitaType.Religione, AbilitaType.Tenacia});
        abilitaPerClasse.put(ClasseType.NECROMANTE, new AbilitaType[]{AbilitaType.Conoscenze, AbilitaType.Tenacia, AbilitaType.Intimidire});
        abilitaPerClasse.put(ClasseType.BARBARO, new AbilitaType[]{AbilitaType.Cercare, AbilitaType.Atletica, AbilitaType.Cacciare});
        abilitaPerClasse.put(ClasseType.DRUIDO, new AbilitaType[]{AbilitaType.Cercare, AbilitaType.Erboristeria, AbilitaType.Medicina});
        abilitaPerClasse.put(ClasseType.SCIAMANO, new AbilitaType[]{AbilitaType.Religione, AbilitaType.Medicina, AbilitaType.Intimidire});
    }

    /**
     * Derives the attribute points a creature has gained over its class base (never below 0) and
     * stores them in its upgrade record. It then rebuilds its stats from base, upgrades, starting
     * values and equipment through refreshCombatState. The COMPANION action uses it for a
     * companion met for the first time.
     */
    private void computeUpgrade(Creatura creatura) {
        Stat baseStat = getStatBase(creatura.getClasse());
        creatura.getUpgrade().setEquilibrio(Math.max(0, creatura.getStats().getEquilibrio() - baseStat.getEquilibrio()));
        creatura.getUpgrade().setIntelletto(Math.max(0, creatura.getStats().getIntelletto() - baseStat.getIntelletto()));
        creatura.getUpgrade().setMuscoli(Math.max(0, creatura.getStats().getMuscoli() - baseStat.getMuscoli()));
        creatura.getUpgrade().setRobustezza(Math.max(0, creatura.getStats().getRobustezza() - baseStat.getRobustezza()));

        refreshCombatState(creatura);
    }

    /**
     * Prepares a creature's maxima before a fight or a new game. Class creatures get their class
     * starting values in element 0 first; classless creatures keep their stored values. Then the
     * derived attribute bonuses are added and the current values reset to the new maxima.
     */
    private void initStats(Creatura creatura) {
        if (creatura.getClasse() != null) {
            applyBaseStats(creatura);
        }
        refreshStats(creatura);
    }

    /**
     * Overwrites only element 0, the maximum, of each resource. Element 1, the current value, is
     * left to the caller: refreshStats and previewCreatura set it afterwards.
     */
    private void applyBaseStats(Creatura creatura) {
        int[] baseStats = getStartingStats(creatura.getClasse());
        creatura.getStats().getSbilanciamento()[0] = baseStats[0];
        creatura.getStats().getSalute()[0] = baseStats[1];
        creatura.getStats().getStamina()[0] = baseStats[2];
        creatura.getStats().getConcentrazione()[0] = baseStats[3];
    }

    /**
     * Replaces the stat object with a fresh class base plus the stored upgrades. This discards
     * equipment bonuses and current resource values, so previewCreatura has to add the equipment
     * back and restore the currents when asked.
     */
    private void rebuildStats(Creatura creatura) {
        creatura.setStats(getStatBase(creatura.getClasse()));
        creatura.getStats().setEquilibrio(creatura.getStats().getEquilibrio() + creatura.getUpgrade().getEquilibrio());
        creatura.getStats().setIntelletto(creatura.getStats().getIntelletto() + creatura.getUpgrade().getIntelletto());
        creatura.getStats().setMuscoli(creatura.getStats().getMuscoli() + creatura.getUpgrade().getMuscoli());
        creatura.getStats().setRobustezza(creatura.getStats().getRobustezza() + creatura.getUpgrade().getRobustezza());
    }

    /**
     * Adds the magic stat bonus of the items in the four active slots (weapon, off hand, armour,
     * shield) to the stats. Items in back slots add nothing until swapWeapons moves them forward.
     */
    private void clearEquipment(Creatura creatura) {
        applicaBonusMagico(creatura, creatura.getArma());
        applicaBonusMagico(creatura, creatura.getOffHand());
        applicaBonusMagico(creatura, creatura.getArmatura());
        applicaBonusMagico(creatura, creatura.getScudo());
    }

    /**
     * Refills every resource to its maximum by copying element 0 into element 1. Called for party
     * members entering a combat and after a combat ends.
     */
    private void saveStatsBaseline(Creatura creatura) {
        creatura.getStats().getConcentrazione()[1] = creatura.getStats().getConcentrazione()[0];
        creatura.getStats().getSalute()[1] = creatura.getStats().getSalute()[0];
        creatura.getStats().getSbilanciamento()[1] = creatura.getStats().getSbilanciamento()[0];
        creatura.getStats().getStamina()[1] = creatura.getStats().getStamina()[0];
    }

    /**
     * Adds the derived bonuses to the maxima and resets the current resources to them.
     */
    private void refreshStats(Creatura creatura) {
        // The false argument is the only difference from a direct applicaBonusStat call.
        applicaBonusStat(creatura, false);
    }

    /**
     * Reach of the creature's ranged weapon: the main weapon if it is not melee, else the off hand
     * if that is not melee, else 0. The deployment routines use it to widen the gap between the
     * two sides; for example, a DISTANZA_2 weapon gives 80.
     */
    private double getRangeBonus(Creatura creatura) {
        Arma equipped = null;
        if (creatura.getArma() != null && creatura.getArma().getPortata() != PortataType.MISCHIA) {
            equipped = creatura.getArma();
        } else if (creatura.getOffHand() != null && creatura.getOffHand().getPortata() != PortataType.MISCHIA) {
            equipped = creatura.getOffHand();
        }
        return equipped == null ? 0 : getRangeBonus(equipped.getPortata());
    }

    /**
     * Attack reach from the main weapon only. Unarmed or melee gives the MISCHIA value 10, so a
     * ranged off hand does not extend it.
     */
    private double getReach(Creatura creatura) {
        return getRangeBonus(creatura.getArma() == null ? PortataType.MISCHIA : creatura.getArma().getPortata());
    }

    /**
     * Null when the creature has no pending action in the current combat.
     */
    private StatoCreaturaType getCombatState(Creatura creatura) {
        InfoCreaturaCombat stato = getCombat().getMapInfo().get(creatura);
        return stato == null ? null : stato.getStato();
    }

    /**
     * Counts how many rounds the current imbalance (sbilanciamento[1]) takes to drain at 1 +
     * equilibrio/10 per round. For example, imbalance 5 with equilibrio 10 drains 2 per round, so
     * it needs 3 rounds. Upcoming twentieth rounds then shorten the count.
     */
    private int computeDelayedTurns(Creatura creatura) {
        double delayPerRound = (creatura.getStats().getEquilibrio() * 0.1d) + 1;
        double remaining = creatura.getStats().getSbilanciamento()[1];
        int total = 0;
        // Zero or negative imbalance gives 0 turns, so the creature is rescheduled for the current
        // round.
        while (remaining > 0) {
            remaining -= delayPerRound;
            total++;
        }
        int result = total;
        // each upcoming round flagged by isTwentiethRound takes one turn off
        for (int i = 0; i < total && result >= 0; i++) {
            if (isTwentiethRound(getCombatRound() + i)) {
                result--;
            }
        }
        // Clamped because the loop can push the count to -1.
        return Math.max(0, result);
    }

	
	/**
	 * Set by infliggiDanno. It is true only when the last hit was survived through the SCIAMANO
	 * rule. applicaEffetto copies it into the InfoDannoCausato it records right after each hit, so
	 * the record must follow the hit directly.
	 */
	private boolean loaded;


	/**
	 * Picks the AI action for a creature with no pending action and wraps it as {mover, move,
	 * target or destination}. It returns null only when the creature is still unbalanced. Priority
	 * order: answer a damaging attack aimed at it with a defence or counterattack; heal itself or
	 * an ally below a random 20–50% health threshold; pick a target and attack or close in;
	 * otherwise wait with a random waiting move.
	 */
	private InfoCreaturaCombat chooseCombatAction(Creatura currentMob) {
		InfoCreaturaCombat info = null;
		
		// Unbalanced creatures get no action here. getStatus handles them by starting an
		// SBILANCIATO state instead.
		if (currentMob.getStats().getSbilanciamento()[1] > 0) {
			return null;
		}
		
		// Someone has a pending attack or spell with damage effects aimed at this creature.
		if (isAttackInProgress(currentMob)) {
			// Candidates are defensive moves plus reflect moves, because includiSupporto is true.
			// chooseMossa keeps the affordable one with the highest cost that an actual attacker
			// justifies.
			Mossa attack = chooseMossa(currentMob, getMosseDifensive(currentMob, true), null);
			
			if (attack != null) {
				// A defensive move needs no target; applyRecovery later works through the current
				// attackers.
				if (attack.isDifesa()) {
					return new InfoCreaturaCombat(currentMob, attack, null);
				}
					
				// Otherwise the chosen move is a reflect counter aimed at the attacker that comes
				// first in CombatEndRoundComparator order.
				InfoCreaturaCombat topAttacking = getTopAttackingCombat(currentMob);
				
				if (topAttacking != null) {
					double radius = this.getReach(currentMob);

					float[] pos1 = getCombat().getMapPosition().get(currentMob);
					float[] pos2 = getCombat().getMapPosition().get(topAttacking.getCreatura());

					// Spells ignore distance. Other moves need the attacker within the reach of
					// this creature's main weapon.
					if (canAttack(currentMob, topAttacking.getCreatura())
							&& (attack.isIncanto() || AdventuroUtils.distance(pos1[0], pos1[1], pos2[0], pos2[1]) <= radius)) {
						return new InfoCreaturaCombat(currentMob, attack, topAttacking.getCreatura());
					}
				}
			}
		}
		
		// Only creatures with both maximum and current concentration, or both maximum and current
		// stamina, above zero look for heals and attacks. The rest fall to the waiting branch
		// below.
		if ((currentMob.getStats().getConcentrazione()[1] > 0 && currentMob.getStats().getConcentrazione()[0] > 0)
					|| (currentMob.getStats().getStamina()[1] > 0 && currentMob.getStats().getStamina()[0] > 0)) {
			//valuta se fare o meno una cura ai propri compagni
			Mossa healMossa = this.chooseMossa(currentMob, getHealingIncanti(currentMob), null);
					
			// Self-heal when current health is at or below a random 20–50% of maximum. For
			// example, with 30 of 100 health the threshold reaches 30 only when the random part is
			// at least one third, so the heal happens about two times in three.
			if (healMossa != null && currentMob.getStats().getSalute()[1] <= currentMob.getStats().getSalute()[0] * (0.2 + random.nextDouble() * 0.3)) {
				return new InfoCreaturaCombat(currentMob, healMossa, currentMob);
			}
			
			if (healMossa != null) {
				for (Creatura mob : getCombat().getMobs()) {
					if (!mob.isDead()) {
						// isMoveReady is true for single-target effects such as RECUPERO_SALUTE.
						// Such heals need sight of the ally, while heals without them (party
						// heals) are cast with no target.
						boolean vantaggioSufficiente = this.isMoveReady(healMossa);
						// Each ally rolls its own threshold. The first low enough mob in list
						// order gets the heal, and a lower ally later in the list may be passed
						// over.
						if (mob.getPf() <= mob.getPfMax() * (0.2 + random.nextDouble() * 0.3)) {
							if (getCombat().isVisible(currentMob, mob, this) || !vantaggioSufficiente) {
								return new InfoCreaturaCombat(currentMob, healMossa, vantaggioSufficiente ? mob : null);
							}
						}
					}
				}
			}
		} else {
			//creatura sbilanciata o spossata
			List<Mossa> mats = getMosseAttese();
			// Creatures out of both resources pick a random waiting move; its ATTESA effect
			// recovers resources.
			Mossa defenceMove = mats.get(random.nextInt(mats.size()));
			return new InfoCreaturaCombat(currentMob, defenceMove, null);
		}

		// A remembered AI target is forgotten once it is dead. With a 25% chance it is also
		// ignored this turn, so mobs sometimes pick a new target.
		Creatura mobToAttack = getCombat().getMapIATarget().get(currentMob);
		if (mobToAttack != null && mobToAttack.isDead()) {
			mobToAttack = null;
			getCombat().getMapIATarget().remove(currentMob);
		}
		if (random.nextFloat() <= 0.25) {
			mobToAttack = null;
		}

		//imposta un target creatura in base alla vicinanza
		boolean canWait = false;
		// Without a target, the mob scans every living creature when it may close in, or only the
		// creatures within its reach, for a visible party member.
		if (mobToAttack == null) {
			canWait = canMoveTowardTarget(currentMob);
			List<Creatura> visible;
			double radius = this.getReach(currentMob);
			
			if (canWait) {
				visible = getCombat().getCreatureVive();
			} else {
				visible = getCombat().getCreatureVicino(currentMob, radius, false);
			}
			
			for (Creatura visMob : visible) {
				if (partita.isPC(visMob) && canAttack(currentMob, visMob)) {
					boolean hasDefence = false;
					// A party member is only chosen when no creature at all is in DIFESA state.
					// The scan covers every pending action, not just the candidate's.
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
		
		// incantSbilanc starts true when the mob may walk toward a target; a true value skips the
		// reach check below.
		boolean incantSbilanc = canWait;
		if (mobToAttack == null || canWait == false) {
			// A status spell (damage effect, no defensive effect) that the mob can pay for may
			// decide the target. The loop stops at the first such spell that qualifies, or when no
			// enemy can be found.
			for (Mossa stag : getUsableIncantoMoves(currentMob)) {
				if (this.hasStatusEffect(stag) && this.hasRisorsePerMossa(currentMob, stag)) {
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
					
					// Flags the spell path when the target is not already unbalanced by this
					// spell, and either the spell has no area effect among its main effects or the
					// target has creatures of the other side within 25 and none of its own.
					if (!this.isSbilanciante(stag, mobToAttack) && (!this.isMoveAvailable(stag)
							|| (hasCreaturaVicina(mobToAttack, false) && !hasCreaturaVicina(mobToAttack, true)))) {
						incantSbilanc = true;
						break;
					}
				}
			}
		}
		
		// Targets outside the main weapon's reach are dropped, unless a status spell was flagged.
		if (mobToAttack != null && !incantSbilanc) {
			if (!this.getCombat().isInRange(currentMob, mobToAttack, getReach(currentMob))) {
				mobToAttack = null;
			}
		}
		
		Mossa attack = null;

		// With no target, and no melee attacker engaging this mob (isDead true), it heads for the
		// most recently engaged or nearest enemy through findAttackPosition.
		if (mobToAttack == null && this.isDead(currentMob)) {
			mobToAttack = this.findMostRecentEngaged(currentMob);
			if (mobToAttack == null) {
				mobToAttack = this.getCombat().getCreaturaNemicaPiuVicina(currentMob, partita, this, null);
			}
			if (mobToAttack == null) {//fase attacco finita
				// No enemy is left to approach, so the mob waits.
				attack = getMosseAttese().get(random.nextInt(getMosseAttese().size()));
				return new InfoCreaturaCombat(currentMob, attack, null);
			}
			
			// findAttackPosition(Creatura, Creatura) checks isDead again. It plans a movement
			// toward the target and never returns null.
			InfoCreaturaCombat infoCreaturaCombat = findAttackPosition(currentMob, mobToAttack);
			return infoCreaturaCombat;
		}
		//attacco
		if (mobToAttack != null) {
			// First attempt: attacks or spells with an area effect among their main effects
			// (isMoveAvailable). Cooldown and resources are checked inside chooseMossa.
			List<Mossa> mss = getUsableAttackMoves(currentMob);
			attack = chooseMossa(currentMob, mss, mobToAttack);
				
			if (attack != null) {
				return new InfoCreaturaCombat(currentMob, attack, mobToAttack);
			}
		}

		if (mobToAttack != null) {
			// Second attempt: status spells if one was flagged, otherwise any attack or spell.
			// When nothing is affordable, the mob moves into position instead.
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
		
		// Non-spell attacks pass. A spell passes when it has damage effects and the target is a
		// party member, or when it has none and the target is not.
		if (attack != null && mobToAttack != null) {
			//filtra solo gli incanti che contengono anche effetti di stato se target catturato o non che abbiamo effetti danno
			if (!attack.isIncanto() || (hasStatusEffect(attack) && this.isCaptured(mobToAttack)) || 
					(!hasStatusEffect(attack) && !this.isCaptured(mobToAttack))) {
				info = new InfoCreaturaCombat(currentMob, attack, mobToAttack);
			}
		}

		// Anything not accepted above ends in a random waiting move. This is why the method
		// returns null only for unbalanced creatures.
		if (info == null) {
			attack = getMosseAttese().get(random.nextInt(getMosseAttese().size()));
			return new InfoCreaturaCombat(currentMob, attack, null);
		}
		
		return info;
	}

	/**
	 * True when the mob has no attack moves at all. It is also true when the mob owns an
	 * off-cooldown status spell it can pay for whose area effect sits only in its conditional or
	 * success effects (isExplosive true, isMoveAvailable false).
	 */
	private boolean canMoveTowardTarget(Creatura currentMob) {
		if (this.getAttackMoves(currentMob).size() == 0) {
			return true;
		}
		
		for (Mossa incant : this.getUsableIncantoMoves(currentMob)) {
			if (isExplosive(incant) && this.hasRisorsePerMossa(currentMob, incant) && !this.isMoveAvailable(incant)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Among visible party members with a pending action, returns the one whose action ends latest.
	 * Returns null when none qualifies; end rounds of 0 never count.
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
	 * True when any pending attack or spell with damage effects is aimed at this creature. The
	 * target is compared by reference, and the attacker must be in ATTACCO state.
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

	/**
	 * Same filter as isAttackInProgress, collected and sorted with CombatEndRoundComparator. Index
	 * 0 is the attacker that getTopAttackingCombat and the AI treat as first.
	 */
	private List<InfoCreaturaCombat> getAttackingCombats(Creatura currentMob) {
		List<InfoCreaturaCombat> list = new ArrayList<InfoCreaturaCombat>();
		for (Creatura mob : getCombat().getMapInfo().keySet()) {
			InfoCreaturaCombat e = getCombat().getMapInfo().get(mob);
			if (e != null && e.getMossa() != null && (e.getMossa().isAttacco() || e.getMossa().isIncanto()) && 
						e.getParams() == currentMob && e.getStato() == StatoCreaturaType.ATTACCO && this.hasStatusEffect(e.getMossa())) {
				list.add(e);
			}
		}	
		
		Collections.sort(list, new CombatEndRoundComparator(this));
		
		return list;
	}

	/**
	 * Null when nobody is attacking this creature.
	 */
	private InfoCreaturaCombat getTopAttackingCombat(Creatura currentMob) {
		List<InfoCreaturaCombat> list = getAttackingCombats(currentMob);

		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * Every id in getMosseID must exist in the loaded move list, because getMoveById returns null
	 * for unknown ids. The same holds for the sibling filters below.
	 */
	private List<Mossa> getMovementMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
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
	 * Status spells: off cooldown, spell, no defensive effect (hasDamageEffect checks reflect or
	 * defence), and at least one health-damage effect (hasStatusEffect).
	 */
	private List<Mossa> getUsableIncantoMoves(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			if (!this.isOnCooldown(mob, m) && m.isIncanto() && !this.hasDamageEffect(m) && this.hasStatusEffect(m)) {
				list.add(m);
			}
		}
		
		return list;
	}

	/**
	 * Attacks or spells with an area effect among their main effects and a damage effect somewhere
	 * (isMoveAvailable). Cooldown is checked later by chooseMossa.
	 */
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
	
	/**
	 * Spells whose main effects include a single-target or party health recovery.
	 */
	private List<Mossa> getHealingIncanti(Creatura mob) {
		List<Mossa> list = new ArrayList<Mossa>();
		for (String s : mob.getMosseID()) {
			Mossa m = getMoveById(s);
			
			if (m.isIncanto()) {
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

	/**
	 * Recomputes stats from class base, upgrades, starting values and equipment. Current resources
	 * are reset to the new maxima because includePersonale is false.
	 */
	private void refreshCombatState(Creatura creatura) {
		previewCreatura(creatura, false);
	}


    /**
     * Adds 20% of the consumption for each other party member already starving, unless the party
     * owns a cart or a horse. For example, 0.1 with two starving companions becomes 0.14.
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
     * Applies damage to current health and returns the amount taken. Non-pure damage is first
     * reduced by the target's armour through scaleByArmatura; pure damage is used as given.
     * Falling below zero kills, unless a SCIAMANO passes a level-based save.
     */
    private double infliggiDanno(Creatura bersaglio, int dannoLordo, boolean puro) {
        // Reset on every hit, so the flag only describes this call.
        loaded = false;

        double dannoNetto = puro ? dannoLordo : scaleByArmatura(bersaglio, dannoLordo);
        bersaglio.getStats().getSalute()[1] -= dannoNetto;

        if (bersaglio.getStats().getSalute()[1] < 0) {

            // lo sciamano può sopravvivere con 1 di salute
            boolean resisti = false;
            if (bersaglio.getClasse() != null
                    && bersaglio.getClasse() == ClasseType.SCIAMANO) {

                // Survival chance in percent is twice the level, capped at 50. A level 10 shaman
                // survives when the roll 0..99 is under 20.
                int delta = Math.min(50, bersaglio.getLivello() * 2);
                int rnd = random.nextInt(100);

                resisti = rnd < delta;
            }

            if (resisti) {
                // The survivor is left on exactly 1 health.
                bersaglio.getStats().getSalute()[1] = 1;
                loaded = true;

            } else {
                // evento: creatura uccisa
                bersaglio.getStats().getSalute()[1] = 0;
                // A killed creature's imbalance is reset to its baseline.
                bersaglio.getStats().getSbilanciamento()[1] = bersaglio.getStats().getSbilanciamento()[0];
                InfoCreaturaCombat info = getCombat().getMapInfo().get(bersaglio);
                // A pending action that ended before the current round is switched to RECUPERO and
                // logged on the creature itself.
                if (info != null && info.getMossa() != null && info.getEndRound() < getCombatRound()) {
                    info.setStato(StatoCreaturaType.RECUPERO);
                    info.getListaRecuperoCausato().add(new InfoRecuperoCausato(bersaglio));
                }
                // Kills are recorded by id. Mission steps with creatureUcciseID and isMissionDone
                // read this list. Health that reaches exactly 0 does not take this branch.
                partita.getCreatureUccise().add(bersaglio.getId());
            }
        }
        return dannoNetto;
    }

    // ------------------------------------------------------------------------
    // ATTIVITA'
    // ------------------------------------------------------------------------

    private double calcolaConsumoSazio(Creatura creaturaSpecifica, Orario orarioConsumo) {
        // Satiety lost since the last check is hours elapsed divided by 50, reduced by half the
        // Tenacia value. For example, 10 hours with Tenacia 0.4 gives 0.8 * 0.2 = 0.16. No
        // previous check means no consumption.
        if (creaturaSpecifica.getUltimoCheckSazio() == null) {
            return 0;
        }
        Abilita tenacia = creaturaSpecifica.getAbilita(AbilitaType.Tenacia);
        double valoreTenacia = tenacia == null ? 0 : tenacia.getValore();
        return (1 - valoreTenacia * 0.5) *
                ((orarioConsumo.toOre()- creaturaSpecifica.getUltimoCheckSazio().toOre()) / 50.0);
    }

    /**
     * Linear interpolation from a toward b by fraction t. For example, t = 0.5 between 10 and 4
     * gives 7.
     */
    private float interpola (float a, float b, float t) {
        return ((a > b) ? -1 : 1) * (Math.abs(a - b) * t) + a;
    }

    /**
     * Adds fame to the current area's region and returns the delta before clamping. A null adjust
     * draws a random 0..0.1. The delta then grows by half of itself times the party's best
     * Religione or Storia, so 0.05 with Religione 0.6 becomes 0.065. Stored fame is clamped to
     * 0..1.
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
     * Adds val to an ability, clamps it to 0..1 and returns a remainder. Within range it returns
     * val itself. For example, 0.9 + 0.3 stores 1 and returns 0.2; 0.1 - 0.3 stores 0 and returns
     * -0.3 + (-0.2) = -0.5.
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
     * Healing from a move value: value * (1 + Medicina), scaled by how much of the move's cost was
     * actually paid. For example, value 10 with Medicina 0.5 heals 15 at full cost and 7.5 at half
     * cost.
     */
    private float calcolaCuraMedicina(Creatura med, float medicinaFactor, InfoCreaturaCombat rec) {
        return (med.getAbilitaValue(AbilitaType.Medicina) * medicinaFactor + medicinaFactor) *
                ((float) (rec.getConsumoUsato() / rec.getMossa().getConsumo()));
    }

    /**
     * Base weapon damage, or 1 unarmed. A BARBARO with a melee weapon deals 1.5 times, so 6
     * becomes 9.
     */
    private int calcolaDanno(Arma a, ClasseType classe) {
        int danno = a == null ? 1 : a.getDanno();
        if (a != null && a.getPortata() == PortataType.MISCHIA && classe != null && classe == ClasseType.BARBARO) {
            danno = (int) AdventuroUtils.preciseMultiply(danno, 1.5f);
        }
        return danno;
    }
    
    /**
     * Heals robustezza times the factor, capped at the missing health, and returns the amount
     * truncated to int. For example, robustezza 3 and factor 1.5 heal 4.5 when at least that much
     * is missing, and 4 is returned.
     */
    private int curaSalute(Creatura c, float salute) {
        // cura salute in base alla robustezza; non supera salute massima
        double salute_recuperata = Math.min(c.getStats().getRobustezza() * salute, c.getStats().getSalute()[0] - c.getStats().getSalute()[1]);

        salute_recuperata = salute_recuperata < 0 ? 0 : salute_recuperata;
        c.getStats().getSalute()[1] += salute_recuperata;

        return (int) salute_recuperata;
    }

    /**
     * Weapon damage plus 5% per point of equilibrio for ranged weapons, or per point of muscoli
     * for melee and unarmed, truncated. For example, melee 10 with muscoli 4 gives 12.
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
     * Turns an option's check description into the object the check concerns: the item, the
     * started mission, or the creature or companion with that id. Other checks keep the raw
     * description. For item, creature and companion checks the description must be non-null, since
     * toString is called on it.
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
        // The level cap comes from getBaseHp, so a class with value 3 gets movement moves up to
        // level 3.
        int maxEnergia = getBaseHp(classe);
        // A null array falls back to the moves of the loaded game.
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
        // A null action clears the current dialogue and returns an empty result. Otherwise the
        // action's own dialogue becomes current before its effect runs, and some cases below
        // replace or restore it.
        if (azione == null) {
            partita.setCurrDialogo(null);
            return new ActionResult(null);
        } else {
            // abilita automaticamente dialoghi con evento
            partita.setCurrDialogo(azione.getDialogo());
        }
        
        // An action without a type only switches the dialogue.
        if (azione.getTipo() == null) {
            return new ActionResult(azione);
        }
        switch (azione.getTipo()) {
            case NESSUNA: {
                return new ActionResult(azione);
            }
            case INIZIO_MISSIONE: {
                // PREPARAZIONE (NO COMPLETAMENTO O FALLIMENTO)
                // imposta valore iniziale di tempo

                Missione m = getMap().getMissione(azione.getMissioneID());
                // The start time matters for steps with tempoMax, which getStepTime measures from
                // it. Random destination areas are fixed now, relative to where the mission
                // starts.
                m.setInizio(partita.getOrario().clone());
                // controlla tipi di aree random e assegna area specifica
                for (MissionePasso p : m.getPassi()) {
                    if (p.getSuccesso().getAreaTipoRandom() != null) {
                        // è una tipo di area
                        scegliAreaRandom(p.getSuccesso());
                    } else if (p.getSuccesso().isAreaFineComeAreaInizio()) {
                        p.getSuccesso().setAreaRaggiuntaID(getCurrentArea().getId());
                    }
                    if (p.getFallimento() != null && p.getFallimento().getAreaTipoRandom() != null) {
                        // è una tipo di area
                        scegliAreaRandom(p.getFallimento());
                    } else if (p.getFallimento() != null && p.getFallimento().isAreaFineComeAreaInizio()) {
                        p.getFallimento().setAreaRaggiuntaID(getCurrentArea().getId());
                    }
                }
                partita.getMissioni().add(m);

                return new ActionResult(azione);
            }
            case TORNA_INDIETRO: {
                // Returns to the previous coordinates without the adjacency check.
                StatusResult status = spostaParty(partita.getParty().getPrevX(), partita.getParty().getPrevY(), false);
                return new ActionResult(azione).setStatus(status);
            }
            case VAI_A: {

                Area a = partita.getArea(azione.getMoveAtAreaID());
                // Moves without adjacency. The dialogue is set again afterwards because
                // spostaParty replaces an unchanged current dialogue with the destination area's.
                StatusResult status = spostaParty(a.getX(), a.getY(), false);
                partita.setCurrDialogo(azione.getDialogo());

                return new ActionResult(azione).setStatus(status);
            }
            // The random pool is the zone's mobs when the action names neither fixed nor random
            // mobs, or names an empty random list. The upper count bound is drawn from party size
            // to three times party size minus one; with 2 members that is 2..5, before Intimidire
            // lowers the count.
            case COMBATTIMENTO: {
                // avvia un combat con i mob indicati o casuali della zona
                partita.setCombat(createCombat(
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
            case MODIFICA_ABILITA: {
                // modifica l'abilità indicata del personaggio principale

                Abilita a = partita.getParty().getPc().getAbilita(azione.getAbilitaModifica());
                // Only abilities the main character already has can change. The result reports the
                // remainder returned by modificaAbilita.
                if (a != null) {
                    float rimanenza = modificaAbilita(a, azione.getAbilitaModValore());
                    return new ActionResult(azione).setAbility(a.getTipo(), rimanenza);
                }
                return new ActionResult(azione, APIErrorResultType.ABILITA_SCONOSCIUTA_AL_PC);
            }
            case IMPOSTA_VARIABILE: {
                // The action's variable is a {name, value} pair. Later checks and mission steps
                // compare the stored string.
                partita.getVariabili().put(azione.getVariabile()[0], azione.getVariabile()[1]);
                return new ActionResult(azione);
            }
            case DARE_OGGETTO: {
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
            case RIMUOVERE_OGGETTO: {
                // takeItem unequips or removes the item by id. A missing item yields a result with
                // no action.
                if (takeItem(azione.getOggettoID()) == null) {
                    return new ActionResult(null);
                }
                return new ActionResult(azione);
            }
            // There is no break here, so this falls through to SHOP and returns the plain
            // result.
            case INPUT: {
                // se l'input non è disponibile, annulla il dialogo
                if (partita.getInputMessage(azione.getInputID()) == null) {
                    partita.setCurrDialogo(null);
                }
            }
            case SHOP: {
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
                // The hours pass before completeResult, so time-limited mission steps are checked
                // at the new time.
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
            case TROVATA_CREATURA: {
                partita.getCreatureTrovate().add(azione.getCreaturaTrovataID());
                return new ActionResult(azione);
            }
            case FAMA: {
                aggiungiFama(azione.getFamaMod());
                return new ActionResult(azione);
            }
            case REPUTAZIONE: {
                adjustReputazione(azione.getReputazioneMod());
                return new ActionResult(azione);
            }
            case DARE_ORO: {
                // Gold is added uncapped here; completeResult caps it when the next result is
                // built.
                partita.getParty().setOro(partita.getParty().getOro() + azione.getOro());
                return new ActionResult(azione);
            }
            case REPUTAZIONE_FAMA: {
                aggiungiFama(azione.getFamaMod());
                adjustReputazione(azione.getReputazioneMod());
                return new ActionResult(azione);
            }
            case CREA_OGGETTO_MAGICO: {
                Oggetto og = createLootItem((Integer)null);
                partita.getParty().getEquip().add(og);
                return new ActionResult(azione).setItem(og);
            }
            case PRENDERE_ORO: {
                // A zero or negative amount empties the purse. Otherwise gold is reduced and
                // floored at 0.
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
            case COMPANION: {
                // The companion joins even when the party grows beyond three companions; the error
                // result only reports it.
                Creatura com = getCreatureById(azione.getCompanionID());
                partita.getParty().getCompanions().add(com);

                // On a first meeting, a companion with a preset level above 1 gets the experience
                // matching that level; otherwise its level is derived from its experience. For
                // example, level 3 gets getBonus(3) = 500.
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
                    
                    // Spent points are seeded as {level-1, (level-1)*10, level/2}. This makes
                    // getAttack, getInitiative and getHitPoints all start at zero, so a recruited
                    // companion has no pending upgrades. Waiting moves are appended only on this
                    // first meeting.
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
            case CAMBIO_MAPPA: {
                // Paths are built under mappe/ and then get the language folder segment from
                // insertPathSegment.
                String mappaMondo = azione.getMappaMondo() == null ?
                        null : "mappe/" + azione.getMappaMondo();
                String mappaContenuti = azione.getMappaContenuti() == null ?
                        null : "mappe/" + azione.getMappaContenuti();

                mappaMondo = AdventuroUtils.insertPathSegment(cartellaBase, mappaMondo);
                mappaContenuti = AdventuroUtils.insertPathSegment(cartellaBase, mappaContenuti);
                
                Mappa mappa;
                try {
                    // The current map is passed so that its items and creatures not redefined by
                    // the new map carry over through mergeMappe.
                    mappa = loadMappa(mappaMondo, mappaContenuti, getMap());
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ActionResult(azione, APIErrorResultType.ERRORE_CARICAMENTO_MAPPA);
                }
                partita.setMappa(mappa);
                partita.setMappaNomeFile(AdventuroUtils.fileNameOf(azione.getMappaMondo()));
                partita.setContenutiNomeFile(AdventuroUtils.fileNameOf(azione.getMappaContenuti()));
                // The map path's first segment becomes the game's folder, which loadMappeCartella
                // and a saved-game reload use.
                partita.setCartellaPartita(AdventuroUtils.firstPathSegment(azione.getMappaMondo()));

                // sposta party a partire da area
                Area a1 = partita.getArea(azione.getMoveAtAreaID());
                StatusResult status = spostaParty(a1.getX(), a1.getY(), false);
                return new ActionResult(azione).setStatus(status);
            }
            case RESET_AREE_VISITATE: {
                // Removes visit marks, so teleport and isVisited treat these areas as unseen
                // again.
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
            case ASSEGNA_PX: {
                // applyToParty grants experience to living, fed party members and to known
                // companions outside the party.
                applyToParty(azione.getPx());
                break;
            }
            case GAME_OVER: {
                partita.setGameOverWin(false);
                for (Creatura cr : partita.getParty().get()) {
                    cr.getStats().getSalute()[1] = 0;
                }
                break;
            }
            case RIMUOVERE_OGGETTI: {
                for (String id : azione.getOggettiID()) {
                    takeItem(id);
                }
                return new ActionResult(azione);
            }
        }
        return new ActionResult(azione);
    }

    /**
     * Moves the party to (x, y) and builds the StatusResult. The order is: adjacency and
     * passability checks, clock advance, visit mark, mission update, area event and attivabile
     * dialogues, an encounter or travel-hazard roll, an optional flavour message, then
     * completeResult. Called with the current coordinates, it re-triggers the area's dialogues
     * (random checks excluded) without any roll.
     */
    private StatusResult spostaParty(int x, int y, boolean requireNeightbor) {
        int prevX = partita.getParty().getX();
        int prevY = partita.getParty().getY();

        Area prevArea = partita.getArea(prevX, prevY);
        Orario tempoSpostamento = new Orario(0, 0, 0,0);
        boolean spostamento = prevX != x || prevY != y;
        // With no area at the old position no adjacency rule or travel time applies, as for the
        // first placement by saveGame.
        if (prevArea != null) {
            if (requireNeightbor && spostamento) {
                if (!AdventuroUtils.isNeighbour(x, y, prevX, prevY)) {
                    return new StatusResult(APIErrorResultType.AREA_NON_ADIACENTE);
                }
            }
            // calcola tempo
            if (spostamento) {
                // Travel time is taken from the area being left.
                int[] ore = computeTravelTime(prevArea);
                tempoSpostamento.setOra(ore[0]);
                tempoSpostamento.setMin(ore[1]);
            }
        }

        Area currentArea = partita.getArea(x, y);
        // MONTAGNA, MARE, FIUME and missing areas cannot be entered. Nothing has changed yet when
        // this error returns.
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
            // Dialogues queued for the old area are discarded only on real movement.
            partita.clearDialoghiAccodati(); // cancella dialoghi che doveva vedere
            // aggiorna eventuali missioni
            elencoMissioni = updateMissions();
        }

        boolean perMiliziani = false;
        boolean perCiurma = false;
        int mobs = 0;
        List<String> messaggi = null;

        // l'evento ha priorità sull'attivabile, che viene accodato
        Dialogo eventiDialoghi = resolveAttivabile(currentArea.getEvento(), !spostamento);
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

        // combatRandom true means the party's best Cacciare or Conoscenze averted trouble this
        // move: no encounter and no hazard. For example, Conoscenze 0.3 averts both 30% of the
        // time. The flag is also reported in the result.
        boolean combatRandom = random.nextDouble() <= chance;

        // Encounters and hazards are rolled only on real movement and only when no area dialogue
        // fired.
        if (dialoghiModificati == null && spostamento) {
            double pericolositaIncontro = getPericolositaIncontro();
            if (!combatRandom && random.nextDouble() <= pericolositaIncontro) {

                // A combat already running is kept as it is.
                if (partita.getCombat() == null) {

                    messaggi = partita.getMessaggiCombat(currentArea.getTipo(), !isNight2());

                    // combat casuale con i mob della zona
                    partita.setCombat(creaCombat(
                            null,
                            getCurrentArea().getZona().getMobsID(),
                            getPartyIds().length,
                            random.nextInt(getPartyIds().length * 2) + getPartyIds().length,
                            false,
                            null));
                    // Random encounters allow retreat, which hasPartyAlert and canRetreat both
                    // require.
                    partita.getCombat().setCanRetreat(true);
                }

            // calcola pericolosità dello spostamento
            } else if (currentArea.getTipo() != AreaType.CITTA &&
                    !combatRandom &&
                    random.nextDouble() <= getCurrentArea().getPericolosita() * (1 - getBestAbility(AbilitaType.Conoscenze))) {

                // The hazard chance is the area's danger times (1 - best Conoscenze), rolled only
                // outside cities. rollTravelLosses then applies Conoscenze again to each single
                // loss.
                Object[] pericolo = rollTravelLosses(getCurrentArea().getPericolosita());

                perMiliziani = (Boolean) pericolo[0];
                perCiurma = (Boolean) pericolo[1];
                mobs = (Integer) pericolo[2];

                flusso = true;
            }
        }
        
        // messaggi random di spostamento
        if (messaggi == null && !flusso && !isInCombat() && spostamento && 0.2f >= random.nextFloat()) {
            messaggi = partita.getMessaggiMove(currentArea.getTipo(), !isNight2());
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
        // One random message becomes the label, or null when none.
        return status.setLabel((messaggi == null || messaggi.size() == 0) ? null : messaggi.get(random.nextInt(messaggi.size())));
    }

    // ------------------------------------------------------------------------
    // UTILITA' PER I RISULTATI
    // ------------------------------------------------------------------------

    private BaseResult completeResult(BaseResult single) {
        // The full form also attaches the satiety map, which brings every member's hunger up to
        // now.
        return completeResult(single, true);
    }

    /**
     * Gold is capped at getDay() before any result is built. A full result also carries the
     * recovery map as stats.
     */
    private BaseResult completeResult(BaseResult single, boolean isFull) {
        if (getParty().getOro() > getDay()) {
            getParty().setOro(getDay());
        }
        // The satiety map is built before missions and global events, so their checks see updated
        // hunger.
        if (isFull) {
            single.setStats(buildRecuperoMap()).setMissions(updateMissions()).setGlobalEvents(triggerGlobalEvents());
        } else {
            single.setMissions(updateMissions()).setGlobalEvents(triggerGlobalEvents());
        }
        // updateMissions runs twice in one call and the lists are merged. It advances a mission by
        // at most one step per call, so the second call can complete a step that the first one
        // unlocked.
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
     * Wrapper for a combat that is not quick and has no lighting override.
     */
    private Combat creaCombat(String[] mobsID, String[] mobsPoolID, int minIndex, int maxIndex, boolean addestramento, String esitoVariabile) {
        return createCombat(mobsID, mobsPoolID, minIndex, maxIndex, addestramento, esitoVariabile, false, null);
    }


    /**
     * Builds a Combat for the current area. It counts repeated encounters here (which lowers
     * getPericolositaIncontro later) and picks the field size and obstacle settings by area type.
     * It then adds the named creatures and a random group from the pool, places everyone, adds
     * obstacles and drops obstacles that cover a creature. Named creatures are the game's own
     * objects; pool members are new Creatura objects built from the template.
     */
    private Combat createCombat(String[] creatureIds, String[] mondo, int minMondo, int maxMondo, boolean rituale, String esitoVariabile, boolean quick, LuceCombatType lightType)
    {
        //conta gli incontri consecutivi nella stessa area
        Area a = getCurrentArea();

        // A different area restarts the counter at 1; the same area increments it.
        if (partita.getUltimaAreaIncontro() == null || !partita.getUltimaAreaIncontro().equals(a.getId())) {
            partita.setUltimaAreaIncontro(a.getId());
            partita.setContatoreIncontriArea(1);
        } else {
            partita.setContatoreIncontriArea(partita.getContatoreIncontriArea() + 1);
        }
        
        float mapRange = 0.00F;
        OstacoloType[] mapOstacoli = null;
        int mapObs = 0; int mapMin = 0; int mapMargin = 0;
        
        // Quick combats use a 50-wide field with walls and pools, whatever the area.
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
                // Area types with no obstacle list get none, because addObstacles skips a null
                // list.
                case STRADA:
                    mapRange = 100.00F;
                    mapOstacoli = null;
                    break;
                case GIUNGLA:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO };
                    mapObs = 20;
                    mapMin = 4;
                    mapMargin = 10;
                    break;
                case SOTTERRANEO:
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
                case STEPPA:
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
                case COSTA:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA, OstacoloType.POZZA  };
                    mapObs = 15;
                    mapMin = 4;
                    mapMargin = 12;
                    break;
                case MARE:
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
                    case PIANURA:
                    mapRange = 250.00F;
                    mapOstacoli = null;
                    break;
                case GHIACCIAIO:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA  };
                    mapObs = 6;
                    mapMin = 5;
                    mapMargin = 10;
                    break;
                case COLLINA:
                    mapRange = 150.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA  };
                    mapObs = 10;
                    mapMin = 5;
                    mapMargin = 10;
                    break;
                case ROVINE:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO, OstacoloType.ALBERO  };
                    mapObs = 8;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case FORTEZZA:
                    mapRange = 75.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO, OstacoloType.POZZA  };
                    mapObs = 10;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case DUNGEON:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO  };
                    mapObs = 10;
                    mapMin = 4;
                    mapMargin = 10;
                    break;
                case FIUME:
                    mapRange = 100.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ALBERO, OstacoloType.POZZA  };
                    mapObs = 20;
                    mapMin = 4;
                    mapMargin = 8;
                    break;
                case VULCANO:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.ROCCIA, OstacoloType.POZZA  };
                    mapObs = 10;
                    mapMin = 3;
                    mapMargin = 8;
                    break;
                case TAVERNA:
                    mapRange = 50.00F;
                    mapOstacoli = new OstacoloType[] { OstacoloType.MURO  };
                    mapObs = 6;
                    mapMin = 3;
                    mapMargin = 6;
                    break;
                // Unlisted area types keep field size 0 and no obstacles.
                default:
                    break;
            }
        }
        
        Combat combat = new Combat(mapRange);
        
        // Lighting is only overridden when the caller passes a type.
        if (lightType != null) {
            combat.setLuce(lightType);
        }
        
        //creature indicate per ID
        if (creatureIds != null) {
            // Named creatures are added as they are and recorded as found; initStats refills their
            // resources first.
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
            // One template is drawn for the whole group, so all random mobs in a combat share a
            // kind.
            int rand = random.nextInt(mondo.length);
            int qt = random.nextInt(maxMondo-minMondo + 1) + minMondo;

            //fuori dall'addestramento, Intimidire del party riduce il numero di mostri
            qt -= rituale ? 0.00 : qt * partita.getParty().getMigliorValore(AbilitaType.Intimidire) * 0.5;

            // At least one mob appears when no named creatures were given. With named creatures,
            // the pool may add none.
            if (qt <= 0 && creatureIds == null) {
                qt = 1;
            }

            for (int i = 0; i < qt; i++) {
                // Ids combine template id, current milliseconds and index, so the kills recorded
                // in partita stay distinct within a combat.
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

        // Only members with satiety above zero fight, and they enter with full resources.
        for (Creatura c : getParty().get()) {
            if (c.getSazio() > 0.00) {
                saveStatsBaseline(c);
                fedeli.add(c);
            }
        }

        // addObstacles also chooses the deployment and scatters both sides before placing
        // obstacles.
        addObstacles(fedeli, combat, mapOstacoli, mapObs, mapRange, mapMin, mapMargin);

        //rimuove eventuali ostacoli che spawnano sopra le creature
        for (int i=combat.getOstacoli().size()-1; i>=0; --i) {
            // Walks backwards so remove(i) cannot shift entries still to be checked. An obstacle
            // goes when any creature lies inside its square of half-side raggio, party members
            // checked first.
            Ostacolo o = combat.getOstacoli().get(i);
            
            boolean del = false;
            
            for (Creatura f : fedeli) {
                float[] pos = combat.getMapPosition().get(f);
                
                if (pos != null) {
                    if ((pos[0] >= o.getX() - o.getRaggio() && pos[0] <= o.getX() + o.getRaggio()) && (pos[1] >= o.getY() - o.getRaggio() && pos[1] <= o.getY() + o.getRaggio())) {
                        combat.getOstacoli().remove(i);
                        del = true;
                        break;
                    }
                }
            }
            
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
        
        // Training fights give no rewards and no satiety cost at the end; see getStatus and
        // concludiCombattimento.
        combat.setAddestramento(rituale);
        
        // concludiCombattimento writes "true" or "false" into this variable when the combat ends.
        combat.setEsitoVariabileNome(esitoVariabile);

        return combat;
    }

    /**
     * Plans a movement toward posnemico. It takes the costliest affordable movement move and aims
     * 1.25 short of the target, with the vector capped at 20 by computeVector. While that point is
     * unreachable it shortens the distance by 10% of the original. For example, a target 15 away
     * is tried at 13.75, then at 12.25. Returns null without a movement move or a reachable point.
     */
    private InfoCreaturaCombat findAttackPosition(Creatura attacker, float[] posattacker, float[] posnemico)
    {
        List<Mossa> moves = getMovementMoves(attacker);
        Mossa mossa = chooseMossa(attacker, moves, null);

        if (mossa != null) {
            //vettore dalla posizione corrente
            double angolo = AdventuroUtils.angle(posattacker[0], posattacker[1], posnemico[0], posnemico[1]);

            //distanza reale
            double distanza = AdventuroUtils.distance((double) posattacker[0], (double) posattacker[1], (double) posnemico[0], (double) posnemico[1]);
            
            //lascia spazio per essere attaccato
            double dist = Math.max(0.00, distanza - 1.25f);

            float[] pos = computeVector(posattacker[0], posattacker[1], angolo, dist);

            //accorcia la distanza finche la posizione non e raggiungibile
            double tmpdist = distanza;
            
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
    
    /**
     * Creates a random magic weapon (40%), armour (40%) or shield (20%) from the non-quest pools.
     * The item gets 2 * quality random stat points, a " +quality" name suffix, a price and a
     * unique id. Quality is level * (1 + regional fame) / 5, clamped to 1..6; for example, level
     * 12 with fame 0.25 gives 3, so 6 points.
     */
    private Oggetto createLootItem(Integer itemLevel)
    {
        Oggetto o;
        
        int livello = 0;
        if (itemLevel == null) {
            for (Creatura p : partita.getParty().get()) {
                livello += p.getLivello();
            }
            // Integer average of the member levels when no level is given.
            livello = livello / partita.getParty().get().length;
        } else {
            livello = itemLevel;
        }
        
        int qualita = (int) (livello * (1.00 + getPrimaryAlignment())) / 5;
        
        if (qualita < 1) {
            qualita = 1;
        } else if (qualita > 6) {
            qualita = 6;
        }
        
        int destinazione = random.nextInt(100) +1;
        
        //arma, armatura, scudo
        if (destinazione <= 40) {
            List<Arma> armi = getArmi();
            
            // Entries with bonus stats or quest flags are removed from the pool list itself.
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
        
        // A template without bonus stats gets an empty Stat to accumulate into.
        if (((Magico)o).getBonusStat() == null) {
            ((Magico)o).setBonusStat(new Stat());
        }
        
        //stat associate
        
        //qualita stat = num stat
        int statcount = qualita * 2;
        
        for (int j=0; j<statcount; ++j) {
            // Each of the 8 outcomes adds one of: one attribute point, 10 concentrazione, 5
            // salute, -1 sbilanciamento or 10 stamina. The current value is set equal to the
            // maximum.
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
        // Price base: weapons 10 per damage plus 5 times crit; armour 10 times absorption plus 5
        // times (1 - crit reduction); shields 100. It is then multiplied by the stat count and by
        // 10, so a quality 2 shield costs 100 * 4 * 10 = 4000.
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
        
        valore = (valore * statcount) * 10;
        ((Magico)o).setValore(valore);
        ((Magico)o).setId(((Magico)o).getId() + "_" + System.currentTimeMillis());
        
        return o;
    }

    /**
     * Returns the dialogue an area trigger opens, or null. A CheckAttivabile picks its success or
     * failure dialogue by its check. An EventoAttivabile fires on its probability and type
     * (always, once, night, day) and records the trigger. A SimpleAttivabile opens its dialogue.
     * Any dialogue with no visible option after filterDialogo is dropped.
     */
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
            
            // The probability roll comes first for every type, so even SEMPRE events fire only
            // with their probability, and SINGOLO events only until their first recorded trigger.
            if (random.nextDouble() <= ea.getProbabilita() && (ea.getTipo() == EventoType.SEMPRE || (ea.getTipo() == EventoType.SINGOLO && !eseguito ) || (ea.getTipo() == EventoType.NOTTE && isNight2()) || (ea.getTipo() == EventoType.GIORNO && !isNight2()))) {
                d = filterDialogo(ea.getDialogo(), onlyFirstOption);

                if (d != null) {
                    partita.getEventiInnescati().put(((EventoAttivabile)a).getId(), getTime());
                }
            }
        } else if (a instanceof SimpleAttivabile) {
            d = filterDialogo(((SimpleAttivabile)a).getDialogo(), onlyFirstOption);
        }
        
        return d;
    }
    
    /**
     * Keeps the dialogue only if filterOpzioni leaves at least one option. filterOpzioni also
     * rewrites the visible option texts through formatText.
     */
    private Dialogo filterDialogo(Dialogo d, boolean onlyFirstOption)
    {
        Opzione[] opts = filterOpzioni(d, onlyFirstOption);
        
        if (opts == null || opts.length == 0) {
            return null;
        } else {
            return d;
        }
    }
    
    /**
     * Linear lookup by id; null when absent.
     */
    private Dialogo findDialogo(Mappa m, String dId)
    {
        Dialogo res = null;
        
        for (Dialogo d : m.getDialoghi()) {
            if (d.getId().equals(dId)) {
                res = d;
                break;
            }
        }
        
        return res;
    }

    /**
     * Removes the item with this id from whichever slots hold it, returns it to the party
     * equipment and recomputes the creature's stats. Returns null without a game, during combat,
     * or when no slot matches. The off hand is tested before the main weapon and the back off hand
     * before the back weapon, so only one slot of each pair is cleared.
     */
    private Oggetto unequipItem(Creatura game, String itemID)
    {
        Magico res = null;
        
        if (partita == null || isInCombat()) {
            return null;
        }
        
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

        // If the id sat in several slots, the last match is returned and added to the equipment
        // once.
        if (res != null) {
            partita.getParty().getEquip().add(res);
            
            refreshCombatState(game);
        }

        return res;
    }
    
    /**
     * Checks a pending attack or spell just before it resolves. A spell with a target fails on a
     * dead target, and on a target out of sight when isMoveReady. A weapon attack fails on a dead
     * target, beyond the main weapon's reach, or out of sight. Non-attack moves and targetless
     * spells pass.
     */
    private UsoMossaEsitoType validateMossa(Creatura attacker, Mossa m, Creatura target)
    {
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
                
                // An unarmed attacker uses melee reach, and both creatures must have map positions.
                double distanza = getReach(attacker);
                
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

    /**
     * Returns the affordable, off-cooldown candidate with the highest consumo, or null. Defensive
     * or reflect moves need an attacker that justifies them. Unbalancing spells are skipped when
     * the target is already unbalanced. Area moves need creatures of the other side near the
     * target and none of its own.
     */
    private Mossa chooseMossa(Creatura attacker, List<Mossa> moves, Creatura target)
    {
        Mossa maxMossa = null;
        
        List<InfoCreaturaCombat> info = null;

        for (Mossa m : moves) {
            if (isOnCooldown(attacker, m)) {
                continue;
            }

            //mosse difensive o con danni solo se c'e un avversario che le giustifica
            if (m.isDifesa() || hasDamageEffect(m)) {
                if (info == null) {
                    info = getAttackingCombats(attacker);
                }
                
                boolean exit = false;
                
                // An attacker justifies the move only if it can be hit before its action ends. For
                // example, tempo 3 at round 5 against an end round of 7 would finish at 8, so that
                // attacker is skipped.
                for (InfoCreaturaCombat i : info) {
                    //la mossa terminerebbe dopo l'azione avversaria
                    if (i != null && m.getTempo() + getCombatRound() > i.getEndRound()) {
                        continue;
                    }
                    
                    float[] posCreatura = getCombat().getMapPosition().get(attacker);
                    float[] posNemico = getCombat().getMapPosition().get(i.getCreatura());
                    
                    // For attack moves, the distance is compared with the attacking enemy's own
                    // weapon range. If that range does not cover the distance, the counter is not
                    // justified.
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
                if (!hasCreaturaVicina(target, false) || hasCreaturaVicina(target, true)) {
                    continue;
                }
            }

            //sceglie la mossa col consumo maggiore tra quelle sostenibili
            if ((maxMossa == null || m.getConsumo() > maxMossa.getConsumo()) && hasRisorsePerMossa(attacker, m)) {
                // Strict > keeps the first of equally costly moves in list order.
                maxMossa = m;
            }
        }
        
        return maxMossa;
    }
    
    /**
     * Loads the world and contents files, carries over extra items and creatures from the given
     * previous map, and adds the defaults.
     */
    private Mappa loadMappa(String filename, String carta, Mappa fields) throws IOException
    {
        return mergeMappe(filename, carta, fields, true);
    }


	/**
	 * Nel caso sia impostato un mod, lo mergio
	 * ATTENZIONE: tutto quello che arriva dalla mappa può
	 * sovrascrivere il corrispondente messo a default
	 * quindi devo fare questo merge prima
	 */
	private Mappa mergeMappe(String map, String mapMod, Mappa mappa, boolean getDefaults) throws IOException {
		// The base world map is loaded first. The second file, when given, overrides or extends it
		// piece by piece.
		var mappaFinale=AdventuroUtils.loadJson(map, Mappa.class);
		if (mapMod!=null) {
			var mappaModded=AdventuroUtils.loadJson(mapMod, Mappa.class);
			if (mappaModded.getBackground()!=null) {
				mappaFinale.setBackground(mappaModded.getBackground());
			}
			// sostituisco le aree del mod, prendendo regione e zona
			// dalla mappa base se il mod non le specifica
			if (mappaModded.getAree()!=null) {
				// Areas replace base areas with the same id and inherit region and zone when they
				// leave them empty. Areas with new ids are ignored.
				for(Area area:mappaModded.getAree()) {
					for (int i=0;i<mappaFinale.getAree().length;i++) {
						if (mappaFinale.getAree()[i].getId().equals(area.getId())) {
							if (area.getRegione()==null) {
								area.setRegione(mappaFinale.getAree()[i].getRegione());
							}
							if (area.getZona()==null) {
								area.setZona(mappaFinale.getAree()[i].getZona());
							}
							mappaFinale.getAree()[i]=area;
							break;
						}
					}
				}
			}
			// Each attivabile or event is attached to the area whose id it names. Unmatched ones
			// are dropped, and a later one for the same area replaces an earlier one.
			if (mappaModded.getAttivabili()!=null)
				for (Attivabile att:mappaModded.getAttivabili()) {
					aree : for (Area area:mappaFinale.getAree()) {
						if (area.getId().equals(att.getAreaID())) {
							area.setAttivabile(att);
							break aree;
						}
					}
				}
			if (mappaModded.getEventi()!=null)
				for (EventoAttivabile att:mappaModded.getEventi()) {
					aree : for (Area area:mappaFinale.getAree()) {
						if (area.getId().equals(att.getAreaID())) {
							area.setEvento(att);
							break aree;
						}
					}
				}
			if (mappaModded.getEventiGlobali()!=null) {
				mappaFinale.addEventiGlobali(mappaModded.getEventiGlobali());
			}
			// dialoghiAdd extends existing dialogues: a new description replaces the old one and
			// options are appended. Unknown ids are ignored.
			if (mappaModded.getDialoghiAdd()!=null)
				for (Dialogo dialogo:mappaModded.getDialoghiAdd()) {
					scroll : for (Dialogo dialogo1:mappaFinale.getDialoghi()) {
						if (dialogo1.getId().equals(dialogo.getId())) {
							if (dialogo.getDescrizione()!=null) {
								dialogo1.setDescrizione(dialogo.getDescrizione());
							}
							dialogo1.addOpzioni(dialogo.getOpzioni());
							break scroll;
						}
					}
				}
			// New creatures and dialogues are appended. Then every option's next, OK and KO
			// dialogue reference is re-pointed by id to the merged instance, so links resolve to
			// the final objects.
			mappaFinale.addCreature(mappaModded.getCreature());
			mappaFinale.addDialoghi(mappaModded.getDialoghi());
			// Rimappo i dialoghi nelle opzioni
			if (mappaFinale.getDialoghi()!=null) {
				for(var dia:mappaFinale.getDialoghi()) {
					for(var op:dia.getOpzioni()) {
						// A referenced id not present in the merged map becomes null.
						if (op.getNext()!=null&&op.getNext().getDialogo()!=null)
							op.getNext().setDialogo(findDialogo(mappaFinale, op.getNext().getDialogo().getId()));
						if (op.getCheckAzione()!=null) {
							if (op.getCheckAzione().getAzioneKO()!=null&&
									op.getCheckAzione().getAzioneKO().getDialogo()!=null) {
								op.getCheckAzione().getAzioneKO().setDialogo(findDialogo(mappaFinale, 
										op.getCheckAzione().getAzioneKO().getDialogo().getId()));
							}
							if (op.getCheckAzione().getAzioneOK()!=null&&
									op.getCheckAzione().getAzioneOK().getDialogo()!=null) {
								op.getCheckAzione().getAzioneOK().setDialogo(findDialogo(mappaFinale, 
										op.getCheckAzione().getAzioneOK().getDialogo().getId()));
							}
						}
					}
				}
			}
			mappaFinale.addLocande(mappaModded.getLocande());
			mappaFinale.addMissioni(mappaModded.getMissioni());
			mappaFinale.addOggetti(mappaModded.getOggetti());
			mappaFinale.addShops(mappaModded.getShops());
			// Movement and combat messages are concatenated, base first.
			if (mappaModded.getMoveMessaggi()!=null) {
				if (mappaFinale.getMoveMessaggi()!=null) {
					var tmp=new Messaggio[mappaFinale.getMoveMessaggi().length+mappaModded.getMoveMessaggi().length];
					var c=0;
					for (var msg:mappaFinale.getMoveMessaggi()) {
						tmp[c++]=msg;
					}
					for (var msg:mappaModded.getMoveMessaggi()) {
						tmp[c++]=msg;
					}
					mappaFinale.setMoveMessaggi(tmp);
				}
				else
					mappaFinale.setMoveMessaggi(mappaModded.getMoveMessaggi());	
			}
			if (mappaModded.getCombatMessaggi()!=null) {
				if (mappaFinale.getCombatMessaggi()!=null) {
					var tmp=new Messaggio[mappaFinale.getCombatMessaggi().length+mappaModded.getCombatMessaggi().length];
					var c=0;
					for (var msg:mappaFinale.getCombatMessaggi()) {
						tmp[c++]=msg;
					}
					for (var msg:mappaModded.getCombatMessaggi()) {
						tmp[c++]=msg;
					}
					mappaFinale.setCombatMessaggi(tmp);
				}
				else
					mappaFinale.setCombatMessaggi(mappaModded.getCombatMessaggi());	
			}
			if (mappaModded.getStartAreaID()!=null) {
				mappaFinale.setStartAreaID(mappaModded.getStartAreaID());
			}
		}
		// Items and creatures of the previous map (on a map change) whose ids the new map does not
		// define are carried over.
		if (mappa!=null) {
			var oggettiList=new ArrayList<Oggetto>();
			if (mappa.getOggetti()!=null) {
				if (mappaFinale.getOggetti()!=null) {
					for (var ogg:mappa.getOggetti()) {
						var found=false;
						for (var ogg1:mappaFinale.getOggetti()) {
							if (ogg1.getId().equals(ogg.getId())) {
								found=true;
								break;
							}
						}
						if (!found)
							oggettiList.add(ogg);
					}
				}
				else {
					for (var ogg:mappa.getOggetti()) {
						oggettiList.add(ogg);
					}
				}
			}
			if (oggettiList.size()>0) {
				var ogg=new Oggetto[oggettiList.size()];
				oggettiList.toArray(ogg);
				mappaFinale.addOggetti(ogg);
			}
			var creatureList=new ArrayList<Creatura>();
			if (mappa.getCreature()!=null) {
				if (mappaFinale.getCreature()!=null) {
					for (var cre:mappa.getCreature()) {
						var found=false;
						for (var cre1:mappaFinale.getCreature()) {
							if (cre1.getId().equals(cre.getId())) {
								found=true;
								break;
							}
						}
						if (!found)
							creatureList.add(cre);
					}
				}
				else {
					for (var cre:mappa.getCreature()) {
						creatureList.add(cre);
					}
				}
			}
			if (creatureList.size()>0) {
				var cre=new Creatura[creatureList.size()];
				creatureList.toArray(cre);
				mappaFinale.addCreature(cre);
			}
		}
		// Defaults are skipped for the sibling maps read by loadMappeCartella, because
		// loadDefaults also replaces the game's move list.
		if (getDefaults)
			loadDefaults(mappaFinale);
		return mappaFinale;
	}
	
	/**
	 * Jitters each creature's position by up to step on each axis, clamped to the field, where
	 * step = side * 0.4 / count * 0.5; on a 100 field with 4 creatures that is 5. A move landing
	 * within 3 of another creature in the same list is undone and retried, up to 3 tries.
	 * Positions are changed in place, so every listed creature must already have one.
	 */
	private void scatterMobs(List<Creatura> party, Combat combat) {
		var step=combat.getLato()*0.4f/party.size()*0.5f;
		for(var p:party) {
			var pos=combat.getMapPosition().get(p);
			var tries=3;
			while (tries>0) {
				var x=pos[0];var y=pos[1];
				pos[0]+=random.nextFloat()*step*(random.nextInt(3)-1);
				if (pos[0]<0)
					pos[0]=0;
				else if (pos[0]>combat.getLato())
					pos[0]=combat.getLato();
				pos[1]+=random.nextFloat()*step*(random.nextInt(3)-1);
				if (pos[1]<0)
					pos[1]=0;
				else if (pos[1]>combat.getLato())
					pos[1]=combat.getLato();
				var close=false;
				for(var p1:party) {
					if (p1==p)
						continue;
					var pos1=combat.getMapPosition().get(p1);
					if (pos1[0]>=pos[0]-3&&pos1[0]<=pos[0]+3&&
							pos1[1]>=pos[1]-3&&pos1[1]<=pos[1]+3) {
						close=true;
						break;
					}
				}
				// se finisce troppo vicino a un'altra creatura torno indietro e riprovo
				if (close) {
					pos[0]=x;
					pos[1]=y;
					tries--;
				}
				else
					tries=0;
			}
		}
	}
	
	/**
	 * Picks one of five deployments at random, scatters both sides, then places a random number of
	 * obstacles between quanti/2 + 1 and quanti (8 gives 5..8). Row and ranged deployments put 80%
	 * plus one in the central half and the rest anywhere; the far-apart deployment splits them in
	 * halves; the others place all at random. Radii fall in min..max-1.
	 */
	private void addObstacles(List<Creatura> party, Combat combat,
			OstacoloType[] ostacoli, int quanti, float lato, int min, int max) {
		var gruppi=0;
		switch (random.nextInt(5)) {
			case 0:
				placeCreaturesInRows(party, combat);
				gruppi=1;
			break;
			case 1:
				posizionaDistanza(party, combat);
				gruppi=2;
			break;
			case 2:
				posizionaMischia(party, combat);
				gruppi=3;
			break;
			case 3:
				placeCreatures(party, combat);
				gruppi=4;
			break;
			case 4:
				placeMobsAndParty(party, combat);
				gruppi=5;
			break;
			default:
				placeMobsAndParty(party, combat);
				gruppi=5;
			break;
		}		
		scatterMobs(party, combat);
		scatterMobs(combat.getMobs(), combat);
		int howMany=0;
		if (ostacoli!=null&&quanti>0) {
			howMany=random.nextInt(quanti/2)+quanti/2+1;
			if (gruppi==1||gruppi==2) {
				for (var i=0;i<howMany*0.8+1;i++) {
					var ostacolo=ostacoli[random.nextInt(ostacoli.length)];
					combat.getOstacoli().add(new Ostacolo(ostacolo, (int)(lato/4f+(random.nextDouble()*lato/2)), 
							(int)(lato/4f+(random.nextDouble()*lato/2)), random.nextInt(max-min)+min));
				}
				howMany=(int)(howMany*0.2+1);
			}
			else if (gruppi==5) {
				for (var i=0;i<howMany/2+1;i++) {
					var ostacolo=ostacoli[random.nextInt(ostacoli.length)];
					combat.getOstacoli().add(new Ostacolo(ostacolo, (int)(lato/4f+(random.nextDouble()*lato/2)), 
							(int)(lato/4f+(random.nextDouble()*lato/2)), random.nextInt(max-min)+min));
				}
				howMany=howMany/2+1;
			}
			for (var i=0;i<howMany;i++) {
				var ostacolo=ostacoli[random.nextInt(ostacoli.length)];
				combat.getOstacoli().add(new Ostacolo(ostacolo, (int)(random.nextDouble()*lato), 
						(int)(random.nextDouble()*lato), random.nextInt(max-min)+min));
			}
		}
	}
	
	/**
	 * Splits the combat's experience evenly (integer division) among the party size and pays only
	 * living, fed members, plus companions outside the party. It then adds gold, fame, reputation,
	 * provisions and a chance of loot. The amounts go into the result's generic fields: gold as
	 * damageDealt, fame as healthDelta, reputation as manaDelta, provisions as turn.
	 */
	private void distributeRewards(CombatResult result) {
		var px=getCombat().getPX();
		var chiLoFa=partita.getParty();
		var party=chiLoFa.get();
		var ppx=px/party.length;
		Set<String> partyid=new HashSet<>();
		for (var p:party) {
			partyid.add(p.getId());
			if (!p.isDead()&&!(p.getSazio()<=0)) {
				grantXp(p, ppx);
				result.getCreatureValues().put(p, ppx);
			}
		}
		// Accodo i companion
		var companions=partita.getCompanionsFound();
		for (var p:companions) {
			if (!partyid.contains(p.getId()))
				grantXp(p, ppx);
		}
		int rnd;
		// The gold base is random from ppx/10 up to below ppx/2, so ppx 100 gives 10..49. It then
		// grows by half the best Rubare or Scassinare, so 40 with Rubare 0.5 becomes 50.
		rnd=(ppx/2-ppx/10<=0?ppx/10:(ppx/10+random.nextInt(ppx/2-ppx/10)));
		var oro=(int)(rnd+rnd*Math.max(partita.getParty().getMigliorValore(AbilitaType.Rubare),
				partita.getParty().getMigliorValore(AbilitaType.Scassinare))*0.5);
		partita.getParty().setOro(partita.getParty().getOro()+oro);
		result.setDamageDealt(oro);
		// The ratio of mob level to the party's average level, capped at 1, scales the 0.05 fame
		// and 0.1 reputation rewards.
		float mor= getCombat().getMobLevel()/getParty().getLivelloMedio();
		float mod=Math.min(1f, mor);
		result.setHealthDelta(aggiungiFama(Float.valueOf(0.05f*mod)));
		result.setManaDelta(adjustReputazione(Float.valueOf(0.1f*mod)));
		// Provisions are best Cacciare times the mob count, truncated: 0.5 with 5 mobs gives 2.
		int prov=(int)(partita.getParty().getMigliorValore(AbilitaType.Cacciare)*getCombat().getMobs().size());
		result.setTurn(prov);
		// Provisions are capped at getProvisionsCapacity().
		partita.getParty().setProvviste(Math.min(prov+partita.getParty().getProvviste(), getProvisionsCapacity()));
		// Loot chance is 0.21 minus the average level plus 0.2 per point of Cercare, never below
		// 5%. Average level 1 with Cercare 0.5 gives -0.69, so 5%.
		var chance=0.21f-partita.getParty().getLivelloMedio()+partita.getParty().getMigliorValore(AbilitaType.Cercare)*0.2;
		if (random.nextFloat()<Math.max(0.05f, chance)) {
			var oggetto=createLootItem(getCombat().getMobLevel());
			partita.getParty().getEquip().add(oggetto);
			result.getItems().add(oggetto);
		}
	}
	
	/**
	 * Places the mobs with list indices i to side-1 along a line from (x, y), stepping by (xStep,
	 * yStep).
	 */
	private void placeMobs(Combat combat, int i, int side, float x, float y, float xStep, float yStep) {
		for (int j=i;j<side;j++) {
			var cre=combat.getMobs().get(j);
			combat.getMapPosition().put(cre, new float[] {x, y});
			x+=xStep;
			y+=yStep;
		}
	}
	
	/**
	 * Copies localized texts from dia into the saved dialogue, visiting each linked dialogue once.
	 */
	private void translateDialogo(Dialogo dialogo, Dialogo dia) {
		translateDialogoTree(dialogo, dia, new HashSet<>());
	}
	
	/**
	 * seen stops cycles between dialogues. Options are paired by index up to the shorter list, and
	 * when a saved option links onward the source option must link too.
	 */
	private void translateDialogoTree(Dialogo dialogo, Dialogo dia, Set<String> seen) {
		if (dialogo==null||dia==null||seen.contains(dialogo.getId()))
			return;
		seen.add(dialogo.getId());
		dialogo.setDescrizione(getNameOf(dia.getDescrizione()));
		for(var i=0;i<dia.getOpzioni().length&&i<dialogo.getOpzioni().length;i++) {
			var op=dia.getOpzioni()[i];
			var opzione=dialogo.getOpzioni()[i];
			opzione.setTesto(getNameOf(op.getTesto()));
			if (opzione.getNext()!=null)
				translateDialogoTree(opzione.getNext().getDialogo(), op.getNext().getDialogo(), seen);
			if (opzione.getCheckAzione()!=null) {
				translateDialogoTree(opzione.getCheckAzione().getAzioneOK().getDialogo(), 
						op.getCheckAzione().getAzioneOK().getDialogo(), seen);
				translateDialogoTree(opzione.getCheckAzione().getAzioneKO().getDialogo(), 
						op.getCheckAzione().getAzioneKO().getDialogo(), seen);
			}
			
		}
	}
	
	/**
	 * Adds experience boosted by half the regional fame, then raises the level until the next
	 * threshold exceeds the total, so several levels can be gained at once. For example, 100 xp at
	 * fame 0.4 adds 120, which reaches level 2 (threshold 100).
	 */
	private void grantXp(Creatura creatura, int px) {
		var ptt = (int) (px * getPrimaryAlignment() * 0.5);
		creatura.setPx(ptt+px+creatura.getPx());
		while (getBonus(creatura.getLivello()+1)<=creatura.getPx()) {
			creatura.setLivello(creatura.getLivello()+1);
		}
	}
	
	/**
	 * Localizes a saved creature's background and equipped items from the matching map creature.
	 * Nothing happens when either is missing.
	 */
	private void translateCreatura(Creatura creatura, Creatura creat, Mappa mappaFinale) {
		if (creatura==null||creat==null)
			return;
		creatura.setBackground(getNameOf(creat.getBackground()));
		mergeOggetti(creatura, creat, mappaFinale);
	}
	
	/**
	 * Localizes the seven equipped slots from the map's items. Magic items with bonus stats fall
	 * back to the id returned by stripNumericSuffix when their own id is not found.
	 */
	private void relinkEquipment(Creatura creatura, Mappa mappaFinale) {
		for (var ogg:new Oggetto[] { creatura.getArmatura(), 
				creatura.getArma(), creatura.getOffHand(), 
				creatura.getScudo(), creatura.getBackArma(),
				creatura.getBackOffHand(), creatura.getBackScudo()})
			if (ogg!=null) {
				var ogg1=mappaFinale.getOggetto(ogg.getId());
				if (ogg1==null&&ogg instanceof Magico&&((Magico)ogg).getBonusStat()!=null)
					ogg1=mappaFinale.getOggetto(AdventuroUtils.stripNumericSuffix(ogg.getId()));
				translateOggetto(ogg, ogg1);
			}
	}

	/**
	 * Copies the localized name and description from the map item. Magic items with bonus stats
	 * keep the part plusSuffix extracts from their current name after the new name. Written items
	 * also get title and text.
	 */
	private void translateOggetto(Oggetto oggetto, Oggetto oggetto1) {
		if (oggetto==null||oggetto1==null)
			return;
		var suf="";
		if (oggetto instanceof Magico&&((Magico)oggetto).getBonusStat()!=null) {
			var suff=AdventuroUtils.plusSuffix(oggetto.getNome());
			suf=(suff!=null&&suff.length()>0? " ":"")+suff;
		}
		oggetto.setNome(getNameOf(oggetto1.getNome())+suf);
		oggetto.setDesc(getNameOf(oggetto1.getDesc()));
		if (oggetto instanceof Scritto&&oggetto1 instanceof Scritto) {
			var scritto1=(Scritto)oggetto;
			var scritto2=(Scritto)oggetto1;
			scritto1.setTitolo(getNameOf(scritto2.getTitolo()));
			scritto1.setTesto(getNameOf(scritto2.getTesto()));
		}
	}
	
	/**
	 * Pays a move's cost from the resource it names, limited to what is left, and records the paid
	 * amount in consumoUsato. Damage, healing, movement and success chances later scale by
	 * consumoUsato / consumo. Movement without armour removes stamina at half rate but still
	 * records the full amount: cost 10 removes 5.
	 */
	private void consumeResource(Mossa mossa2, InfoCreaturaCombat icc2) {
		var cost=0f;
		if (mossa2.isMovimento()&&icc2.getCreatura().getArmatura()==null) {
			cost=0.5f;
		}
		switch (mossa2.getConsumoTipo()) {
			case SALUTE:
				icc2.setConsumoUsato(Math.min(icc2.getCreatura().getStats().getSalute()[1],mossa2.getConsumo()));
				icc2.getCreatura().getStats().getSalute()[1]-=icc2.getConsumoUsato();
				if (icc2.getCreatura().getStats().getSalute()[1]<0) {
					icc2.getCreatura().getStats().getSalute()[1]=0;
				}
				break;
			case STAMINA:
				icc2.setConsumoUsato(Math.min(icc2.getCreatura().getStats().getStamina()[1],mossa2.getConsumo()));
				icc2.getCreatura().getStats().getStamina()[1]-=icc2.getConsumoUsato()*(1-cost);
				if (icc2.getCreatura().getStats().getStamina()[1]<0) {
					icc2.getCreatura().getStats().getStamina()[1]=0;
				}
				break;
			case CONCENTRAZIONE:
				icc2.setConsumoUsato(Math.min(icc2.getCreatura().getStats().getConcentrazione()[1],mossa2.getConsumo()));
				icc2.getCreatura().getStats().getConcentrazione()[1]-=icc2.getConsumoUsato();
				if (icc2.getCreatura().getStats().getConcentrazione()[1]<0) {
					icc2.getCreatura().getStats().getConcentrazione()[1]=0;
				}
				break;
			default:
				break;
		}	
	}

	/**
	 * Adds the default items and creatures to the map through HashSets, so entries equal by
	 * equals/hashCode are kept once and array order is not preserved. It also replaces the game's
	 * move list with the default moves, so partita must already be set.
	 */
	private void loadDefaults(Mappa mappaFinale) throws IOException {
		var oggetti=AdventuroUtils.loadJson("default/"+
				(cartellaBase==null?"":cartellaBase+"/")
				+"oggetti.txt", Oggetto[].class);
		var oggTmp=new HashSet<Oggetto>();
		if (mappaFinale.getOggetti()!=null)
			for (var o:mappaFinale.getOggetti()) {
				oggTmp.add(o);
			}
		for (var o:oggetti) {
			oggTmp.add(o);
		}
		var oggs=new Oggetto[oggTmp.size()];
		oggTmp.toArray(oggs);
		mappaFinale.setOggetti(oggs);
		// imposto le mosse
		var mosse = AdventuroUtils.loadJson("default/"+
				(cartellaBase==null?"":cartellaBase+"/")
				+"mosse.txt", Mossa[].class);
		partita.setMosse(mosse);
		var creature=AdventuroUtils.loadJson("default/"+
				(cartellaBase==null?"":cartellaBase+"/")
				+"creature.txt", Creatura[].class);
		var creatureTmp=new HashSet<Creatura>();
		if (mappaFinale.getCreature()!=null)
			for (var r:mappaFinale.getCreature()) {
				creatureTmp.add(r);
			}
		for (var o:creature) {
			creatureTmp.add(o);
		}
		var creats=new Creatura[creatureTmp.size()];
		creatureTmp.toArray(creats);
		mappaFinale.setCreature(creats);
	}


  /**
   * isEventTriggered calls this for every map creature after a load, so worn items become findable
   * among the map's items.
   */
  private void raccogliOggetti(Mappa mappa, Creatura c) {
    // oggetti is a shared scratch list, emptied on every call. Only the seven equipped slots are
    // dropped on the map, in this order, and nothing is added when all of them are empty.
    oggetti.clear();
    // solo gli oggetti attualmente indossati
    if (c.getArma() != null) {
      oggetti.add(c.getArma());
    }
    if (c.getOffHand() != null) {
      oggetti.add(c.getOffHand());
    }
    if (c.getScudo() != null) {
      oggetti.add(c.getScudo());
    }
    if (c.getArmatura() != null) {
      oggetti.add(c.getArmatura());
    }
    if (c.getBackOffHand() != null) {
      oggetti.add(c.getBackOffHand());
    }
    if (c.getBackArma() != null) {
      oggetti.add(c.getBackArma());
    }
    if (c.getBackScudo() != null) {
      oggetti.add(c.getBackScudo());
    }
    if (oggetti.size() != 0) {
      Oggetto[] os = new Oggetto[oggetti.size()];
      oggetti.toArray(os);
      mappa.addOggetti(os);
    }
  }

  /**
   * Closes the current combat. Unless the party lost a real fight, each member pays satiety: dead
   * members keep 10%, others lose up to 0.1 but keep at least 0.01. Dead members are listed in the
   * result and resources are refilled. Then the outcome variable and mob kills are recorded and
   * the combat is cleared. Training fights skip the satiety cost.
   */
  private void concludiCombattimento(boolean giocatoreMorto,
      boolean duePc,
      CombatResult result) {
    boolean addestramento = partita.getCombat().isAddestramento();
    if (!giocatoreMorto || addestramento) {
      for (Creatura creatura : partita.getParty().get()) {
        if (creatura.isDead() && !addestramento) {
          creatura.setSazio(AdventuroUtils.preciseMultiply((float) creatura.getSazio(),
              0.1f));
        } else if (creatura.getSazio() > 0 && !addestramento) {
          creatura.setSazio(Math.max(0.01f, (creatura.getSazio()
              - random.nextFloat()
                  * (0.1f))));
        }
        if (creatura.isDead()) {
          result.getCreatures().add(creatura);
        }
        saveStatsBaseline(creatura);
      }
    }
    // scrivi il risultato nella variabile
    if (partita.getCombat().getEsitoVariabileNome() != null) {
      // The variable is "false" when the party lost or fled (duePc is true from flee), otherwise
      // "true".
      partita.getVariabili().put(partita.getCombat().getEsitoVariabileNome(),
          (giocatoreMorto || duePc ? "false" : "true"));
    }
    // creature uccise
    for (Creatura mob : getCombat().getMobs()) {
      if (mob.isDead()) {
        partita.getCreatureUccise().add(mob.getId());
      }
    }
    partita.setCombat(null);
  }

  /**
   * True when the creature's class grants the move's style at the move's level or higher;
   * classless creatures count as level 3.
   */
  private boolean livelloMossaRaggiunto(InfoCreaturaCombat ic) {
    return getStyleLevel(ic.getCreatura(), ic.getMossa().getStile()) >= ic
        .getMossa().getLivello();
  }

  /**
   * Resolves a pending action once round cr reaches its end round, otherwise returns false. A
   * creature in RECUPERO fails. Attacks and spells are validated, then each main effect is
   * applied, conditional effects fire when the target is in the required state, and success
   * effects go to the user when any main effect worked. Finally a NECROMANTE is healed by the paid
   * cost, the action is rescheduled or removed, and the move goes on cooldown.
   */
  private boolean applicaMossa(InfoCreaturaCombat ic, int cr) {
    boolean attivato = !(ic == null || cr < ic.getEndRound());
    if (attivato) {
      UsoMossaEsitoType esito = UsoMossaEsitoType.OK;
      // una creatura in recupero non riesce a eseguire la mossa
      if (ic.getStato() == StatoCreaturaType.RECUPERO) {
        esito = UsoMossaEsitoType.FALLIMENTO;
      } else {
        Mossa m = ic.getMossa();
        // esito is assigned inside the condition, so a failed validation keeps its specific code
        // and nothing is applied.
        if (m == null || (
            ((m.isAttacco() || m.isIncanto()) && (esito = validateMossa(
                ic.getCreatura(),
                m, (Creatura) ic.getParams())) != UsoMossaEsitoType.OK))) {
        } else {
          boolean applicato = false;
          // applica gli effetti generali della mossa eseguita
          for (int i = 0; i < m.getEffetti().length; i++) {
            if (applicaEffetto(ic, m.getEffetti()[i],
                m.getEffettiValore()[i],
                ic.getParams())) {
              applicato = true;
            } else {
              // se un singolo effetto fallisce, allora la mossa
              // fallisce (come chiamare un alleato curativo senza
              // target)
              esito = UsoMossaEsitoType.FALLIMENTO;
            }
          }
          // effetto speciale se il bersaglio è nello stato richiesto
          if ((m.isAttacco() || m.isIncanto())
              && m.getCondizioneStato() != null
              && m.getEffettiCondizione() != null
              && m.getCondizioneStato() == getCombatState(
                  (Creatura) ic.getParams())) {
            for (int i = 0; i < m.getEffettiCondizione().length; i++) {
              applicaEffetto(ic, m.getEffettiCondizione()[i],
                  m.getEffettiValoreCondizione()[i],
                  ic.getParams());
            }
          }
          // se riusciamo ad applicare , allora
          if (applicato) {
            if (m.getEffettiSuccesso() != null) {
              for (int i = 0; i < m.getEffettiSuccesso().length; i++) {
                applicaEffetto(ic,
                    m.getEffettiSuccesso()[i],
                    m.getEffettiValoreSuccesso()[i],
                    ic.getCreatura());
              }
            }
          }
        }
      }
      ic.setUsoMossaEsito(esito);
      // il necromante si cura del consumo usato
      if (esito == UsoMossaEsitoType.OK) {
        if (ic.getCreatura().getClasse() != null &&
            ic.getCreatura().getClasse() == ClasseType.NECROMANTE) {
          if (healCreatura(ic.getCreatura(), ic.getConsumoUsato())) {
            ic.getListaCuraFatta().add(new InfoCuraFatta(
                ic.getCreatura(),
                (int) ic.getConsumoUsato()));
          }
        }
      }
      // A creature still unbalanced keeps its entry with a new end round from computeDelayedTurns.
      // Otherwise the action is removed, so getStatus will ask for a new one.
      if (ic.getStato() == StatoCreaturaType.SBILANCIATO
          && !(ic.getCreatura().getStats().getSbilanciamento()[1] <= 0)) {
        ic.setEndRound(getCombatRound()
            + computeDelayedTurns(ic.getCreatura()));
      } else {
        getCombat().getMapInfo().remove(ic.getCreatura());
      }
      // applica il cooldown alla mossa
      if (ic.getMossa() != null) {
        // The cooldown ends cd rounds after cr. Cooldown 5 at round 8 blocks the move until round
        // 13; a DRUIDO's integer half, 2, blocks it until round 10.
        int cd = ic.getMossa().getCooldown();
        // dimezza il cooldown per i druidi
        if (ic.getCreatura().getClasse() == ClasseType.DRUIDO) {
          cd = cd / 2;
        }
        getCombat().addMossaUtilizzata(ic.getCreatura(),
            new MossaUtilizzo(ic.getMossa(), cd + cr));
      }
    }
    return attivato;
  }

  /**
   * Applies one move effect for the acting creature and returns false when it cannot (missing
   * target, failed defence, nothing to reflect). Damage effects use computeDamage for the roll,
   * infliggiDanno for armour and death, and applyWeaponHit for weapon side effects on criticals,
   * logging each hit. Drain and unbalance effects on "hit" targets read those logs, so they must
   * follow a damage effect in the move's list.
   */
  private boolean applicaEffetto(InfoCreaturaCombat ic,
      MossaEffettoType me,
      int valore,
      Object params) {
    Creatura creatura = ic.getCreatura();
    switch (me) {
      case DIFESA:
        // DIFESA tries to interrupt up to valore current attackers; DIFESA_TOTALE up to 100.
        if (!applyRecovery(creatura, valore, ic)) {
          return false;
        }
        break;
      case DIFESA_TOTALE:
        if (!applyRecovery(creatura, 100, ic)) {
          return false;
        }
        break;
      case DANNO_ARMA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // rv is {damage, critical flag, weapon used}.
        Object[] rv = computeDamage(ic);
        int danno = (int) rv[0];
        boolean doppioAttacco = (boolean) rv[1];
        // calcola il danno
        double riuscito = infliggiDanno(target, danno, false);
        boolean sanguinato = doppioAttacco
            && applyWeaponHit(creatura, (Arma) rv[2],
                target);
        ic.getListaDannoCausato().add(
            new InfoDannoCausato(target, (int) riuscito,
                doppioAttacco, sanguinato,
                rv[2] == null ? null
                    : ((Arma) rv[2]).getTipo(),
                false, loaded));
      }
        break;
      case SBILANCIA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // Imbalance becomes the larger of its current value and valore times the attacker's
        // getExperience reduced by armour, rounded down. For example, valore 2, experience 10 and
        // 20% absorption give 2 * 8 = 16.
        target.getStats().getSbilanciamento()[1] = Math.max(
            AdventuroUtils.roundDown(
                AdventuroUtils.preciseMultiply(valore,
                    scaleByArmatura(target,
                        getExperience(creatura))),
                1.0),
            target.getStats()
                .getSbilanciamento()[1]);
      }
        break;
      case DANNO_STAMINA:
        /**
         * sottrae stamina ai bersagli colpiti
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
          // Each logged hit drains stamina equal to its damage, floored at 0.
          Creatura tg = ride.getBersaglio();
          if (tg != null) {
            Integer drainato = ride.getDanno();
            tg.getStats().getStamina()[1] -= (drainato == null ? 0
                : drainato);
            if (tg.getStats().getStamina()[1] < 0) {
              tg.getStats().getStamina()[1] = 0;
            }
          }
        }
        break;
      case DANNO_CONCENTRAZIONE:
        /**
         * sottrae concentrazione ai bersagli colpiti
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
          Creatura tg = ride.getBersaglio();
          if (tg != null) {
            Integer drainato = ride.getDanno();
            tg.getStats().getConcentrazione()[1] -= (drainato == null ? 0
                : drainato);
            if (tg.getStats().getConcentrazione()[1] < 0) {
              tg.getStats().getConcentrazione()[1] = 0;
            }
          }
        }
        break;
      // A target in the middle of a movement is put into RECUPERO and logged. Other states are
      // untouched, but the effect still counts as applied.
      case INTERROMPE_MOVIMENTO: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        InfoCreaturaCombat ic2 = getCombat()
            .getMapInfo().get(target);
        if (ic2 != null && ic2
            .getStato() == StatoCreaturaType.MOVIMENTO) {
          ic2.setStato(StatoCreaturaType.RECUPERO);
          ic.getListaRecuperoCausato().add(new InfoRecuperoCausato(
              ic2.getCreatura()));
        }
      }
        break;
      // The recovery effects refill the user's own resources, scaled by its attributes, and add
      // the amounts to the action's report.
      case RECUPERO_STAMINA: {
        /**
         * drena stamina dal target
         */
        ic.addRecuperoStam(drainStamina(ic, valore));
      }
        break;
      case RECUPERO_CONCENTRAZIONE: {
        /**
         * drena concentr dal target
         */
        ic.addRecuperoConc(drainConcentrazione(ic, valore));
      }
        break;
      // Lowers the user's imbalance through drainEquilibrio.
      case RECUPERO_EQUILIBRIO: {
        /**
         * drena equil dal target
         */
        ic.addRecuperoEquil(drainEquilibrio(ic, valore));
      }
        break;
      case RECUPERO_SALUTE: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // la cura viene influenzata dalle proprie stats
        float amount = (float) valore;
        // For example, value 10 from a SACERDOTE with Medicina 0.2 at full cost gives 12, then 12
        // * 1.5 = 18.
        amount = calcolaCuraMedicina(creatura, amount, ic);
        // aumenta la cura del 50% se sacerdote
        if (creatura.getClasse() != null &&
            creatura.getClasse() == ClasseType.SACERDOTE) {
          amount = AdventuroUtils.preciseMultiply(amount, 1.5f);
        }
        // A dead target is not healed, but the heal is still logged.
        healCreatura(target, amount);
        ic.getListaCuraFatta().add(new InfoCuraFatta(target,
            (int) amount));
      }
        break;
      case SBILANCIA_DANNO_CAUSATO:
        /**
         * aumenta lo sbilanciamento dei bersagli colpiti (al massimo di 100)
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
          // Each logged hit adds its damage, at most 100, to that target's imbalance.
          Creatura defender = ride.getBersaglio();
          if (defender != null) {
            Integer danno = ride.getDanno();
            int valore2 = danno == null ? 0 : danno.intValue();
            if (valore2 > 100) {
              valore2 = 100;
            }
            defender.getStats().getSbilanciamento()[1] += valore2;
          }
        }
        break;
      // Same rule as SBILANCIA, applied to each creature Combat returns within 25 of the target.
      case SBILANCIA_AREA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // prendi la lista delle creature vicine al bersaglio
        List<Creatura> mobs = getCombat().getCreatureVicino(target,
            25.0, true);
        int exp = getExperience(creatura);
        for (Creatura mob : mobs) {
          mob.getStats().getSbilanciamento()[1] = Math
              .max(
                  AdventuroUtils.roundDown(AdventuroUtils
                      .preciseMultiply(valore,
                          scaleByArmatura(mob, exp)),
                      1.0),
                  mob.getStats().getSbilanciamento()[1]);
        }
      }
        break;
      // Moves the user along the path Combat computes toward the destination in params, storing
      // the start for the report. A partly paid move goes proportionally: 6 of 10 paid moves 60%
      // of the way from 0 to 20, ending at 12. The end point is clamped to the field, and an empty
      // path leaves the creature in place.
      case SPOSTAMENTO:
        float[] posizAttu = getCombat().getMapPosition()
            .get(creatura);
        ic.setMovimentoDaX(posizAttu[0]);
        ic.setMovimentoDaY(posizAttu[1]);
        // viene cambiata la posizione della creatura nella mappa di
        // battaglia
        List<double[]> path = getCombat().getMovePath(creatura,
            posizAttu, (float[]) params, this);
        if (path.size() > 0) {
          float[] finalPos = new float[] {
              (float) path.get(path.size() - 1)[0],
              (float) path.get(path.size() - 1)[1] };
          if (ic.getConsumoUsato() < ic
              .getMossa().getConsumo()) {
            // movimento parziale in proporzione al consumo usato
            float pc = (float) ic.getConsumoUsato()
                / ic.getMossa().getConsumo();
            finalPos[0] = interpola(posizAttu[0],
                finalPos[0], pc);
            finalPos[1] = interpola(posizAttu[1],
                finalPos[1], pc);
          }
          // non oltrepassare il bordo della mappa
          if (finalPos[0] < 0) {
            finalPos[0] = 0;
          } else if (finalPos[0] > getCombat().getLato()) {
            finalPos[0] = getCombat().getLato();
          }
          if (finalPos[1] < 0) {
            finalPos[1] = 0;
          } else if (finalPos[1] > getCombat().getLato()) {
            finalPos[1] = getCombat().getLato();
          }
          getCombat().getMapPosition().put(creatura, finalPos);
        }
        break;
      // One computeDamage roll is applied to each creature Combat returns within 25 of the target.
      case DANNO_AREA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // prendi la lista delle creature vicine al bersaglio
        List<Creatura> mobs = getCombat().getCreatureVicino(target,
            25.0, true);
        Object[] rv = computeDamage(ic);
        int danno = (int) rv[0];
        boolean doppioAttacco = (boolean) rv[1];
        for (Creatura mob2 : mobs) {
          double riuscito = infliggiDanno(mob2, danno, false);
          boolean sanguinato = doppioAttacco
              && applyWeaponHit(creatura, (Arma) rv[2],
                  mob2);
          ic.getListaDannoCausato().add(
              new InfoDannoCausato(mob2, (int) riuscito,
                  doppioAttacco,
                  sanguinato,
                  rv[2] == null ? null
                      : ((Arma) rv[2]).getTipo(),
                  false, loaded));
        }
      }
        break;
      // A party member heals the whole party, a mob heals all mobs of the combat; only the party
      // version gets the SACERDOTE bonus.
      case RECUPERO_SALUTE_PARTY: {
        // cura il gruppo del giocatore oppure tutti i mob
        if (partita.isPC(creatura)) {
          float value = calcolaCuraMedicina(creatura,
              (float) valore, ic);
          // aumenta la cura del 50% se sacerdote
          if (creatura.getClasse() != null &&
              creatura.getClasse() == ClasseType.SACERDOTE) {
            value = AdventuroUtils.preciseMultiply(value,
                1.5f);
          }
          /**
           * cura ogni membro del gruppo
           */
          for (Creatura target : partita.getParty().get()) {
            healCreatura(target, value);
            ic.getListaCuraFatta().add(new InfoCuraFatta(target,
                (int) value));
          }
        } else {
          float value = calcolaCuraMedicina(creatura,
              (float) valore, ic);
          /**
           * cura ogni mob del combattimento
           */
          for (Creatura target : getCombat().getMobs()) {
            healCreatura(target, value);
            ic.getListaCuraFatta().add(new InfoCuraFatta(target,
                (int) value));
          }
        }
      }
        break;
      case RESET_EQUILIBRIO:
        /**
         * riporta lo sbilanciamento del soggetto al valore di base
         */
        creatura.getStats().getSbilanciamento()[1] = creatura
            .getStats().getSbilanciamento()[0];
        break;
      case DANNO_ARMA_X2: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // calcola il danno del colpo attuale (DAMAGE DEL ROUND
        // PRESENTE)
        Object[] rv = computeDamage(ic);
        // The incoming valore is replaced by twice the computed damage, so 15 becomes 30 before
        // scaleByArmatura adjusts it for the target.
        valore = (int) rv[0] * 2;
        boolean doppioAttacco = (boolean) rv[1];
        // calcola il danno
        double riuscito = infliggiDanno(target,
            valore, false);
        boolean sanguinato = doppioAttacco
            && applyWeaponHit(creatura, (Arma) rv[2],
                target);
        ic.getListaDannoCausato().add(
            new InfoDannoCausato(target, (int) riuscito,
                doppioAttacco, sanguinato,
                rv[2] == null ? null
                    : ((Arma) rv[2]).getTipo(),
                false, loaded));
      }
        break;
      case DANNO_ARMA_x2_AREA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // prendi la lista delle creature vicine al bersaglio
        List<Creatura> mobs = getCombat().getCreatureVicino(target,
            25.0, true);
        // calcola il danno del colpo attuale (DAMAGE DEL ROUND
        // PRESENTE)
        Object[] rv = computeDamage(ic);
        // The damage is doubled and dealt as is to each nearby creature, without scaleByArmatura.
        valore = (int) rv[0] * 2;
        boolean doppioAttacco = (boolean) rv[1];
        for (Creatura mob2 : mobs) {
          double riuscito = infliggiDanno(mob2, valore, false);
          boolean sanguinato = doppioAttacco
              && applyWeaponHit(creatura, (Arma) rv[2],
                  mob2);
          ic.getListaDannoCausato().add(
              new InfoDannoCausato(mob2, (int) riuscito,
                  doppioAttacco,
                  sanguinato,
                  rv[2] == null ? null
                      : ((Arma) rv[2]).getTipo(),
                  false, loaded));
        }
      }
        break;
      // Waiting recovers concentration, imbalance and stamina through computeRecovery. A PALADINO
      // also heals robustezza * (1 + level/10): at level 5 with robustezza 4 that is 6.
      case ATTESA:
        ic.addRecupero(computeRecovery(ic, valore));
        if (ic.getCreatura().getClasse() == ClasseType.PALADINO) {
          int attuale = curaSalute(ic.getCreatura(),
              1 + (ic.getCreatura().getLivello() / 10f));
          ic.getListaCuraFatta()
              .add(new InfoCuraFatta(ic.getCreatura(),
                  attuale));
        }
        break;
      case DANNO_CONCENTRAZIONE_O_STAMINA:
        /**
         * sottrae ai bersagli colpiti la risorsa consumata dalla loro
         * mossa, oppure metà danno a stamina e metà a concentrazione
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
          Creatura tg = ride.getBersaglio();
          if (tg != null) {
            InfoCreaturaCombat info = getCombat()
                .getMapInfo().get(tg);
            // Targets without a pending action are skipped. A concentration payer loses
            // concentration, a stamina payer loses stamina, and others lose half the damage of
            // each, so 7 removes 3 and 3.
            if (info != null) {
              Integer drainato = ride.getDanno();
              if (info.getMossa() != null
                  && info.getMossa().getConsumoTipo() == ValoreType.CONCENTRAZIONE) {
                tg.getStats().getConcentrazione()[1] -= (drainato == null ? 0
                    : drainato);
                if (tg.getStats().getConcentrazione()[1] < 0) {
                  tg.getStats().getConcentrazione()[1] = 0;
                }
                continue;
              }
              if (info.getMossa() != null
                  && info.getMossa().getConsumoTipo() == ValoreType.STAMINA) {
                tg.getStats().getStamina()[1] -= (drainato == null ? 0
                    : drainato);
                if (tg.getStats().getStamina()[1] < 0) {
                  tg.getStats().getStamina()[1] = 0;
                }
                continue;
              }
              tg.getStats().getStamina()[1] -= (drainato == null ? 0
                  : drainato / 2);
              if (tg.getStats().getStamina()[1] < 0) {
                tg.getStats().getStamina()[1] = 0;
              }
              tg.getStats().getConcentrazione()[1] -= (drainato == null ? 0
                  : drainato / 2);
              if (tg.getStats().getConcentrazione()[1] < 0) {
                tg.getStats().getConcentrazione()[1] = 0;
              }
            }
          }
        }
        break;
      // Like INTERROMPE_MOVIMENTO, but it stops a target that is defending.
      case INTERROMPE_DIFESA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        InfoCreaturaCombat info = getCombat()
            .getMapInfo().get(target);
        // se la creatura è in difesa la mette in recupero forzato
        if (info != null && (info
            .getStato() == StatoCreaturaType.DIFESA)) {
          info.setStato(StatoCreaturaType.RECUPERO);
          ic.getListaRecuperoCausato()
              .add(
                  new InfoRecuperoCausato(
                      info.getCreatura()));
        }
      }
        break;
      // For every action aimed at this creature with an attack or spell in ATTACCO or RECUPERO
      // state, the attacker takes its own computeDamage roll as pure damage, bypassing armour, and
      // its action is delayed by the move's duration. Fails when nobody was attacking.
      case DANNO_RIFLESSO: {
        /**
         * contrattacca chi sta attaccando questa creatura
         */
        boolean attacco = false;
        for (Creatura target : getCombat().getMapInfo().keySet()) {
          InfoCreaturaCombat info = getCombat()
              .getMapInfo().get(target);
          if (info.getStato() != StatoCreaturaType.ATTACCO
              && info.getStato() != StatoCreaturaType.RECUPERO
              || !info.getMossa().isAttacco()
                  && !info.getMossa().isIncanto()
              || (Creatura) info.getParams() != creatura) {
            continue;
          }
          Object[] rv = computeDamage(info);
          boolean doppioAttacco = (boolean) rv[1];
          // calcola il danno
          double riuscito = infliggiDanno(info.getCreatura(),
              (int) rv[0], true);
          boolean sanguinato = doppioAttacco
              && applyWeaponHit(creatura,
                  (Arma) rv[2],
                  info.getCreatura());
          ic.getListaDannoCausato().add(
              new InfoDannoCausato(info.getCreatura(),
                  (int) riuscito,
                  doppioAttacco, sanguinato,
                  rv[2] == null ? null
                      : ((Arma) rv[2]).getTipo(),
                  false, loaded));
          // ritarda la fine del round dell'attaccante della durata della mossa
          info.setEndRound(info.getEndRound() + info.getMossa()
              .getTempo());
          attacco = true;
        } // for
        if (!attacco) {
          return false;
        }
      }
        break;
      // Armour is applied here once and the result is passed as pure, so it counts a single time:
      // 10 against 30% absorption deals 7.
      case DANNO_ARMA_VELENO: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // calcola il danno
        Object[] rv = computeDamage(ic);
        int danno = (int) rv[0];
        boolean doppioAttacco = (boolean) rv[1];
        double riuscito = infliggiDanno(target,
            (int) scaleByArmatura(target, danno),
            true);
        boolean sanguinato = doppioAttacco
            && applyWeaponHit(creatura, (Arma) rv[2],
                target);
        ic.getListaDannoCausato().add(
            new InfoDannoCausato(target, (int) riuscito,
                doppioAttacco,
                sanguinato,
                rv[2] == null ? null
                    : ((Arma) rv[2]).getTipo(),
                true, loaded));
      }
        break;
      case DANNO_ARMA_VELENO_X2: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // calcola il danno doppio
        Object[] rv = computeDamage(ic);
        // The damage is doubled before scaleByArmatura adjusts it for the target.
        int danno = (int) rv[0] * 2;
        boolean doppioAttacco = (boolean) rv[1];
        double riuscito = infliggiDanno(target,
            (int) scaleByArmatura(target, danno),
            true);
        boolean sanguinato = doppioAttacco
            && applyWeaponHit(creatura, (Arma) rv[2],
                target);
        ic.getListaDannoCausato().add(
            new InfoDannoCausato(target, (int) riuscito,
                doppioAttacco, sanguinato,
                rv[2] == null ? null
                    : ((Arma) rv[2]).getTipo(),
                true, loaded));
      }
        break;
      // Area poison deals the raw roll as pure damage, with no armour reduction.
      case DANNO_ARMA_VELENO_AREA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // prendi la lista delle creature vicine al bersaglio
        List<Creatura> mobs = getCombat().getCreatureVicino(target,
            25.0, true);
        Object[] rv = computeDamage(ic);
        int danno = (int) rv[0];
        boolean doppioAttacco = (boolean) rv[1];
        for (Creatura mob2 : mobs) {
          double riuscito = infliggiDanno(mob2, danno, true);
          boolean sanguinato = doppioAttacco
              && applyWeaponHit(creatura, (Arma) rv[2],
                  mob2);
          ic.getListaDannoCausato().add(
              new InfoDannoCausato(mob2, (int) riuscito,
                  doppioAttacco, sanguinato,
                  rv[2] == null ? null
                      : ((Arma) rv[2]).getTipo(),
                  true, loaded));
        }
      }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * True once the event has been recorded as fired.
   */
  private boolean eventoInnescato(EventoAttivabile e) {
    return partita.getEventiInnescati().get(e.getId()) != null;
  }


    /**
     * Tries to interrupt the attackers in getAttackingCombats order. For each of the first i
     * attackers, an isMossaRiuscita roll puts it into RECUPERO and logs it; a PALADINO defender
     * also heals. A failed roll makes the result false, but earlier successes stay applied. With
     * no attackers it returns true.
     */
    private boolean applyRecovery(Creatura creatura, int i, InfoCreaturaCombat combat) {
        List<InfoCreaturaCombat> attaccanti = getAttackingCombats(creatura);
        boolean ret = true;
        for (int j = 0; j < i && j < attaccanti.size(); j++)
            if (isMossaRiuscita(combat)) {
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

    /**
     * Weapon side effect of a critical hit. TAGLIO adds the weapon damage to the target's
     * imbalance; PERFORAZIONE puts a target with a pending action that is not unbalanced into
     * RECUPERO; IMPATTO may strip the target's armour. A RANGER with a melee weapon always
     * qualifies; otherwise a roll must be at most 0.5 + crit and the target's Tenacia roll must
     * fail.
     */
    private boolean applyWeaponHit(Creatura creatura, Arma arma, Creatura creaturabattuta) {
        boolean ret = false;
        if (arma != null && ((creatura.getClasse() == ClasseType.RANGER && arma.getPortata() == PortataType.MISCHIA) || (!(random.nextFloat() > 0.5f + arma.getCritico()) &&
                !(random.nextFloat() <= creaturabattuta.getAbilitaValue(AbilitaType.Tenacia))))) {
            switch (arma.getTipo()) {
                case TAGLIO:
                    creaturabattuta.getStats().getSbilanciamento()[1] += (double) arma.getDanno();
                    ret = true;
                    break;
                case PERFORAZIONE:
                    InfoCreaturaCombat info = getCombat().getMapInfo().get(creaturabattuta);
                    if (info != null && info.getStato() != StatoCreaturaType.SBILANCIATO) {
                        info.setStato(StatoCreaturaType.RECUPERO);
                        getCombat().getMapInfo().get(creatura).getListaRecuperoCausato().add(new InfoRecuperoCausato(creaturabattuta));
                        ret = true;
                    }
                    break;
                case IMPATTO:
                    // The armour is lost when a roll beats the target's RiparareCostruire, and a
                    // class creature's stats are recomputed.
                    if (random.nextFloat() > creaturabattuta.getAbilitaValue(AbilitaType.RiparareCostruire) && creaturabattuta.getArmatura() != null) {
                        creaturabattuta.remove(creaturabattuta.getArmatura());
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

    /**
     * Effects aimed at a single or area target, including the single-target heal. isMoveReady uses
     * this list to decide when a spell needs sight of its target.
     */
    private boolean isDamagingEffect(MossaEffettoType tipo) {
        return tipo == MossaEffettoType.DANNO_AREA || tipo == MossaEffettoType.DANNO_ARMA || tipo == MossaEffettoType.INTERROMPE_MOVIMENTO ||
                tipo == MossaEffettoType.INTERROMPE_DIFESA || tipo == MossaEffettoType.RECUPERO_SALUTE || tipo == MossaEffettoType.SBILANCIA ||
                tipo == MossaEffettoType.SBILANCIA_AREA || tipo == MossaEffettoType.DANNO_ARMA_X2 || tipo == MossaEffettoType.DANNO_ARMA_x2_AREA ||
                tipo == MossaEffettoType.DANNO_ARMA_VELENO || tipo == MossaEffettoType.DANNO_ARMA_VELENO_AREA || tipo == MossaEffettoType.DANNO_ARMA_VELENO_X2;
    }


    /**
     * True once the global event has fired at least once.
     */
    private boolean isEventTriggered(EventoGlobale item) {
        return partita.getEventiInnescati().get(item.getId()) != null;
    }

    // Returns {horse lost, cart lost, provisions lost}
    private Object[] rollTravelLosses(double prob) {
        // Each loss is rolled separately with probability prob * (1 - best Conoscenze). Losing the
        // cart trims provisions and gold to the cart-less limits. Lost provisions are 1 up to the
        // current amount, so 6 can drop by 1 to 6.
        double d = (1.0f - getBestAbility(AbilitaType.Conoscenze)) * prob;
        boolean perseCavallo = false, perseCarro = false;
        int daMangiare = 0;
        if (partita.getParty().isCavallo() && random.nextDouble() <= d) {
            partita.getParty().setCavallo(false);
            perseCavallo = true;
        }
        if (partita.getParty().isCarro() && random.nextDouble() <= d) {
            partita.getParty().setCarro(false);
            int diff = getProvisionsCapacity();
            if (partita.getParty().getProvviste() > diff)
                partita.getParty().setProvviste(diff);
            diff = getDay();
            if (partita.getParty().getOro() > diff)
                partita.getParty().setOro(diff);
            perseCarro = true;
        }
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
        String mondoPath = AdventuroUtils.fileExists(path1) ? path1 : ("default" + (cartellaBase == null ? "" : ("/" + cartellaBase)) + "/mondo.txt");
        return new String[]{mondoPath, path2};
    }

    /**
     * Travel time shrinks by 0.2 per point of the best Atletica, so 0.5 cuts it by 10%.
     */
    private double getAthleticsBonus() {
        return 0.2d * partita.getParty().getMigliorValore(AbilitaType.Atletica);
    }

    /**
     * Night for encounters, messages and events runs from 21:00 to 06:59; isDay uses hours 8 to
     * 19.
     */
    private boolean isNight2() {
        return partita.getOrario().getOra() >= 21 || partita.getOrario().getOra() <= 6;
    }

    /**
     * Advances each incomplete mission by at most one step. If the current step succeeds, the
     * mission moves to the next step, which may start a combat or dialogue and restarts the timer
     * for time-limited steps. On the last step it completes the mission and pays gold, experience,
     * items and dialogue. A failed step fails the mission. Returns one MissionResult per change.
     */
    private List<MissionResult> updateMissions() {
        List<MissionResult> ret = new ArrayList<>();
        for (Missione m : getMissions()) {
            if (!m.isCompleta()) {
                if (isPassoCompleted(m.getPassoCorrente().getSuccesso())) {
                    // A false next() is treated as the end of the last step, so the else branch
                    // completes the mission.
                    if (m.next()) {
                        ret.add(new MissionResult(m.getId(), MissioneEsitoType.MISSIONE_PROSSIMO_PASSO));
                        MissionePasso mp = m.getPassoCorrente();
                        if (mp.getSuccesso().getTempoMax() != null || (mp.getFallimento() != null && mp.getFallimento().getTempoMax() != null))
                            m.setInizio(partita.getOrario().clone());
                        // Step combats split creature ids by their multi flag: single ones join as
                        // named creatures, multi ones form the random pool. Both arrays must have
                        // the same length, otherwise no combat starts and the dialogue branch is
                        // tried.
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
                            partita.setCombat(creaCombat(combatCreaturesIds, combatCreaturesIdsMulti, getPartyIds().length, getPartyIds().length + random.nextInt(getPartyIds().length * 2), false, null));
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
                    // gameOverWin is set when a final quest fails as well; isVittoriaFinale
                    // decides the outcome from the mission's success flag.
                    if (m.isFinalQuest())
                        partita.setGameOverWin(true);
                }
            }
        }
        return ret;
    }

    /**
     * Fires at most one global event per call: the first in map order that passes its filters and
     * whose dialogue has a visible option. The filters are once-only, a 12-hour cooldown, day or
     * night, probability, time bound, region, area type, area id and checks. The dialogue becomes
     * current or is queued, and a copy of the time is recorded.
     */
    private List<GlobalEventOutcome> triggerGlobalEvents() {
        List<GlobalEventOutcome> ret = new ArrayList<>();
        if (getMap().getEventiGlobali() != null) {
            for (EventoGlobale item : getMap().getEventiGlobali()) {
                boolean triggered = isEventTriggered(item);
                // An event fired at 10:00 is skipped until 22:00. Probability rolls happen only
                // for events that passed the earlier tests.
                if (!(item.getTipo() == EventoType.SINGOLO && triggered) && !(triggered && partita.getEventiInnescati().get(item.getId()).clone().add(new Orario(0, 12, 0, 0)).after(getTime())) &&
                        !(item.getTipo() == EventoType.GIORNO && !isDay()) && !(item.getTipo() == EventoType.NOTTE && isDay()) && !(item.getProb() != null && random.nextFloat() > item.getProb()) &&
                        !(item.getOrario() != null && ((item.isOrarioAfter() && !getTime().after(item.getOrario())) || (!item.isOrarioAfter() && getTime().after(item.getOrario()))))) {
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
                            partita.getEventiInnescati().put(item.getId(), getTime().clone());
                            if (partita.getCurrDialogo() == null)
                                partita.setCurrDialogo(dialogo);
                            else
                                partita.accodaDialogo(dialogo);
                            ret.add(new GlobalEventOutcome(EventoGlobaleEsitoType.OK));
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }


	/**
	 * Fills the three loot pools with default items that have no bonus stats. A read error leaves
	 * them empty but non-null, so loading is not retried.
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

	/**
	 * Brings satiety up to date for the main character and then every party member, keyed by id.
	 * The main character, also in the party list, is updated a second time with no elapsed time.
	 */
	private ValueBag buildRecuperoMap() {
		ValueBag m = new ValueBag();

		m.putValue(partita.getParty().getPc().getId(), updateSatiety(partita.getParty().getPc()));

		for (Creatura c : partita.getParty().get()) {
			m.putValue(c.getId(), updateSatiety(c));
		}

		return m;
	}

	/**
	 * Encounter chance: the area's danger divided by (encounters already had here + 1), times (1 -
	 * best Nascondersi). Danger 0.6 after two encounters with Nascondersi 0.5 gives 0.6 / 3 * 0.5
	 * = 0.1.
	 */
	private double getPericolositaIncontro() {
		Area a = getCurrentArea();
		float tentativiArea = 1;
		if (partita.getUltimaAreaIncontro() != null && partita.getUltimaAreaIncontro().equals(a.getId()))
			tentativiArea = partita.getContatoreIncontriArea() + 1;

		return a.getPericolosita() / tentativiArea * (1 - getBestAbility(AbilitaType.Nascondersi));
	}

	/**
	 * Final outcome check used by isCombatActive; false while a combat runs.
	 */
	private boolean isVittoriaFinale() {
		if (isInCombat())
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

	/**
	 * Advances combat by one round. It resolves the pending actions of living party members and
	 * mobs in CombatStateComparator order against round + 1, increments the round, then adds
	 * recovery for unbalanced creatures. Every twentieth round it adds recovery for everyone, plus
	 * a paladin heal for the party. It adds Orario(0, 0, 0, 1) to the clock and returns the
	 * actions that resolved or received recovery.
	 */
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

		Collections.sort(cMove, new CombatStateComparator(this));

		for (InfoCreaturaCombat info : cMove) {
			info.addRecupero(new int[3]);

			// Resolved against round + 1 because the counter is only incremented afterwards.
			if (applicaMossa(info, getCombat().getRound() + 1))
				daMuovere.add(info);
		}

		// controllo se posso muovere altri
		getCombat().setRound(getCombat().getRound() + 1);
		boolean twentiethRound = isTwentiethRound(getCombat().getRound());

		// verifico se c'é qualche paladino
		boolean paladinoPresente = false;
		int livelloPaladino = 0;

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

				// On a twentieth round each living creature recovers through computeRecovery(…,
				// 1), and idle ones get a fresh action entry for the report. Otherwise only
				// SBILANCIATO creatures drain imbalance by 1 + equilibrio/10.
				if (twentiethRound || info != null && info.getStato() == StatoCreaturaType.SBILANCIATO) {
					if (info == null) {
						info = new InfoCreaturaCombat(co, null, null);
						daMuovere.add(info);
					}

					if (twentiethRound) {
						info.addRecupero(computeRecovery(info, 1));
						// Only party members get the paladin heal, using the highest living party
						// paladin's level: level 10 heals robustezza * 2.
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

		partita.getOrario().add(new Orario(0, 0, 0, 1));

		return daMuovere;
	}

	/**
	 * All waiting moves in the game. The AI fallbacks pick from this list at random, so it must
	 * not be empty during combat.
	 */
	private List<Mossa> getMosseAttese() {
		List<Mossa> l = new ArrayList<>();

		for (Mossa m : getMoves()) {
			if (m.isAttesa())
				l.add(m);
		}

		return l;
	}

	/**
	 * Picks the next creature to act among those without a pending action, removing dead
	 * creatures' entries on the way. Lowest equilibrio wins, higher level breaks ties, and party
	 * members are listed before mobs for equal ones. Returns {creature, isPartyMember}, or null
	 * when everyone is busy.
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

	/**
	 * Loads the other maps listed for the current game's folder, without defaults, so their items
	 * and creatures can be merged into the loaded map. The current map and world files without a
	 * matching contents entry are skipped, and unreadable ones are skipped with a stack trace.
	 */
	private List<Mappa> loadMappeCartella() {
		List<MapIndexJson> mappe = getMapIndex();
		List<Mappa> listam = new ArrayList<>();

		for (MapIndexJson mj : mappe) {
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

	/**
	 * Reduces a value by the armour absorption from getMovePoints. 10 against 0.2 absorption worn
	 * by a GUERRIERO (0.3 after the 1.5 factor) gives 7.
	 */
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
	 * Adds a reputation change to the current region and returns it. The change is truncated to
	 * two decimals (0.257 becomes 0.25), or is random in -1..1 when null. The stored value is
	 * clamped to -1..1.
	 */
	private float adjustReputazione(Float rep) {
		if (rep != null)
			rep = ((int) (rep * 100)) / 100f; // tronco a 2 decimali

		if (rep == null)
			rep = random.nextFloat() * 2 - 1;
		Area a = getCurrentArea();
		partita.setReputazione(a.getRegione().getId(), partita.getReputazione(a.getRegione().getId()) + rep);

		if (partita.getReputazione(a.getRegione().getId()) > 1)
			partita.setReputazione(a.getRegione().getId(), 1);
		else if (partita.getReputazione(a.getRegione().getId()) < -1)
			partita.setReputazione(a.getRegione().getId(), -1);

		return rep;
	}

	/**
	 * When isDead(attaccante) is false, a melee attacker is engaging this creature and it just
	 * waits. Otherwise it plans a move toward the target and, failing that, toward one of four
	 * points getDifficulty() (20) away from itself, starting from a random direction. Never
	 * returns null.
	 */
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
	 * Validates a player-chosen move before it starts. Recovering or unbalanced creatures and
	 * moves on cooldown fail first. Movement needs a reachable destination at most 20 away, and
	 * attacks and defences need the equipment their style demands.
	 */
	private UsoMossaEsitoType getEsitoUso(InfoCreaturaCombat info) {
		if (info.getStato() == StatoCreaturaType.RECUPERO)
			return UsoMossaEsitoType.IN_RECUPERO;
		else if (info.getStato() == StatoCreaturaType.SBILANCIATO || info.getCreatura().getStats().getSbilanciamento()[1] > 0)
			return UsoMossaEsitoType.SBILANCIATO;
		else if (isOnCooldown(info.getCreatura(), info.getMossa()))
			return UsoMossaEsitoType.COOLDOWN;
		else {
			if (info.getMossa().isMovimento()) {
				if (!getCombat().isRaggiungibile(info.getCreatura(), (float[]) info.getParams(), this))
					return UsoMossaEsitoType.DESTINAZIONE_NON_RAGGIUNGIBILE;
				else {
					float[] destinazione = (float[]) info.getParams();
					float[] mob = getCombat().getMapPosition().get(info.getCreatura());
					float distanza = (int) (AdventuroUtils.distance(mob[0], mob[1], destinazione[0], destinazione[1]) * 100) / 100f;

					// The distance is truncated to two decimals, so 20.004 becomes 20.0 and
					// passes.
					if (distanza > 20)
						return UsoMossaEsitoType.TROPPO_DISTANTE;
				}
			} else if (info.getMossa().isAttacco()) {
				// controllo se posso attaccare
				switch (info.getMossa().getStile()) {
				case MISCHIA: // niente scudo, mano secondaria o arma a distanza
					if ((info.getCreatura().getArma() != null && info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| (info.getCreatura().getOffHand() != null) || info.getCreatura().getScudo() != null)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case MISCHIA_MISCHIA:
					if ((info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| info.getCreatura().getOffHand() == null)
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case MISCHIA_SCUDO:
					if ((info.getCreatura().getArma() == null || info.getCreatura().getArma().getPortata() != PortataType.MISCHIA)
							|| info.getCreatura().getScudo() == null) // devo avere per forza lo scudo
						return UsoMossaEsitoType.STILE_NON_SODDISFATTO;
					break;
				case DISTANZA:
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
		// The gap starts at 40 (DISTANZA_1) and grows to the longest ranged reach present that
		// still fits on the field.
		double distanzaColonna = getRangeBonus(PortataType.DISTANZA_1);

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

		// Mobs spread across the whole side, the party across the middle half. On a 100 side, 4
		// mobs stand at x 12.5, 37.5, 62.5, 87.5 and 2 members at 37.5 and 62.5.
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

	/**
	 * translateOggetto does nothing for items without a match in either place.
	 */
	private void mergeOggetti(Creatura dest, Creatura src, Mappa m) {
		Oggetto[] loadEquip = new Oggetto[] { dest.getArmatura(), dest.getArma(), dest.getOffHand(), dest.getScudo(),
				dest.getBackArma(), dest.getBackOffHand(), dest.getBackScudo() };

		// cerco ogni oggetto equipaggiato prima sulla creatura sorgente, poi sulla mappa
		for (Oggetto l : loadEquip) {
			if (l != null) {
				Oggetto ll = src.getOggetto(l.getId());

				if (ll == null) {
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
		// Current and queued dialogues, mission texts, the hero's background and gear, companions,
		// party items and current mobs are all re-localized from the freshly loaded map.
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

		// Records the language so the next load only re-localizes when it differs.
		partita.setlanguage(cartellaBase);
	}

	/**
	 * Adds health up to the maximum for a living creature and reports whether healing happened.
	 * Dead creatures are left untouched.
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

	/**
	 * SCUDO and NO_SCUDO test for a shield, and PARATA needs a melee weapon in either hand. Any
	 * other style must equal the creature's current getMoveStyle.
	 */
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

	/**
	 * Predicts whether a currently fed creature would run out after the extra time, using the same
	 * consumption as updateSatiety but changing nothing. Already starving creatures return false.
	 */
	private boolean isAffamata(Creatura c, Orario oraOpzionale) {
		if (c.getSazio() <= 0)
			return false;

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

	/**
	 * Defensive effects: reflect, defence and total defence. hasDamageEffect is built on this
	 * list.
	 */
	private boolean isDifensivo(MossaEffettoType eff) {
		return eff == MossaEffettoType.DANNO_RIFLESSO || eff == MossaEffettoType.DIFESA || eff == MossaEffettoType.DIFESA_TOTALE;
	}

	/**
	 * True when a non-area move has an unbalancing effect and its target is already unbalanced, so
	 * chooseMossa and the AI avoid stacking it. Only the first unbalancing effect is examined.
	 */
	private boolean isSbilanciante(Mossa m, Creatura mob) {
		boolean sbilancia = false;

		if (mob != null && !isExplosive(m)) {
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


	private boolean abilitato;


	/**
	 * Evaluates a step condition. Found creatures, killed creatures, started dialogue and found
	 * items decide outright when present, checked in that order. Area, time limit and variable
	 * return true only when met, otherwise evaluation falls through. A null condition is never
	 * complete.
	 */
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
			String val = partita.getVariabili().get(passo.getVariabile()[0]);
			if (val != null && passo.getVariabile()[1].equals(val)){
				return true;
			}
		}
			
		
		return false;
	}
	
	// recupero di concentrazione, equilibrio e stamina
	private int[] computeRecovery(InfoCreaturaCombat info, int value){
		// Returns {concentration, imbalance, stamina} recovered. A SCIAMANO doubles the value
		// first.
		if (info.getCreatura().getClasse() != null && info.getCreatura().getClasse() == ClasseType.SCIAMANO){
			value *= 2;
		}
		
		int sta = drainStamina(info, value);
		
		return new int[]{drainConcentrazione(info, value), drainEquilibrio(info, value), sta};
	}
	
	// tempo di viaggio in ore e minuti
	private int[] computeTravelTime(Area area){
		// For example, area time 3 with Atletica 0.5 (10% less) and a horse gives 3 * 0.9 * 0.7 =
		// 1.89 hours, returned as {1, 53}.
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
						time /= 2;
						break;
					}
				}
			}
		}		
		
		int secondi = (time == (int) time)?0:(int) (60 * (time - ((int) time)));
		
		return new int[]{(int) time, secondi};
	}

	/**
	 * Returns the options a player can see now, or null when none. All of an option's show-checks
	 * must pass. Input checks first receive the typed text, and with escludiRandom random checks
	 * hide the option. An option marked mostraIfNotPrevious is skipped when the last evaluated
	 * option was visible. Visible options have their stored text rewritten through formatText.
	 */
	private Opzione[] filterOpzioni(Dialogo dialogo, boolean escludiRandom){
		if (dialogo == null || dialogo.getOpzioni() == null){
			return null;
		}
		
		List<Opzione> opzioni = new ArrayList<Opzione>();
		
		// visibilita' dell'ultima opzione valutata
		boolean precedenteVisibile = false;
		
		for (Opzione o: dialogo.getOpzioni()){
			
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
					// Operator precedence makes this read as (escludiRandom and a random check) or
					// a failing check.
					if (escludiRandom && (c.getCheck() instanceof CheckRandom) || !c.check(partita.getParty(), this)){
						visibile = false;
						break;
					}
				}
			}
			
			precedenteVisibile = visibile;
			if (visibile){
				opzioni.add(o);
				o.setTesto(formatText(o.getTesto()));
			}
		}
		
		if (opzioni.size() == 0){
			return null;
		}
		
		Opzione[] array = new Opzione[opzioni.size()];
		opzioni.toArray(array);
		return array;
	}

	private double healingScale(Creatura creatura, int quantita){
		return (1 - creatura.getAbilitaValue(AbilitaType.Erboristeria) * 0.5) * quantita;
	}

	/**
	 * Refills concentration by intelletto * value, capped at the missing amount, and returns the
	 * truncated gain. Intelletto 3 and value 2 with 4 missing gives 4.
	 */
	private int drainConcentrazione(InfoCreaturaCombat info, int value){
		double recuperato = 0.0;
		Creatura creatura = info.getCreatura();
		double min = Math.min(creatura.getStats().getIntelletto() * value,
				creatura.getStats().getConcentrazione()[0] - creatura.getStats().getConcentrazione()[1]);
		if (!(min < 0.0)){
			recuperato = min;
		}
		creatura.getStats().getConcentrazione()[1] += recuperato;
		return (int) recuperato;
	}

	// schieramento iniziale a distanza
	private void posizionaDistanza(List<Creatura> party, Combat combat){
		double distanza = getRangeBonus(PortataType.DISTANZA_1);
		for (Creatura creatura: combat.getMobs()){
			double portata = getRangeBonus(creatura);
			if (portata > distanza && portata <= combat.getLato()){
				distanza = portata;
			}
		}
		for (Creatura creatura: party){
			double portata = getRangeBonus(creatura);
			if (portata > distanza && portata <= combat.getLato()){
				distanza = portata;
			}
		}
		// Creatures stand 5 apart, starting count/2 * 5 left of centre. count/2 is integer
		// division, so 5 mobs start 10 left of centre.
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
		// Maxima gain intelletto * 5 concentration, -equilibrio * 2 imbalance, robustezza * 10
		// health and muscoli * 5 stamina; robustezza 2 on a 30 base gives 50. Current values
		// follow only when mantieniCorrenti is false.
		creatura.getStats().getConcentrazione()[0] = creatura.getStats().getConcentrazione()[0]
				+ creatura.getStats().getIntelletto() * 5;
		if (!mantieniCorrenti){
			creatura.getStats().getConcentrazione()[1] = creatura.getStats().getConcentrazione()[0];
		}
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
		// Scans a 10x10 window (offsets -5..4) for other areas reachable within 5 steps. First it
		// looks for the requested type, then for any enterable area.
		for (int x = area.getX() - 5; x < area.getX() + 5; x++){
			for (int y = area.getY() - 5; y < area.getY() + 5; y++){
				Area vicina = getMap().getArea(x, y);
				if (vicina != null && !vicina.getId().equals(area.getId()) && AdventuroUtils.hasPath(this, getMap(), area, vicina, 5)
						&& passo.getAreaTipoRandom() == vicina.getTipo()){
					aree.add(vicina);
				}
			}
		}
		// nessuna area del tipo richiesto: si accetta qualsiasi area valida
		if (aree.size() == 0){
			for (int x = area.getX() - 5; x < area.getX() + 5; x++){
				for (int y = area.getY() - 5; y < area.getY() + 5; y++){
					Area vicina = getMap().getArea(x, y);
					if (vicina != null && !vicina.getId().equals(area.getId()) && AdventuroUtils.hasPath(this, getMap(), area, vicina, 5)
							&& isAreaOpen(vicina)){
						aree.add(vicina);
					}
				}
			}
		}
		passo.setAreaRaggiuntaID(aree.get(random.nextInt(aree.size())).getId());
	}

	/**
	 * Starts an action. It sets the state from the move kind and the end round at tempo + round (3
	 * at round 4 ends at 7; a DRUIDO's movement takes half). It then pays the cost and stores the
	 * action. An action without a move, or an SBILANCIATO one, is stored with the end round from
	 * computeDelayedTurns. Returns true even for null.
	 */
	private boolean avviaMossa(InfoCreaturaCombat info){
		if (info != null){
			Mossa mossa = info.getMossa();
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
						tempo /= 2;
					}
				}
				info.setEndRound(tempo + getCombat().getRound());
				consumeResource(mossa, info);
				getCombat().getMapInfo().put(info.getCreatura(), info);
			}
			else {
				getCombat().getMapInfo().put(info.getCreatura(), info);
				info.setEndRound(getCombat().getRound() + computeDelayedTurns(info.getCreatura()));
			}
		}
		return true;
	}

	// verifica che la risorsa consumata dalla mossa sia disponibile
	private boolean hasRisorsePerMossa(Creatura creatura, Mossa mossa){
		boolean disponibile = true;
		switch (mossa.getConsumoTipo()){
		case SALUTE:
			if (!(creatura.getStats().getSalute()[1] > 0.0)){
				disponibile = false;
			}
			break;
		case STAMINA:
			if (!(creatura.getStats().getStamina()[1] > 0.0)){
				disponibile = false;
			}
			break;
		case CONCENTRAZIONE:
			if (!(creatura.getStats().getConcentrazione()[1] > 0.0)){
				disponibile = false;
			}
			break;
		case SBILANCIAMENTO:
			if (!(creatura.getStats().getSbilanciamento()[1] <= 0.0)){
				disponibile = false;
			}
			break;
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

	/**
	 * Same as drainConcentrazione, using muscoli and stamina.
	 */
	private int drainStamina(InfoCreaturaCombat info, int value){
		double recuperato = 0.0;
		Creatura creatura = info.getCreatura();
		double min = Math.min(creatura.getStats().getMuscoli() * value,
				creatura.getStats().getStamina()[0] - creatura.getStats().getStamina()[1]);
		if (!(min < 0.0)){
			recuperato = min;
		}
		creatura.getStats().getStamina()[1] += recuperato;
		return (int) recuperato;
	}

	/**
	 * Slot 0 counts stat and move spends, slot 1 ability points, slot 2 move spends, as written by
	 * upgradeStat, upgradeAbility and applyMove. A missing entry is created as zeros.
	 */
	private int getSpentLevelupPoints(Creatura creatura, int index){
		
		int value = 0;
		
		if (partita != null){
			Integer[] intero = partita.getMapSpentLevelupPoints().get(creatura);
			if (intero == null){
				intero = new Integer[]{0,0,0};
				partita.getMapSpentLevelupPoints().put(creatura, intero);
			}
			value = intero[index];
		}
		
		return value;
	}
	
	private void applyToParty(int xp){
		Creatura[] party = partita.getParty().get(); 
		Set<String> ids = new HashSet<String>();
		// party
		for (Creatura pg: party){
			ids.add(pg.getId());
			// Dead or starving members get nothing, but their ids still keep them out of the
			// companion pass.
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
		// Same rows as posizionaDistanza, only the melee gap of 10 apart.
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

	/**
	 * Adds an item's bonus attributes and resource maxima to the creature and sets each current
	 * resource to its new maximum.
	 */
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
				stats.getConcentrazione()[0] = AdventuroUtils.preciseAdd(stats.getConcentrazione()[0], concentrazione);
				stats.getConcentrazione()[1] = stats.getConcentrazione()[0];
				stats.getSalute()[0] = AdventuroUtils.preciseAdd(stats.getSalute()[0], salute);
				stats.getSalute()[1] = stats.getSalute()[0];
				stats.getSbilanciamento()[0] = AdventuroUtils.preciseAdd(stats.getSbilanciamento()[0], sbilanciamento);
				stats.getSbilanciamento()[1] = stats.getSbilanciamento()[0];
				stats.getStamina()[0] = AdventuroUtils.preciseAdd(stats.getStamina()[0], stamina);
				stats.getStamina()[1] = stats.getStamina()[0];
			}
		}
	}

	// probabilita' di riuscita in base al consumo usato e allo sbilanciamento
	private boolean isMossaRiuscita(InfoCreaturaCombat info){
		// The chance is paid cost / full cost, multiplied by 1 + 1/imbalance/5 when unbalanced.
		// Half paid with imbalance 2 gives 0.5 * 1.1 = 0.55.
		float fattore = info.getCreatura().getStats().getSbilanciamento()[1] > 0.0
				? (float) (1.0 / info.getCreatura().getStats().getSbilanciamento()[1] / 5.0 + 1.0) : 1.0F;
		return random.nextFloat() <= info.getConsumoUsato() / info.getMossa().getConsumo() * fattore;
	}

	// cerca entro 25 una creatura alleata (alleati = true) o nemica
	private boolean hasCreaturaVicina(Creatura creatura, boolean alleati){
		// Sides are judged by isPC, so for a mob other mobs count as allies.
		List<Creatura> creatureVicino = getCombat().getCreatureVicino(creatura, 25.0, false);
		boolean pc = partita.isPC(creatura);
		for (Creatura vicina: creatureVicino){
			boolean pcVicina = partita.isPC(vicina);
			if (pcVicina == pc && alleati || pcVicina != pc && !alleati){
				return true;
			}
		}
		return false;
	}

	/**
	 * Effects that deal health damage; hasStatusEffect and isMoveAvailable build on this list.
	 */
	private boolean isEffettoDanno(MossaEffettoType type){
		return type == MossaEffettoType.DANNO_AREA || type == MossaEffettoType.DANNO_ARMA
				|| type == MossaEffettoType.DANNO_ARMA_X2 || type == MossaEffettoType.DANNO_ARMA_x2_AREA
				|| type == MossaEffettoType.DANNO_ARMA_VELENO || type == MossaEffettoType.DANNO_ARMA_VELENO_AREA
				|| type == MossaEffettoType.DANNO_ARMA_VELENO_X2;
	}

	/**
	 * Moves imbalance toward its baseline by value + equilibrio/10, never past sbilanciamento[0],
	 * and returns the integer change. Imbalance 5, value 1, equilibrio 10 becomes 3 and returns 2.
	 * It applies when the action has no state or is SBILANCIATO, or, by precedence, when imbalance
	 * is at or below zero yet above its baseline.
	 */
	private int drainEquilibrio(InfoCreaturaCombat info, int value){
		Creatura creatura = info.getCreatura();
		if (info.getStato() == null || info.getStato() == StatoCreaturaType.SBILANCIATO || creatura.getStats()
				.getSbilanciamento()[1] <= 0.0
				&& creatura.getStats().getSbilanciamento()[1] > creatura.getStats().getSbilanciamento()[0]){
			int prima = (int) creatura.getStats().getSbilanciamento()[1];
			double recupero = value + creatura.getStats().getEquilibrio() * 0.1;
			double effettivo = creatura.getStats().getSbilanciamento()[1] - recupero < creatura.getStats().getSbilanciamento()[0]
					? creatura.getStats().getSbilanciamento()[1] - creatura.getStats().getSbilanciamento()[0] : recupero;
			// (int)(effettivo * 100) / 100 is integer division, so a step of 1.5 becomes 1.
			creatura.getStats().getSbilanciamento()[1] -= (double) ((int) (effettivo * 100.0) / 100);
			if (prima != (int) creatura.getStats().getSbilanciamento()[1]){
				return Math.abs(prima - (int) creatura.getStats().getSbilanciamento()[1]);
			}
		}
		return 0;
	}

	/**
	 * Price base: weapons damage * 10 + crit * 500 (+10% DISTANZA_2, +25% DISTANZA_3); armour
	 * absorption * 1500 + (1 - crit reduction) * 500 (+50% heavy); shields 100; other items their
	 * stored value. Items granting any bonus multiply it by twice the truncated bonus weight, so
	 * +2 muscoli on a shield gives 400.
	 */
	private int calcolaValore(Oggetto oggetto){
		int valore;
		if (oggetto instanceof Arma){
			Arma arma = (Arma) oggetto;
			valore = (int) (arma.getDanno() * 10 + arma.getCritico() * 500.0F);
			switch (arma.getPortata()){
			case DISTANZA_2:
				valore = (int) (valore * 1.1);
				break;
			case DISTANZA_3:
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
		if (oggetto instanceof Magico && meetsStat(((Magico) oggetto).getBonusStat())){
			Magico magico = (Magico) oggetto;
			valore *= (int) (magico.getBonusStat().getEquilibrio() + magico.getBonusStat().getIntelletto()
					+ magico.getBonusStat().getMuscoli() + magico.getBonusStat().getRobustezza()
					+ (-magico.getBonusStat().getSbilanciamento()[0] + magico.getBonusStat().getSalute()[0] / 5.0
					+ magico.getBonusStat().getConcentrazione()[0] / 10.0 + magico.getBonusStat().getStamina()[0] / 10.0))
					* 2;
		}
		return valore;
	}

	/**
	 * Defensive moves, plus reflect moves when includiSupporto is true.
	 */
	private List<Mossa> getMosseDifensive(Creatura creatura, boolean includiSupporto){
		List<Mossa> mosse = new ArrayList<Mossa>();
		for (String idMossa: creatura.getMosseID()){
			Mossa mossa = getMoveById(idMossa);
			if (!mossa.isDifesa() && (!includiSupporto || !isMoveUnlocked(mossa))){
				continue;
			}
			mosse.add(mossa);
		}
		return mosse;
	}
	

  /**
   * Splits the mobs into four groups of about mobs/4 on the four sides of a square around the
   * centre, with the party in a row just below centre. 6 mobs split 1, 2, 1, 2.
   */
  private void placeCreatures(List<Creatura> m, Combat combat) {
    double maxL = getRangeBonus(PortataType.DISTANZA_1);
    for (Creatura creatura : combat.getMobs()) {
      double bonus = getRangeBonus(creatura);
      if (bonus > maxL && bonus <= combat.getLato())
        maxL = bonus; 
    } 
    for (Creatura c : m) {
      double bonus = getRangeBonus(c);
      if (bonus > maxL && bonus <= combat.getLato())
        maxL = bonus; 
    } 
    float xStart = combat.getLato() / 2.0F - combat.getMobs().size() / 8 * 5.0F;
    float yStart = (float)(combat.getLato() / 2.0F + maxL / 2.0D);
    float step = combat.getMobs().size() / 4.0F;
    int max = 0 + (int)(1 * step) - (int)(0 * step);
    if (max > combat.getMobs().size())
      max = combat.getMobs().size(); 
    placeMobs(combat, 0, max, xStart, yStart, 5.0F, 0.0F);
    xStart = (float)(combat.getLato() / 2.0F + maxL / 2.0D);
    yStart = combat.getLato() / 2.0F + combat.getMobs().size() / 8 * 5.0F;
    int max0 = max + (int)(2 * step) - (int)(1 * step);
    if (max0 > combat.getMobs().size())
      max0 = combat.getMobs().size(); 
    placeMobs(combat, max, max0, xStart, yStart, 0.0F, -5.0F);
    xStart = combat.getLato() / 2.0F - combat.getMobs().size() / 8 * 5.0F;
    yStart = (float)(combat.getLato() / 2.0F - maxL / 2.0D);
    int max1 = max0 + (int)(3 * step) - (int)(2 * step);
    if (max1 > combat.getMobs().size())
      max1 = combat.getMobs().size(); 
    placeMobs(combat, max0, max1, xStart, yStart, 5.0F, 0.0F);
    xStart = (float)(combat.getLato() / 2.0F - maxL / 2.0D);
    yStart = combat.getLato() / 2.0F + combat.getMobs().size() / 8 * 5.0F;
    int max2 = max1 + (int)(4 * step) - (int)(3 * step);
    if (max2 > combat.getMobs().size())
      max2 = combat.getMobs().size(); 
    placeMobs(combat, max1, max2, xStart, yStart, 0.0F, -5.0F);
    xStart = combat.getLato() / 2.0F - m.size() / 2 * 5.0F;
    yStart = combat.getLato() / 2.0F - 1.25F;
    for (Creatura creatura : m) {
      combat.getMapPosition().put(creatura, new float[] { xStart, yStart });
      xStart += 5.0F;
    } 
  }

  /**
   * Round 0 also counts.
   */
  private boolean isTwentiethRound(int round) {
    return (round % 20 == 0);
  }

  private boolean isHealing(MossaEffettoType me) {
    return (me == MossaEffettoType.RECUPERO_SALUTE || me == MossaEffettoType.RECUPERO_SALUTE_PARTY);
  }

  /**
   * Computes one hit for an action. Base weapon damage (1 unarmed) gains the off hand, or 1, for
   * double melee and for natural moves with an off hand. It is scaled by the paid share of the
   * cost and by imbalance, then gets stat and class bonuses and a critical roll. Returns {damage,
   * critical, weapon used}.
   */
  private Object[] computeDamage(InfoCreaturaCombat ick) {
    float critico0 = 0.0F;
    Creatura creatura = ick.getCreatura();
    int danno = 1;
    if (creatura.getArma() == null) {
      danno = 1;
    } else {
      danno = creatura.getArma().getDanno();
    } 
    danno = (ick.getMossa().getStile() == MossaStileType.MISCHIA_MISCHIA || (ick
        .getMossa().getStile() == MossaStileType.NATURALE && creatura
        .getOffHand() != null)) ? ((creatura
        .getOffHand() == null) ? (1 + danno) : (creatura
        .getOffHand().getDanno() + danno)) : danno;
    // 10 damage with 6 of 12 cost paid gives 5; imbalance 5 then divides by 2, giving 2.
    danno = (int)(danno * (ick.getConsumoUsato() / ick.getMossa().getConsumo()));
    if (ick.getCreatura().getStats().getSbilanciamento()[1] > 0.0D)
      danno = (int)(danno / (ick.getCreatura().getStats().getSbilanciamento()[1] / 5.0D + 1.0D)); 
    // the main weapon decides the reach check; unarmed attacks get the melee bonus
    Arma armaUsata = creatura.getArma();
    // Melee and unarmed attacks take this branch: e.g. muscoli 4 on 10 damage adds 2,
    // giving 12, and a BARBARO then gets 18.
    if (ick.getMossa().isAttacco() && (armaUsata == null || armaUsata.getPortata() == PortataType.MISCHIA)) {
      danno += (int)AdventuroUtils.preciseMultiply(
          ick.getCreatura().getStats().getMuscoli() * danno, 0.05F);
      if (creatura.getClasse() != null && creatura.getClasse() == ClasseType.BARBARO)
        danno = (int)AdventuroUtils.preciseMultiply(danno, 1.5F); 
    } else if (ick.getMossa().isAttacco() && armaUsata != null && armaUsata.getPortata() != PortataType.MISCHIA) {
      danno += (int)AdventuroUtils.preciseMultiply(
          ick.getCreatura().getStats().getEquilibrio() * danno, 0.05F);
    } else if (ick.getMossa().isIncanto()) {
      // Spells: a MAGO deals 1.5 times, then intelletto adds 5% per point.
      if (creatura.getClasse() != null && creatura.getClasse() == ClasseType.MAGO)
        danno = (int)AdventuroUtils.preciseMultiply(danno, 1.5F); 
      danno += (int)AdventuroUtils.preciseMultiply(ick.getCreatura()
          .getStats().getIntelletto() * danno, 0.05F);
    } 
    float consumoRatio = 1.0F;
    boolean isDaAlle = false;
    // Against a creature target, a LADRO whose target is also under attack by someone else scores
    // an automatic critical. Otherwise the crit chance is scaled by the target's armour through
    // getMoveCost.
    if (ick.getParams() instanceof Creatura) {
      Creatura t = (Creatura)ick.getParams();
      if (creatura.getClasse() != null && creatura.getClasse() == ClasseType.LADRO) {
        List<Creatura> test = getNearby(t);
        if (test != null) {
          // another creature besides the attacker stands next to the target
          for (Creatura vicino : test) {
            if (!vicino.getId().equals(creatura.getId())) {
              isDaAlle = true;
              break;
            }
          }
        } 
      } 
      consumoRatio = (!isDaAlle && t.getArmatura() != null) ? getMoveCost(t) : 1.0F;
    } 
    // Crit chance is the main weapon's, or the better of both hands for double melee. A RANGER
    // with a ranged weapon, or a LADRO unarmed or with a one-handed melee weapon, doubles it.
    float critico1 = (creatura.getArma() != null) ? creatura.getArma().getCritico() : 0.0F;
    if (ick.getMossa().getStile() == MossaStileType.MISCHIA_MISCHIA)
      critico1 = Math.max((creatura
          .getArma() != null) ? creatura.getArma().getCritico() : 0.0F, (creatura
          .getOffHand() != null) ? creatura
          .getOffHand().getCritico() : critico0); 
    if ((creatura.getClasse() != null && creatura.getClasse() == ClasseType.RANGER && creatura
      .getArma() != null && creatura.getArma().getPortata() != PortataType.MISCHIA) || (creatura
      .getClasse() == ClasseType.LADRO && (creatura.getArma() == null || (!creatura
      .getArma().isDueMani() && creatura.getArma().getPortata() == PortataType.MISCHIA))))
      critico1 *= 2.0F; 
    // The critical multiplier is getBaseMana of the class (2 for classless creatures), so 12
    // becomes 36 with 3. The LADRO automatic critical applies unarmed as well; a rolled one needs
    // a main weapon.
    if (isDaAlle || (creatura.getArma() != null && this.random.nextDouble() <= consumoRatio * critico1)) {
      danno *= getBaseMana(creatura.getClasse());
      isDaAlle = true;
    } 
    // The reported weapon is the main one, else the off hand; applyWeaponHit uses it.
    Arma arma = (creatura.getArma() != null) ? creatura.getArma() : ((creatura
      .getOffHand() != null) ? creatura.getOffHand() : null);
    return new Object[] { Integer.valueOf(danno), Boolean.valueOf(isDaAlle), arma };
  }

  /**
   * Level minus one; turns levels into point totals.
   */
  private int previous(int count) {
    return count - 1;
  }

  /**
   * Puts the mobs in a row across the whole side near one edge and the party across the middle
   * half near the other, 90% of the side apart. On a 100 side, mobs stand at y 95 and the party at
   * y 5.
   */
  private void placeMobsAndParty(List<Creatura> m, Combat combat) {
    double d0 = 0.9D;
    double len = d0 * combat.getLato();
    float xStart = combat.getLato() / combat.getMobs().size();
    float yStart = (float)(combat.getLato() / 2.0F + len / 2.0D);
    Iterator<Creatura> iterator = combat.getMobs().iterator();
    float step = xStart / 2.0F;
    while (iterator.hasNext()) {
      Creatura creatura = iterator.next();
      combat.getMapPosition().put(creatura, new float[] { step, yStart });
      step += xStart;
    } 
    xStart = combat.getLato() * 0.5F;
    step = xStart / m.size();
    yStart = (float)(combat.getLato() / 2.0F - len / 2.0D);
    iterator = m.iterator();
    float stepX = xStart / 2.0F + step / 2.0F;
    while (iterator.hasNext()) {
      Creatura creatura = iterator.next();
      combat.getMapPosition().put(creatura, new float[] { stepX, yStart });
      stepX += step;
    } 
  }

  /**
   * Recomputes stats from scratch: class base plus upgrades, starting values, equipment bonuses,
   * then derived bonuses. With includePersonale the current resources saved at the start are
   * restored and kept; otherwise they reset to the new maxima.
   */
  private void previewCreatura(Creatura creatura, boolean includePersonale) {
    double m = creatura.getStats().getSalute()[1];
    double s = creatura.getStats().getStamina()[1];
    double c = creatura.getStats().getConcentrazione()[1];
    double e = creatura.getStats().getSbilanciamento()[1];
    rebuildStats(creatura);
    applyBaseStats(creatura);
    clearEquipment(creatura);
    if (includePersonale) {
      creatura.getStats().getSalute()[1] = m;
      creatura.getStats().getStamina()[1] = s;
      creatura.getStats().getConcentrazione()[1] = c;
      creatura.getStats().getSbilanciamento()[1] = e;
    } 
    applicaBonusStat(creatura, includePersonale);
  }

  /**
   * Effects that hit every creature within 25 of the target.
   */
  private boolean isAreaDamage(MossaEffettoType me) {
    return (me == MossaEffettoType.DANNO_AREA || me == MossaEffettoType.DANNO_ARMA_x2_AREA || me == MossaEffettoType.SBILANCIA_AREA || me == MossaEffettoType.DANNO_ARMA_VELENO_AREA);
  }

  /**
   * True when any of the three effect lists holds a defensive effect (isDifensivo).
   */
  private boolean hasDamageEffect(Mossa mossa) {
    for (MossaEffettoType effect : mossa.getEffetti()) {
      if (isDifensivo(effect))
        return true;
    } 
    if (mossa.getEffettiCondizione() != null)
      for (MossaEffettoType effect : mossa.getEffettiCondizione()) {
        if (isDifensivo(effect))
          return true;
      }  
    if (mossa.getEffettiSuccesso() != null)
      for (MossaEffettoType effect : mossa.getEffettiSuccesso()) {
        if (isDifensivo(effect))
          return true;
      }  
    return false;
  }

  /**
   * True when any of the three effect lists holds a health-damage effect (isEffettoDanno).
   */
  private boolean hasStatusEffect(Mossa mossa) {
    for (MossaEffettoType effect : mossa.getEffetti()) {
      if (isEffettoDanno(effect))
        return true;
    } 
    if (mossa.getEffettiCondizione() != null)
      for (MossaEffettoType effect : mossa.getEffettiCondizione()) {
        if (isEffettoDanno(effect))
          return true;
      }  
    if (mossa.getEffettiSuccesso() != null)
      for (MossaEffettoType effect : mossa.getEffettiSuccesso()) {
        if (isEffettoDanno(effect))
          return true;
      }  
    return false;
  }

  /**
   * Preferred attack style per class; createParty favours a level-1 attack of this style. Null for
   * classes not listed.
   */
  private MossaStileType mainStyle(ClasseType classeType) {
    MossaStileType r;
    switch (classeType) {
      case BARBARO:
        r = MossaStileType.MISCHIA_MISCHIA;
        break;
      case GUERRIERO:
        r = MossaStileType.MISCHIA;
        break;
      case MAGO:
        r = MossaStileType.FUOCO;
        break;
      case RANGER:
        r = MossaStileType.DISTANZA;
        break;
      case PALADINO:
        r = MossaStileType.MISCHIA_SCUDO;
        break;
      case SACERDOTE:
        r = MossaStileType.MISCHIA_SCUDO;
        break;
      case NECROMANTE:
        r = MossaStileType.SANGUE;
        break;
      case DRUIDO:
        r = MossaStileType.DUE_MANI;
        break;
      case LADRO:
        r = MossaStileType.DUE_MANI;
        break;
      case SCIAMANO:
        r = MossaStileType.FUOCO;
        break;
      default:
        r = null;
        break;
    } 
    return r;
  }

  /**
   * Returns from the first SCUDO or MISCHIA_SCUDO row found, so only that row's level decides. For
   * GUERRIERO the MISCHIA_SCUDO row (level 3) comes first.
   */
  private boolean hasShieldStyle(ClasseType classe) {
    Object[][] arrayOfObject;
    int i;
    byte b;
    for (arrayOfObject = this.classTables.get(classe), i = arrayOfObject.length, b = 0; b < i; ) {
      Object[] objects = arrayOfObject[b];
      MossaStileType style = (MossaStileType)objects[0];
      Integer level = (Integer)objects[1];
      if (style == MossaStileType.SCUDO || style == MossaStileType.MISCHIA_SCUDO)
        return (level.intValue() > 0); 
      b++;
    } 
    return false;
  }

  /**
   * Replaces $PC_NAME, $AREA_NAME and $REGION_NAME, then each <male,female> tag with its first
   * part for SessoType.M and its second otherwise. The matcher runs over the text as it was before
   * tag replacement.
   */
  private String formatText(String text) {
    String t = text.replaceAll("\\$PC_NAME", Matcher.quoteReplacement(this.partita.getParty().getPc().getNome()))
      .replaceAll("\\$AREA_NAME", (getCurrentArea() == null) ? "" : getCurrentArea().getNome())
      .replaceAll("\\$REGION_NAME", (getCurrentArea() == null) ? "" : getCurrentArea().getRegione().getNome());
    SessoType sex = this.partita.getParty().getPc().getSesso();
    Matcher matcher = this.tagPattern.matcher(t);
    for (; matcher.find(); t = t.replace(matcher.group(1), (sex == SessoType.M) ? matcher.group(2) : matcher.group(3)));
    return t;
  }

  /**
   * Removes an item from the party by id. It first unequips it from a member (which puts it in the
   * equipment); failing that, it looks it up in the game and then in the party, and finally
   * removes it from the party. Returns the item found, or null.
   */
  private Oggetto takeItem(String itemId) {
    Oggetto item = null;
    for (Creatura creatura : getParty().get()) {
      item = unequipItem(creatura, itemId);
      if (item != null)
        break;
    } 
    if (item == null)
      item = this.partita.getOggetto(itemId); 
    if (item == null)
      item = this.partita.getParty().getOggetto(itemId); 
    return (this.partita.getParty().remove(item) || item != null) ? item : null;
  }

  /**
   * Lists the save folder through listAndPruneFiles, with 6 as its count argument.
   */
  @Override
  public List<String> getNotes() {
    return AdventuroUtils.listAndPruneFiles("saves_adventuro", 6);
  }

  /**
   * Classless creatures may wear heavy armour. Classes follow getArmorType, which returns null for
   * MAGO and NECROMANTE.
   */
  public ArmaturaType armorTypeOf(Creatura creatura) {
    return (creatura.getClasse() == null) ? ArmaturaType.PESANTE : 
      getArmorType(creatura.getClasse());
  }

  /**
   * Daytime is hours 8 to 19.
   */
  @Override
  public boolean isDay() {
    return (this.partita.getOrario().getOra() < 20 && this.partita
      .getOrario().getOra() > 7);
  }

  @Override
  public float getDangerRadius() {
    return 2.5F;
  }

  @Override
  public String getPlayerName() {
    return (this.partita == null) ? null : this.partita.getNome();
  }

  /**
   * 10 per companion plus 10, or 100 with a cart; two companions carry 30. Without a game it is
   * 10.
   */
  @Override
  public int getProvisionsCapacity() {
    return (this.partita == null) ? 10 : (
      this.partita.getParty().isCarro() ? 100 : (
      10 * ((this.partita.getParty().getCompanions() == null) ? 0 : 
      this.partita.getParty().getCompanions().size()) + 10));
  }

  /**
   * Used as the gold cap in completeResult and rollTravelLosses: 2500 per party member (hero plus
   * companions), or 25000 with a cart, so two companions allow 7500.
   */
  @Override
  public int getDay() {
    return (this.partita == null) ? 2500 : (
      this.partita.getParty().isCarro() ? 25000 : (2500 * ((
      this.partita.getParty().getCompanions() == null) ? 1 : 
      (this.partita.getParty().getCompanions().size() + 1))));
  }

  @Override
  public int getMaxPotions() {
    return 3;
  }

  /**
   * True whenever a game is loaded.
   */
  @Override
  public boolean isNight() {
    return (this.partita != null);
  }

  /**
   * Drops the loaded game, so later calls take their no-game branches.
   */
  @Override
  public void advanceTurn() {
    this.partita = null;
  }

  /**
   * False without a game; otherwise the final-victory check.
   */
  @Override
  public boolean isCombatActive() {
    return (this.partita == null) ? false : isVittoriaFinale();
  }

  @Override
  public String getActiveQuestId() {
    return (this.partita == null || this.partita.getMissioneTracked() == null) ? null : this.partita.getMissioneTracked();
  }

  @Override
  public float getMaxHuntHours() {
    return 8.0F;
  }

  @Override
  public double getBlastRadius() {
    return 25.0D;
  }

  /**
   * True during a retreatable combat when the enemies' level total is under half the party's, with
   * integer halving. Party 4 + 4 against mobs 1 + 2 gives 3 < 4.
   */
  @Override
  public boolean hasPartyAlert() {
    int sum = 0;
    int y = 0;
    if (!isInCombat() || !getCombat().isCanRetreat())
      return false; 
    for (Creatura creatura : getCombat().getCreature()) {
      if (isCaptured(creatura)) {
        y = creatura.getLivello() + y;
        continue;
      } 
      sum = creatura.getLivello() + sum;
    } 
    return (sum < y / 2);
  }

  /**
   * True during combat when the enemies' level total exceeds twice the party's.
   */
  @Override
  public boolean isOutmatched() {
    int sum = 0;
    int y = 0;
    if (!isInCombat())
      return false; 
    for (Creatura creatura : getCombat().getCreature()) {
      if (isCaptured(creatura)) {
        y = creatura.getLivello() + y;
        continue;
      } 
      sum = creatura.getLivello() + sum;
    } 
    return (sum > y * 2);
  }

  @Override
  public CombatResult avoidFight() {
    if (!isInCombat())
      return new CombatResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO); 
    // Leaving is refused after round 1 or when hasPartyAlert is false. The result is finalized before
    // the combat is concluded and cleared.
    if (getCombat().getRound() > 1 || !hasPartyAlert())
      return new CombatResult(APIErrorResultType.COMBAT_NON_RINUNCIABILE); 
    CombatResult result = new CombatResult(APIErrorResultType.OK);
    // Both flags passed to concludiCombattimento are false, so its outcome variable reads "true".
    completeResult(result);
    concludiCombattimento(false, false, result);
    this.partita.setCombat(null);
    return result;
  }

  /**
   * Distinct names of the non-party creatures in the mob list; null outside combat or when there
   * are none.
   */
  @Override
  public String[] getPartyAlertNames() {
    if (isInCombat()) {
      Set<String> set = new HashSet<>();
      for (Creatura creatura : getCombat().getMobs()) {
        if (!isCaptured(creatura))
          set.add(creatura.getNome()); 
      } 
      if (set.size() == 0)
        return null; 
      String[] toret = new String[set.size()];
      set.toArray(toret);
      return toret;
    } 
    return null;
  }

  /**
   * True only when every member's satiety is at least 1, or when there is no party.
   */
  @Override
  public boolean isFull() {
    boolean result = true;
    if (getParty() != null)
      for (Creatura crea : getParty().get()) {
        if (crea.getSazio() < 1.0D)
          return false;
      }  
    return result;
  }

  public List<Oggetto> getEquipment() {
    return (this.partita == null) ? null : this.partita.getParty().getEquip();
  }

  /**
   * Hero id first, then companions in order; get() must list the hero followed by the companions.
   */
  public String[] getPartyIds() {
    String[] ids = new String[this.partita.getParty().get().length];
    ids[0] = this.partita.getParty().getPc().getId();
    for (int i = 1; i < ids.length; i++)
      ids[i] = this.partita.getParty().getCompanions().get(i - 1).getId(); 
    return ids;
  }

  /**
   * At most three companions.
   */
  public boolean isSmallParty() {
    return (this.partita != null && (this.partita.getParty().getCompanions() == null
      || this.partita.getParty().getCompanions().size() <= 3));
  }

  /**
   * Reach by weapon range: 10 for melee, 40, 80 and 120 for the ranged tiers, 0 otherwise.
   */
  @Override
  public double getRangeBonus(PortataType range) {
    switch (range) {
      case MISCHIA:
        return 10.0D;
      case DISTANZA_1:
        return 40.0D;
      case DISTANZA_2:
        return 80.0D;
      case DISTANZA_3:
        return 120.0D;
    } 
    return 0.0D;
  }

  /**
   * The hero's own ability value; 0 when the hero lacks it or no game is loaded.
   */
  @Override
  public float getSkillLevel(AbilitaType classeAbilità) {
    float toret = 0.0F;
    if (this.partita == null)
      return toret; 
    Abilita abilita = this.partita.getParty().getPc().getAbilita(classeAbilità);
    if (abilita == null)
      return toret; 
    toret = abilita.getValore();
    return toret;
  }

  /**
   * Discount of half the best Dialettica, truncated: 100 with Dialettica 0.3 costs 85.
   */
  @Override
  public int getFinalPrice(int cost) {
    return cost - (int)(this.partita.getParty()
      .getMigliorValore(AbilitaType.Dialettica) * cost * 0.5D);
  }

  public int getStyleLevel(Creatura creatura, MossaStileType stile) {
    return styleLevelOf(creatura.getClasse(), stile);
  }

  /**
   * Classless creatures get level 3 in every style; a style missing from the class table gives 0.
   */
  public int styleLevelOf(ClasseType classeType, MossaStileType stile) {
    if (classeType != null) {
      for (Object[] l : this.classTables.get(classeType)) {
        if ((MossaStileType)l[0] == stile)
          return ((Integer)l[1]).intValue(); 
      } 
      return 0;
    } 
    return 3;
  }

  /**
   * Resolves the check's subject the same way as risolviCheck.
   */
  @Override
  public Object evaluateAction(CheckAzioneOpzione check) {
    return (check == null) ? null : risolviCheck((CheckOpzione)check);
  }

  /**
   * Attack moves of the creature; with rangedOnly, only those whose style fits its current
   * equipment per isStileValido.
   */
  @Override
  public List<Mossa> getMovesFor(Creatura creatura, boolean rangedOnly) {
    List<Mossa> result = new ArrayList<>();
    for (String mossaID : creatura.getMosseID()) {
      Mossa m = getMoveById(mossaID);
      if (m.isAttacco() && (!rangedOnly || isStileValido(creatura, m.getStile())))
        result.add(m); 
    } 
    return result;
  }

  /**
   * Living creatures around the caster within range (-1 when null), filtered by side: enemiesOnly
   * keeps the other side, alliesOnly the same side. Unless restricted to enemies the caster itself
   * is always kept. With includeSelf, every other candidate must also be visible.
   */
  @Override
  public List<Creatura> findTargets(Creatura caster, boolean enemiesOnly, boolean alliesOnly, boolean includeSelf, Float range) {
    if (this.partita == null || !isInCombat())
      return null; 
    range = (range == null) ? Float.valueOf(-1.0F) : range;
    List<Creatura> nearby = getCombat().getCreatureVicino(caster, range.floatValue(), !enemiesOnly);
    List<Creatura> target = new ArrayList<>();
    boolean isCaster = isCaptured(caster);
    for (Creatura creatura : nearby) {
      if (creatura.isDead())
        continue; 
      // The side is only computed when a side filter is requested.
      boolean isCreatura = ((enemiesOnly || alliesOnly) && isCaptured(creatura));
      if (enemiesOnly && isCreatura == isCaster)
        continue; 
      if (alliesOnly && isCreatura != isCaster)
        continue; 
      if (!enemiesOnly && creatura.getId().equals(caster.getId())) {
        target.add(creatura);
        continue;
      } 
      if (includeSelf && !getCombat().isVisible(caster, creatura, this))
        continue; 
      target.add(creatura);
    } 
    return target;
  }

  /**
   * Either rolls an encounter with the travel chance and starts a retreatable combat without
   * passing time, or advances the clock by durata and returns a full result. Null without a game.
   */
  @Override
  public AttesaResult waitFor(Orario durata) {
    AttesaResult esito = null;
    if (this.partita != null) {
      double p = getPericolositaIncontro();
      if (this.random.nextDouble() <= p) {
        this.partita.setCombat(creaCombat((String[])null, getCurrentArea().getZona().getMobsID(), getPartyIds().length, this.random
              .nextInt(getPartyIds().length * 2) + getPartyIds().length, false, (String)null));
        this.partita.getCombat().setCanRetreat(true);
        esito = new AttesaResult(AttesaEsitoType.INCONTRO);
      } else {
        this.partita.getOrario().add(durata);
        esito = (AttesaResult)completeResult(new AttesaResult(AttesaEsitoType.OK));
      } 
    } 
    return esito;
  }

	
	private Map<ClasseType, int[]> bonusClasseLivelloStili;
	private Map<ClasseType, AbilitaType[]> abilitaBase;
	private Pattern patternInput;
	/**
	 * Rune offer state for getOptionInfo: null means no offer is pending, false means a failed
	 * check offered a rune and awaits the choice, and true means the player chose to spend one.
	 */
	private Boolean cached = null;

	/**
	 * Uses one potion on the target during combat. A dead target revives with max health *
	 * Religione * 0.5 (at least 1), and a quarter of max stamina and concentration times Religione
	 * capped at their current values, truncated to two decimals; without Religione it gets 1
	 * health. A living target heals half its maximum HP raised by Medicina: 40 with Medicina 0.5
	 * heals 30.
	 */
	@Override
	public ErrorResult drink(Creatura target) {
		ErrorResult res = null;
		if (partita == null)
			res = null;
		else if (!isInCombat())
			res = new ErrorResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO);
		else if (target.getPozioni() <= 0)
			res = new ErrorResult(APIErrorResultType.NON_HAI_POZIONI);
		else {
			target.setPozioni(target.getPozioni() - 1);
			double salute = 0;
			double stamina = 0;
			double mistica = 0;
			if (target.isDead()) {
				// resurrezione: i valori recuperati dipendono dall'abilita Religione
				Abilita a = target.getAbilita(AbilitaType.Religione);
				if (a != null) {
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
					salute = 1;
				}
				target.getStats().getSalute()[1] = salute;
				target.getStats().getConcentrazione()[1] = mistica;
				target.getStats().getStamina()[1] = stamina;
			} else {
				// cura meta' dei pf massimi, aumentata dall'abilita Medicina
				int val = target.getPfMax() / 2;
				salute = (int) (val + val * target.getAbilitaValue(AbilitaType.Medicina));
				healCreatura(target, salute);
			}
			res = new ErrorResult(APIErrorResultType.OK);
		}
		return res;
	}

	/**
	 * A hunt is refused while the area's last hunt stamp plus Orario(1, 0, 0, 0) is after now.
	 * With estrai set, safe areas yield nothing and other areas start a combat. Otherwise an
	 * encounter roll may start one, or 2..8 hours pass and (party size * 2 + 3) * area hunting
	 * value * (1 + best Cacciare) provisions are added up to capacity; 2 members, 0.5 and 0.2 give
	 * 4.
	 */
	@Override
	public CacciaResult hunt(boolean estrai) {
		CacciaResult res = null;
		if (partita == null)
			res = null;
		else {
			Orario o = partita.getMapCaccia().get(getCurrentArea().getId());
			if (o != null) {
				o = o.clone();
				Orario prox = partita.getOrario();
				// The stamp is written only on the path where hunting succeeds without an
				// encounter.
				o.add(new Orario(1, 0, 0, 0));
				if (o.after(prox))
					return new CacciaResult(CacciaEsitoType.TROPPO_PRESTO, 0);
			}
			if (estrai && getCurrentArea().getPericolosita() <= 0)
				res = (CacciaResult) completeResult(new CacciaResult(CacciaEsitoType.NULLA, 0));
			else {
				double prob = getPericolositaIncontro();

				if (estrai || random.nextDouble() <= prob) {
					partita.setCombat(creaCombat(null,
							getCurrentArea().getZona().getMobsID(), getPartyIds().length, random
									.nextInt(getPartyIds().length * 2) + getPartyIds().length, false,
							null));
					partita.getCombat().setCanRetreat(true);
					res = new CacciaResult(CacciaEsitoType.INCONTRO, 0);
				} else {
					partita.getOrario().add(new Orario(0, random.nextInt(7) + 2, 0, 0));
					partita.getMapCaccia().put(getCurrentArea().getId(),
							partita.getOrario().clone());
					int quanto = (int) ((getParty().get().length * 2 + 3)
							* getCurrentArea().getCaccia() * (1 + getBestAbility(AbilitaType.Cacciare)));
					if (quanto == 0)
						res = (CacciaResult) completeResult(new CacciaResult(CacciaEsitoType.NULLA, 0));
					else {
						partita.getParty().setProvviste(Math.min(partita.getParty().getProvviste() + quanto, getProvisionsCapacity()));
						res = (CacciaResult) completeResult(new CacciaResult(CacciaEsitoType.OK, quanto));
					}
				}
			}
		}
		return res;
	}

	/**
	 * Needs provisions, and an encounter roll may interrupt it. Otherwise 8 hours pass, and each
	 * member not listed in clivaggio and not already full eats one ration and is restored to
	 * satiety 1, while rations last. The result carries the satiety values instead of the full
	 * stats map.
	 */
	@Override
	public CampoResult makeCamp(List<String> clivaggio) {
		CampoResult res = null;
		if (partita == null)
			res = null;
		else if (partita.getParty().getProvviste() <= 0) {
			return new CampoResult(CampoEsitoType.NON_ABBASTANZA_RAZIONI);
		} else {
			if (random.nextDouble() <= getPericolositaIncontro()) {
				partita.setCombat(creaCombat(null,
						getCurrentArea().getZona().getMobsID(), getPartyIds().length, random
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
				res = (CampoResult) completeResult(new CampoResult(CampoEsitoType.OK), false);
				ValueBag stats = new ValueBag();
				for (Creatura c : partita.getParty().get())
					stats.putValue(c.getId(), c.getSazio());
				res.setStats(stats);
			}
		}
		return res;
	}

	/**
	 * Drives combat one step per call, repeatedly taking the next idle creature. An unbalanced one
	 * gets an SBILANCIATO state and the loop ends. A party member needs the move queued by
	 * performMove, passing style level and getEsitoUso; mobs use chooseCombatAction. Started moves
	 * are returned at once. If nothing started, the round resolves through collectRoundCombatants,
	 * and a finished fight pays rewards and is concluded.
	 */
	@Override
	public CombatResult getStatus() {
		CombatResult res = null;
		if (partita == null)
			res = null;
		else {
			if (isInCombat()) {
				List<InfoCreaturaCombat> combats = new ArrayList<>();
				while (true) {
					Object[] objs = findMostUnbalancedCreatura();
					if (objs == null)
						break;

					Creatura c = (Creatura) objs[0];

					// creatura sbilanciata: applico solo lo stato
					if (c.getStats().getSbilanciamento()[1] > 0) {
						InfoCreaturaCombat ic = new InfoCreaturaCombat(c, null, null);
						ic.setStato(StatoCreaturaType.SBILANCIATO);
						avviaMossa(ic);
						getCombat().setProssimaMossa(null);
						break;
					}
					boolean input = (boolean) objs[1];
					InfoCreaturaCombat inf;
					if (input) {
						// A move queued for another creature is used for that creature instead,
						// whichever side it belongs to.
						if (getCombat().getProssimaMossa() == null) {
							return new CombatResult(APIErrorResultType.INPUT_RICHIESTO)
									.setCreatura(c).addCombatInfo(combats);
						}
						if (!c.equals(getCombat().getProssimaMossa().getCreatura())) {
							c = getCombat().getProssimaMossa().getCreatura();
							input = isCaptured(getCombat().getProssimaMossa().getCreatura());
						}
					}
					if (input) {
						inf = getCombat().getProssimaMossa();
						// le mosse potrebbero avere requisiti non soddisfatti
						if (!livelloMossaRaggiunto(inf)) {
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

					if (avviaMossa(inf)) {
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
					// The party is defeated when no party member in the combat is alive.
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
					// Party members at zero satiety are lifted to 0.01, so the satiety tests in
					// isGameOver and createCombat count them as fed; the same happens again after
					// the combat is concluded.
					for (Creatura c : cattivi)
						if (c.getSazio() <= 0)
							c.setSazio(0.01D);
					// escaped is set whenever the party was not defeated.
					CombatResult comb = new CombatResult(APIErrorResultType.OK).addCombatInfo(poss)
							.setCreatura((Creatura) null)
							.setEnded(over).setEscaped(!partySconfitto);
					// Rewards are paid before concludiCombattimento clears the combat, because
					// distributeRewards reads it.
					if (over && !partySconfitto && !partita.getCombat().isAddestramento())
						distributeRewards(comb);
					if (over)
						concludiCombattimento(partySconfitto, false, comb);
					// completeResult runs after the combat is cleared and the mob kills are
					// recorded, so kill-based mission steps can complete in this same result.
					res = (CombatResult) completeResult(comb);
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

	/**
	 * Chooses an option. With an action check, a confirmed rune (cached true, runes left) or a
	 * passing check runs the OK action, spending the rune if one was used. A failing ability, fame
	 * or reputation check with runes in hand first returns a flagged empty result offering a rune.
	 * Otherwise the KO action runs. Without a check the next action runs and, unless done, gets
	 * completeResult, full only when it has an action.
	 */
	@Override
	public ActionResult getOptionInfo(Opzione opt) {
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
				cached = null;
				r = eseguiAzione(c.getAzioneOK());
			} else {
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
			if (!r.getDone())
				r = (ActionResult) completeResult(r, r.getAction() != null);
		}
		return r;
	}

	/**
	 * Called with the player's answer to a rune offer. With false, cached is no longer null, so a
	 * failing check goes straight to the KO action.
	 */
	@Override
	public ActionResult getOptionInfo(Opzione option, boolean rune) {
		cached = rune;
		return getOptionInfo(option);
	}

	/**
	 * Equips an owned weapon, armour or shield outside combat, enforcing class armour weight and
	 * style levels. Displaced items return to the party equipment, the new item leaves it, and
	 * stats are recomputed with resources refilled. A one-handed melee weapon goes to the off hand
	 * when a weapon is already held; two-handers and shields free the slots they conflict with.
	 */
	@Override
	public EquipResult equip(Creatura target, Oggetto equip) {
		EquipResult res = null;
		if (partita == null)
			res = null;
		else if (isInCombat())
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
							if (target.getScudo() != null)
								partita.getParty().getEquip().add(target.getScudo());
							target.setScudo(null);
							if (target.getOffHand() != null)
								partita.getParty().getEquip().add(target.getOffHand());
							// When the held weapon is two-handed, the new one-handed weapon
							// replaces it in the main hand instead.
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
				partita.getParty().remove(equip);
				refreshCombatState(target);
				res = new EquipResult(IndossaEsitoType.OK);
			}
		}
		return res;
	}

	/**
	 * Spends val ability points, each adding 0.01 to the ability: 10 points raise 0.3 to 0.4.
	 * Refused when fewer points remain or the ability is already at 1. The creature must already
	 * have that ability.
	 */
	@Override
	public LevelupResult upgradeAbility(Creatura target, AbilitaType skill, int val) {
		LevelupResult res = null;
		if (partita == null)
			res = null;
		else if (getInitiative(target) - val < 0)
			res = new LevelupResult(LevelupEsitoType.PUNTI_INSUFFICIENTI);
		else if (target.getAbilita(skill).getValore() >= 1)
			res = new LevelupResult(LevelupEsitoType.ABILITA_GIA_AL_MAX);
		else {
			float val1 = AdventuroUtils.preciseAdd(target.getAbilita(skill).getValore(),
					AdventuroUtils.preciseMultiply(0.01F, val));
			target.getAbilita(skill).setValore(val1);
			Integer[] spese = partita.getMapSpentLevelupPoints().get(target);
			if (spese == null) {
				spese = new Integer[] { 0, 0, 0 };
				partita.getMapSpentLevelupPoints().put(target, spese);
			}
			spese[1] = spese[1] + val;
			res = new LevelupResult(LevelupEsitoType.OK);
		}
		return res;
	}

	/**
	 * Spends one getAttack point to raise an attribute and its upgrade record, then recomputes
	 * stats, refilling current resources.
	 */
	@Override
	public LevelupResult upgradeStat(Creatura target, StatType stat) {
		LevelupResult res = null;
		if (partita == null)
			res = null;
		else if (getAttack(target) == 0)
			res = new LevelupResult(LevelupEsitoType.PUNTI_INSUFFICIENTI);
		else {
			switch (stat) {

			case MUSCOLI:
				target.getStats().setMuscoli(target.getStats().getMuscoli() + 1);
				target.getUpgrade().setMuscoli(target.getUpgrade().getMuscoli() + 1);
				break;
			case ROBUSTEZZA:
				target.getStats().setRobustezza(target.getStats().getRobustezza() + 1);
				target.getUpgrade().setRobustezza(target.getUpgrade().getRobustezza() + 1);
				break;
			case EQUILIBRIO:
				target.getStats().setEquilibrio(target.getStats().getEquilibrio() + 1);
				target.getUpgrade().setEquilibrio(target.getUpgrade().getEquilibrio() + 1);
				break;
			case INTELLETTO:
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

	/**
	 * The arguments are passed to spostaParty as absolute target coordinates, with adjacency
	 * required.
	 */
	@Override
	public StatusResult move(int deltaX, int deltaY) {
		return spostaParty(deltaX, deltaY, true);
	}


	/**
	 * Creates a new game for party p in the given map folder. It loads the world and contents with
	 * defaults, initialises party stats and normalises the hero's name ("aNNa" becomes "Anna",
	 * null becomes "Player"). It then places the party on the start area, or on the first area
	 * when none is set.
	 */
	@Override
	public StatusResult saveGame(String nomePg, String cartellaSalvataggi, Party p) throws IOException {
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

		// The result of move is already completed and goes through completeResult a second time.
		return (StatusResult) completeResult(move(tmp.getX(), tmp.getY()));
	}
	
	private boolean caricata;


    private static int[] ostacoloOrdinals = null;

    /**
     * Optional data subfolder under "default/".
     */
    private String cartellaBase;


    /**
     * Buys a horse for the party at the specified shop.
     *
     * @param id shop unique code
     * @return a {@link PlainResult} regarding the action taken by the party
     */
    @Override
    public PlainResult buyHorse(String id) {
        PlainResult out;
        if (partita == null) out = null;
        else if (partita.getParty().isCavallo()) out = new PlainResult(APIErrorResultType.GIA_NE_POSSIEDI_UNO);
        else {
            // Price after the Dialettica discount; getShop must find the id.
            int cost = getFinalPrice(getShop(id).getCostoCavallo());
            if (cost > partita.getParty().getOro()) out = new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
            else {
                partita.getParty().setOro(partita.getParty().getOro() - cost);
                partita.getParty().setCavallo(true);
                out = new PlainResult(APIErrorResultType.OK);
            }
        }
        return out;
    }

    /**
     * Buys the specified amount of rations at the specified shop.
     *
     * @param id shop unique code
     * @param count number of rations
     * @return a {@link PlainResult} regarding the action taken by the party
     */
    @Override
    public PlainResult buyRations(String id, int count) {
        // Capacity is checked before price, so a request over capacity fails even when affordable.
        PlainResult out;
        if (partita == null) out = null;
        else if (partita.getParty().getProvviste() + count > getProvisionsCapacity()) out = new PlainResult(APIErrorResultType.TROPPE_RAZIONI_TRASPORTATE);
        else {
            int cost = getFinalPrice(getShop(id).getCostoRazione());
            if (cost * count > partita.getParty().getOro()) out = new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
            else {
                partita.getParty().setOro(partita.getParty().getOro() - (cost * count));
                partita.getParty().setProvviste(partita.getParty().getProvviste() + count);
                out = new PlainResult(APIErrorResultType.OK);
            }
        }
        return out;
    }

    /**
     * Buys the specified amount of potions for a creature at the specified shop.
     *
     * @param id shop unique code
     * @param count number of potions
     * @param creaturaID creature receiving the potions
     * @return a {@link PlainResult} regarding the action taken by the party
     */
    @Override
    public PlainResult formatText(String id, int count, String creaturaID) {
        PlainResult out;
        if (partita == null) out = null;
        else {
            Creatura pc = partita.getCreatura(creaturaID);
            // The potion cap is per creature and equals getMaxPotions().
            if (pc.getPozioniNum() + count > getMaxPotions()) out = new PlainResult(APIErrorResultType.TROPPE_POZIONI_TRASPORTATE);
            else {
                // Total cost is the discounted unit price times count.
                int cost = getFinalPrice(getShop(id).getCostoPozioni());
                if (cost * count > partita.getParty().getOro()) out = new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
                else {
                    partita.getParty().setOro(partita.getParty().getOro() - (cost * count));
                    pc.setPozioni(pc.getPozioni() + count);
                    out = new PlainResult(APIErrorResultType.OK);
                }
            }
        }
        return out;
    }

    /**
     * Buys the specified item from the specified shop.
     *
     * @param id shop unique code
     * @param oggettoID item unique code
     * @return a {@link PlainResult} regarding the action taken by the party
     */
    @Override
    public PlainResult buyItem(String id, String oggettoID) {
        // The item must be in the shop's list; its price is getBuyPrice, which is calcolaValore
        // after the discount.
        boolean ok = false;
        if (partita != null) {
            for (String shID : getShop(id).getItemsID()) {
                if (shID.equals(oggettoID)) {
                    ok = true;
                    break;
                }
            }
            if (!ok) return new PlainResult(APIErrorResultType.OGGETTO_NON_IN_VENDITA);
            Oggetto item = getItemById(oggettoID);
            int value = getBuyPrice(item);
            if (value > partita.getParty().getOro()) return new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
            else {
                partita.getParty().setOro(partita.getParty().getOro() - value);
                partita.getParty().getEquip().add(item);
                return new PlainResult(APIErrorResultType.OK);
            }
        }
        return null;
    }

    /**
     * Sells the specified item from the party equipment.
     *
     * @param item item to sell
     * @return the error result
     */
    @Override
    public PlainResult sellItem(Oggetto item) {
        // Sells for half the discounted value. Quest items are refused, and so is anything not in
        // the equipment list, which includes items currently worn.
        PlainResult out;
        if (partita == null) out = null;
        else if (item.isQuestItem()) out = new PlainResult(APIErrorResultType.OGGETTO_NON_IN_VENDITA);
        else {
            for (Oggetto eq : getEquipment()) {
                if (eq.getId().equals(item.getId())) {
                    getEquipment().remove(eq);
                    getParty().setOro(getParty().getOro() + getSellPrice(item));
                    out = new PlainResult(APIErrorResultType.OK);
                    return out;
                }
            }
            out = new PlainResult(APIErrorResultType.OGGETTO_NON_IN_VENDITA);
        }
        return out;

    }

    /**
     * Utility to create Party.
     *
     * @param name party name
     * @param sesso party sex
     * @param cls initial character class
     * @return new party with a starting character
     */
    @Override
    public Party createParty(String name, SessoType sesso, ClasseType cls) {
        // Builds a one-hero party: waiting moves, movement moves within the class level, a level-1
        // defence and attack from the class tables, one random area spell or else the attack,
        // basic weapons and the cheapest shield for the attack style, class abilities at 0.1, 100
        // gold and getProvisionsCapacity() provisions. Returns null when the default files cannot
        // be read.
        Stat stat = getStatBase(cls);

        Scudo scudo = null;

        // Mosse disponibili
        List<String> mosse = new ArrayList<>();

        // Armi disponibili
        List<Arma> armi = new ArrayList<>();

        Mossa[] allMoves;

        try {
            allMoves = AdventuroUtils.loadJson("default/" + ((cartellaBase == null) ? "" : cartellaBase + "/") + "mosse.txt", Mossa[].class);
            Oggetto[] allItems = AdventuroUtils.loadJson("default/" + ((cartellaBase == null) ? "" : cartellaBase + "/") + "oggetti.txt", Oggetto[].class);

            for (Oggetto ogg : allItems) {
                if (ogg instanceof Arma) armi.add((Arma)ogg);
                else if (ogg instanceof Scudo) {
                    int scudoMin = 0;
                    int scudoTmp = 0;
                    if (scudo != null) {
                        scudoMin = calcolaValore(scudo);
                        scudoTmp = calcolaValore((Scudo)ogg);
                    }
                    // Keeps the shield with the lowest calcolaValore.
                    if (scudo == null || scudoTmp < scudoMin) scudo = (Scudo)ogg;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // Carica tutte le mosse di attesa
        for (Mossa mossa : allMoves) {
            if (mossa.getStile() == MossaStileType.ATTESA) mosse.add(mossa.getId());
        }

        // Carica le mosse di movimento
        for (Mossa mossa : mosseMovimento(cls, allMoves)) mosse.add(mossa.getId());

        // Carica una mossa di difesa di livello 1 per il livello di classe
        Mossa difesa = null;
        Object[][] sub = classTables.get(cls);
        // The defence is the first level-1 defensive move whose style row holds the class's best
        // defence level, the highest of NO_SCUDO, SCUDO and PARATA.
        int lvl = getClasseValue(cls);
        for (Mossa mossa : allMoves) {
            for (Object[] data : sub) {
                if (mossa.isDifesa() && (int)data[1] == lvl && (MossaStileType)data[0] == mossa.getStile() && mossa.getLivello() == 1) {
                    difesa = mossa;
                    break;
                }
            }
            if (difesa != null) break;
        }
        if (difesa != null) mosse.add(difesa.getId());

        int mana = getBaseMana(cls);
        Arma armaPrincipale = null, backup, offHand = null;
        // Sceglie le armi base migliori (danno sotto 4, critico da 4 in su)
        backup = null;
        for (Arma arma : armi) {
            if (arma.isBasic() && arma.isDueMani() && arma.getPortata() == PortataType.MISCHIA) {
                // Ranking: higher damage for classes with a crit multiplier under 4, higher crit
                // otherwise. The best two-handed melee, one-handed melee and ranged basic weapons
                // are kept separately.
                if (backup == null || (arma.getDanno() > backup.getDanno() && mana < 4) || (arma.getCritico() > backup.getCritico() && mana >= 4)) {
                    backup = arma;
                }
            }
            else if (arma.isBasic() && !arma.isDueMani() && arma.getPortata() == PortataType.MISCHIA) {
                if (offHand == null || (arma.getDanno() > offHand.getDanno() && mana < 4) || (arma.getCritico() > offHand.getCritico() && mana >= 4)) {
                    offHand = arma;
                }
            }
            else if (arma.isBasic() && arma.getPortata() != PortataType.MISCHIA) {
                if (armaPrincipale == null || (arma.getDanno() > armaPrincipale.getDanno() && mana < 4) || (arma.getCritico() > armaPrincipale.getCritico() && mana >= 4)) {
                    armaPrincipale = arma;
                }
            }
        }

        // Sceglie la mossa di attacco di livello 1 e l'equipaggiamento adatto al suo stile
        Mossa attacco = null;
        MossaStileType styleLiv = null;
        MossaStileType stile = mainStyle(cls);
        Arma arma = null, mischia = null;
        int livelloAtt = 0;
        Scudo scudoFinal = null;
        for (Mossa mossa : allMoves) {
            for (Object[] data : sub) {
                // A level-1 attack replaces the pick when its style row is higher than any seen so
                // far, or when it has the class's main style and the pick does not. Each pick sets
                // the matching weapons, and scanning stops once a shield defence, a weapon and a
                // shield are all set.
                if (mossa.isAttacco() && ((int)data[1] > livelloAtt || (mossa.getStile() == stile && styleLiv != stile)) && (MossaStileType)data[0] == mossa.getStile() && mossa.getLivello() == 1) {
                    attacco = mossa;
                    livelloAtt = (int)data[1];
                    styleLiv = mossa.getStile();
                    if (mossa.getStile() == MossaStileType.DISTANZA) {
                        scudoFinal = null;
                        mischia = null;
                        arma = armaPrincipale;
                    }
                    else if (mossa.getStile() == MossaStileType.DUE_MANI) {
                        scudoFinal = null;
                        mischia = null;
                        arma = backup;
                    }
                    else if (mossa.getStile() == MossaStileType.MISCHIA) {
                        scudoFinal = null;
                        mischia = null;
                        arma = offHand;
                    }
                    else if (mossa.getStile() == MossaStileType.MISCHIA_MISCHIA) {
                        scudoFinal = null;
                        arma = offHand;
                        mischia = offHand;
                    }
                    else if (mossa.getStile() == MossaStileType.MISCHIA_SCUDO) {
                        if (difesa == null || difesa.getStile() == MossaStileType.SCUDO) {
                            scudoFinal = scudo;
                            arma = offHand;
                        }
                    }
                    if (difesa != null && difesa.getStile() == MossaStileType.SCUDO && arma != null && scudoFinal != null) {
                        attacco = mossa;
                        break;
                    }
                }
            }
            if (difesa != null && difesa.getStile() == MossaStileType.SCUDO && arma != null && scudoFinal != null) {
                break;
            }
        }

        // Carica un incanto casuale tra quelli di livello 3
        List<Mossa> incantos = new ArrayList<>();
        for (Mossa mossa : allMoves) {
            for (Object[] data : sub) {
                // Only level-1 spells of styles at class level 3 with an area effect are
                // candidates.
                if (mossa.isIncanto() && (int)data[1] == 3 && (MossaStileType)data[0] == mossa.getStile() && mossa.getLivello() == 1 && isExplosive(mossa)) {
                    incantos.add(mossa);
                    break;
                }
            }
        }

        Mossa incanto;
        if (incantos.size() > 0) incanto = incantos.get(random.nextInt(incantos.size()));
        else incanto = null;
        // The hero gets either the spell or the attack, not both.
        if (incanto != null && isExplosive(incanto)) mosse.add(incanto.getId());
        else if (attacco != null) mosse.add(attacco.getId());
        Abilita[] abilita = new Abilita[getAbilitiesFor(cls).length];
        int ctr = 0;
        for (AbilitaType abType : getAbilitiesFor(cls)) {
            abilita[ctr] = new Abilita(abType, 0.1f);
            ctr++;
        }

        Creatura pg = new Creatura("PC_" + name, name, stat, abilita, cls, sesso);

        pg.getMosseID().addAll(mosse);
        pg.setArma(arma);
        pg.setOffHand(mischia);
        pg.setScudo(scudoFinal);
        Party out = new Party(pg);
        out.setOro(100);
        out.setProvviste(getProvisionsCapacity());
        return out;
    }

    /**
     * Determine the {@link Orario} to be met for the mission step to be completed.
     * @param step mission step
     * @return the {@link Orario} to be met
     */
    @Override
    public Orario getStepTime(CondizioneMissionePasso step) {
        Orario start = step.getMissione().getInizio().clone();
        start.add(step.getTempoMax());
        return start;
    }

    /**
     * User action input message.
     *
     * @param check action
     * @param details input message
     */
    @Override
    public void applyAction(Azione check, String details) {
        if (partita != null) {
            partita.addInputMessage(check.getInputID(), details);
            partita.setCurrDialogo(check.getDialogo());
        }
    }

    @Override
    public void performMove(Creatura creatura, Mossa mossa, Object target) {
        // Queues the player's move for getStatus and is ignored outside combat. A new call
        // replaces any move still queued.
        if (partita != null && isInCombat()) getCombat().setProssimaMossa(new InfoCreaturaCombat(creatura, mossa, target));
    }

    /**
     * Controlla ogni membro del party rispetto all'orario ricavato dall'area,
     * o dal tempo specificato se l'area è nulla.
     *
     * @param timeTable time in hours, used when area is {@code null}
     * @param area destination area, if any
     * @return {@code true} se almeno un membro del party soddisfa la condizione
     */
    @Override
    public boolean needsConfirmation(float timeTable, Area area) {
        boolean possible = false;
        Orario ora = new Orario();
        if (area != null) {
            int[] times = computeTravelTime(area);
            ora.setOra(times[0]);
            ora.setMin(times[1]);
        }
        else {
            int min = 0;
            // Fractional hours become minutes: 2.5 is 2 h 30.
            if (timeTable != (int)timeTable) min = (int)(60 * (timeTable - (int)timeTable));
            ora.setOra((int) timeTable);
            ora.setMin(min);
        }

        // Basta un membro del party che soddisfi la condizione
        for (Creatura party : getParty().get()) {
            if (isAffamata(party, ora)) {
                possible = true;
                break;
            }
        }
        return possible;
    }

    /**
     * Determines whether an obstacle is blocking movement.
     *
     * @param ostacolo obstacle
     * @return {@code true} if obstacle is blocking
     */
    @Override
    public boolean isBlocked(Ostacolo ostacolo) {
        boolean out = true;
        // MURO, ALBERO, ROCCIA and CASA keep the obstacle blocking; POZZA does not.
        switch (ostacolo.getTipo()) {
            case MURO:
            case ALBERO:
            case ROCCIA:
            case CASA:
                break;
            case POZZA:
                out = false;
                break;
            default:
                out = false;
                break;
        }
        return out;
    }

    @Override
    public boolean canAttack(Creatura attacker, Creatura target) {
        // Only visibility is tested; reach is checked elsewhere.
        return partita != null && isInCombat() && getCombat().isVisible(attacker, target, this);
    }

    @Override
    public boolean isOnCooldown(Creatura creatura, Mossa mossa) {
        // Entries expire lazily: the first check at or after the stored round removes them.
        boolean out = false;
        if (partita != null && isInCombat()) {
            MossaUtilizzo info = getCombat().getMossaUtilizzata(creatura, mossa.getId());
            if (info != null) {
                if (getCombat().getRound() < info.getRound()) out = true;
                else getCombat().removeMossaUtilizzata(creatura, mossa.getId());
            }
        }
        return out;
    }

    /**
     * Controlla se il punto specificato è raggiungibile dalla creatura nel combattimento in corso.
     *
     * @param creatura creatura
     * @param point punto di traguardo
     * @return {@code true} se il punto è raggiungibile
     */
    @Override
    public boolean canMoveTo(Creatura creatura, float[] point) {
        return partita != null && isInCombat() && getCombat().isRaggiungibile(creatura, point, this);
    }

    @Override
    public boolean meetsStat(Stat stat) {
        // True when the stat record grants anything: a positive attribute or resource, or a
        // negative imbalance. calcolaValore uses it for magic pricing.
        return stat != null && (stat.getEquilibrio() > 0 || stat.getIntelletto() > 0 || stat.getMuscoli() > 0 || stat.getRobustezza() > 0 ||
                stat.getConcentrazione()[0] > 0 || stat.getConcentrazione()[1] > 0 ||
                stat.getSalute()[0] > 0 || stat.getSalute()[1] > 0 ||
                stat.getSbilanciamento()[0] < 0 || stat.getSbilanciamento()[1] < 0 ||
                stat.getStamina()[0] > 0 || stat.getStamina()[1] > 0);
    }

    /**
     * Controlla se una mossa contiene un dato effetto.
     * @param mossa la mossa da controllare
     * @return {@code true} se uno degli effetti della mossa soddisfa il controllo
     */
    @Override
    public boolean isMoveReady(Mossa mossa) {
        boolean out = false;
        for (MossaEffettoType efType : mossa.getEffetti()) {
            if (isDamagingEffect(efType)) {
                out = true;
                break;
            }
        }
        if (!out && mossa.getEffettiCondizione() != null) {
            for (MossaEffettoType efType : mossa.getEffettiCondizione()) {
                if (isDamagingEffect(efType)) {
                    out = true;
                    break;
                }
            }
        }
        if (!out && mossa.getEffettiSuccesso() != null) {
            for (MossaEffettoType efType : mossa.getEffettiSuccesso()) {
                if (isDamagingEffect(efType)) {
                    out = true;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Controlla se una mossa può essere utilizzata dalla creatura specificata.
     * @param mossa la mossa da controllare
     * @param creatura creatura
     * @return {@code true} se la mossa è utilizzabile da parte della creatura
     */
    @Override
    public boolean isMoveUsableBy(Mossa mossa, Creatura creatura) {
        // Only moves with a required state can pass, and the creature's pending action must be in
        // that state.
        boolean out = false;
        if (partita != null && isInCombat() && mossa.getCondizioneStato() != null) {
            InfoCreaturaCombat info  = getCombat().getMapInfo().get(creatura);
            if (info == null) out = false;
            else out = info.getStato() == mossa.getCondizioneStato();
        }
        return out;
    }

    /**
     * Controlla se un'area è aperta, ovvero non è montagna, mare o fiume.
     *
     * @param area area da controllare
     * @return {@code true} se l'area è considerabile aperta
     */
    @Override
    public boolean isAreaOpen(Area area) {
        return area != null && area.getTipo() != AreaType.MONTAGNA && area.getTipo() != AreaType.MARE && area.getTipo() != AreaType.FIUME;
    }

    /**
     * Checks whether the specified point lies within an arc circumference.
     *
     * @param arcPos arc position
     * @param angle initial arc orientation
     * @param pos point coordinates
     * @param arcAngle arc angle in degrees
     * @return {@code true} if the point lies within the arc
     */
    @Override
    public boolean checkCollision(float[] arcPos, double angle, float[] pos, int arcAngle) {
        // Retrieve angle between position and arc
        double a = AdventuroUtils.angle(arcPos[0], arcPos[1], pos[0], pos[1]);
        // The arc angle is in degrees and split evenly around angle, so 90 covers angle ± 45°.
        double rad = Math.toRadians(arcAngle);
        return (a >= angle - (rad / 2) && a <= angle + (rad / 2));
    }

    /**
     * Computes a vector's x and y coordinates based on the specified parameters.
     *
     * @param x vector's origin x position
     * @param y vector's origin y position
     * @param angle angle in radians
     * @param radius vector length, capped at 20; {@code null} means 20
     *
     * @return the vector's x/y coordinates
     */
    @Override
    public float[] computeVector(float x, float y, double angle, Double radius) {
        double r = 20;
        if (radius != null) r = radius;
        double sin = Math.sin(angle);
        return new float[]{(float)(x + Math.cos(angle) * Math.min(r, 20)),
                (float)(y + sin * Math.min(r, 20))};
    }

    /**
     * Utility to retrieve all available player abilities by class.
     *
     * @param cls party class
     * @return a list of abilities player can access considering specified class
     */
    @Override
    public AbilitaType[] getAbilitiesFor(ClasseType cls) {
        return abilitaPerClasse.get(cls);
    }

    /**
     * Best value of an ability among the fed members of the party.
     * @param ability abilita
     * @return the best abilita score by the party for specified skill
     */
    public float getBestAbility(AbilitaType ability) {
        float scoreAb = 0, score;
        if (partita != null) {
            Abilita abil = partita.getParty().getPc().getAbilita(ability);
            if (abil == null || partita.getParty().getPc().getSazio() <= 0) scoreAb = 0;
            else scoreAb = abil.getValore();
            if (partita.getParty().getCompanions() != null) {
                for (Creatura comp : partita.getParty().getCompanions()) {
                    if (comp.getSazio() <= 0) continue;
                    abil = comp.getAbilita(ability);
                    if (abil == null) score = 0;
                    else score = abil.getValore();
                    if (score > scoreAb) scoreAb = score;
                }
            }
        }
        return scoreAb;
    }


    /**
     * Retrieves the bonus for specified level, rounded down to hundreds.
     *
     * @param lvl player level
     * @return bonus for the specified level
     */
    @Override
    public int getBonus(int lvl) {
        // Experience needed for a level: level 2 needs 100, and level 3 needs 500 (3 * 100 * 1.69
        // = 507, rounded down to hundreds).
        return (int) ((lvl - 1) * lvl / 2 * 100 * Math.pow(1.0F + lvl / 10.0F, 2.0)) / 100 * 100;
    }

    @Override
    public List<Mossa> getAvailableMoves(Creatura entita, boolean filter) {
        // Defensive moves, optionally only those usable with current equipment.
        List<Mossa> out = new ArrayList<>();
        for (String s : entita.getMosseID()) {
            Mossa mossa = getMoveById(s);
            if (mossa.isDifesa() && (!filter || isStileValido(entita, mossa.getStile()))) out.add(mossa);
        }
        return out;
    }

    /**
     * Retrieves the move styles of level 3 for the specified class.
     *
     * @param cls class
     * @return move styles of level 3
     */
    @Override
    public List<MossaStileType> getMoveStyles(ClasseType cls) {
        List<MossaStileType> out = new ArrayList<>();
        Object[][] data = classTables.get(cls);
        for (Object[] lv : data) {
            if ((int)lv[1] == 3) out.add((MossaStileType)lv[0]);
        }
        return out;
    }

    @Override
    public CombatResult flee() {
        // Fleeing costs a random fame loss of up to 0.2 before aggiungiFama's skill scaling and up
        // to half the gold. The combat is then concluded as a flight, which writes "false" to its
        // outcome variable.
        CombatResult out;
        if (partita == null || !isInCombat()) out = new CombatResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO);
        else if (!isReady()) out = new CombatResult(APIErrorResultType.AZIONE_NON_POSSIBILE);
        else {
            // Penalità casuale tra 0 e -0.2
            aggiungiFama(random.nextFloat() * -0.2F);

            // Perde una parte casuale dell'oro, fino al 50%
            int lostGold = (int)(getParty().getOro() * random.nextFloat() * 0.5f);
            getParty().setOro(getParty().getOro() - lostGold);
            out = new CombatResult(APIErrorResultType.OK);
            concludiCombattimento(false, true, out);
        }
        return out;
    }

    /**
     * Toglie un oggetto indossato dalla creatura e lo rimette nell'equipaggiamento del party.
     * @param target target char
     *
     * @param oggetto oggetto da togliere
     * @return the error result
     */
    @Override
    public EquipResult unequip(Creatura target, Oggetto oggetto) {
        EquipResult out = null;
        if (partita != null) {
            if (oggetto == null) out = new EquipResult(IndossaEsitoType.OK);
            else if (isInCombat()) out = new EquipResult(IndossaEsitoType.NON_POSSIBILE_IN_COMBATTIMENTO);
            else {
                // Per prima cosa controlla che lo indossi
                if (target.getArma() == oggetto || target.getScudo() == oggetto || target.getOffHand() == oggetto ||
                        target.getArmatura() == oggetto || target.getBackArma() == oggetto || target.getBackOffHand() == oggetto ||
                        target.getBackScudo() == oggetto) {

                    // Aggiunge alle risorse condivise
                    partita.getParty().getEquip().add(oggetto);

                    // Rimuovi oggetto
                    if (target.getOffHand() == oggetto) target.setOffHand(null);
                    else if (target.getArma() == oggetto) target.setArma(null);
                    // Slots are compared by reference, so an equal copy does not count as worn.
                    if (target.getScudo() == oggetto) target.setScudo(null);
                    if (target.getArmatura() == oggetto) target.setArmatura(null);
                    if (target.getBackOffHand() == oggetto) target.setBackOffHand(null);
                    else if (target.getBackArma() == oggetto) target.setBackArma(null);
                    if (target.getBackScudo() == oggetto) target.setBackScudo(null);

                    // Ricarica lo stato del personaggio
                    refreshCombatState(target);
                    out = new EquipResult(IndossaEsitoType.OK);
                }
                else out = new EquipResult(IndossaEsitoType.ATTUALMENTE_NON_INDOSSATO);
            }
        }
        return out;
    }


	/**
	 * Learns a new move for one getHitPoints point. It is refused when the move is already known
	 * or not among getHiddenMoves. The spend is recorded in slots 0 and 2, so it also uses up a
	 * getAttack point.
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
						levelups = new Integer[] { 0, 0, 0 };
						this.partita.getMapSpentLevelupPoints().put(creatura, levelups);
					}
					++levelups[0];
					++levelups[2];
					response = new LevelupResult(LevelupEsitoType.OK);
				}
			}
		}
		return response;
	}

	/**
	 * Travels to any visited area without adjacency for one rune, spent only when spostaParty
	 * reports OK.
	 */
	@Override
	public StatusResult teleport(final int coordinataX, final int coordinataY) {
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
					this.partita.getParty().setRune(this.partita.getParty().getRune() - 1);
				}
			}
		}
		return response;
	}

	@Override
	public PlainResult buyCart(final String shopId) {
		PlainResult response;
		if (this.partita == null) {
			response = null;
		}
		else if (this.partita.getParty().isCarro()) {
			response = new PlainResult(APIErrorResultType.GIA_NE_POSSIEDI_UNO);
		}
		else {
			final Shop negozio = this.getShop(shopId);
			int costoFinalCarro = negozio.getCostoCarro();
			costoFinalCarro = this.getFinalPrice(costoFinalCarro);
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

	/**
	 * No quantity limit; only gold is checked.
	 */
	@Override
	public PlainResult buyRunes(final String shopId, final int quantita) {
		PlainResult response;
		if (this.partita == null) {
			response = null;
		}
		else {
			final Shop negozio = this.getShop(shopId);
			int costoRuneFinale = negozio.getCostoRune();
			costoRuneFinale = this.getFinalPrice(costoRuneFinale);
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
	 * During combat, true unless another creature is attacking this one with a melee or unarmed
	 * attack move in ATTACCO state. Outside combat it is false. The AI uses it to choose between
	 * moving and waiting.
	 */
	@Override
	public boolean isDead(final Creatura creatura) {
		if (this.partita == null || !this.isReady()) {
			return false;
		}
		for (final Creatura creaturaCheck : this.getCombat().getMapInfo().keySet()) {
			if (!creaturaCheck.getId().equals(creatura.getId())) {
				final InfoCreaturaCombat infoCheck = this.getCombat().getMapInfo().get(creaturaCheck);
				if (infoCheck != null && infoCheck.getStato() == StatoCreaturaType.ATTACCO && infoCheck.getMossa() != null && infoCheck.getMossa().isAttacco() && (infoCheck.getCreatura().getArma() == null || infoCheck.getCreatura().getArma().getPortata() == PortataType.MISCHIA) && (infoCheck.getCreatura().getOffHand() == null || infoCheck.getCreatura().getOffHand().getPortata() == PortataType.MISCHIA) && infoCheck.getParams() != null && ((Creatura)infoCheck.getParams()).getId().equals(creatura.getId())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Outside combat, removes a non-quest item from the party, unequipping it first if a member
	 * wears it, and reports whether removal succeeded. False during combat.
	 */
	@Override
	public boolean isUsable(final Oggetto oggetto) {
		boolean response;
		if (this.partita == null || this.isReady()) {
			response = false;
		}
		else if (oggetto.isQuestItem()) {
			response = false;
		}
		else {
			for (final Creatura creatura : this.partita.getParty().get()) {
				if (creatura.getOggetto(oggetto.getId()) != null) {
					this.unequip(creatura, oggetto);
					break;
				}
			}
			response = this.partita.getParty().remove(oggetto);
		}
		return response;
	}

	/**
	 * Natural and natural-movement styles.
	 */
	@Override
	public boolean isMoveLocked(final Mossa mossa) {
		return mossa.getStile() == MossaStileType.NATURALE || mossa.getStile() == MossaStileType.MOVIMENTO_NATURALE;
	}

	/**
	 * Subjects of the option's show-checks, resolved like risolviCheck; null when none resolve.
	 */
	@Override
	public Object[] getOptionArgs(final Opzione opzione) {
		Object[] checkArgs = null;
		if (opzione.getCheckMostra() != null) {
			final List<Object> argsTemp = new ArrayList<Object>();
			for (final CheckOpzione check : opzione.getCheckMostra()) {
				final Object arg = this.risolviCheck(check);
				if (arg != null) {
					argsTemp.add(arg);
				}
			}
			if (argsTemp.size() != 0) {
				checkArgs = new Object[argsTemp.size()];
				argsTemp.toArray(checkArgs);
			}
		}
		return checkArgs;
	}

	/**
	 * Highest level whose getBonus threshold the experience reaches: 499 is level 2, 500 is level
	 * 3.
	 */
	public int levelForExp(final int exp) {
		int levelValue = 1;
		while (exp >= this.getBonus(levelValue + 1)) {
			++levelValue;
		}
		return levelValue;
	}

	@Override
	public int getBuyPrice(final Oggetto oggetto) {
		return this.getFinalPrice(calcolaValore(oggetto));
	}

	/**
	 * Rows of the class table with a melee style per isMeleeStyle and a level above 0.
	 * getStatRows, getSkillRows and getSpellRows filter the same way with other style tests.
	 */
	@Override
	public List<Object[]> getClassRows(final ClasseType classe) {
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

	/**
	 * Scouts the current or an adjacent area outside combat. It adds Orario(0, 0, 15..60, 0) to
	 * the clock and may trigger an encounter. Otherwise it reports name, region, type and the
	 * party's scouting skills, and reveals hunting value, danger with the encounter chance, travel
	 * time and the mob list, each on its own roll of 0.5 + skill/2.
	 */
	@Override
	public AreaInfoResult getAreaInfo(final String targetId) {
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
				final float successoConoscenze = 0.5f + conoscenze / 2.0f;
				final float successoCaccia = 0.5f + caccia / 2.0f;
				if (successoConoscenze <= 0.0f && successoCaccia <= 0.0f) {
					response = new AreaInfoResult(InfoAreaType.KO);
				}
				else {
					this.partita.getOrario().add(new Orario(0, 0, 15 + this.random.nextInt(46), 0));
					final double roll = this.getPericolositaIncontro();
					if (this.random.nextDouble() <= roll) {
						this.partita.setCombat(this.creaCombat(null, this.getCurrentArea().getZona().getMobsID(), this.getPartyIds().length, this.getPartyIds().length + this.random.nextInt(this.getPartyIds().length * 2), false, null));
						this.partita.getCombat().setCanRetreat(true);
						response = new AreaInfoResult(InfoAreaType.INCONTRO);
					}
					else {
						final AreaInfoResult infoDaRuna = new AreaInfoResult(InfoAreaType.OK);
						infoDaRuna.setHeight(caccia);
						infoDaRuna.setWidth(conoscenze);
						infoDaRuna.setWeight(successoCaccia);
						infoDaRuna.setDepth(successoConoscenze);
						infoDaRuna.setTitle(area.getNome());
						infoDaRuna.setDescription(area.getRegione().getNome());
						infoDaRuna.setAreaType(area.getTipo());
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
						response = (AreaInfoResult)this.completeResult(infoDaRuna, false);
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
	 * In a retreatable combat, true when every living party member stands within the bottom 15% of
	 * the field with no damaging attack aimed at it, and every living mob stands above that line.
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
					if (fuggita && posizione[1] > soglia || (!fuggita && posizione[1] <= soglia)) {
						continua = false;
						break;
					}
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
		boolean response = true;
		if (oggetto instanceof Arma) {
			final Arma arma = (Arma)oggetto;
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
	public int getSellPrice(final Oggetto oggetto) {
		return this.getFinalPrice(calcolaValore(oggetto)) / 2;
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
	public boolean saveAs(final String filename) {
		return (this.partita == null) ? false : AdventuroUtils.saveObject("saves_adventuro/" + filename, this.partita);
	}

	@Override
	public boolean isExplosive(final Mossa mossa) {
		boolean response = true;
		for (final MossaEffettoType effetto : mossa.getEffetti()) {
			if (this.isAreaDamage(effetto)) {
				return response;
			}
		}
		if (mossa.getEffettiCondizione() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiCondizione()) {
				if (this.isAreaDamage(effetto)) {
					return response;
				}
			}
		}
		if (mossa.getEffettiSuccesso() != null) {
			for (final MossaEffettoType effetto : mossa.getEffettiSuccesso()) {
				if (this.isAreaDamage(effetto)) {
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
			if ((this.partita.getLanguage() == null && this.cartellaBase != null) || (this.partita.getLanguage() != null && this.cartellaBase == null) || (this.partita.getLanguage() != null && this.cartellaBase != null && !this.partita.getLanguage().equals(this.cartellaBase))) {
				this.updateFromMappa(mappa);
			}
			response = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			response = false;
		}
		return response;
	}

	@Override
	public boolean isMoveHidden(final Mossa mossa) {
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
			return null;
		}
		return null;
	}

	@Override
	public boolean isPoison(final Mossa mossa) {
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
	public String getDialogueMusic() {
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
		switch (classe) {
			case GUERRIERO: {
				response = ArmaturaType.PESANTE;
				break;
			}
			case LADRO: {
				response = ArmaturaType.LEGGERA;
				break;
			}
			case RANGER: {
				response = ArmaturaType.MEDIA;
				break;
			}
			case SACERDOTE: {
				response = ArmaturaType.PESANTE;
				break;
			}
			case PALADINO: {
				response = ArmaturaType.PESANTE;
				break;
			}
			case BARBARO: {
				response = ArmaturaType.MEDIA;
				break;
			}
			case DRUIDO: {
				response = ArmaturaType.MEDIA;
				break;
			}
			case SCIAMANO: {
				response = ArmaturaType.LEGGERA;
				break;
			}
			default:
				break;
		}
		return response;
	}

	@Override
	public Shop getShop(final String shopId) {
		return (this.partita == null) ? null : this.getMap().getShop(shopId);
	}

	
	@Override
	public boolean isMoveUnlocked(Mossa move) {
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
        if (partita == null || isInCombat())
            return false;
        else {
            for (Creatura creatura : getCreatures()) {
                if (creatura.getId().equals(table)) {
                    if (creatura.getArma() != null && creatura.getArma().isQuestItem()) {
                        if (unequip(creatura, creatura.getArma()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    if (creatura.getOffHand() != null && creatura.getOffHand().isQuestItem()) {
                        if (unequip(creatura, creatura.getOffHand()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    if (creatura.getScudo() != null && creatura.getScudo().isQuestItem()) {
                        if (unequip(creatura, creatura.getScudo()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    if (creatura.getArmatura() != null && creatura.getArmatura().isQuestItem()) {
                        if (unequip(creatura, creatura.getArmatura()).getEsito() != IndossaEsitoType.OK)
                            return false;
                    }
                    getCreatures().remove(creatura);
                    break;
                }
            }

            return true;
        }
	}
	
	@Override
	public boolean hasPendingUpgrade(Creatura c) {
        return getAttack(c) > 0 || getInitiative(c) > 0 || getHitPoints(c) > 0;
    }
	
	@Override
	public List<Mossa> getHiddenMoves(Creatura creatura) {
		if (partita == null)
			return null;
		else if (creatura.getClasse() != null) {
			Object[][] styles = classTables.get(creatura.getClasse());
			Mossa[] mosse = getMoves();
			List<Mossa> tda = new ArrayList<>();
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
							break;
						}
					}
				}
			}
			
			List<Mossa> hiddenlist = new ArrayList<>();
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
	public boolean isInDialogue() {
        // Needs a loaded game: with partita null, isInCombat is false and the next term dereferences
        // it.
        return !isInCombat() && partita.getCurrDialogo() != null && getOptions() != null;
    }
	
	@Override
	public int[] getStartingStats(ClasseType classe) {
		return bonusByClasse.get(classe);
	}	
	
	public int getClasseValue(ClasseType classe) {
		Object[][] tabella = classTables.get(classe);
		int level = 0;
		for (Object[] line : tabella) {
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
	public boolean isInCombat() {
        return partita != null && partita.getCombat() != null;
    }

	@Override
	public boolean isReady() {
        return isInCombat();
    }
	
	@Override
	public boolean isCaptured(Creatura tile) {
        if (partita != null && tile != null) {
            for (Creatura companion : getParty().get()) {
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
	public Set<Creatura> getCompanions() {
		return partita == null ? null : partita.getCompanionsFound();
	}
	
	@Override
	public float getRegionRatio(String regionId) {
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
	public float getRegionInfluence(String regionId) {
		return partita == null ? 0.0f : (float)partita.getReputazione(regionId);
	}
	
	@Override
	public List<Creatura> getNearby(Creatura creatura) {
        if (partita != null && isInCombat()) {
            List<Creatura> creatureNearby = new ArrayList<>();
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
	public boolean isGameOver() {
		// Same precondition as isInDialogue, since partita is read whenever no combat is running.
		if (!isInCombat()) {
			if (partita.isGameOverWin())
				return true;
			else {
				for (Creatura tmp : partita.getParty().get()) {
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
        return previous(creatura.getLivello()) - getSpentLevelupPoints(creatura, 0);
	}
	
	@Override
	public String getDescription(String id) {
		List<MapIndexJson> mapList = getMapIndex();
		if (mapList != null) {
			for (MapIndexJson index : mapList) {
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
        // Needs a loaded game and a known inn id; the result is getFinalPrice of the cost times the
        // party size.
        return getFinalPrice(getMap().getLocanda(locandaId).getCosto()) * partita.getParty().get().length;
    }
	
	@Override
	public int getInitiative(Creatura creatura) {
        int val = 0;
        Abilita[] abilita = creatura.getAbilita();
        float tot = 0.0f;
        for (Abilita abi : abilita) {
            tot = AdventuroUtils.preciseAdd(tot, abi.getValore());
        }
        if (tot >= 3.0f)
            return val;
        else {
            val = (int)Math.min((creatura.getLivello()-1) * 10 - getSpentLevelupPoints(creatura, 1),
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
		return partita == null ? 0 : (isInCombat() ? getCombat().getRound() : 0);
	}
	
	@Override
    public int getHitPoints(Creatura creatura) {
        return Math.min(getAttack(creatura), previous(creatura.getLivello() + 1) / 2 -
                getSpentLevelupPoints(creatura, 2));
    }
	
	@Override
	public void setActiveQuestId(String area) {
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
		if (creatura.getArma() != null && creatura.getArma().getPortata() != PortataType.MISCHIA)
			return MossaStileType.DISTANZA;
		else {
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
		
		if (type == null || livello <= attackLevel) {
			if (hasPotere)
				type = MossaStileType.NATURALE;
			else
				type = getMoveStyle(creatura);
		}
		
		return type;
	}

	@Override
	public void setLanguageCode(String newImage) {
		this.cartellaBase = newImage;
	}

	@Override
	public int[] getMapSize() {
		return partita == null ? null : partita.getMappa().getBounds();
	}

	@Override
	public double getPrimaryAlignment() {
		return partita == null ? 0 : 
			partita.getFama(getCurrentArea().getRegione().getId());
	}

	@Override
	public int getMaxHp(Creatura next) {
		if (partita != null && isInCombat()) {
			InfoCreaturaCombat info = getCombat().getMapInfo().get(next);
			return info == null ? 0 : Math.max(0, info.getEndRound() - getCombatRound());
		}
		return 0;
	}

	@Override
	public boolean isVisited(String area) {
		return partita == null ? false : partita.getAreeVisitate().contains(area);
	}

	@Override
	public double getSecondaryAlignment() {
		return partita == null ? 0 : 
			partita.getReputazione(getCurrentArea().getRegione().getId());
	}
    
    @Override
    public float getMoveCost(Creatura creatura) {
        float buff = creatura.getClasse() != null && creatura.getClasse() == ClasseType.GUERRIERO ? 1.5f : 1.0f; 
        return AdventuroUtils.preciseSubtract(1.0f, 
                creatura.getArmatura() != null ? Math.min(1.0f, 
                        AdventuroUtils.preciseMultiply(1.0f - creatura.getArmatura().getRiduzioneCritico(), 
                                buff)) : 
                                    0.0f);
    }
    
    @Override
    public float getMovePoints(Creatura creatura) {
        float buff = creatura.getClasse() != null && creatura.getClasse() == ClasseType.GUERRIERO ? 1.5f : 1.0f;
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
	public void swapWeapons(Creatura creatura) {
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
