package mm.adventuro.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.results.EquipResult;
import mm.adventuro.api.results.PlainResult;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.MossaUtilizzo;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Azione;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Scudo;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.IndossaEsitoType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.CondizioneMissionePasso;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Orario;

/**
 * Implementation of all Game API.
 */
public class GameApi2 implements GameApi {
    /**
     * Current game state.
     */
    private Partita partita;

    /**
     * Weapons.
     */
    private List<Arma> armi;

    /**
     * Armours.
     */
    private List<Armatura> armature;

    /**
     * All items.
     */
    private List<Oggetto> items;

    private Pattern pattern;

    /**
     * Classes data.
     */
    private Map<ClasseType, Object[][]> classTables;

    /**
     * Classes abilities.
     */
    private Map<ClasseType, AbilitaType[]> abilitaPerClasse;

    private Map<ClasseType, int[]> bonusByClasse;

    /**
     * Random generator.
     */
    private Random random = new Random(System.currentTimeMillis());

    private final float attackThreshold;

    private static int[] ostacoloOrdinals = null;

    /**
     * Optional data subfolder under "default/".
     */
    private String cartellaBase;

    private boolean loaded;

    private Boolean cached;

    /**
     * Buys a horse for the party at the specified shop.
     *
     * @param id shop unique code
     * @return a {@link PlainResult} regarding the action taken by the party
     */
    @Override
    public PlainResult getTextInfo(String id) {
        PlainResult out;
        // With no game loaded this returns null rather than an error result. The other purchase
        // methods behave the same way.
        if (partita == null) out = null;
        else if (partita.getParty().isCavallo()) out = new PlainResult(APIErrorResultType.GIA_NE_POSSIEDI_UNO);
        else {
            int cost = getLevelCost(getShop2(id).getCostoCavallo());
            if (cost > partita.getParty().getOro()) out = new PlainResult(APIErrorResultType.ORO_INSUFFICIENTE);
            else {
                // Gold is deducted only after the check, so with a non-negative cost this path
                // never takes oro below zero.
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
    public PlainResult getTextWithCount(String id, int count) {
        PlainResult out;
        if (partita == null) out = null;
        else if (partita.getParty().getProvviste() + count > getTurn()) out = new PlainResult(APIErrorResultType.TROPPE_RAZIONI_TRASPORTATE);
        else {
            int cost = getLevelCost(getShop2(id).getCostoRazione());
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
            // The potion cap is per creature and equals getHour().
            if (pc.getPozioniNum() + count > getHour()) out = new PlainResult(APIErrorResultType.TROPPE_POZIONI_TRASPORTATE);
            else {
                int cost = getLevelCost(getShop2(id).getCostoPozioni());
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
    public PlainResult translateText(String id, String oggettoID) {
        boolean ok = false;
        if (partita != null) {
            // The item must be listed by the shop. Repeated purchases each add another entry to
            // equip.
            for (String shID : getShop2(id).getItemsID()) {
                if (shID.equals(oggettoID)) {
                    ok = true;
                    break;
                }
            }
            if (!ok) return new PlainResult(APIErrorResultType.OGGETTO_NON_IN_VENDITA);
            Oggetto item = getItemById(oggettoID);
            int value = getItemValue(item);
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
    public PlainResult describeItem(Oggetto item) {
        PlainResult out;
        if (partita == null) out = null;
        else if (item.isQuestItem()) out = new PlainResult(APIErrorResultType.OGGETTO_NON_IN_VENDITA);
        else {
            // Returning right after the removal ends the for-each loop, so the iterator never
            // steps past a modified list. Items match by id, so the first equipped entry with that
            // id is removed, which may not be the instance passed in.
            for (Oggetto eq : getEquipment()) {
                if (eq.getId().equals(item.getId())) {
                    getEquipment().remove(eq);
                    getParty().setOro(getParty().getOro() + getItemPrice(item));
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
        Stat stat = getStatBase(cls);

        Scudo scudo = null;

        // Mosse disponibili
        List<String> mosse = new ArrayList<>();

        // Armi disponibili
        List<Arma> armi = new ArrayList<>();

        Mossa[] allMoves;

        try {
            // With cartellaBase null this reads "default/mosse.txt". With "x" it reads
            // "default/x/mosse.txt".
            allMoves = AdventuroUtils.loadJson("default/" + ((cartellaBase == null) ? "" : cartellaBase + "/") + "mosse.txt", Mossa[].class);
            Oggetto[] allItems = AdventuroUtils.loadJson("default/" + ((cartellaBase == null) ? "" : cartellaBase + "/") + "oggetti.txt", Oggetto[].class);

            for (Oggetto ogg : allItems) {
                if (ogg instanceof Arma) armi.add((Arma)ogg);
                else if (ogg instanceof Scudo) {
                    // The cheapest shield by getItemValue2 is kept. The first shield seen is taken
                    // as it is, and ties keep the earlier one.
                    int scudoMin = 0;
                    int scudoTmp = 0;
                    if (scudo != null) {
                        scudoMin = getItemValue2(scudo);
                        scudoTmp = getItemValue2((Scudo)ogg);
                    }
                    if (scudo == null || scudoTmp < scudoMin) scudo = (Scudo)ogg;
                }
            }
        }
        catch (IOException ex) {
            // A failed load yields no party at all, so callers must handle null.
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
        // Each class-table row holds a MossaStileType at index 0 and an int level at index 1. A
        // move qualifies when its style appears at the required level.
        Object[][] sub = classTables.get(cls);
        int lvl = getClasseValue(cls);
        for (Mossa mossa : allMoves) {
            for (Object[] data : sub) {
                // The first level-1 defense move in allMoves order whose style sits at the class
                // level is taken.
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
                // Each of the three buckets keeps a basic weapon. With mana below 4, higher damage
                // wins. With mana 4 or more, higher critical wins. Ties keep the earlier weapon.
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
                // A level-1 attack move replaces the current pick when its style sits at a higher
                // class-table level than the best so far, or when it has the class's main style
                // and the current pick does not. The weapon, off-hand and shield follow the chosen
                // style.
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
                        // With a non-shield defense, a MISCHIA_SCUDO attack leaves the weapon and
                        // shield from the previous pick unchanged.
                        if (difesa == null || difesa.getStile() == MossaStileType.SCUDO) {
                            scudoFinal = scudo;
                            arma = offHand;
                        }
                    }
                    // The search stops early only once a shield defense, a weapon and a shield are
                    // all set. Otherwise the last qualifying move in allMoves order wins.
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
                if (mossa.isIncanto() && (int)data[1] == 3 && (MossaStileType)data[0] == mossa.getStile() && mossa.getLivello() == 1 && isMoveDisabled(mossa)) {
                    incantos.add(mossa);
                    break;
                }
            }
        }

        Mossa incanto;
        if (incantos.size() > 0) incanto = incantos.get(random.nextInt(incantos.size()));
        else incanto = null;
        // Only one offensive move is granted: a drawn incanto replaces the attack move. The attack
        // is added only when no incanto qualifies.
        if (incanto != null && isMoveDisabled(incanto)) mosse.add(incanto.getId());
        else if (attacco != null) mosse.add(attacco.getId());
        Abilita[] abilita = new Abilita[getAbilitiesFor(cls).length];
        int ctr = 0;
        for (AbilitaType abType : getAbilitiesFor(cls)) {
            // Every class ability starts at 0.1.
            abilita[ctr] = new Abilita(abType, 0.1f);
            ctr++;
        }

        Creatura pg = new Creatura("PC_" + name, name, stat, abilita, cls, sesso);

        pg.getMosseID().addAll(mosse);
        pg.setArma(arma);
        pg.setOffHand(mischia);
        pg.setScudo(scudoFinal);
        Party out = new Party(pg);
        // A new party starts with 100 gold and rations filled to the cap used when buying them.
        out.setOro(100);
        out.setProvviste(getTurn());
        return out;
    }

    /**
     * Determine the {@link Orario} to be met for the mission step to be completed.
     * @param step mission step
     * @return the {@link Orario} to be met
     */
    @Override
    public Orario getStepTime(CondizioneMissionePasso step) {
        // The clone keeps add() from moving the mission's own start time.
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
        if (partita != null && isOver()) getCombat().setProssimaMossa(new InfoCreaturaCombat(creatura, mossa, target));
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
    public boolean isWithinRange(float timeTable, Area area) {
        boolean possible = false;
        Orario ora = new Orario();
        if (area != null) {
            // The travel time is read as hours at index 0 and minutes at index 1.
            int[] times = computeTravelTime(area);
            ora.setOra(times[0]);
            ora.setMin(times[1]);
        }
        else {
            int min = 0;
            // The fraction becomes minutes: 2.5 gives hour 2, minute 30. Whole values skip this
            // and keep minute 0.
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
        // The table value for the type's ordinal decides the result. Values 1, 2, 3 and 5 keep the
        // obstacle blocking. 4 and every other value, including 0, report it as not blocking.
        switch (ostacoloSwitchTable()[ostacolo.getTipo().ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 5:
                break;
            case 4:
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
        return partita != null && isOver() && getCombat().isVisible(attacker, target, this);
    }

    @Override
    public boolean canUseMove(Creatura creatura, Mossa mossa) {
        boolean out = false;
        if (partita != null && isOver()) {
            MossaUtilizzo info = getCombat().getMossaUtilizzata(creatura, mossa.getId());
            if (info != null) {
                // This returns true only while a record exists and the current round is below its
                // stored round. Once that round is reached, the record is removed as a side
                // effect, so this call and later calls return false.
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
    public boolean isAtPosition(Creatura creatura, float[] point) {
        return partita != null && isOver() && getCombat().isRaggiungibile(creatura, point, this);
    }

    @Override
    public boolean meetsStat(Stat stat) {
        // Null gives false. A stat counts when any attribute or either pair value is positive, or
        // when either sbilanciamento value is negative. Each pair array needs at least two
        // entries.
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
        // getEffetti is iterated without a null check, unlike the two condition lists below, so it
        // must be non-null.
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
        boolean out = false;
        // A move with no required state is reported false, not usable.
        if (partita != null && isOver() && mossa.getCondizioneStato() != null) {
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
        // Null is never open.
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
        double a = AdventuroUtils.angleBetween(arcPos[0], arcPos[1], pos[0], pos[1]);
        // The arc width is given in degrees and converted here, and half is applied on each side
        // of angle. So angle must be in the same radians scale as a. For arcAngle 90 the window is
        // angle ± π/4.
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
        // The length is capped at 20, and null also means 20. With origin (0,0), angle 0 and
        // radius 50, the result is (20,0). A negative radius is not capped and points the opposite
        // way.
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
            // Members with sazio at or below 0 count as 0. Companions replace the score only when
            // strictly higher.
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
        // The pair count (lvl - 1) * lvl / 2 uses integer division, is scaled by 100 and by (1 +
        // lvl/10)², then truncated and rounded down to whole hundreds. For lvl 4: 6 * 100 = 600,
        // times 1.96 gives about 1176, which becomes 1100. Levels 1 and below give 0. Lvl 2 gives
        // 144, floored to 100.
        return (int) ((lvl - 1) * lvl / 2 * 100 * Math.pow(1.0F + lvl / 10.0F, 2.0)) / 100 * 100;
    }

    @Override
    public List<Mossa> getAvailableMoves(Creatura entita, boolean filter) {
        List<Mossa> out = new ArrayList<>();
        for (String s : entita.getMosseID()) {
            Mossa mossa = getMoveById(s);
            // Only defense moves are returned. With filter set, their style must also pass
            // isStileValido.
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
    public CombatResult getRecap() {
        CombatResult out;
        if (partita == null || !isOver()) out = new CombatResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO);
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
    public EquipResult useItemOnSelf(Creatura target, Oggetto oggetto) {
        EquipResult out = null;
        if (partita != null) {
            // A null item reports OK and changes nothing.
            if (oggetto == null) out = new EquipResult(IndossaEsitoType.OK);
            else if (isOver()) out = new EquipResult(IndossaEsitoType.NON_POSSIBILE_IN_COMBATTIMENTO);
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
                    // arma and offHand are cleared with else-if. When the same object fills both
                    // slots, as createParty sets up for MISCHIA_MISCHIA, one call clears only
                    // offHand and adds the object to equip once.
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
}
