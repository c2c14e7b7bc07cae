/*
 * Holds a set of Area, Creatura, Dialogo, Oggetto, Missione, Locanda, Shop and other arrays, plus
 * plain values such as the start area id and map image size. Getters and setters swap each array
 * whole, while the add methods append a further array onto the one already held, so content can
 * arrive in batches. Lookup methods scan one array for the first element whose id or coordinates
 * match and return null when none does. Derived views, the area bounds and typed lists of objects,
 * are marked JsonIgnore so Jackson skips them; the bounds stay cached until setAree replaces the
 * areas.
 */
package mm.adventuro.world;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.adventuro.attivabili.Attivabile;
import mm.adventuro.attivabili.EventoAttivabile;
import mm.adventuro.dialogs.Dialogo;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.eventi_globali.EventoGlobale;
import mm.adventuro.quest.Missione;

public class Mappa {
    private Area[] aree;
    private Attivabile[] attivabili;
    private String background; //sfondo principale della mappa
    private Messaggio[] combatMessaggi; //messaggi di combattimento
    private Creatura[] creature;
    private Dialogo[] dialoghi;
    private Dialogo[] dialoghiAdd; //dialoghi aggiuntivi
    private EventoAttivabile[] eventi;
    private EventoGlobale[] eventiGlobali; // eventi non specifici per l'area ma riguardanti tutta la mappa
    private Locanda[] locande;
    private String mapFile;
    private int[] mapFilePixelSize; //larghezza e altezza in pixel del file
    private Missione[] missioni;
    private Messaggio[] moveMessaggi; //messaggi per aree di movimento
    private Oggetto[] oggetti;
    private Regione[] regioni;
    private Shop[] shops;
    private String startAreaID; //id area di start del giocatore
    private Zona[] zone;
    
    /**
     * Lazy cache for getBounds; null means not yet computed, and setAree sets it back to null.
     */
    private int[] bounds = null; //un intorno rettangolare della mappa
    
    /**
     * Appends to the held array, ignoring null. If nothing is held yet, the given array itself is
     * kept, so later writes into it show here. Otherwise copyOf grows the array to the combined
     * length, leaving nulls at the end, and arraycopy fills them: 3 held plus 2 given makes 5,
     * with the new ones at indexes 3 and 4. Duplicates are kept.
     */
    public void addCreature(Creatura[] creature) {
        if (creature!=null) {
            if (this.creature==null) this.creature=creature;
            else {
                int len=this.creature.length;
                this.creature=Arrays.copyOf(this.creature,this.creature.length+creature.length,Creatura[].class);
                System.arraycopy(creature,0,this.creature,len,creature.length);
            }
        }
    }

    /**
     * Same append rule as addCreature, for dialoghi only; dialoghiAdd is untouched.
     */
    public void addDialoghi(Dialogo[] dialoghi) {
        if (dialoghi!=null) {
            if (this.dialoghi==null) this.dialoghi=dialoghi;
            else {
                int len=this.dialoghi.length;
                this.dialoghi=Arrays.copyOf(this.dialoghi,this.dialoghi.length+dialoghi.length,Dialogo[].class);
                System.arraycopy(dialoghi,0,this.dialoghi,len,dialoghi.length);
            }
        }
    }

    /**
     * Unlike the other add methods, this always builds a fresh array, old entries first and then
     * the given ones, so the caller's array is never kept. The argument must not be null, because
     * its length is read unchecked; a null held array just counts as empty.
     */
    public void addEventiGlobali(EventoGlobale[] eventiGlobali) {
        List<EventoGlobale> tmp=new ArrayList<EventoGlobale>();
        if (this.eventiGlobali!=null) {
            for (EventoGlobale eg:this.eventiGlobali) tmp.add(eg);
        }
        // Sized for old plus new entries, so 2 held and 3 given make 5.
        this.eventiGlobali=new EventoGlobale[tmp.size()+eventiGlobali.length];
        int count=0;
        for (EventoGlobale eg:tmp) {
            this.eventiGlobali[count]=eg;
            count++;
        }
        // New entries continue from count, after the old ones.
        for (EventoGlobale eg:eventiGlobali) {
            this.eventiGlobali[count]=eg;
            count++;
        }
        
    }

