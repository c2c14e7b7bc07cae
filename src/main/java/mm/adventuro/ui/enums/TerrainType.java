/*
 * Terrain kinds; TERRENO is the sole constant, with code 0.
 */
package mm.adventuro.ui.enums;

public enum TerrainType
{
	TERRENO(0);

	private TerrainType(int code)
	{
		this.code = code;
	}

	private int code;
}
