/*
 * Holds one creature's combat record: a chosen mossa with its params, pending recuperoConc,
 * recuperoEquil and recuperoStam, a stato with the round it ends, and sets of damage, cura and
 * recovery entries. Recovery is either accumulated or overwritten, depending on stato. The
 * startingMossa flag is cleared when read.
 */
package mm.adventuro.api.combat;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.mosse.Mossa;

public class InfoCreaturaCombat implements Serializable{

	private Creatura creatura;
	private Mossa mossa;
	private Object params;

	private int recuperoStam;
	private int recuperoConc;
	private int recuperoEquil;
	private double consumoUsato;
	
	/**
	 * null until setStato is called; addRecupero compares it with SBILANCIATO.
	 */
	private StatoCreaturaType stato = null;
	/**
	 * -1 means no end round has been set.
	 */
	private int endRound = -1;

	private UsoMossaEsitoType usoMossaEsito;
	/**
	 * InfoDannoCausato, InfoCuraFatta and InfoRecuperoCausato do not override equals, so these
	 * sets compare by identity and keep every entry added, even two with equal values.
	 */
	private Set<InfoDannoCausato> listaDannoCausato = new HashSet<InfoDannoCausato>();
	private Set<InfoCuraFatta> listaCuraFatta = new HashSet<InfoCuraFatta>();
	private Set<InfoRecuperoCausato> listaRecuperoCausato = new HashSet<InfoRecuperoCausato>();
	private boolean startingMossa = false;

	private double movimentoDaX;
	private double movimentoDaY;
	
	public InfoCreaturaCombat(Creatura creatura, Mossa mossa, Object params) {
		this.creatura = creatura;
		this.mossa = mossa;
		this.params = params;
	}

	/**
	 * Element 0 goes to recuperoConc, 1 to recuperoEquil and 2 to recuperoStam, so the array needs
	 * at least 3 entries. Values are normally added, but replace the totals while stato is
	 * SBILANCIATO. With recuperoConc 2 and recupero {3, 1, 0}, recuperoConc becomes 5 normally and
	 * 3 when SBILANCIATO. Returns this for chaining.
	 */
	public InfoCreaturaCombat addRecupero(int[] recupero)
	{
		if (stato != StatoCreaturaType.SBILANCIATO)
		{
			recuperoConc += recupero[0];
			recuperoEquil += recupero[1];
			recuperoStam += recupero[2];
		}
		else
		{
			recuperoConc = recupero[0];
			recuperoEquil = recupero[1];
			recuperoStam = recupero[2];
		}
		return this;
	}
	
	public void addRecuperoConc(int recuperoConc) {
		this.recuperoConc += recuperoConc;
	}

	public void addRecuperoEquil(int recuperoEquil) {
		this.recuperoEquil += recuperoEquil;
	}

	public void addRecuperoStam(int recuperoStam) {
		this.recuperoStam += recuperoStam;
	}

	public double getConsumoUsato() {
		return consumoUsato;
	}

	public Creatura getCreatura() {
		return creatura;
	}

	public int getEndRound() {
		return endRound;
	}

	public Set<InfoCuraFatta> getListaCuraFatta() {
		return listaCuraFatta;
	}

	public Set<InfoDannoCausato> getListaDannoCausato() {
		return listaDannoCausato;
	}

	public Set<InfoRecuperoCausato> getListaRecuperoCausato() {
		return listaRecuperoCausato;
	}

	public Mossa getMossa() {
		return mossa;
	}

	public double getMovimentoDaX() {
		return movimentoDaX;
	}

	public double getMovimentoDaY() {
		return movimentoDaY;
	}

	public Object getParams() {
		return params;
	}

	public int getRecuperoConc() {
		return recuperoConc;
	}

	public int getRecuperoEquil() {
		return recuperoEquil;
	}

	public int getRecuperoStam() {
		return recuperoStam;
	}

	public StatoCreaturaType getStato() {
		return stato;
	}

	public UsoMossaEsitoType getUsoMossaEsito() {
		return usoMossaEsito;
	}

	/**
	 * After setStartingMossa(true), the first call returns true and later calls return false until
	 * the flag is set again.
	 */
	public boolean isStartingMossaAndReset() {
		boolean res = startingMossa;
		startingMossa = false;
		return res;
	}

	public void setConsumoUsato(double consumoUsato) {
		this.consumoUsato = consumoUsato;
	}

	public void setEndRound(int endRound) {
		this.endRound = endRound;
	}

	public void setMovimentoDaX(double movimentoDaX) {
		this.movimentoDaX = movimentoDaX;
	}

	public void setMovimentoDaY(double movimentoDaY) {
		this.movimentoDaY = movimentoDaY;
	}

	public void setRecuperoConc(int recuperoConc) {
		this.recuperoConc = recuperoConc;
	}

	public void setRecuperoEquil(int recuperoEquil) {
		this.recuperoEquil = recuperoEquil;
	}

	public void setRecuperoStam(int recuperoStam) {
		this.recuperoStam = recuperoStam;
	}

	public void setStartingMossa(boolean startingMossa) {
		this.startingMossa = startingMossa;
	}

	public void setStato(StatoCreaturaType stato) {
		this.stato = stato;
	}
	
	public void setUsoMossaEsito(UsoMossaEsitoType usoMossaEsito) {
		this.usoMossaEsito = usoMossaEsito;
	}

}