    /**
     * @param locande the locande to add
     */
    public void addLocande(Locanda[] locande) {
        // Same append rule as addCreature: null is ignored, a first array is kept as is, and later
        // ones are copied onto the end.
        if (locande!=null) {
            if (this.locande==null) this.locande=locande;
            else {
                int len=this.locande.length;
                this.locande=Arrays.copyOf(this.locande,this.locande.length+locande.length,Locanda[].class);
                System.arraycopy(locande,0,this.locande,len,locande.length);
            }
        }
    }
    
    /**
     * Appends the same way; the resulting order is the order getMissione scans.
     */
    public void addMissioni(Missione[] missioni) {
        if (missioni!=null) {
            if (this.missioni==null) this.missioni=missioni;
            else {
                int len=this.missioni.length;
                this.missioni=Arrays.copyOf(this.missioni,this.missioni.length+missioni.length,Missione[].class);
                System.arraycopy(missioni,0,this.missioni,len,missioni.length);
            }
        }
    }

    /**
     * Appended objects also show up in getArmature, getArmi and getScudi, which filter this array
     * on each call.
     */
    public void addOggetti(Oggetto[] oggetti) {
        if (oggetti!=null) {
            if (this.oggetti==null) this.oggetti=oggetti;
            else {
                int len=this.oggetti.length;
                this.oggetti=Arrays.copyOf(this.oggetti,this.oggetti.length+oggetti.length,Oggetto[].class);
                System.arraycopy(oggetti,0,this.oggetti,len,oggetti.length);
            }
        }
    }

    /**
     * @param shops the shops to add
     */
    public void addShops(Shop[] shops) {
        // Same append rule as addCreature, for shops.
        if (shops!=null) {
            if (this.shops==null) this.shops=shops;
            else {
                int len=this.shops.length;
                this.shops=Arrays.copyOf(this.shops,this.shops.length+shops.length,Shop[].class);
                System.arraycopy(shops,0,this.shops,len,shops.length);
            }
        }
    }

