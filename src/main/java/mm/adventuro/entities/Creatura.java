/*
 * Holds one creature's identity, skills, equipment, stats and counters. Identity is by id: equals
 * and hashCode use only id, so objects with the same id count as one in sets and maps. Equipment
 * sits in seven slots, the four main ones plus three back slots; getOggetto searches them by item
 * id and remove clears them by reference. The copy constructor builds a new creature under a given
 * id, duplicating stats, skills, moves, timer and upgrade while sharing the equipment objects.
 */
package mm.adventuro.entities;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIdentityReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.world.Orario;

@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
public class Creatura implements Serializable {

	private String background;
	private Abilita[] abilita;
	private ClasseType classe;
	/**
	 * With alwaysAsId, JSON holds only the item's id in place of each equipment object, and
	 * reading it back needs those items to be resolvable by id.
	 */
	@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
	@JsonIdentityReference(alwaysAsId = true)
	private Arma arma;
	@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
	@JsonIdentityReference(alwaysAsId = true)
	private Armatura armatura;
	@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
	@JsonIdentityReference(alwaysAsId = true)
	private Arma offHand;
	@JsonIdentityInfo(property = "id", generator = ObjectIdGenerators.PropertyGenerator.class)
	@JsonIdentityReference(alwaysAsId = true)
	private Scudo scudo;
	private String id;
	private String nome;
	private int pozioni;
	private double sazio = 1d;
	/**
	 * Left out of JSON. The copy constructor clones it, while the setter keeps the given
	 * reference.
	 */
	@JsonIgnore
	private Orario ultimoCheckSazio;
	private int px;
	private SessoType sesso = SessoType.M;
	/**
	 * Created at declaration so setMosseID and the copy constructor can add to it without a null
	 * check. Because it is a set, duplicate move ids collapse.
	 */
	private Set<String> mosseID = new HashSet<>();
	private Stat stats;
	/**
	 * Left out of JSON, so after loading it holds the fresh new Stat() from this initializer; the
	 * copy constructor copies it with new Stat.
	 */
	@JsonIgnore
	private Stat upgrade = new Stat();
	private int livello = 1;
	private String modelFileName;
	private String portraitFileName;
	/**
	 * The three back slots are left out of JSON as well, so they are null after loading, unlike
	 * the four main slots.
	 */
	@JsonIgnore
	private Arma backArma;
	@JsonIgnore
	private Arma backOffHand;
	@JsonIgnore
	private Scudo backScudo;

	public Creatura() {
	}

	/**
	 * Stores the given stats and abilita references as they are and always starts with a fresh
	 * upgrade Stat. Other fields keep their declared defaults, such as livello 1 and sazio 1.
	 */
	public Creatura(String id, String nome, Stat stats, Abilita[] abilita, ClasseType classe, SessoType sesso) {
		this.id = id;
		this.nome = nome;
		this.stats = stats;
		this.abilita = abilita;
		this.classe = classe;
		this.sesso = sesso;
		this.upgrade = new Stat();
	}

	/**
	 * Stats, skills, upgrade and the Orario get new objects, but the equipment slots point to the
	 * same Arma, Armatura and Scudo as the source, so a change to an item shows in both. this(...)
	 * makes the abilita array empty and sets a fresh upgrade; the loop fills one Abilita copy per
	 * index, and the last line replaces upgrade with a copy of the source's.
	 */
	public Creatura(String id, Creatura creatura) {
		this(id, creatura.nome, new Stat(creatura.stats),
				(creatura.abilita == null) ? null : new Abilita[creatura.abilita.length], creatura.classe,
				creatura.sesso);
		if (creatura.abilita != null) {
			for (int i = 0; i < creatura.abilita.length; i++)
				this.abilita[i] = new Abilita(creatura.abilita[i]);
		}

		this.mosseID.addAll(creatura.getMosseID());
		this.arma = creatura.arma;
		this.armatura = creatura.armatura;
		this.livello = creatura.livello;
		this.offHand = creatura.offHand;
		this.scudo = creatura.scudo;
		this.sazio = creatura.sazio;
		this.px = creatura.px;
		this.ultimoCheckSazio = (creatura.ultimoCheckSazio != null) ? creatura.ultimoCheckSazio.clone() : null;
		this.modelFileName = creatura.modelFileName;
		this.portraitFileName = creatura.portraitFileName;
		this.backArma = creatura.backArma;
		this.backOffHand = creatura.backOffHand;
		this.backScudo = creatura.backScudo;
		this.upgrade = new Stat(creatura.upgrade);

	}

	/**
	 * Only id counts: two creatures with different stats but the same id are equal, and two null
	 * ids are equal too.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Creatura other = (Creatura) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Linear scan that returns the first entry of the given type, or null when the array is unset
	 * or holds no such type.
	 */
	public Abilita getAbilita(AbilitaType abilitaType) {
		if (abilita != null) {
			for (Abilita a : abilita)
				if (a.getTipo() == abilitaType)
					return a;
		}
		return null;
	}

	public Abilita[] getAbilita() {
		return abilita;
	}

	/**
	 * The same scan as getAbilita(type), but it returns 0f when nothing matches, so a missing
	 * skill and a zero-valued one look alike.
	 */
	public float getAbilitaValue(AbilitaType abilitaType) {
		if (abilita != null) {
			for (Abilita a : abilita)
				if (a.getTipo() == abilitaType)
					return a.getValore();
		}
		return 0f;
	}

	public Arma getArma() {
		return arma;
	}

	public Armatura getArmatura() {
		return armatura;
	}

	public Arma getBackArma() {
		return backArma;
	}

	public Arma getBackOffHand() {
		return backOffHand;
	}

