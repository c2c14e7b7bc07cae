package mm.adventuro.api;

import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.InfoCuraFatta;
import mm.adventuro.api.combat.InfoDannoCausato;
import mm.adventuro.api.combat.InfoRecuperoCausato;
import mm.adventuro.api.combat.MossaUtilizzo;
import mm.adventuro.attivabili.EventoAttivabile;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.enums.ValoreType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Mappa;

public class GameApi2 implements GameApi {
  private Partita partita;
  //
  private List<Oggetto> items;
  //
  private List<Armatura> armature;
  //
  private Random random = new Random(System.currentTimeMillis());
  private boolean loaded;
  private final float attackThreshold;

  private Pattern pattern;

  private void raccogliOggetti(Mappa mappa, Creatura c) {
    // items is a shared scratch list, emptied on every call. Only the seven equipped slots are
    // dropped on the map, in this order, and nothing is added when all of them are empty.
    items.clear();
    // solo gli oggetti attualmente indossati
    if (c.getArma() != null) {
      items.add(c.getArma());
    }
    if (c.getOffHand() != null) {
      items.add(c.getOffHand());
    }
    if (c.getScudo() != null) {
      items.add(c.getScudo());
    }
    if (c.getArmatura() != null) {
      items.add(c.getArmatura());
    }
    if (c.getBackOffHand() != null) {
      items.add(c.getBackOffHand());
    }
    if (c.getBackArma() != null) {
      items.add(c.getBackArma());
    }
    if (c.getBackScudo() != null) {
      items.add(c.getBackScudo());
    }
    if (items.size() != 0) {
      Oggetto[] os = new Oggetto[items.size()];
      items.toArray(os);
      mappa.addOggetti(os);
    }
  }

