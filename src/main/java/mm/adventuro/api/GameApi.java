/*
 * Declares the operations the rest of the game uses to query and drive a running game: party and
 * creature stats, moves, maps and areas, missions, time, shops and combat. Most actions return
 * typed result objects from mm.adventuro.api.results (combat, equip, level-up, status, waiting,
 * hunting, camp and others) instead of void. getSession exposes the Partita that holds the session
 * state.
 */
package mm.adventuro.api;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import mm.adventuro.api.results.ActionResult;
import mm.adventuro.api.results.AreaInfoResult;
import mm.adventuro.api.results.AttesaResult;
import mm.adventuro.api.results.CacciaResult;
import mm.adventuro.api.results.CampoResult;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.results.EquipResult;
import mm.adventuro.api.results.ErrorResult;
import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.api.results.PlainResult;
import mm.adventuro.api.results.StatusResult;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.dialogs.CheckAzioneOpzione;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Azione;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.enums.StatType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.quest.CondizioneMissionePasso;
import mm.adventuro.quest.Missione;
import mm.adventuro.utils.MapIndexJson;
import mm.adventuro.world.Area;
import mm.adventuro.world.Locanda;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Orario;
import mm.adventuro.world.Shop;

public interface GameApi {

    List<String> getNotes();

    boolean isDay();

    float getDangerRadius();

    String getPlayerName();

    int getProvisionsCapacity();

    int getDay();

    int getMaxPotions();

    boolean isNight();

    void advanceTurn();

    boolean isCombatActive();

    String getActiveQuestId();

    float getMaxHuntHours();

    double getBlastRadius();

    boolean hasPartyAlert();

    boolean isOutmatched();

    CombatResult avoidFight();

    String[] getPartyAlertNames();

    boolean isFull();

    double getRangeBonus(PortataType portata);

    float getSkillLevel(AbilitaType abilita);

    int getFinalPrice(int level);

    /**
     * The declared return type is Object, so a caller must know the concrete type and cast it
     * before using anything beyond Object's methods.
     */
    Object evaluateAction(CheckAzioneOpzione check);

    List<Mossa> getMovesFor(Creatura pc, boolean includeNull);

    /**
     * range is a boxed Float, so callers may pass null. How null is treated is left to the
     * implementation.
     */
    List<Creatura> findTargets(Creatura source, boolean ally, boolean includeDead, boolean playerSide, Float range);

    AttesaResult waitFor(Orario orario);

    ErrorResult drink(Creatura creatura);

    CacciaResult hunt(boolean si);

    CampoResult makeCamp(List<String> scelte);

    CombatResult getStatus();

    /**
     * This overload takes no running flag; the one below takes the extra boolean.
     */
    ActionResult getOptionInfo(Opzione option);

    ActionResult getOptionInfo(Opzione option, boolean running);

    EquipResult equip(Creatura source, Oggetto item);

    LevelupResult upgradeAbility(Creatura creatura, AbilitaType abilita, int level);

    LevelupResult upgradeStat(Creatura creatura, StatType stat);

    StatusResult move(int i, int tutteSessioni);

    /**
     * This is the only method here that declares a checked exception, so every caller must handle
     * an IOException from saving.
     */
    StatusResult saveGame(String nome, String nomeFile, Party party) throws IOException;

    PlainResult buyHorse(String key);

    PlainResult buyRations(String key, int value);

    PlainResult formatText(String key, int value, String text);

    PlainResult buyItem(String key, String word);

    PlainResult sellItem(Oggetto myItem);

    Party createParty(String nome, SessoType sesso, ClasseType clazz);

    Orario getStepTime(CondizioneMissionePasso passo);

    void applyAction(Azione azione, String name);

    void performMove(Creatura source, Mossa mossa, Object obj);

    boolean needsConfirmation(float distance, Area a);

    boolean isBlocked(Ostacolo ost1);

    boolean canAttack(Creatura pc, Creatura entita);

    boolean isOnCooldown(Creatura source, Mossa mossa);

    boolean canMoveTo(Creatura source, float[] inv);

    boolean meetsStat(Stat stat);

    boolean isMoveReady(Mossa mossa);

    boolean isMoveUsableBy(Mossa mossa, Creatura source);

    boolean isAreaOpen(Area area);

    /**
     * Positions are passed as raw float arrays rather than vector objects. Callers and
     * implementations must agree on the element layout.
     */
    boolean checkCollision(float[] original, double v, float[] destination, int i);

    /**
     * tempo is a boxed Double and may therefore be passed as null.
     */
    float[] computeVector(float width, float height, double v, Double tempo);

    AbilitaType[] getAbilitiesFor(ClasseType c);

    int getBonus(int i);

