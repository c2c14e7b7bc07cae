/*
 * Holds one dialogue step: description text, image and music file names, and an Opzione array that
 * setOpzioni replaces and addOpzioni extends.
 */
package mm.adventuro.dialogs;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

/**
 * Jackson writes the first occurrence in full and writes later references to the same Dialogo as
 * its id.
 */
@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
public class Dialogo implements Serializable {

	private String descrizione;
	private String id;
	private String imgFile;
	private String musicFile;
	private Opzione[] opzioni;

	public Dialogo() {
	}

	/**
	 * Copies the references into a new array with the existing options first. For example, 2
	 * existing plus 3 added gives 5, with the new ones at indexes 2 to 4. A null argument leaves
	 * the options unchanged.
	 */
	public void addOpzioni(Opzione[] opzioni) {
		if (opzioni == null)
			return;
		Opzione[] opt = new Opzione[this.opzioni.length + opzioni.length];
		int i = 0;
		for (Opzione o : this.opzioni)
			opt[i++] = o;
		for (Opzione o : opzioni)
			opt[i++] = o;
		this.opzioni = opt;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getId() {
		return id;
	}

	public String getImgFile() {
		return imgFile;
	}

	public String getMusicFile() {
		return musicFile;
	}

	public Opzione[] getOpzioni() {
		return opzioni;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	public void setMusicFile(String musicFile) {
		this.musicFile = musicFile;
	}

	public void setOpzioni(Opzione[] opzioni) {
		this.opzioni = opzioni;
	}

}
