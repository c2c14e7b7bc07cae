package mm.adventuro.attivabili;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators.PropertyGenerator;

import java.io.Serializable;

import mm.adventuro.dialogs.Dialogo;

/**
 * Astrazione di un elemento attivabile in un'area, collegato ad un @see Dialogo.
 */
@JsonTypeInfo(
		  use = JsonTypeInfo.Id.CLASS, 
		  include = JsonTypeInfo.As.PROPERTY, 
		  property = "@class")
public abstract class Attivabile implements Serializable {
	
	/**
	 * Written as the dialog's own "id" value only, so every referenced Dialogo needs an id that
	 * can be resolved when reading back.
	 */
	@JsonIdentityInfo(generator=PropertyGenerator.class, property="id")
	@JsonIdentityReference(alwaysAsId=true)
	protected Dialogo dialogo;

	private String areaID;
	
	public Attivabile() {
	}
	
	/**
	 * @return the areaID
	 */
	public String getAreaID() {
		return areaID;
	}

	public Dialogo getDialogo() {
		return dialogo;
	}

	/**
	 * @param areaID the areaID to set
	 */
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public void setDialogo(Dialogo dialogo) {
		this.dialogo = dialogo;
	}
}