    List<Mossa> getAvailableMoves(Creatura token, boolean combattimento);

    List<MossaStileType> getMoveStyles(ClasseType guerriero);

    CombatResult flee();

    EquipResult unequip(Creatura tp, Oggetto item);

    LevelupResult applyMove(Creatura myCreatura, Mossa eventualeMossa);

    StatusResult teleport(int i, int tutteSessioni);

    PlainResult buyCart(String key);

    PlainResult buyRunes(String key, int value);

    boolean isDead(Creatura eroe);

    boolean isUsable(Oggetto oggetto);

    boolean isMoveLocked(Mossa m);

    /**
     * Returns an untyped array, so callers need to know the position and type of each element.
     */
    Object[] getOptionArgs(Opzione opzione);

    int getBuyPrice(Oggetto oggetto);

    /**
     * Each row is an untyped Object array, which callers read by index. The same shape is used by
     * getStatRows, getSkillRows and getSpellRows.
     */
    List<Object[]> getClassRows(ClasseType tipoEroe);

    AreaInfoResult getAreaInfo(String selezione);

    StatoCreaturaType getCreatureState(Creatura creatura);

    Area getAreaAt(int i, int i2);

    boolean isReady();

    boolean canRetreat();

    boolean canUseItem(Creatura target, Oggetto selectedItem);

    boolean isMoveAvailable(Mossa getMossa);

    int getSellPrice(Oggetto oggetto);

    List<Object[]> getStatRows(ClasseType tipoEroe);

    InfoCreaturaCombat getCombatInfo(Creatura creatura);

    Mappa getMap();

    boolean saveAs(String flag);

    boolean isExplosive(Mossa mossa);

    List<Object[]> getSkillRows(ClasseType tipoEroe);

    boolean isEventTriggered(String eventoId);

    boolean isMoveHidden(Mossa m);

    float[] getPosition(Creatura pg);

    Opzione[] getOptions();

    String getCurrentMapName();

    List<Mossa> getLearnedMoves(Creatura myCreatura);

    List<Object[]> getSpellRows(ClasseType tipoEroe);

    Missione getMission(String missioneId);

    boolean isPoison(Mossa m);

    String getDialogueMusic();

    List<Mossa> getCombatMoves(Creatura token);

    ArmaturaType getArmorType(ClasseType classe);

    Shop getShop(String shopId);

    boolean isMoveUnlocked(Mossa m);

    int getBaseHp(ClasseType c);

    String getLocation();

    List<Mossa> getMovesOf(Creatura source);

    Locanda getInn(String innId);

    int getBaseMana(ClasseType c);

    Area getCurrentArea();

    boolean isLocked(String npc);

    boolean hasPendingUpgrade(Creatura selected);

    List<Mossa> getHiddenMoves(Creatura token);

    Creatura getCreatureById(String string);

    boolean isInDialogue();

    int[] getStartingStats(ClasseType tipoEroe);

    Mossa getMoveById(String mossa);

    boolean isInCombat();

    boolean isCaptured(Creatura token);

    int getLevel(Creatura entita);

    Oggetto getItemById(String key);

    Orario getTime();

    int getExperience(Creatura entita);

    List<Missione> getMissions();

    boolean isMissionDone(String id);

    int getKills(Creatura p);

    List<Creatura> getCreatures();

    Area getAreaById(String id);

    int getHealth(Creatura p);

    String getDisplayName(String oggetto);

    Set<Creatura> getCompanions();

    float getRegionRatio(String oggetto);

    int getDefense(Creatura p);

    Party getParty();

    float getRegionInfluence(String id);

    List<Creatura> getNearby(Creatura selected);

    boolean isGameOver();

    int getAttack(Creatura p);

    String getDescription(String oggetto);

    Mossa[] getMoves();

    int getCount(String oggetto);

    int getInitiative(Creatura e);

    Combat getCombat();

    int getCombatRound();

    int getHitPoints(Creatura c);

    /**
     * Write counterpart of getActiveQuestId.
     */
    void setActiveQuestId(String loc);

    double getDifficulty();

    String getNameOf(String xpSkills);

    MossaStileType getMoveStyle(Creatura myPG);

    MossaStileType getPreferredStyle(Creatura e);

    void setLanguageCode(String string);

    int[] getMapSize();

    double getPrimaryAlignment();

    int getMaxHp(Creatura p);

    boolean isVisited(String mappaNomeFile);

    double getSecondaryAlignment();

    float getMoveCost(Creatura entita);

    float getMovePoints(Creatura pg);

    /**
     * Returns the Partita object, through which callers reach the session's live collections and
     * fields directly.
     */
    Partita getSession();

    List<MapIndexJson> getMapIndex();

    void swapWeapons(Creatura pTarget);

}
