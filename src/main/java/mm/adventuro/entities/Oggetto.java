/*
 * Models a game item with an id, a gold value, a name, a description and a quest flag, and maps it
 * to JSON through Jackson. Identity rests only on the id: equals and hashCode compare nothing
 * else. On serialization Jackson writes the concrete class name under "@class" and uses the id as
 * the object identity. The copy constructor copies every field, and subclasses chain into it to
 * copy their own fields.
 */
package mm.adventuro.entities;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

/**
 * The class property lets a list declared as Oggetto come back as its real subclasses, such as
 * Scudo. Because the id is the identity property, later references to the same item are written as
 * just its id, so ids must differ between items serialized together.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.CLASS, include= JsonTypeInfo.As.PROPERTY, property="@class")
@JsonIdentityInfo(generator= ObjectIdGenerators.PropertyGenerator.class, property="id")
public class Oggetto implements Serializable {

	/**
	 * Id univoco
	 */
	private String id;

	/**
	 * Valore in oro di scambio dell'oggetto
	 */
	private int valore;

	/**
	 * Il nome dell'oggetto, oppure una sua descrizione generica.
	 */
	private String nome;

	/**
	 * Descrizione dell'oggetto.
	 */
	private String desc;

	/**
	 * Indica se l'oggetto è di quest o no
	 */
	private boolean questItem = false;

	public Oggetto() {
		super();
	}

	public Oggetto(Oggetto oggetto) {
		super();
		this.id = oggetto.id;
		this.nome = oggetto.nome;
		this.desc = oggetto.desc;
		this.valore = oggetto.valore;
		this.questItem = oggetto.questItem;
	}
	
    /**
     * Two items are equal when they have the same concrete class and the same id, including both
     * ids being null. Name, value and the other fields are ignored, so Party.remove drops the
     * first item with a matching id.
     */
    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Oggetto other = (Oggetto) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public int getValore() {
		return valore;
	}

	/**
	 * Uses only the id, matching equals: a null id gives 31, and any other id gives 31 plus the
	 * id's own hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	public boolean isQuestItem() {
		return questItem;
	}

	// <editor-fold defaultstate="collapsed" desc="Metodi setter">
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * hashCode depends on the id, so changing it on an item already held in a hash-based
	 * collection makes later lookups miss it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public void setQuestItem(boolean questItem) {
		this.questItem = questItem;
	}

	public void setValore(int valore) {
		this.valore = valore;
	}

	// </editor-fold>

	@Override
	public String toString() {
		// Returns the name alone, which is null until setNome is called.
		return nome;
	}
}