  private void concludiCombattimento(boolean giocatoreMorto,
      boolean duePc,
      CombatResult result) {
    boolean addestramento = partita.getCombat().isAddestramento();
    // If the player died outside training, the whole party loop is skipped: no hunger change, no
    // dead list and no baseline saved. In training the loop runs but hunger is left untouched.
    if (!giocatoreMorto || addestramento) {
      for (Creatura creatura : partita.getParty().get()) {
        if (creatura.isDead() && !addestramento) {
          // A dead creature keeps a tenth of its sazio, so 0.5 becomes 0.05.
          creatura.setSazio(AdventuroUtils.preciseMultiply((float) creatura.getSazio(),
              0.1f));
        } else if (creatura.getSazio() > 0 && !addestramento) {
          // A living creature loses a random amount below 0.1 but never drops under 0.01, so 0.5
          // ends between 0.4 and 0.5.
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
      // Only a surviving player in a fight that is not duePc stores "true".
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
   * True when the creature's level in the move's style is at least the move's required level.
   */
  private boolean livelloMossaRaggiunto(InfoCreaturaCombat ic) {
    return getLivelloStile(ic.getCreatura(), ic.getMossa().getStile()) >= ic
        .getMossa().getLivello();
  }

  private boolean applicaMossa(InfoCreaturaCombat ic, int cr) {
    // Nothing happens when there is no info or its end round has not been reached yet, and false
    // is returned.
    boolean attivato = !(ic == null || cr < ic.getEndRound());
    if (attivato) {
      UsoMossaEsitoType esito = UsoMossaEsitoType.OK;
      // una creatura in recupero non riesce a eseguire la mossa
      if (ic.getStato() == StatoCreaturaType.RECUPERO) {
        esito = UsoMossaEsitoType.FALLIMENTO;
      } else {
        Mossa m = ic.getMossa();
        // The assignment inside the condition stores the validation result in esito, so a failed
        // validation reaches setUsoMossaEsito unchanged. Validation runs only for attacks and
        // spells. A null move applies no effects and keeps OK.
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
            // Conditional effects run whatever the general outcome was, and their results are
            // ignored.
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
                // Success effects are applied to the caster itself, not to the move's params.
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
        // Only a successful move heals a necromancer by the consumption it used. The heal is
        // listed, truncated to int, only when healCreatura returns true.
        if (ic.getCreatura().getClasse() != null &&
            ic.getCreatura().getClasse() == ClasseType.NECROMANTE) {
          if (healCreatura(ic.getCreatura(), ic.getConsumoUsato())) {
            ic.getListaCuraFatta().add(new InfoCuraFatta(
                ic.getCreatura(),
                (int) ic.getConsumoUsato()));
          }
        }
      }
      // A creature whose current unbalance is still above zero stays in the info map with a later
      // end round. Every other creature is removed, so this move is not processed again.
      if (ic.getStato() == StatoCreaturaType.SBILANCIATO
          && !(ic.getCreatura().getStats().getSbilanciamento()[1] <= 0)) {
        ic.setEndRound(getCombatRound()
            + computeDelayedTurns(ic.getCreatura()));
      } else {
        getCombat().getMapInfo().remove(ic.getCreatura());
      }
      // applica il cooldown alla mossa
      if (ic.getMossa() != null) {
        // Halving uses integer division. A cooldown of 5 becomes 2 for a druid, so a move used at
        // round 10 is stored with round 12.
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
   * Applies one effect. A false result means the effect could not act: a missing target, an
   * unbalance that could not be applied, or a counterattack with nobody to hit. Effect types not
   * listed here count as applied.
   */
  private boolean applicaEffetto(InfoCreaturaCombat ic,
      MossaEffettoType me,
      int valore,
      Object params) {
    Creatura creatura = ic.getCreatura();
    switch (me) {
      case SELF_SBILANCIATO:
        if (!applicaSbilanciamento(creatura, valore, ic)) {
          return false;
        }
        break;
      case SELF_SBILANCIATO_COMPLETO:
        // Always uses the full value 100 and ignores valore.
        if (!applicaSbilanciamento(creatura, 100, ic)) {
          return false;
        }
        break;
      case ATTACCO_ARMA: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // computeDamage returns the damage, the double-attack flag and the weapon used, which may
        // be null.
        Object[] rv = computeDamage(ic);
        int danno = (int) rv[0];
        boolean doppioAttacco = (boolean) rv[1];
        // calcola il danno
        double riuscito = infliggiDanno(target, danno, false);
        // The weapon hit is attempted only on a double attack.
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
        // Unbalance never goes down here. The scaled value, rounded down to a step of 1.0,
        // replaces the current one only when it is larger.
        target.getStats().getSbilanciamento()[1] = Math.max(
            AdventuroUtils.roundDown(
                AdventuroUtils.multiply(valore,
                    scaleByArmatura(target,
                        getExperience(creatura))),
                1.0),
            target.getStats()
                .getSbilanciamento()[1]);
      }
        break;
      case STAMINA_RECUPERATA:
        /**
         * sottrae stamina ai bersagli colpiti
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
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
      case CONCENTRAZIONE_RECUPERATA:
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
      case SBILANCIA_TARGET: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        InfoCreaturaCombat ic2 = (InfoCreaturaCombat) getCombat()
            .getMapInfo().get(target);
        // Only a target caught while moving is forced into recovery. Targets in other states are
        // left untouched.
        if (ic2 != null && ic2
            .getStato() == StatoCreaturaType.MOVIMENTO) {
          ic2.setStato(StatoCreaturaType.RECUPERO);
          ic.getListaRecuperoCausato().add(new InfoRecuperoCausato(
              ic2.getCreatura()));
        }
      }
        break;
      case DRENA_STAMINA: {
        /**
         * drena stamina dal target
         */
        ic.addRecuperoStam(drainStamina(ic, valore));
      }
        break;
      case DRENA_CONCENTRAZIONE: {
        /**
         * drena concentr dal target
         */
        ic.addRecuperoConc(drainConcentrazione(ic, valore));
      }
        break;
      case DRENA_EQUILIBRIO: {
        /**
         * drena equil dal target
         */
        ic.addRecuperoEquil(drainEquilibrio(ic, valore));
      }
        break;
      case CURA_ALLEATO: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // la cura viene influenzata dalle proprie stats
        float amount = (float) valore;
        // Medicine adjusts the base value first, then a priest gets 1.5 times the result: if
        // medicine leaves 20, a priest heals 30. The recorded heal is truncated to int.
        amount = calcolaCuraMedicina(creatura, amount, ic);
        // aumenta la cura del 50% se sacerdote
        if (creatura.getClasse() != null &&
            creatura.getClasse() == ClasseType.SACERDOTE) {
          amount = AdventuroUtils.preciseMultiply(amount, 1.5f);
        }
        healCreatura(target, amount);
        ic.getListaCuraFatta().add(new InfoCuraFatta(target,
            (int) amount));
      }
        break;
      case SBILANCIA_NEMICO_NON_PIENO:
        /**
         * aumenta lo sbilanciamento dei bersagli colpiti (al massimo di 100)
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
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
      case SBILANCIA_AOE: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // prendi la lista delle creature vicine al bersaglio
        List<Creatura> mobs = getCombat().getCreatureVicino(target,
            25.0, true);
        // Experience is read once and used for every nearby creature.
        int exp = getExperience(creatura);
        for (Creatura mob : mobs) {
          mob.getStats().getSbilanciamento()[1] = Math
              .max(
                  AdventuroUtils.roundDown(AdventuroUtils
                      .multiply(valore,
                          scaleByArmatura(mob, exp)),
                      1.0),
                  mob.getStats().getSbilanciamento()[1]);
        }
      }
        break;
      case MOVIMENTO:
        // The destination comes in params as a float array. The starting point is recorded even
        // when no path is found, and in that case the position stays unchanged.
        float[] posizAttu = (float[]) getCombat().getMapPosition()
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
          // A partial spend shortens the move: using 3 of a consumption of 6 passes 0.5 to
          // interpola on each axis.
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
      case AOE: {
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
      case CURA_GRUPPO: {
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
      case EQUILIBRIO:
        /**
         * riporta lo sbilanciamento del soggetto al valore di base
         */
        creatura.getStats().getSbilanciamento()[1] = creatura
            .getStats().getSbilanciamento()[0];
        break;
      case SBILANCIA_COMPLETO: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // calcola il danno del colpo attuale (DAMAGE DEL ROUND
        // PRESENTE)
        Object[] rv = computeDamage(ic);
        // The incoming valore is replaced by twice the computed damage, so 15 becomes 30 before
        // scalaDanno adjusts it for the target.
        valore = (int) rv[0] * 2;
        boolean doppioAttacco = (boolean) rv[1];
        // calcola il danno
        double riuscito = infliggiDanno(target,
            (int) scalaDanno(target, valore), false);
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
      case SBILANCIA_AOE_COMPLETO: {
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
        // The damage is doubled and dealt as is to each nearby creature, without scalaDanno.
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
      case RECUPERA:
        ic.addRecupero(computeRecovery(ic, valore));
        if (ic.getCreatura().getClasse() == ClasseType.PALADINO) {
          // A paladin also heals 1 + level/10 on recovery, so level 25 passes 3.5 to curaSalute.
          int attuale = curaSalute(ic.getCreatura(),
              1 + (ic.getCreatura().getLivello() / 10f));
          ic.getListaCuraFatta()
              .add(new InfoCuraFatta(ic.getCreatura(),
                  attuale));
        }
        break;
      case DRENA_RISORSA_MOSSA:
        /**
         * sottrae ai bersagli colpiti la risorsa consumata dalla loro
         * mossa, oppure metà danno a stamina e metà a concentrazione
         */
        for (InfoDannoCausato ride : ic.getListaDannoCausato()) {
          Creatura tg = ride.getBersaglio();
          if (tg != null) {
            InfoCreaturaCombat info = (InfoCreaturaCombat) getCombat()
                .getMapInfo().get(tg);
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
              // When the target's move uses neither resource, the damage is split by integer
              // halves: 7 damage takes 3 stamina and 3 concentration.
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
      case ATTACCO_ARMA_CAMBIO_X2: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // This effect deals no damage itself. It only breaks a defending target.
        InfoCreaturaCombat info = (InfoCreaturaCombat) getCombat()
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
      case ATTACCO_ARMA_PRONA_X2: {
        /**
         * contrattacca chi sta attaccando questa creatura
         */
        boolean attacco = false;
        for (Creatura target : getCombat().getMapInfo().keySet()) {
          InfoCreaturaCombat info = (InfoCreaturaCombat) getCombat()
              .getMapInfo().get(target);
          // Operator precedence gives three skip conditions. Skip an entry that is neither
          // attacking nor recovering, whose move is neither an attack nor a spell, or whose target
          // is not this creature. The move is read only for entries in ATTACCO or RECUPERO.
          if (info.getStato() != StatoCreaturaType.ATTACCO
              && info.getStato() != StatoCreaturaType.RECUPERO
              || !info.getMossa().isAttacco()
                  && !info.getMossa().isIncanto()
              || (Creatura) info.getParams() != creatura) {
            continue;
          }
          // The counterattack damage is computed from the attacker's own combat info and then
          // dealt back to that same attacker.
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
        // If no creature is targeting this one, the effect counts as failed, which makes the whole
        // move FALLIMENTO in applicaMossa.
        if (!attacco) {
          return false;
        }
      }
        break;
      case ATTACCO_ARMA_STORDISCI: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // calcola il danno
        Object[] rv = computeDamage(ic);
        int danno = (int) rv[0];
        boolean doppioAttacco = (boolean) rv[1];
        // The stun variants pass true both to infliggiDanno and to InfoDannoCausato.
        double riuscito = infliggiDanno(target,
            (int) scalaDanno(target, danno),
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
      case ATTACCO_ARMA_STORDISCI_X2: {
        // colui su cui si attiva l'effetto è nel campo target
        Creatura target = (Creatura) params;
        if (target == null) {
          return false;
        }
        // calcola il danno doppio
        Object[] rv = computeDamage(ic);
        // The damage is doubled before scalaDanno adjusts it for the target.
        int danno = (int) rv[0] * 2;
        boolean doppioAttacco = (boolean) rv[1];
        double riuscito = infliggiDanno(target,
            (int) scalaDanno(target, danno),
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
      case ATTACCO_ARMA_AOE_STORDISCI: {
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
   * An event counts as triggered only when its id maps to a non-null value.
   */
  private boolean eventoInnescato(EventoAttivabile e) {
    return partita.getEventiInnescati().get(e.getId()) != null;
  }
}
