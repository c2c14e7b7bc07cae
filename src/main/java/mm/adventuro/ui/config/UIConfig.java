/*
 * Holds the player's interface settings as a Serializable bean: volumes, audio switches, combat
 * display toggles, tutorial state, language and the manual round-pass flag. Each field starts at
 * its default and changes only through its plain setter, which stores the value without checks.
 * The config screen reads these getters to set up its widgets, and the round-pass listener reads
 * and then clears combatRoundPassManual.
 */
package mm.adventuro.ui.config;

import java.io.Serializable;
import java.util.Set;

import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.Language;
import mm.adventuro.ui.enums.ScreenType;

public class UIConfig implements Serializable
{
	/**
	 * Volume level. The config screen puts it on a slider that runs from 0 to 1, but the setter
	 * accepts any float.
	 */
	private float volumeMusica = 1.0f;
	private float volumeSuoni = 1.0f;
	private boolean musica = true;
	private boolean suoni = true;
	private boolean nomiCombat = false;
	private boolean saluteCombat = true;
	private boolean tutorial = true;
	private boolean hexColor = true;
	private boolean detailedCombatLog = false;
   private boolean distancesInCombat = true;
	private boolean cameraFollow = true;
	/**
	 * Taken from TutorialManager when the object is built. The getter hands back this same set
	 * reference, so changes made through it change the config.
	 */
	private Set<ScreenType> shownTutorial = TutorialManager.getShownTopics();
	private Language linguaggio = Language.ITALIANO;
	/**
	 * RoundPassManualListener reads this flag and then clears it, and shows its warning only when
	 * the flag was still true.
	 */
	private boolean combatRoundPassManual = false;

	public UIConfig()
	{
	}

	public Language getLinguaggio()
	{
		return linguaggio;
	}

	public Set<ScreenType> getShownTutorial()
	{
		return shownTutorial;
	}

	public float getVolumeMusica()
	{
		return volumeMusica;
	}

	public float getVolumeSuoni()
	{
		return volumeSuoni;
	}

	public boolean isCameraFollow()
	{
		return cameraFollow;
	}

	public boolean isCombatRoundPassManual()
	{
		return combatRoundPassManual;
	}

	public boolean isDetailedCombatLog()
	{
		return detailedCombatLog;
	}

   public boolean isDistancesInCombat()
   {
      return distancesInCombat;
   }

	public boolean isHexColor()
	{
		return hexColor;
	}

	public boolean isMusica()
	{
		return musica;
	}

	public boolean isNomiCombat()
	{
		return nomiCombat;
	}

	public boolean isSaluteCombat()
	{
		return saluteCombat;
	}

	public boolean isSuoni()
	{
		return suoni;
	}

	public boolean isTutorial()
	{
		return tutorial;
	}

	public void setCameraFollow(boolean cameraFollow)
	{
		this.cameraFollow = cameraFollow;
	}

	public void setCombatRoundPassManual(boolean combatRoundPassManual)
	{
		this.combatRoundPassManual = combatRoundPassManual;
	}

	public void setDetailedCombatLog(boolean detailedCombatLog)
	{
		this.detailedCombatLog = detailedCombatLog;
	}

   public void setDistancesInCombat(boolean distancesInCombat)
   {
      this.distancesInCombat = distancesInCombat;
   }

	public void setHexColor(boolean hexColor)
	{
		this.hexColor = hexColor;
	}

	public void setLinguaggio(Language linguaggio)
	{
		this.linguaggio = linguaggio;
	}

	public void setMusica(boolean musica)
	{
		this.musica = musica;
	}

	public void setNomiCombat(boolean nomiCombat)
	{
		this.nomiCombat = nomiCombat;
	}

	public void setSaluteCombat(boolean saluteCombat)
	{
		this.saluteCombat = saluteCombat;
	}

	public void setSuoni(boolean suoni)
	{
		this.suoni = suoni;
	}

	public void setTutorial(boolean tutorial)
	{
		this.tutorial = tutorial;
	}

	public void setVolumeMusica(float volumeMusica)
	{
		this.volumeMusica = volumeMusica;
	}

	public void setVolumeSuoni(float volumeSuoni)
	{
		this.volumeSuoni = volumeSuoni;
	}
}
