/*
 * Serializable description of a combat move: its cost amount and cost kind, cooldown, time, level,
 * style, a required creature state, and three groups of effects with integer values. Identity
 * rests only on id, which drives equals, hashCode and Jackson's object identity handling. The is
 * methods classify the move by its style, and isMovimento also looks at its effects.
 */
package mm.adventuro.mosse;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.ValoreType;
import mm.adventuro.utils.AdventuroUtils;

/**
 * Jackson writes each Mossa in full the first time it appears in an output graph and as its id
 * value after that. When reading, it resolves those ids back to a single instance, so moves in one
 * document need distinct ids.
 */
@JsonIdentityInfo(
		property="id", 
		  generator=ObjectIdGenerators.PropertyGenerator.class
	)
public class Mossa implements Serializable {
	
    private StatoCreaturaType condizioneStato;
	private int consumo;
	private ValoreType consumoTipo;
	private int cooldown;
	private MossaEffettoType[] effetti;
	private MossaEffettoType[] effettiCondizione;
	private MossaEffettoType[] effettiSuccesso;
	private int[] effettiValore;
	private int[] effettiValoreCondizione;
	private int[] effettiValoreSuccesso;
	private String id;
	private int livello;
	private String nome;
	private MossaStileType stile;
	private int tempo;
	
	/**
	 * Equality compares only id, so two moves with the same id are equal whatever their other
	 * fields hold, and two moves with null ids are also equal. The getClass check keeps a subclass
	 * instance from equalling a plain Mossa.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			Mossa other = (Mossa) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
		}
		return true;
	}
	
	public StatoCreaturaType getCondizioneStato() {
		return condizioneStato;
	}
	
	public int getConsumo() {
		return consumo;
	}
	
	public ValoreType getConsumoTipo() {
		return consumoTipo;
	}

	public int getCooldown() {
		return cooldown;
	}
	
	public MossaEffettoType[] getEffetti() {
		return effetti;
	}
	
	public MossaEffettoType[] getEffettiCondizione() {
		return effettiCondizione;
	}

	public MossaEffettoType[] getEffettiSuccesso() {
		return effettiSuccesso;
	}

	public int[] getEffettiValore() {
		return effettiValore;
	}

	public int[] getEffettiValoreCondizione() {
		return effettiValoreCondizione;
	}

	public int[] getEffettiValoreSuccesso() {
		return effettiValoreSuccesso;
	}

	public String getId() {
		return id;
	}

	public int getLivello() {
		return livello;
	}

	public String getNome() {
		return nome;
	}

	public MossaStileType getStile() {
		return stile;
	}

	public int getTempo() {
		return tempo;
	}

	/**
	 * The hash is built from id alone so that it matches equals; a null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * isAttacco, isDifesa and isIncanto pass only stile to AdventuroUtils, while isAttesa compares
	 * it with ATTESA directly.
	 */
	public boolean isAttacco() {
		return AdventuroUtils.isMeleeStyle(stile);
	}

	public boolean isAttesa() {
		return stile == MossaStileType.ATTESA;
	}

	public boolean isDifesa() {
		return AdventuroUtils.isShieldStyle(stile);
	}
	
	public boolean isIncanto() {
		return AdventuroUtils.isElementalStyle(stile);
	}

	/**
	 * A move counts as movement when its style is MOVIMENTO or MOVIMENTO_NATURALE, or otherwise
	 * when any entry of effetti is SPOSTAMENTO. effetti is read only in the second case, and there
	 * it must be non-null or the loop throws NullPointerException.
	 */
	public boolean isMovimento() {
		boolean r = (stile == MossaStileType.MOVIMENTO || stile == MossaStileType.MOVIMENTO_NATURALE);
		if (!r) {
			for (MossaEffettoType e : effetti) {
				if (e == MossaEffettoType.SPOSTAMENTO) {
					r = true;
					break;
				}
			}
		}
		return r;
	}

	public void setCondizioneStato(StatoCreaturaType condizioneStato) {
		this.condizioneStato = condizioneStato;
	}

	public void setConsumo(int consumo) {
		this.consumo = consumo;
	}
	
	public void setConsumoTipo(ValoreType consumoTipo) {
		this.consumoTipo = consumoTipo;
	}

	public void setCooldown(int cooldown) {
		this.cooldown = cooldown;
	}

	public void setEffetti(MossaEffettoType[] effetti) {
		this.effetti = effetti;
	}
	
	public void setEffettiCondizione(MossaEffettoType[] effettiCondizione) {
		this.effettiCondizione = effettiCondizione;
	}

	public void setEffettiSuccesso(MossaEffettoType[] effettiSuccesso) {
		this.effettiSuccesso = effettiSuccesso;
	}

	public void setEffettiValore(int[] effettiValore) {
		this.effettiValore = effettiValore;
	}

	public void setEffettiValoreCondizione(int[] effettiValoreCondizione) {
		this.effettiValoreCondizione = effettiValoreCondizione;
	}

	public void setEffettiValoreSuccesso(int[] effettiValoreSuccesso) {
		this.effettiValoreSuccesso = effettiValoreSuccesso;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLivello(int livello) {
		this.livello = livello;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setStile(MossaStileType stile) {
		this.stile = stile;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	/**
	 * Returns nome alone, so a move with no name prints as null when concatenated into a string.
	 */
	@Override
	public String toString() {
		return nome;
	}
}
