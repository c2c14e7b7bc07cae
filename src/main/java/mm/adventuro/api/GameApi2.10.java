package mm.adventuro.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.adventuro.api.results.AttesaResult;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.dialogs.CheckAzioneOpzione;
import mm.adventuro.dialogs.CheckOpzione;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.AttesaEsitoType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Orario;

public class GameApi2 implements GameApi {
  private Partita partita;
  private List<Armatura> armature;
  private List<Scudo> scudi;
  private Random random = new Random(System.currentTimeMillis());
  private final float attackThreshold;
  private final double baseChance;
  private Map<ClasseType, Object[][]> classTables;
  private Map<ClasseType, AbilitaType[]> abilitaPerClasse;
  private Map<ClasseType, int[]> bonusByClasse;
  private boolean loaded;
  private List<Oggetto> items;
  private Pattern pattern;

  /**
   * maxL is the longest attack range among all combatants that still fits in the side length, and
   * never less than the DISTANZA_1 value of 40. Mobs ring the center at distance maxL / 2.
   */
  private void placeCreatures(List<Creatura> m, Combat combat) {
    double maxL = getRangeBonus(PortataType.DISTANZA_1);
    for (Creatura creatura : combat.getMobs()) {
      double bonus = getAttackRange(creatura);
      if (bonus > maxL && bonus <= combat.getLato())
        maxL = bonus; 
    } 
    for (Creatura c : m) {
      double bonus = getAttackRange(c);
      if (bonus > maxL && bonus <= combat.getLato())
        maxL = bonus; 
    } 
    // size / 8 is integer division, so the offset only grows every 8 mobs. With 6 mobs it is 0.
    float xStart = combat.getLato() / 2.0F - combat.getMobs().size() / 8 * 5.0F;
    float yStart = (float)(combat.getLato() / 2.0F + maxL / 2.0D);
    // Group boundaries are (int)(k * step), capped at the mob count. With 6 mobs, step is 1.5 and
    // the groups end at 1, 3, 4 and 6.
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
    // The party forms a row 5 apart around the center. With 3 members, x is lato/2 - 5, lato/2 and
    // lato/2 + 5 (size / 2 is integer division).
    xStart = combat.getLato() / 2.0F - m.size() / 2 * 5.0F;
    yStart = combat.getLato() / 2.0F - 1.25F;
    for (Creatura creatura : m) {
      combat.getMapPosition().put(creatura, new float[] { xStart, yStart });
      xStart += 5.0F;
    } 
  }

  private boolean isTwentiethRound(int round) {
    return (round % 20 == 0);
  }

  private boolean isHealing(MossaEffettoType me) {
    return (me == MossaEffettoType.RECUPERO_SALUTE || me == MossaEffettoType.RECUPERO_SALUTE_PARTY);
  }

