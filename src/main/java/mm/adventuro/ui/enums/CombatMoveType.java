/*
 * Combat move kinds, each carrying an int code from 0 to 4.
 */
package mm.adventuro.ui.enums;

public enum CombatMoveType
{
	ATTESA(0), MOVIMENTO(1), ATTACCO(2), DIFESA(3), INCANTO(4);

	private CombatMoveType(int code)
	{
		this.code = code;
	}

	private int code;
}
