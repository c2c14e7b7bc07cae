package mm.adventuro.world;

import com.fasterxml.jackson.annotation.ObjectIdGenerators.PropertyGenerator;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;

/**
 * As in Shop, id is the Jackson identity, so a repeated Zona is written as its id alone.
 */
@JsonIdentityInfo(generator= PropertyGenerator.class, property="id")
public class Zona {
	private String id;
	/**
	 * This array is shared with callers through the getter and setter, never copied.
	 */
	private String[] mobsID;

	/**
	 * Getter for property 'id'.
	 *
	 * @return Value for property 'id'.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Getter for property 'mobsID'.
	 *
	 * @return Value for property 'mobsID'.
	 */
	public String[] getMobsID() {
		return this.mobsID;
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
	 * Setter for property 'mobsID'.
	 *
	 * @param mobsID Value to set for property 'mobsID'.
	 */
	public void setMobsID(String[] mobsID) {
		this.mobsID = mobsID;
	}
}