  /**
   * Returns {Integer damage, Boolean critical, Arma}, where the Arma is the main hand, else the
   * off-hand, else null. Unarmed damage starts at 1.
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
    // Dual styles add the off-hand's damage, or 1 when the off-hand is empty.
    danno = (ick.getMossa().getStile() == MossaStileType.MISCHIA_MISCHIA || (ick
        .getMossa().getStile() == MossaStileType.NATURALE && creatura
        .getOffHand() != null)) ? ((creatura
        .getOffHand() == null) ? (1 + danno) : (creatura
        .getOffHand().getDanno() + danno)) : danno;
    danno = (int)(danno * (ick.getConsumoUsato() / ick.getMossa().getConsumo()));
    // Imbalance divides damage by (value / 5 + 1): 12 damage at imbalance 10 becomes 12 / 3 = 4.
    if (ick.getCreatura().getStats().getSbilanciamento()[1] > 0.0D)
      danno = (int)(danno / (ick.getCreatura().getStats().getSbilanciamento()[1] / 5.0D + 1.0D)); 
    // no weapon is given for the reach check, so every attack gets the melee bonus
    Arma armaUsata = null;
    // Since armaUsata is null, every attack takes this branch: e.g. muscoli 4 on 10 damage adds 2,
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
      // The MAGO multiplier comes before the intellect bonus, so the bonus is computed on the
      // already multiplied damage.
      if (creatura.getClasse() != null && creatura.getClasse() == ClasseType.MAGO)
        danno = (int)AdventuroUtils.preciseMultiply(danno, 1.5F); 
      danno += (int)AdventuroUtils.preciseMultiply(ick.getCreatura()
          .getStats().getIntelletto() * danno, 0.05F);
    } 
    float consumoRatio = 1.0F;
    boolean isDaAlle = false;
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
      // An armored target that is not flanked scales the crit chance by getMoveCost(t). A flanked
      // or unarmored target leaves it at 1.
      consumoRatio = (!isDaAlle && t.getArmatura() != null) ? getMoveCost(t) : 1.0F;
    } 
    float critico1 = (creatura.getArma() != null) ? creatura.getArma().getCritico() : 0.0F;
    // MISCHIA_MISCHIA uses the higher crit value of the two hands.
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
    // Flanking always crits. Otherwise a roll is made, and only when a main-hand weapon is held.
    // The multiplier comes from getBaseMana of the attacker's class.
    if (isDaAlle || (creatura.getArma() != null && this.random.nextDouble() <= consumoRatio * critico1)) {
      danno *= getBaseMana(creatura.getClasse());
      isDaAlle = true;
    } 
    Arma arma = (creatura.getArma() != null) ? creatura.getArma() : ((creatura
      .getOffHand() != null) ? creatura.getOffHand() : null);
    return new Object[] { Integer.valueOf(danno), Boolean.valueOf(isDaAlle), arma };
  }

  private int previous(int count) {
    return count - 1;
  }

  /**
   * Mobs sit in evenly spaced cells near the top edge, and the party spreads across the middle
   * half near the bottom. With lato 100 and 4 mobs, the mobs are at x 12.5, 37.5, 62.5, 87.5 and y
   * 95. Two party members are at x 37.5 and 62.5, y 5.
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
   * The four current values are read before the rebuild resets them, and are written back only
   * when includePersonale is set, before growth is applied.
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
    applyStatGrowth(creatura, includePersonale);
  }

  private boolean isAreaDamage(MossaEffettoType me) {
    return (me == MossaEffettoType.DANNO_AREA || me == MossaEffettoType.DANNO_ARMA_x2_AREA || me == MossaEffettoType.SBILANCIA_AREA || me == MossaEffettoType.DANNO_ARMA_VELENO_AREA);
  }

  /**
   * True when any effect in the three lists passes isDifensivo. getEffetti is read without a null
   * check; the other two lists may be null.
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

  private boolean hasStatusEffect(Mossa mossa) {
    for (MossaEffettoType effect : mossa.getEffetti()) {
      if (isDamageEffect(effect))
        return true;
    } 
    if (mossa.getEffettiCondizione() != null)
      for (MossaEffettoType effect : mossa.getEffettiCondizione()) {
        if (isDamageEffect(effect))
          return true;
      }  
    if (mossa.getEffettiSuccesso() != null)
      for (MossaEffettoType effect : mossa.getEffettiSuccesso()) {
        if (isDamageEffect(effect))
          return true;
      }  
    return false;
  }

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
      case SOLDATO_DI_ROMA:
        r = MossaStileType.MISCHIA_SCUDO;
        break;
      case VAMPIRO_SIGNORE:
        r = MossaStileType.SANGUE;
        break;
      case DRAGONE_CORROTTO:
        r = MossaStileType.DUE_MANI;
        break;
      case NEMICO_ANTICO:
        r = MossaStileType.DUE_MANI;
        break;
      case DRAGO:
        r = MossaStileType.FUOCO;
        break;
      default:
        r = null;
        break;
    } 
    return r;
  }

  /**
   * Only the first SCUDO or MISCHIA_SCUDO entry decides the result. The class must have an entry
   * in classTables.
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

  private String formatText(String text) {
    String t = text.replaceAll("\\$PC_NAME", this.partita.getParty().getPc().getNome())
      .replaceAll("\\$AREA_NAME", (getCurrentArea() == null) ? "" : getCurrentArea().getNome())
      .replaceAll("\\$REGION_NAME", (getCurrentArea() == null) ? "" : getCurrentArea().getRegione().getNome());
    SessoType sex = this.partita.getParty().getPc().getSesso();
    Matcher matcher = this.pattern.matcher(t);
    // The matcher keeps scanning the text it was created on. Each match replaces every occurrence
    // of group 1 with group 2 for SessoType.M, otherwise with group 3.
    for (; matcher.find(); t = t.replace(matcher.group(1), (sex == SessoType.M) ? matcher.group(2) : matcher.group(3)));
    return t;
  }

  /**
   * Search order: items equipped on party members, then the game, then the party inventory.
   * Removal from the party is always attempted.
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

  @Override
  public List<String> getNotes() {
    return AdventuroUtils.listAndPruneFiles("saves_adventuro", 6);
  }

  public ArmaturaType armorTypeOf(Creatura creatura) {
    return (creatura.getClasse() == null) ? ArmaturaType.PESANTE : 
      getArmorType(creatura.getClasse());
  }

  @Override
  public boolean isPaused() {
    // True for hours 8 through 19.
    return (this.partita.getOrario().getOra() < 20 && this.partita
      .getOrario().getOra() > 7);
  }

  @Override
  public float getVolume() {
    return 2.5F;
  }

  @Override
  public String getPlayerName() {
    return (this.partita == null) ? null : this.partita.getNome();
  }

  @Override
  public int getTurn() {
    // A party with a carro gives 100. Otherwise it is 10 per companion plus 10, so 3 companions
    // give 40.
    return (this.partita == null) ? 10 : (
      this.partita.getParty().isCarro() ? 100 : (
      10 * ((this.partita.getParty().getCompanions() == null) ? 0 : 
      this.partita.getParty().getCompanions().size()) + 10));
  }

  @Override
  public int getDay() {
    // A carro gives 25000. Otherwise it is 2500 per party member, so 3 companions give 10000.
    return (this.partita == null) ? 2500 : (
      this.partita.getParty().isCarro() ? 25000 : (2500 * ((
      this.partita.getParty().getCompanions() == null) ? 1 : 
      (this.partita.getParty().getCompanions().size() + 1))));
  }

  @Override
  public int getHour() {
    return 3;
  }

  @Override
  public boolean isNight() {
    return (this.partita != null);
  }

  @Override
  public void advanceTurn() {
    this.partita = null;
  }

  @Override
  public boolean isCombatActive() {
    return (this.partita == null) ? false : isVittoriaFinale();
  }

  @Override
  public String getLanguageCode() {
    return (this.partita == null || this.partita.getMissioneTracked() == null) ? null : this.partita.getMissioneTracked();
  }

  @Override
  public float getProgress() {
    return 8.0F;
  }

  @Override
  public double getTotalGold() {
    return 25.0D;
  }

  /**
   * True only when a combat that allows retreat is on and the uncaptured levels total less than
   * half the captured ones (integer division). Captured levels 9 allow at most 3.
   */
  @Override
  public boolean isDebug() {
    int sum = 0;
    int y = 0;
    if (!isOver() || !getCombat().isCanRetreat())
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

  @Override
  public boolean isSoundOn() {
    int sum = 0;
    int y = 0;
    if (!isOver())
      return false; 
    for (Creatura creatura : getCombat().getCreature()) {
      if (isCaptured(creatura)) {
        y = creatura.getLivello() + y;
        continue;
      } 
      sum = creatura.getLivello() + sum;
    } 
    // Here the uncaptured total must exceed twice the captured one.
    return (sum > y * 2);
  }

  @Override
  public CombatResult getCurrentStatus() {
    if (!isOver())
      return new CombatResult(APIErrorResultType.NESSUN_COMBAT_IN_CORSO); 
    // Leaving is refused after round 1 or when isDebug is false. The result is finalized before
    // the combat is concluded and cleared.
    if (getCombat().getRound() > 1 || !isDebug())
      return new CombatResult(APIErrorResultType.COMBAT_NON_RINUNCIABILE); 
    CombatResult result = new CombatResult(APIErrorResultType.OK);
    finalizeResult(result);
    concludiCombattimento(false, false, result);
    this.partita.setCombat(null);
    return result;
  }

  @Override
  public String[] getSaveFiles() {
    if (isOver()) {
      Set<String> set = new HashSet<>();
      for (Creatura creatura : getCombat().getMobs()) {
        if (!isCaptured(creatura))
          set.add(creatura.getNome()); 
      } 
      // Returns null rather than an empty array when no uncaptured mob is left. Duplicate names
      // appear once.
      if (set.size() == 0)
        return null; 
      String[] toret = new String[set.size()];
      set.toArray(toret);
      return toret;
    } 
    return null;
  }

  @Override
  public boolean isPartySated() {
    // Stays true when there is no party. A single member under 1.0 makes it false.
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

  public String[] getPartyIds() {
    // Index 0 is the player character and the companions follow in list order. This assumes get()
    // holds exactly pc plus companions.
    String[] ids = new String[this.partita.getParty().get().length];
    ids[0] = this.partita.getParty().getPc().getId();
    for (int i = 1; i < ids.length; i++)
      ids[i] = ((Creatura)this.partita.getParty().getCompanions().get(i - 1)).getId(); 
    return ids;
  }

  public boolean isSmallParty() {
    return (this.partita != null && (this.partita.getParty().getCompanions() == null
      || this.partita.getParty().getCompanions().size() <= 3));
  }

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

  @Override
  public int getLevelCost(int cost) {
    // Halved by the best Dialettica value: 0.4 on a cost of 100 gives 100 - 20 = 80.
    return cost - (int)(this.partita.getParty()
      .getMigliorValore(AbilitaType.Dialettica) * cost * 0.5D);
  }

  public int getStyleLevel(Creatura creatura, MossaStileType stile) {
    return styleLevelOf(creatura.getClasse(), stile);
  }

  public int styleLevelOf(ClasseType classeType, MossaStileType stile) {
    if (classeType != null) {
      for (Object[] l : this.classTables.get(classeType)) {
        if ((MossaStileType)l[0] == stile)
          return ((Integer)l[1]).intValue(); 
      } 
      // A class without an entry for the style gives 0. A creature without a class gives 3.
      return 0;
    } 
    return 3;
  }

  @Override
  public Object evaluateAction(CheckAzioneOpzione check) {
    return (check == null) ? null : risolviCheck((CheckOpzione)check);
  }

  @Override
  public List<Mossa> getMovesFor(Creatura creatura, boolean rangedOnly) {
    List<Mossa> result = new ArrayList<>();
    for (String mossaID : creatura.getMosseID()) {
      Mossa m = getMoveById(mossaID);
      // Only attack moves are returned. getMoveById must find every listed id.
      if (m.isAttacco() && (!rangedOnly || isStileValido(creatura, m.getStile())))
        result.add(m); 
    } 
    return result;
  }

  @Override
  public List<Creatura> findTargets(Creatura caster, boolean enemiesOnly, boolean alliesOnly, boolean includeSelf, Float range) {
    if (this.partita == null || !isOver())
      return null; 
    // A missing range is passed on as -1.
    range = (range == null) ? Float.valueOf(-1.0F) : range;
    List<Creatura> nearby = getCombat().getCreatureVicino(caster, range.floatValue(), !enemiesOnly);
    List<Creatura> target = new ArrayList<>();
    boolean isCaster = isCaptured(caster);
    for (Creatura creatura : nearby) {
      if (creatura.isDead())
        continue; 
      // Sides are only compared when a side filter is set; otherwise isCreatura stays false.
      boolean isCreatura = ((enemiesOnly || alliesOnly) && isCaptured(creatura));
      if (enemiesOnly && isCreatura == isCaster)
        continue; 
      if (alliesOnly && isCreatura != isCaster)
        continue; 
      // The caster itself is added whenever enemiesOnly is false, skipping the visibility check.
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

  @Override
  public AttesaResult getTimeInfo(Orario durata) {
    AttesaResult esito = null;
    if (this.partita != null) {
      double p = getPericolositaIncontro();
      if (this.random.nextDouble() <= p) {
        // The encounter size runs from n to 3n - 1 mobs for n party members, so a party of 3 meets
        // 3 to 8.
        this.partita.setCombat(creaCombat((Creatura)null, getCurrentArea().getZona().getMobsID(), getPartyIds().length, this.random
              .nextInt(getPartyIds().length * 2) + getPartyIds().length, false, (String)null));
        this.partita.getCombat().setCanRetreat(true);
        esito = new AttesaResult(AttesaEsitoType.INCONTRO);
      } else {
        // Time only advances when no encounter is rolled.
        this.partita.getOrario().add(durata);
        esito = (AttesaResult)finalizeResult(new AttesaResult(AttesaEsitoType.OK));
      } 
    } 
    return esito;
  }
}
