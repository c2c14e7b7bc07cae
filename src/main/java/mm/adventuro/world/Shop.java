package mm.adventuro.world;

import com.fasterxml.jackson.annotation.ObjectIdGenerators.PropertyGenerator;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;

import java.io.Serializable;

/**
 * Jackson uses the existing id property as the object identity. After an instance is written once,
 * later references to it in the same output are written as its id alone, and they are read back as
 * that same instance. So id should be set and distinct before writing.
 */
@JsonIdentityInfo(generator= PropertyGenerator.class, property="id")
public class Shop implements Serializable {
	private Integer costoCarro;
	private Integer costoCavallo;
	private Integer costoPozioni;
	/**
	 * Unlike the other costs this is a primitive int, so an absent value reads as 0 rather than
	 * null.
	 */
	private int costoRazione;
	private Integer costoRune;
	private String id;
	/**
	 * The getter returns this same array and the setter keeps the one passed in, with no copy.
	 * Changes to it therefore show in this Shop.
	 */
	private String[] itemsID;
	private String nome;

	/**
	 * Getter for property 'costoCarro'.
	 *
	 * @return Value for property 'costoCarro'.
	 */
	public Integer getCostoCarro() {
		return this.costoCarro;
	}

	/**
	 * Getter for property 'costoCavallo'.
	 *
	 * @return Value for property 'costoCavallo'.
	 */
	public Integer getCostoCavallo() {
		return this.costoCavallo;
	}

	/**
	 * Getter for property 'costoPozioni'.
	 *
	 * @return Value for property 'costoPozioni'.
	 */
	public Integer getCostoPozioni() {
		return this.costoPozioni;
	}

	/**
	 * Getter for property 'costoRazione'.
	 *
	 * @return Value for property 'costoRazione'.
	 */
	public int getCostoRazione() {
		return this.costoRazione;
	}

	/**
	 * Getter for property 'costoRune'.
	 *
	 * @return Value for property 'costoRune'.
	 */
	public Integer getCostoRune() {
		return this.costoRune;
	}

	/**
	 * Getter for property 'id'.
	 *
	 * @return Value for property 'id'.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Getter for property 'itemsID'.
	 *
	 * @return Value for property 'itemsID'.
	 */
	public String[] getItemsID() {
		return this.itemsID;
	}

	/**
	 * Getter for property 'nome'.
	 *
	 * @return Value for property 'nome'.
	 */
	public String getNome() {
		return this.nome;
	}

	/**
	 * Setter for property 'costoCarro'.
	 *
	 * @param costoCarro Value to set for property 'costoCarro'.
	 */
	public void setCostoCarro(Integer costoCarro) {
		this.costoCarro = costoCarro;
	}

	/**
	 * Setter for property 'costoCavallo'.
	 *
	 * @param costoCavallo Value to set for property 'costoCavallo'.
	 */
	public void setCostoCavallo(Integer costoCavallo) {
		this.costoCavallo = costoCavallo;
	}

	/**
	 * Setter for property 'costoPozioni'.
	 *
	 * @param costoPozioni Value to set for property 'costoPozioni'.
	 */
	public void setCostoPozioni(Integer costoPozioni) {
		this.costoPozioni = costoPozioni;
	}

	/**
	 * Setter for property 'costoRazione'.
	 *
	 * @param costoRazione Value to set for property 'costoRazione'.
	 */
	public void setCostoRazione(int costoRazione) {
		this.costoRazione = costoRazione;
	}

	/**
	 * Setter for property 'costoRune'.
	 *
	 * @param costoRune Value to set for property 'costoRune'.
	 */
	public void setCostoRune(Integer costoRune) {
		this.costoRune = costoRune;
	}

	/**
	 * Setter for property 'id'.
	 *
	 * @param id Value to set for property 'id'.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Setter for property 'itemsID'.
	 *
	 * @param itemsID Value to set for property 'itemsID'.
	 */
	public void setItemsID(String[] itemsID) {
		this.itemsID = itemsID;
	}

	/**
	 * Setter for property 'nome'.
	 *
	 * @param nome Value to set for property 'nome'.
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}
}
