package mm.adventuro.api;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;

/**
 * Game rules behind GameApi. The per-class tables are filled by the instance initializer below, so
 * every instance builds its own copy.
 */
public class GameApi2 implements GameApi {

    public static String VERSION_NAME = "1.0.1.20190113";

    /**
     * Seeded with the clock time, so two instances made in the same millisecond produce the same
     * random sequence.
     */
    private Random random = new Random(System.currentTimeMillis());
    private Partita partita;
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
     * Satiety drops only when a previous check exists and the game time has moved past it. The
     * first call only records the time. The value returned is the satiety after any drop.
     */
    private double updateSatiety(Creatura eroe) {
        if (eroe.getUltimoCheckSazio() != null && partita.getOrario().after(eroe.getUltimoCheckSazio())) {
            double consumo = calcolaConsumoSazio(eroe, partita.getOrario());
            // The class or equipment bonus adjusts the raw consumption before it is subtracted.
            // Swapping these two steps would change how the bonus applies.
            consumo = applicaBonusSazio(eroe, consumo);

            boolean eraSazio = eroe.getSazio() > 0;
            // The result goes through clampToUnit before the city rule below reads it.
            eroe.setSazio(clampToUnit(eroe.getSazio() - consumo));
            // Only a drop from above zero to zero or below counts, and only inside a CITTA area. A
            // hero who was already at zero stays there.
            if (eraSazio && eroe.getSazio() <= 0 && getCurrentArea().getTipo() == AreaType.CITTA) {
                // Leaves satiety just above zero. Running out inside a city therefore never
                // reaches zero on this step.
                eroe.setSazio(0.01f);
            }

        }
        // The stamp is reset on every call, including the first call and calls where the time did
        // not advance. The next drop is measured from here.
        eroe.setUltimoCheckSazio(partita.getOrario().clone());

        return eroe.getSazio();

    }

    private Map<ClasseType, Object[][]> classTables = new HashMap<>();

    private Map<ClasseType, AbilitaType[]> abilitaPerClasse = new HashMap<>();

    private Map<ClasseType, int[]> bonusByClasse = new HashMap<>();