	public Scudo getBackScudo() {
		return backScudo;
	}

	public String getBackground() {
		return background;
	}

	public ClasseType getClasse() {
		return classe;
	}

	public String getId() {
		return id;
	}

	public int getLivello() {
		return livello;
	}

	public String getModelFileName() {
		return modelFileName;
	}

	public Set<String> getMosseID() {
		return mosseID;
	}

	public String getNome() {
		return nome;
	}

	public Arma getOffHand() {
		return offHand;
	}

	/**
	 * Checks arma, offHand, scudo and armatura, then the three back slots, and returns the first
	 * whose id equals the argument, or null.
	 */
	@JsonIgnore
	public Oggetto getOggetto(String id) {
		if (getArma() != null && getArma().getId().equals(id))
			return getArma();
		else if (getOffHand() != null && getOffHand().getId().equals(id))
			return getOffHand();
		else if (getScudo() != null && getScudo().getId().equals(id))
			return getScudo();
		else if (getArmatura() != null && getArmatura().getId().equals(id))
			return getArmatura();
		else if (getBackArma() != null && getBackArma().getId().equals(id))
			return getBackArma();
		else if (getBackOffHand() != null && getBackOffHand().getId().equals(id))
			return getBackOffHand();
		else if (getBackScudo() != null && getBackScudo().getId().equals(id))
			return getBackScudo();
		else
			return null;
	}

	/**
	 * Reads index 1 of the stats salute array and truncates it to int; getPfMax reads index 0 the
	 * same way.
	 */
	@JsonIgnore
	public int getPf() {
		return (int) stats.getSalute()[1];
	}

	@JsonIgnore
	public int getPfMax() {
		return (int) stats.getSalute()[0];
	}

	public String getPortraitFileName() {
		return portraitFileName;
	}

	public int getPozioni() {
		return pozioni;
	}

	/**
	 * Returns the same value as getPozioni, but JsonIgnore keeps it from being written as a second
	 * JSON property.
	 */
	@JsonIgnore
	public int getPozioniNum() {
		return pozioni;
	}

	public int getPx() {
		return px;
	}

	public double getSazio() {
		return sazio;
	}

	public Scudo getScudo() {
		return scudo;
	}

	public SessoType getSesso() {
		return sesso;
	}

	public Stat getStats() {
		return stats;
	}

	public Orario getUltimoCheckSazio() {
		return ultimoCheckSazio;
	}

	public Stat getUpgrade() {
		return upgrade;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Dead when index 1 of salute is zero or less after the int cast; if that array holds
	 * fractions, 0.9 truncates to 0 and counts as dead.
	 */
	@JsonIgnore
	public boolean isDead() {
		return (int) stats.getSalute()[1] <= 0;
	}

	/**
	 * Compares by reference, not id, and clears only the first slot holding that exact object, in
	 * the order arma, offHand, scudo, the three back slots, then armatura. Returns false when no
	 * slot matches.
	 */
	public boolean remove(Oggetto oggetto) {
		if (getArma() == oggetto)
			setArma(null);
		else if (getOffHand() == oggetto)
			setOffHand(null);
		else if (getScudo() == oggetto)
			setScudo(null);
		else if (getBackArma() == oggetto)
			setBackArma(null);
		else if (getBackOffHand() == oggetto)
			setBackOffHand(null);
		else if (getBackScudo() == oggetto)
			setBackScudo(null);
		else if (getArmatura() == oggetto)
			setArmatura(null);
		else
			return false;
		return true;
	}

	public void setAbilita(Abilita[] abilita) {
		this.abilita = abilita;
	}

	public void setArma(Arma arma) {
		this.arma = arma;
	}

	public void setArmatura(Armatura armatura) {
		this.armatura = armatura;
	}

	public void setBackArma(Arma backArma) {
		this.backArma = backArma;
	}

	public void setBackOffHand(Arma backOffHand) {
		this.backOffHand = backOffHand;
	}

	public void setBackScudo(Scudo backScudo) {
		this.backScudo = backScudo;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setClasse(ClasseType classe) {
		this.classe = classe;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLivello(int livello) {
		this.livello = livello;
	}

	public void setModelFileName(String modelFileName) {
		this.modelFileName = modelFileName;
	}

	/**
	 * Refills the existing set instead of replacing it, so a set obtained from getMosseID stays
	 * current; duplicates in the list collapse.
	 */
	public void setMosseID(List<String> mosseID) {
		this.mosseID.clear();
		this.mosseID.addAll(mosseID);
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setOffHand(Arma offHand) {
		this.offHand = offHand;
	}

	/**
	 * Writes index 1 of salute, the same entry that getPf and isDead read.
	 */
	public void setPf(int pf) {
		stats.getSalute()[1] = pf;
	}

	public void setPortraitFileName(String portraitFileName) {
		this.portraitFileName = portraitFileName;
	}

	public void setPozioni(int pozioni) {
		this.pozioni = pozioni;
	}

	public void setPx(int px) {
		this.px = px;
	}

	// keeps two decimal places, truncating the rest
	public void setSazio(double sazio) {
		// For example 0.756 gives 0.75, and -0.756 gives -0.75. The decimal form of the value is
		// truncated, so 0.29 stays 0.29.
		this.sazio = BigDecimal.valueOf(sazio).setScale(2, RoundingMode.DOWN).doubleValue();
	}

	public void setScudo(Scudo scudo) {
		this.scudo = scudo;
	}

	public void setSesso(SessoType sesso) {
		this.sesso = sesso;
	}

	public void setStats(Stat stats) {
		this.stats = stats;
	}

	public void setUltimoCheckSazio(Orario ultimoCheckSazio) {
		this.ultimoCheckSazio = ultimoCheckSazio;
	}

}
