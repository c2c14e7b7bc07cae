/*
 * Names the screens and topics that the tutorial system tracks; UIConfig keeps a set of these
 * constants to record which ones have been shown. Each constant stores the int code passed to its
 * private constructor.
 */
package mm.adventuro.ui.enums;

public enum ScreenType
{
	MOVIMENTO_MAPPA(0), PERICOLI_MAPPA(1), QUEST_MAPPA(2), COMPASS_QUEST(3), ATTENDERE(4), FAME(5), CHECK_DIALOG(6), MOSSA(7), USO_MOSSA(8), STATO(9), AOE(10), RITIRATA(11), PARTY_SCREEN(12),
	INVENTARIO(13), SCHEDA(14), ESPLORAZIONE(15), MOSSA_MOVIMENTO(16), MOSSA_DIFESA(17), MOSSA_ATTESA(18), MOSSA_ATTACCO(19), MOSSA_INCANTO(20), COMBAT_MAP(21),
	DIALOGO(22), LEVELUP(23), MELEE_ATTACK(24), COMBAT_VISIBILITA(25), SBILANCIAMENTO(16), ARMI(17), STILI(18), ORO(19), UPGRADE_MOSSA(20), MINIATURE(21), AZIONI_MAPPA(22),
	PROSSIMO_ROUND(23);

	private ScreenType(int code)
	{
		this.code = code;
	}

	private int code;
}