    {
        // Each class maps every MossaStileType to a value from 0 to 3. MAGO and RANGER list the
        // rows in a different order, so look rows up by the style in column 0, not by row index.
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

        // Four values per class. Only the first can be negative in these tables.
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

        // Exactly three abilities per class. The same ability can appear under several classes.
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
     * The upgrade is the current value minus the class base, floored at 0. Example: base muscoli 5
     * and current 8 give an upgrade of 3. A current value of 3 gives an upgrade of 0, so falling
     * below the base is not recorded.
     */
    private void computeUpgrade(Creatura creatura) {
        Stat baseStat = getStatBase(creatura.getClasse());
        creatura.getUpgrade().setEquilibrio(Math.max(0, creatura.getStats().getEquilibrio() - baseStat.getEquilibrio()));
        creatura.getUpgrade().setIntelletto(Math.max(0, creatura.getStats().getIntelletto() - baseStat.getIntelletto()));
        creatura.getUpgrade().setMuscoli(Math.max(0, creatura.getStats().getMuscoli() - baseStat.getMuscoli()));
        creatura.getUpgrade().setRobustezza(Math.max(0, creatura.getStats().getRobustezza() - baseStat.getRobustezza()));

        // Runs after all four upgrades are set, so it sees the finished upgrade.
        refreshCombatState(creatura);
    }

    /**
     * A creature without a class skips the starting pool values but still goes through
     * refreshStats.
     */
    private void initStats(Creatura creatura) {
        if (creatura.getClasse() != null) {
            applyBaseStats(creatura);
        }
        refreshStats(creatura);
    }

    /**
     * The order of getStartingStats differs from the field order here: index 0 is sbilanciamento,
     * 1 is salute, 2 is stamina, 3 is concentrazione. The array needs at least four entries.
     */
    private void applyBaseStats(Creatura creatura) {
        int[] baseStats = getStartingStats(creatura.getClasse());
        creatura.getStats().getSbilanciamento()[0] = baseStats[0];
        creatura.getStats().getSalute()[0] = baseStats[1];
        creatura.getStats().getStamina()[0] = baseStats[2];
        creatura.getStats().getConcentrazione()[0] = baseStats[3];
    }

    /**
     * Rebuilds the stats as class base plus upgrade, the reverse of computeUpgrade. Example: base
     * 5 and upgrade 3 give 8. A creature that had 3 before computeUpgrade comes back at 5.
     */
    private void rebuildStats(Creatura creatura) {
        // The whole stats object is replaced by getStatBase, so everything except the four
        // attributes below comes from the class base.
        creatura.setStats(getStatBase(creatura.getClasse()));
        creatura.getStats().setEquilibrio(creatura.getStats().getEquilibrio() + creatura.getUpgrade().getEquilibrio());
        creatura.getStats().setIntelletto(creatura.getStats().getIntelletto() + creatura.getUpgrade().getIntelletto());
        creatura.getStats().setMuscoli(creatura.getStats().getMuscoli() + creatura.getUpgrade().getMuscoli());
        creatura.getStats().setRobustezza(creatura.getStats().getRobustezza() + creatura.getUpgrade().getRobustezza());
    }

    /**
     * Passes every slot to applyMagicBonus in this order: main weapon, off hand, armour, shield.
     * Empty slots are passed as they are.
     */
    private void clearEquipment(Creatura creatura) {
        applyMagicBonus(creatura, creatura.getArma());
        applyMagicBonus(creatura, creatura.getOffHand());
        applyMagicBonus(creatura, creatura.getArmatura());
        applyMagicBonus(creatura, creatura.getScudo());
    }

    /**
     * Copies the current value at index 0 into index 1 for each of the four pools.
     * computeDelayedTurns reads sbilanciamento at index 1, so it sees the value saved here.
     */
    private void saveStatsBaseline(Creatura creatura) {
        creatura.getStats().getConcentrazione()[1] = creatura.getStats().getConcentrazione()[0];
        creatura.getStats().getSalute()[1] = creatura.getStats().getSalute()[0];
        creatura.getStats().getSbilanciamento()[1] = creatura.getStats().getSbilanciamento()[0];
        creatura.getStats().getStamina()[1] = creatura.getStats().getStamina()[0];
    }

    private void refreshStats(Creatura creatura) {
        // The false argument is the only difference from a direct applyStatGrowth call.
        applyStatGrowth(creatura, false);
    }

    /**
     * The main weapon wins if it is not melee. The off hand is used only when the main weapon is
     * missing or melee. With no non-melee weapon in either hand the bonus is 0.
     */
    private double getRangeBonus(Creatura creatura) {
        Arma equipped = null;
        if (creatura.getArma() != null && creatura.getArma().getPortata() != PortataType.MISCHIA) {
            equipped = creatura.getArma();
        } else if (creatura.getOffHand() != null && creatura.getOffHand().getPortata() != PortataType.MISCHIA) {
            equipped = creatura.getOffHand();
        }
        return equipped == null ? 0 : getPortataBonus(equipped.getPortata());
    }

    /**
     * Returns null for a creature that has no entry in the current combat map.
     */
    private StatoCreaturaType getCombatState(Creatura creatura) {
        InfoCreaturaCombat stato = getCombat().getMapInfo().get(creatura);
        return stato == null ? null : stato.getStato();
    }

    /**
     * Counts how many rounds the stored imbalance takes to drain, then takes one off for each
     * upcoming round flagged by isTwentiethRound. The result is never below 0.
     */
    private int computeDelayedTurns(Creatura creatura) {
        // Example: equilibrio 10 drains 10 * 0.1 + 1 = 2 per round.
        double delayPerRound = (creatura.getStats().getEquilibrio() * 0.1d) + 1;
        double remaining = creatura.getStats().getSbilanciamento()[1];
        int total = 0;
        // Example: an imbalance of 5 at 2 per round goes 5, 3, 1, -1, so 3 rounds. An imbalance of
        // 0 or less gives 0 rounds and skips the adjustment below.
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
        // The loop can stop one step below zero, and this floor brings that case back to 0.
        return Math.max(0, result);
    }
}
