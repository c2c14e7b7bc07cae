/*
 * Pairs a mossa with a round number, but equals and hashCode depend on the mossa alone. Two
 * entries for the same mossa in different rounds are therefore equal, and Combat's per-creature
 * HashSet keeps only the first one added.
 */
package mm.adventuro.api.combat;

import java.io.Serializable;

import mm.adventuro.mosse.Mossa;

public class MossaUtilizzo implements Serializable{
	private int round;
	private Mossa mossa;
	
	public MossaUtilizzo(Mossa mossa, int round) {
		super();
		this.mossa = mossa;
		this.round = round;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MossaUtilizzo other = (MossaUtilizzo) obj;
		if (mossa == null) {
			if (other.mossa != null)
				return false;
		} else if (!mossa.equals(other.mossa))
			return false;
		return true;
	}
	public Mossa getMossa() {
		return mossa;
	}
	public int getRound() {
		return round;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mossa == null) ? 0 : mossa.hashCode());
		return result;
	}

}