    /**
     * Returns the first area at exactly (x, y), or null when none matches or no areas are set;
     * later areas at the same spot are never reached.
     */
    public Area getArea(int x, int y) {
        Area res=null;
        Area[] aree=getAree();
        if (aree!=null) {
            for (Area area:aree) {
                if (area.getX()==x && area.getY()==y) {
                    res=area;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Compares with equals on each area's id, so every area needs a non-null id; a null areaID
     * matches nothing and returns null.
     */
    public Area getArea(String areaID) {
        if (this.aree!=null) {
            for (Area a:aree) {
                if (a.getId().equals(areaID)) return a;
            }
        }
        return null;
    }
    
    /**
     * @return the aree
     */
    public Area[] getAree() {
        return aree;
    }

    /**
     * Builds a new list on each call holding the Armatura instances of oggetti in array order; it
     * is empty, not null, when no objects are set.
     */
    public @JsonIgnore List<Armatura> getArmature() {
        List<Armatura> res=new ArrayList<Armatura>();
        if (oggetti!=null) {
            for (Oggetto o:oggetti) {
                if (o instanceof Armatura) res.add((Armatura)o);
            }
        }
        return res;
    }

    /**
     * Same filter as getArmature, for Arma.
     */
    public @JsonIgnore List<Arma> getArmi() {
        List<Arma> res=new ArrayList<Arma>();
        if (oggetti!=null) {
            for (Oggetto o:oggetti) {
                if (o instanceof Arma) res.add((Arma)o);
            }
        }
        return res;
    }

    /**
     * @return the attivabili
     */
    public Attivabile[] getAttivabili() {
        return attivabili;
    }

    /**
     * @return the background
     */
    public String getBackground() {
        return background;
    }

    /**
     * Returns {largest x + 1, largest y + 1}, the size of a grid from 0 covering all areas: areas
     * at (0,0) and (4,2) give {5, 3}. Both start at 0, so negative coordinates never lower them,
     * and an empty area array gives {0, 0}. The result is computed once and the cached array
     * itself is returned; only setAree clears it, so moving an area with setX or setY afterwards
     * is not reflected.
     */
    public @JsonIgnore int[] getBounds() {
        // Without areas nothing is measured and nothing is cached.
        if (this.getAree()==null) return null;
        if (this.bounds==null) {
            this.bounds=new int[2];
            for (Area a:this.getAree()) {
                if (a.getX()+1>this.bounds[0]) this.bounds[0]=a.getX()+1;
                if (a.getY()+1>this.bounds[1]) this.bounds[1]=a.getY()+1;
            }
        }
        return this.bounds;
    }

    /**
     * @return the combatMessaggi
     */
    public Messaggio[] getCombatMessaggi() {
        return combatMessaggi;
    }
    
    /**
     * Linear scan by id; each creature needs a non-null id, and null comes back when none matches.
     */
    public Creatura getCreatura(String id) {
        if (this.creature!=null) {
            for (Creatura c:creature) {
                if (c.getId().equals(id)) return c;
            }
        }
        return null;
        
    }

    /**
     * @return the creature
     */
    public Creatura[] getCreature() {
        return creature;
    }

    /**
     * @return the dialoghi
     */
    public Dialogo[] getDialoghi() {
        return dialoghi;
    }

    /**
     * @return the dialoghiAdd
     */
    public Dialogo[] getDialoghiAdd() {
        return dialoghiAdd;
    }

    /**
     * Searches dialoghi only; entries held in dialoghiAdd are not found here.
     */
    public Dialogo getDialogo(String id) {
        if (this.dialoghi!=null) {
            for (Dialogo d:dialoghi) {
                if (d.getId().equals(id)) return d;
            }
        }
        return null;
        
    }

    /**
     * @return the eventi
     */
    public EventoAttivabile[] getEventi() {
        return eventi;
    }

    /**
     * @return the eventiGlobali
     */
    public EventoGlobale[] getEventiGlobali() {
        return eventiGlobali;
    }

    /**
     * A null id returns null before any scan; otherwise the first inn with an equal id wins.
     */
    public Locanda getLocanda(String id) {
        if (this.locande==null || id==null) return null;
        for (Locanda l:locande) {
            if (l.getId().equals(id)) return l;
        }
        return null;
    }

    /**
     * @return the locande
     */
    public Locanda[] getLocande() {
        return locande;
    }

    /**
     * @return the mapFile
     */
    public String getMapFile() {
        return mapFile;
    }

    /**
     * @return the mapFilePixelSize
     */
    public int[] getMapFilePixelSize() {
        return mapFilePixelSize;
    }

    /**
     * Stops at the first mission with an equal id; null when none matches or no missions are held.
     */
    public Missione getMissione(String id) {
        Missione res=null;
        if (this.missioni!=null) {
            for (Missione m:missioni) {
                if (m.getId().equals(id)) {
                    res=m;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * @return the missioni
     */
    public Missione[] getMissioni() {
        return missioni;
    }

    /**
     * @return the moveMessaggi
     */
    public Messaggio[] getMoveMessaggi() {
        return moveMessaggi;
    }

    /**
     * @return the oggetti
     */
    public Oggetto[] getOggetti() {
        return oggetti;
    }

    /**
     * Finds an object by id across every Oggetto subtype, including Armatura, Arma and Scudo
     * instances.
     */
    public Oggetto getOggetto(String id) {
        if (this.oggetti!=null) {
            for (Oggetto o:oggetti) {
                if (o.getId().equals(id)) return o;
            }
        }
        return null;
        
    }

    /**
     * @return the regioni
     */
    public Regione[] getRegioni() {
        return regioni;
    }

    /**
     * Same filter as getArmature, for Scudo.
     */
    public @JsonIgnore List<Scudo> getScudi() {
        List<Scudo> res=new ArrayList<Scudo>();
        if (oggetti!=null) {
            for (Oggetto o:oggetti) {
                if (o instanceof Scudo) res.add((Scudo)o);
            }
        }
        return res;
    }

    /**
     * Same null-id shortcut and first-match rule as getLocanda, for shops.
     */
    public Shop getShop(String id) {
        if (this.shops==null || id==null) return null;
        for (Shop s:shops) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    /**
     * @return the shops
     */
    public Shop[] getShops() {
        return shops;
    }

    /**
     * @return the startAreaID
     */
    public String getStartAreaID() {
        return startAreaID;
    }

    /**
     * @return the zone
     */
    public Zona[] getZone() {
        return zone;
    }

    /**
     * @param aree the aree to set
     */
    public void setAree(Area[] aree) {
        this.aree = aree;
        // Drops the cached bounds so the next getBounds measures the new areas.
        this.bounds=null;
    }

    /**
     * @param attivabili the attivabili to set
     */
    public void setAttivabili(Attivabile[] attivabili) {
        this.attivabili = attivabili;
    }

    /**
     * @param background the background to set
     */
    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * @param combatMessaggi the combatMessaggi to set
     */
    public void setCombatMessaggi(Messaggio[] combatMessaggi) {
        this.combatMessaggi = combatMessaggi;
    }

    /**
     * @param creature the creature to set
     */
    public void setCreature(Creatura[] creature) {
        // Replaces the whole array, whereas addCreature appends to it.
        this.creature = creature;
    }

    /**
     * @param dialoghi the dialoghi to set
     */
    public void setDialoghi(Dialogo[] dialoghi) {
        this.dialoghi = dialoghi;
    }

    /**
     * @param dialoghiAdd the dialoghiAdd to set
     */
    public void setDialoghiAdd(Dialogo[] dialoghiAdd) {
        this.dialoghiAdd = dialoghiAdd;
    }

    /**
     * @param eventi the eventi to set
     */
    public void setEventi(EventoAttivabile[] eventi) {
        this.eventi = eventi;
    }

    /**
     * @param eventiGlobali the eventiGlobali to set
     */
    public void setEventiGlobali(EventoGlobale[] eventiGlobali) {
        this.eventiGlobali = eventiGlobali;
    }

    /**
     * @param locande the locande to set
     */
    public void setLocande(Locanda[] locande) {
        this.locande = locande;
    }

    /**
     * @param mapFile the mapFile to set
     */
    public void setMapFile(String mapFile) {
        this.mapFile = mapFile;
    }

    /**
     * @param mapFilePixelSize the mapFilePixelSize to set
     */
    public void setMapFilePixelSize(int[] mapFilePixelSize) {
        this.mapFilePixelSize = mapFilePixelSize;
    }

    /**
     * @param missioni the missioni to set
     */
    public void setMissioni(Missione[] missioni) {
        this.missioni = missioni;
    }

    /**
     * @param moveMessaggi the moveMessaggi to set
     */
    public void setMoveMessaggi(Messaggio[] moveMessaggi) {
        this.moveMessaggi = moveMessaggi;
    }

    /**
     * @param oggetti the oggetti to set
     */
    public void setOggetti(Oggetto[] oggetti) {
        this.oggetti = oggetti;
    }

    /**
     * @param regioni the regioni to set
     */
    public void setRegioni(Regione[] regioni) {
        this.regioni = regioni;
    }

    /**
     * @param shops the shops to set
     */
    public void setShops(Shop[] shops) {
        this.shops = shops;
    }

    /**
     * @param startAreaID the startAreaID to set
     */
    public void setStartAreaID(String startAreaID) {
        this.startAreaID = startAreaID;
    }

    /**
     * @param zone the zone to set
     */
    public void setZone(Zona[] zone) {
        this.zone = zone;
    }

}
