package mm.adventuro.world;

import java.io.Serializable;

import mm.adventuro.enums.AreaType;

public class Messaggio implements Serializable{
    /**
     * Boxed, so besides true and false it can be null. Unboxing a null getGiorno result throws.
     */
    private Boolean giorno;
    private String testo;
    private AreaType tipo; //associato ad un tipo di Area

    /**
     * @return the giorno
     */
    public Boolean getGiorno() {
        return giorno;
    }

    /**
     * @return the testo
     */
    public String getTesto() {
        return testo;
    }

    /**
     * @return the tipo
     */
    public AreaType getTipo() {
        return tipo;
    }

    /**
     * @param giorno the giorno to set
     */
    public void setGiorno(Boolean giorno) {
        this.giorno = giorno;
    }

    /**
     * @param testo the testo to set
     */
    public void setTesto(String testo) {
        this.testo = testo;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(AreaType tipo) {
        this.tipo = tipo;
    }
    
}
