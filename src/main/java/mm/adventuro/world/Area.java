package mm.adventuro.world;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

import mm.adventuro.attivabili.Attivabile;
import mm.adventuro.attivabili.EventoAttivabile;
import mm.adventuro.enums.AreaType;

/**
 * Jackson writes an Area in full the first time it appears and as its id after that. On reading,
 * id references resolve to the same instance.
 */
@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
public class Area implements Serializable{
    private Attivabile attivabile;
    private float caccia; //fattore di caccia
    private EventoAttivabile evento; //evento particolare
    private String id;
    
    private String imgFile; //immagine dell'area
    
    private String musicFile; //musica dell'area
    
    private String nome; //nome dell'area
    
    private float pericolosita;
    
    private Regione regione; //regione di appartenenza
    
    private float tempo; //tempo richiesto per visitare l'area
    
    private AreaType tipo; //tipo di area
    
    /**
     * Mappa.getArea(x, y) returns the first area at these coordinates. Mappa.getBounds derives the
     * map size from them and caches it.
     */
    private int x; //x e y per collocarlo sulla world map
    private int y;
    
    private Zona zona; //zona di appartenenza

    /**
     * Equality depends on id alone, so two areas with equal ids are equal whatever their other
     * fields. Two areas with null ids are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Area other = (Area) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * @return the attivabile
     */
    public Attivabile getAttivabile() {
        return attivabile;
    }

    /**
     * @return the caccia
     */
    public float getCaccia() {
        return caccia;
    }

    /**
     * @return the evento
     */
    public EventoAttivabile getEvento() {
        return evento;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the imgFile
     */
    public String getImgFile() {
        return imgFile;
    }

    /**
     * @return the musicFile
     */
    public String getMusicFile() {
        return musicFile;
    }

    /**
     * @return the nome
     */
    public String getNome() {
        return nome;
    }

    /**
     * @return the pericolosita
     */
    public float getPericolosita() {
        return pericolosita;
    }

    /**
     * @return the regione
     */
    public Regione getRegione() {
        return regione;
    }

    /**
     * @return the tempo
     */
    public float getTempo() {
        return tempo;
    }

    /**
     * @return the tipo
     */
    public AreaType getTipo() {
        return tipo;
    }

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * @return the zona
     */
    public Zona getZona() {
        return zona;
    }

    /**
     * Hash uses only id, to match equals. Changing the id of an area already in a hash-based
     * collection makes it unfindable there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * @param attivabile the attivabile to set
     */
    public void setAttivabile(Attivabile attivabile) {
        this.attivabile = attivabile;
    }

    /**
     * @param caccia the caccia to set
     */
    public void setCaccia(float caccia) {
        this.caccia = caccia;
    }

    /**
     * @param evento the evento to set
     */
    public void setEvento(EventoAttivabile evento) {
        this.evento = evento;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param imgFile the imgFile to set
     */
    public void setImgFile(String imgFile) {
        this.imgFile = imgFile;
    }

    /**
     * @param musicFile the musicFile to set
     */
    public void setMusicFile(String musicFile) {
        this.musicFile = musicFile;
    }

    /**
     * @param nome the nome to set
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * @param pericolosita the pericolosita to set
     */
    public void setPericolosita(float pericolosita) {
        this.pericolosita = pericolosita;
    }

    /**
     * @param regione the regione to set
     */
    public void setRegione(Regione regione) {
        this.regione = regione;
    }

    /**
     * @param tempo the tempo to set
     */
    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    /**
     * @param tipo the tipo to set
     */
    public void setTipo(AreaType tipo) {
        this.tipo = tipo;
    }

    /**
     * @param x the x to set
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * @param y the y to set
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * @param zona the zona to set
     */
    public void setZona(Zona zona) {
        this.zona = zona;
    }

}
