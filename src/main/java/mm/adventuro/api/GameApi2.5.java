package mm.adventuro.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.attivabili.Attivabile;
import mm.adventuro.attivabili.EventoAttivabile;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Magico;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scritto;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.OstacoloType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;
import mm.adventuro.world.Messaggio;

public class GameApi2 implements GameApi {

	private Partita partita;
	private Random random=new Random(System.currentTimeMillis());
	private Pattern pattern;
	private List<Oggetto> items;
	private Map<ClasseType, int[]> bonusByClasse;
	
	private static int[] baseStamina;

	private static int[] baseUpgradeA;

	private static int[] baseUpgradeC;

	private String cartellaBase;

	private final float attackThreshold;
	private final double baseChance;

	/**
	 * Nel caso sia impostato un mod, lo mergio
	 * ATTENZIONE: tutto quello che arriva dalla mappa può
	 * sovrascrivere il corrispondente messo a default
	 * quindi devo fare questo merge prima
	 */
	private Mappa mergeMappe(String map, String mapMod, Mappa mappa, boolean getDefaults) throws IOException {
		var mappaFinale=AdventuroUtils.loadJson(map, Mappa.class);
		if (mapMod!=null) {
			var mappaModded=AdventuroUtils.loadJson(mapMod, Mappa.class);
			if (mappaModded.getBackground()!=null) {
				mappaFinale.setBackground(mappaModded.getBackground());
			}
			// sostituisco le aree del mod, prendendo regione e zona
			// dalla mappa base se il mod non le specifica
			if (mappaModded.getAree()!=null) {
				// A mod area replaces the base area with the same id. Mod areas with no matching
				// id are not added.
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
			if (mappaModded.getAttivabili()!=null)
				for (Attivabile att:mappaModded.getAttivabili()) {
					// Each attivabile goes to the first area with its id. If no area matches, it
					// is ignored.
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
			if (mappaModded.getDialoghiAdd()!=null)
				for (Dialogo dialogo:mappaModded.getDialoghiAdd()) {
					scroll : for (Dialogo dialogo1:mappaFinale.getDialoghi()) {
						if (dialogo1.getId().equals(dialogo.getId())) {
							// A null description keeps the base text. Options are always appended.
							if (dialogo.getDescrizione()!=null) {
								dialogo1.setDescrizione(dialogo.getDescrizione());
							}
							dialogo1.addOpzioni(dialogo.getOpzioni());
							break scroll;
						}
					}
				}
			mappaFinale.addCreature(mappaModded.getCreature());
			mappaFinale.addDialoghi(mappaModded.getDialoghi());
			// Rimappo i dialoghi nelle opzioni
			if (mappaFinale.getDialoghi()!=null) {
				for(var dia:mappaFinale.getDialoghi()) {
					for(var op:dia.getOpzioni()) {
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
			if (mappaModded.getMoveMessaggi()!=null) {
				if (mappaFinale.getMoveMessaggi()!=null) {
					// Base messages come first, mod messages after.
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
		// From the given map, only objects and creatures whose id is not already in the merged map
		// are added.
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
		// Defaults come last, so anything already merged in is kept alongside them.
		if (getDefaults)
			loadDefaults(mappaFinale);
		return mappaFinale;
	}
	
	private void scatterMobs(List<Creatura> party, Combat combat) {
		// Each axis moves by up to step in a random direction (-1, 0 or +1). With lato 100 and 4
		// creatures, step = 100*0.4/4*0.5 = 5.
		var step=combat.getLato()*0.4f/party.size()*0.5f;
		for(var p:party) {
			// pos is the array held in the map, so the moves apply in place. x and y are saved so
			// a move can be undone.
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
					// "Too close" means within 3 units on both axes. After 3 rejected tries the
					// creature keeps its last position.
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
	
	private void addObstacles(List<Creatura> party, Combat combat,
			OstacoloType[] ostacoli, int quanti, float lato, int min, int max) {
		var gruppi=0;
		// gruppi records which layout was chosen, and the obstacle counts depend on it.
		switch (random.nextInt(5)) {
			case 0:
				placeCreaturesInRows(party, combat);
				gruppi=1;
			break;
			case 1:
				placeMobsRanged(party, combat);
				gruppi=2;
			break;
			case 2:
				placeMobsMelee(party, combat);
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
			// With quanti 10, howMany is 6 to 10. quanti must be at least 2, since nextInt needs a
			// positive bound and quanti/2 is that bound.
			howMany=random.nextInt(quanti/2)+quanti/2+1;
			if (gruppi==1||gruppi==2) {
				// Row and ranged layouts put most obstacles in the centre square from lato/4 to
				// 3*lato/4. With howMany 10 that is 9 central obstacles, then (int)(10*0.2+1) = 3
				// placed anywhere.
				for (var i=0;i<howMany*0.8+1;i++) {
					var ostacolo=ostacoli[random.nextInt(ostacoli.length)];
					combat.getOstacoli().add(new Ostacolo(ostacolo, (int)(lato/4f+(random.nextDouble()*lato/2)), 
							(int)(lato/4f+(random.nextDouble()*lato/2)), random.nextInt(max-min)+min));
				}
				howMany=(int)(howMany*0.2+1);
			}
			else if (gruppi==5) {
				// The mixed layout puts half plus one in the centre. With howMany 10 that is 6
				// central, then 6 anywhere.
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
	
	private void distributeRewards(CombatResult result) {
		var px=getCombat().getPX();
		var chiLoFa=partita.getParty();
		var party=chiLoFa.get();
		// Integer division drops the remainder. 100 px over 3 members gives 33 each.
		var ppx=px/party.length;
		Set<String> partyid=new HashSet<>();
		for (var p:party) {
			partyid.add(p.getId());
			// Dead or starving members get no XP and no entry in the result.
			if (!p.isDead()&&!(p.getSazio()<=0)) {
				grantXp(p, ppx);
				result.getCreatureValues().put(p, ppx);
			}
		}
		// Accodo i companion
		var companions=partita.getCompanionsFound();
		// Companions outside the party get the same share whatever their state.
		for (var p:companions) {
			if (!partyid.contains(p.getId()))
				grantXp(p, ppx);
		}
		int rnd;
		// Gold base lies between ppx/10 and ppx/2. It is then scaled by 1 plus half the better of
		// Rubare and Scassinare. With ppx 33 the base is 3 to 15.
		rnd=(ppx==0?0:(ppx/10+random.nextInt(ppx/2-ppx/10)));
		var oro=(int)(rnd+rnd*Math.max(partita.getParty().getMigliorValore(AbilitaType.Rubare),
				partita.getParty().getMigliorValore(AbilitaType.Scassinare))*0.5);
		partita.getParty().setOro(partita.getParty().getOro()+oro);
		// The result fields carry reward values: damage holds gold, health fame, mana reputation
		// and turn provisions.
		result.setDamageDealt(oro);
		float mor= getCombat().getMobLevel()/getParty().getLivelloMedio();
		float mod=Math.min(1f, mor);
		result.setHealthDelta(aggiungiFama(Float.valueOf(0.05f*mod)));
		result.setManaDelta(adjustReputazione(Float.valueOf(0.1f*mod)));
		int prov=(int)(partita.getParty().getMigliorValore(AbilitaType.Cacciare)*getCombat().getMobs().size());
		result.setTurn(prov);
		// Provisions are capped at getTurn().
		partita.getParty().setProvviste(Math.min(prov+partita.getParty().getProvviste(), getTurn()));
		var chance=0.21f-partita.getParty().getLivelloMedio()+partita.getParty().getMigliorValore(AbilitaType.Cercare)*0.2;
		// The loot chance never drops below 5%.
		if (random.nextFloat()<Math.max(0.05f, chance)) {
			var oggetto=createLootItem(getCombat().getMobLevel());
			partita.getParty().getEquip().add(oggetto);
			result.getItems().add(oggetto);
		}
	}
	
	private void placeMobs(Combat combat, int i, int side, float x, float y, float xStep, float yStep) {
		// side is an exclusive end index. Mobs i to side-1 are placed on a line from (x, y), one
		// step apart.
		for (int j=i;j<side;j++) {
			var cre=combat.getMobs().get(j);
			combat.getMapPosition().put(cre, new float[] {x, y});
			x+=xStep;
			y+=yStep;
		}
	}
	
	private void translateDialogo(Dialogo dialogo, Dialogo dia) {
		translateDialogoTree(dialogo, dia, new HashSet<>());
	}
	
	private void translateDialogoTree(Dialogo dialogo, Dialogo dia, Set<String> seen) {
		// seen stops cycles in the dialogue graph. Each dialogue is translated once, even if
		// several options lead to it.
		if (dialogo==null||dia==null||seen.contains(dialogo.getId()))
			return;
		seen.add(dialogo.getId());
		dialogo.setDescrizione(getNameOf(dia.getDescrizione()));
		// The translated tree is walked alongside the source, option by option, up to the shorter
		// of the two lists.
		for(var i=0;i<dia.getOpzioni().length&&i<dialogo.getOpzioni().length;i++) {
			var op=dia.getOpzioni()[i];
			var opzione=dialogo.getOpzioni()[i];
			opzione.setTesto(getNameOf(op.getTesto()));
			if (opzione.getNext()!=null)
				translateDialogoTree(opzione.getNext().getDialogo(), op.getNext().getDialogo(), seen);
			if (opzione.getCheckAzione()!=null) {
				// Once checkAzione is set, both the OK and the KO branch are expected on both
				// trees.
				translateDialogoTree(opzione.getCheckAzione().getAzioneOK().getDialogo(), 
						op.getCheckAzione().getAzioneOK().getDialogo(), seen);
				translateDialogoTree(opzione.getCheckAzione().getAzioneKO().getDialogo(), 
						op.getCheckAzione().getAzioneKO().getDialogo(), seen);
			}
			
		}
	}
	
	private void grantXp(Creatura creatura, int px) {
		// An extra half of px is added per unit of time scale. With px 40 and scale 1, 60 is
		// added.
		var ptt = (int) (px * getTimeScale() * 0.5);
		creatura.setPx(ptt+px+creatura.getPx());
		// A loop, so one large grant can raise several levels.
		while (getBonus(creatura.getLivello()+1)<=creatura.getPx()) {
			creatura.setLivello(creatura.getLivello()+1);
		}
	}
	
	private void translateCreatura(Creatura creatura, Creatura creat, Mappa mappaFinale) {
		if (creatura==null||creat==null)
			return;
		creatura.setBackground(getNameOf(creat.getBackground()));
		mergeOggetti(creatura, creat, mappaFinale);
	}
	
	private void relinkEquipment(Creatura creatura, Mappa mappaFinale) {
		for (var ogg:new Oggetto[] { creatura.getArmatura(), 
				creatura.getArma(), creatura.getOffHand(), 
				creatura.getScudo(), creatura.getBackArma(),
				creatura.getBackOffHand(), creatura.getBackScudo()})
			if (ogg!=null) {
				var ogg1=mappaFinale.getOggetto(ogg.getId());
				// Magic items with a bonus stat may carry a numeric suffix on their id. The lookup
				// falls back to the id without it.
				if (ogg1==null&&ogg instanceof Magico&&((Magico)ogg).getBonusStat()!=null)
					ogg1=mappaFinale.getOggetto(AdventuroUtils.stripNumericSuffix(ogg.getId()));
				translateOggetto(ogg, ogg1);
			}
	}

	private void translateOggetto(Oggetto oggetto, Oggetto oggetto1) {
		if (oggetto==null||oggetto1==null)
			return;
		var suf="";
		if (oggetto instanceof Magico&&((Magico)oggetto).getBonusStat()!=null) {
			// Keeps the modifier part of the current name and appends it after the translated name
			// with a space.
			var suff=AdventuroUtils.extractModifier(oggetto.getNome());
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
	
	private void consumeResource(Mossa mossa2, InfoCreaturaCombat icc2) {
		var cost=0f;
		// Moving without armour halves the stamina drained. Only the stamina case applies this
		// factor.
		if (mossa2.isMovimento()&&icc2.getCreatura().getArmatura()==null) {
			cost=0.5f;
		}
		switch (mossa2.getConsumoTipo()) {
			case Salute:
				// The amount used is capped at the current value in slot 1 of the pool.
				icc2.setConsumoUsato(Math.min(icc2.getCreatura().getStats().getSalute()[1],mossa2.getConsumo()));
				icc2.getCreatura().getStats().getSalute()[1]-=icc2.getConsumoUsato();
				if (icc2.getCreatura().getStats().getSalute()[1]<0) {
					icc2.getCreatura().getStats().getSalute()[1]=0;
				}
				break;
			case Stamina:
				icc2.setConsumoUsato(Math.min(icc2.getCreatura().getStats().getStamina()[1],mossa2.getConsumo()));
				icc2.getCreatura().getStats().getStamina()[1]-=icc2.getConsumoUsato()*(1-cost);
				if (icc2.getCreatura().getStats().getStamina()[1]<0) {
					icc2.getCreatura().getStats().getStamina()[1]=0;
				}
				break;
			case Concentrazione:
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

	private void loadDefaults(Mappa mappaFinale) throws IOException {
		// Path is default/oggetti.txt, or default/<cartellaBase>/oggetti.txt when a base folder is
		// set.
		var oggetti=AdventuroUtils.loadJson("default/"+
				(cartellaBase==null?"":cartellaBase+"/")
				+"oggetti.txt", Oggetto[].class);
		// A HashSet drops entries only as far as Oggetto equality treats them as equal. The
		// resulting array order follows the set, not the files.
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
		// Moves come only from the defaults and replace those on the game.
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

}
