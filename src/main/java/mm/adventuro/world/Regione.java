package mm.adventuro.world;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

/**
 * Written in full on first reference and as its id afterwards. On reading, areas sharing a region
 * id share one instance.
 */
@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
public class Regione implements Serializable{
    private String id;
    /**
     * May be null when no music is set.
     */
    private String[] musicFiles; //musiche di sottofondo
    private String nome;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the musicFiles
     */
    public String[] getMusicFiles() {
        return musicFiles;
    }

    /**
     * @return the nome
     */
    public String getNome() {
        return nome;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param musicFiles the musicFiles to set
     */
    public void setMusicFiles(String[] musicFiles) {
        this.musicFiles = musicFiles;
    }

    /**
     * @param nome the nome to set
     */
    public void setNome(String nome) {
        this.nome = nome;
    }
    
}
