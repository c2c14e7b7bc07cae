package mm.adventuro.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mm.adventuro.enums.AbilitaType;

public class Party implements Serializable {

    /**
     * Pj controllato dal giocatore.
     */
    private Creatura pc;

    /**
     * Compagni del pc
     */
    private List<Creatura> companions = new ArrayList<>();

    /**
     * Oro in possesso della party
     */
    private int oro;

    /**
     * Indica se il party possiede un carro o no.
     */
    private boolean carro = false;

    /**
     * Indica se il party possiede un cavallo o no.
     */
    private boolean cavallo = false;

    /**
     * Coordinata x dell'area di mappa corrente.
     */
    private int x = -1;

    /**
     * Coordinata y dell'area di mappa corrente.
     */
    private int y = -1;

    /**
     * Quantità di razioni di cibo nella provvista del {@link Party}.
     */
    private int provviste;

    /**
     * Oggetti in possesso della party
     */
    private List<Oggetto> equip = new ArrayList<>();

    /**
     * Quantità di rune in possesso della party
     */
    private int rune;

    /**
     * Coordinata x dell'area di mappa precedente a quella corrente.
     */
    private int prevX;

    /**
     * Coordinata y dell'area di mappa precedente a quella corrente.
     */
    private int prevY;

    public Party(Creatura pc) {
        this.pc = pc;
    }

    public Creatura[] get() {
        int length = companions == null ? 0 : companions.size();
        length++;

        Creatura[] result = new Creatura[length];
        result[0] = pc;

        if (companions != null) {
            Iterator<Creatura> iterator = companions.iterator();
            int i = 1;
            while (iterator.hasNext()) {
                result[i] = iterator.next();
                i++;
            }
        }

        return result;
    }

    public List<Creatura> getCompanions() {
        return companions;
    }

    public List<Oggetto> getEquip() {
        return equip;
    }

    public float getLivelloMedio() {
        float somma = 0;
        for (Creatura cr : this.companions) {
            somma += cr.getLivello();
        }

        return (this.pc.getLivello() + somma) / (this.companions.size() + 1);
    }

    /**
     * Ritorna il valore di una abilità nella party. Ovvero il valore maggiore
     * fra quelli dei propri pg.
     */
    public float getMigliorValore(AbilitaType tipo) {
        Creatura[] pg = get();

        float max = 0;
        for (Creatura p : pg) {
            // Il pg per essere considerato deve avere sazietà > 0
            if (p.getSazio() > 0.0) {
                if (p.getAbilitaValue(tipo) > max) {
                    max = p.getAbilitaValue(tipo);
                }
            }
        }

        return max;
    }

    /**
     * Ritorna l'istanza dell'{@link Oggetto} con l'id indicato, cercandola
     * prima nell'equipaggiamento del party e poi in quello dei pg.
     */
    public Oggetto getOggetto(String id) {
        for (Oggetto o : getEquip()) {
            if (o.getId().equals(id)) {
                return o;
            }
        }

        Creatura[] pg = get();
        for (Creatura p : pg) {
            Oggetto o = p.getOggetto(id);
            if (o != null) {
                return o;
            }
        }

        return null;
    }

    public int getOro() {
        return oro;
    }

    public Creatura getPc() {
        return pc;
    }

    public int getPrevX() {
        return prevX;
    }

    public int getPrevY() {
        return prevY;
    }

    public int getProvviste() {
        return provviste;
    }

    public int getRune() {
        return rune;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isCarro() {
        return carro;
    }

    public boolean isCavallo() {
        return cavallo;
    }

    public boolean remove(Oggetto ogg) {
        return getEquip().remove(ogg);
    }

    public void setCarro(boolean carro) {
        this.carro = carro;
    }

    public void setCavallo(boolean cavallo) {
        this.cavallo = cavallo;
    }

    public void setCompanions(List<Creatura> companions) {
        this.companions = companions;
    }

    public void setOro(int oro) {
        this.oro = oro;
    }

    public void setPrevX(int prevX) {
        this.prevX = prevX;
    }

    public void setPrevY(int prevY) {
        this.prevY = prevY;
    }

    public void setProvviste(int provviste) {
        this.provviste = provviste;
    }

    public void setRune(int rune) {
        this.rune = rune;
    }

    public void setX(int x) {
        this.prevX = this.x;

        this.x = x;
    }

    public void setY(int y) {
        this.prevY = this.y;

        this.y = y;
    }

}
