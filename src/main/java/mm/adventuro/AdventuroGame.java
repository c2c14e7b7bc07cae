/*
 * Main libGDX game object that builds every screen, holds the one game API instance and routes the
 * player between screens. At startup, create loads the saved UI configuration, generates the
 * fonts, preloads sounds, fills the static localized name tables and then builds the screens, in
 * that order. Screens do not switch directly: they call the ScreenController methods here, which
 * store the calling screen as an owner, back or return screen on the target and later read and
 * clear it to go back. keyDown maps BACK and ESCAPE onto the same return paths. clearScreen saves
 * the configuration, releases resources and exits the application.
 */
package mm.adventuro;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import java.util.HashMap;
import java.util.Map;

import mm.adventuro.api.GameApi;
import mm.adventuro.api.GameApi2;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.ArmaturaType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.DannoType;
import mm.adventuro.enums.IndossaEsitoType;
import mm.adventuro.enums.InfoAreaType;
import mm.adventuro.enums.LevelupEsitoType;
import mm.adventuro.enums.LuceCombatType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.ValoreType;
import mm.adventuro.ui.audio.AudioManager;
import mm.adventuro.ui.config.UIConfig;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.Language;
import mm.adventuro.ui.screens.BaseScreen;
import mm.adventuro.ui.screens.ConfigScreen;
import mm.adventuro.ui.screens.CampoScreen;
import mm.adventuro.ui.screens.Combat3dScreen;
import mm.adventuro.ui.screens.DialogScreen;
import mm.adventuro.ui.screens.DialogoScreen;
import mm.adventuro.ui.screens.GameOverScreen;
import mm.adventuro.ui.screens.MappaScreen;
import mm.adventuro.ui.screens.MenuScreen;
import mm.adventuro.ui.screens.MosseScreen;
import mm.adventuro.ui.screens.PartyScreen;
import mm.adventuro.ui.screens.SheetScreen;
import mm.adventuro.ui.screens.ShopScreen;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Shop;

public class AdventuroGame extends Game implements InputProcessor,ScreenController
{
	/**
	 * The static lookup tables below start empty and are filled only by loadTranslations, so they
	 * are usable only once create has run. Because they are static, they are shared by every
	 * screen, and calling loadTranslations again overwrites the same keys.
	 */
	public static Map<ValoreType,String> valueNames=new HashMap<ValoreType,String>();
	public static Map<MossaEffettoType,String> effectNames=new HashMap<MossaEffettoType,String>();
	public static Map<StatoCreaturaType,String> creatureStateNames=new HashMap<StatoCreaturaType,String>();
	public static Map<MossaStileType,String> styleNames=new HashMap<MossaStileType,String>();
	public static Map<ClasseType,String> classNames=new HashMap<ClasseType,String>();
	/**
	 * Filled by describeClasse rather than from a single message, so each entry is a composed text
	 * that reads the API's class data.
	 */
	public static Map<ClasseType,String> classDescriptions=new HashMap<ClasseType,String>();
	public static Map<AbilitaType,String> abilityNames=new HashMap<AbilitaType,String>();
	public static Map<AbilitaType,String> abilityDescriptions=new HashMap<AbilitaType,String>();
	public static Map<ArmaturaType,String> armorNames=new HashMap<ArmaturaType,String>();
	public static Map<APIErrorResultType,String> apiErrorNames=new HashMap<APIErrorResultType,String>();
	/**
	 * Keyed by the slot indices 0 to 3; any other index gets null from get.
	 */
	public static Map<Integer,String> indexNames=new HashMap<Integer,String>();
	public static Map<IndossaEsitoType,String> equipResultNames=new HashMap<IndossaEsitoType,String>();
	public static Map<InfoAreaType,String> areaInfoNames=new HashMap<InfoAreaType,String>();
	public static Map<AreaType,String> areaTypeNames=new HashMap<AreaType,String>();
	public static Map<DannoType,String> damageNames=new HashMap<DannoType,String>();
	public static Map<Language,String> languageNames=new HashMap<Language,String>();
	public static Map<LevelupEsitoType,String> levelupNames=new HashMap<LevelupEsitoType,String>();
	/**
	 * Copies the library constant, so code that changes highlightColor or accentColor in place
	 * does not alter Color.YELLOW or Color.CYAN for the rest of the program.
	 */
	public static Color highlightColor=new Color(Color.YELLOW);
	public static Color accentColor=new Color(Color.CYAN);
	/**
	 * Holds every texture loaded through loadTexture until clearScreen disposes them all and
	 * empties the map.
	 */
	public static Map<String,Texture> textureCache=new HashMap<String,Texture>();
	
	/**
	 * Returns one shared Texture per file name. The first call for a name creates the texture and
	 * stores it, and later calls return that same instance. Callers share the object, so disposing
	 * it elsewhere would leave a dead texture in the cache for the next caller and for
	 * clearScreen.
	 */
	public static Texture loadTexture(String fileName)
	{
		Texture tex=textureCache.get(fileName);
		
		if(tex==null)
		{
			tex=new Texture(fileName);
			
			textureCache.put(fileName,tex);
		}

		return tex;
	}

	/**
	 * Screens are created once in create and reused. The switching methods only change their owner
	 * or back links and call setScreen.
	 */
	private PartyScreen partyScreen;
	private CampoScreen campoScreen;
	private DialogScreen dialogScreen;
	private GameOverScreen gameOverScreen;
	private ConfigScreen configScreen; 
	private SheetScreen sheetScreen;
	private MosseScreen mosseScreen;
	private AudioManager audioManager;
	private GameApi api;
	private MenuScreen menuScreen;
	private DialogoScreen dialogoScreen;
	private MappaScreen mappaScreen;
	private Combat3dScreen combat3dScreen;
	private ShopScreen shopScreen;
	/**
	 * Replaced in create by the saved configuration or a new one, before the audio manager and the
	 * configuration screen receive it, so all of them share the instance that clearScreen saves.
	 */
	private UIConfig config=new UIConfig();
	
	/**
	 * Default form, used for every class except one: it starts the text with the standard prefix
	 * message.
	 */
	private void describeClasse(ClasseType classe)
	{
		describeClasse(classe,Messages.getMessage("AdventuroGame.172"));
	}

	// Builds the localized description of a class: abilities, styles, hit points, armor and starting stats
	private void describeClasse(ClasseType classe,String descrizione)
	{
		// Appends to the given prefix. The finished string is stored in classDescriptions,
		// replacing any earlier entry for the class.
		descrizione+=Messages.getMessage("AdventuroGame.173")+classNames.get(classe)+Messages.getMessage("AdventuroGame.174");
		// ix picks the separator: the first item gets one message and each later item another. For
		// abilities [A, B] the text gains message 175 + name(A) + message 176 + name(B). If the
		// list is empty, nothing is added.
		int ix=0;

		// Reads from api, so api must be built before loadTranslations runs.
		for(AbilitaType type:api.getAbilitiesFor(classe))
			descrizione+=((ix++)==0?Messages.getMessage("AdventuroGame.175"):Messages.getMessage("AdventuroGame.176"))+abilityNames.get(type);

		descrizione+=Messages.getMessage("AdventuroGame.177")+api.getBaseMana(classe);
		descrizione+=Messages.getMessage("AdventuroGame.178");
		// The counter is reset so the style list gets its own first-item separator.
		ix=0;

		// Wait and movement styles are skipped. The counter only advances for the styles actually
		// written, so the first shown style still gets the first-item separator.
		for(MossaStileType type:api.getMoveStyles(classe))
			if((type!=MossaStileType.ATTESA)&&(type!=MossaStileType.MOVIMENTO))
				descrizione+=((ix++)==0?Messages.getMessage("AdventuroGame.179"):Messages.getMessage("AdventuroGame.180"))+styleNames.get(type);

		String nome=null;

		// Only base hit points of 1, 2 and 3 have their own label. Any other value, including 0, 4
		// and above, or negative, falls to the default label.
		switch(api.getBaseHp(classe))
		{
			case 1:
				nome=Messages.getMessage("AdventuroGame.181");
				break;
				
			case 2:
				nome=Messages.getMessage("AdventuroGame.182");
				break;
				
			case 3:
				nome=Messages.getMessage("AdventuroGame.183");
				break;
				
			default:
				nome=Messages.getMessage("AdventuroGame.184");
		}

		descrizione+=Messages.getMessage("AdventuroGame.185")+nome;

		ArmaturaType armatura=api.getArmorType(classe);
		
		// A null armor type gets its own message here instead of the null-keyed entry in
		// armorNames.
		if(armatura!=null)
			descrizione+=Messages.getMessage("AdventuroGame.186")+armorNames.get(armatura);
		else
			descrizione+=Messages.getMessage("AdventuroGame.NOA");
			
		// Starting stats are written in the order index 1, 2, 3 and then index 0. Index 0 is shown
		// as its absolute value, so -2 and 2 both print as 2. The array must have at least four
		// entries.
		int[] dadi=api.getStartingStats(classe);
		
		descrizione+=Messages.getMessage("AdventuroGame.187")+dadi[1]+Messages.getMessage("AdventuroGame.188")+dadi[2]+Messages.getMessage("AdventuroGame.189")+dadi[3]+Messages.getMessage("AdventuroGame.190")+Math.abs(dadi[0]);
		descrizione+=Messages.getMessage("AdventuroGame.191")+AdventuroUtils.classNameFor(classe);
		classDescriptions.put(classe,descrizione);
	}
	
	/**
	 * Fills every static name table from Messages, which must already be set to the configured
	 * language, and then composes the class descriptions. Language names stay in their own
	 * language whatever the current language is.
	 */
	private void loadTranslations() 
	{
	    languageNames.put(Language.ITALIANO,"Italiano");
	    languageNames.put(Language.INGLESE,"English");
	    
	    levelupNames.put(LevelupEsitoType.OK,Messages.getMessage("AdventuroGame.LV1"));
	    levelupNames.put(LevelupEsitoType.PUNTI_INSUFFICIENTI,Messages.getMessage("AdventuroGame.LV2"));
	    levelupNames.put(LevelupEsitoType.ABILITA_GIA_AL_MAX,Messages.getMessage("AdventuroGame.LV3"));
	    levelupNames.put(LevelupEsitoType.MOSSA_GIA_CONOSCIUTA,Messages.getMessage("AdventuroGame.LV4"));
	    levelupNames.put(LevelupEsitoType.MOSSA_NON_ADEGUATA,Messages.getMessage("AdventuroGame.LV5"));
	    
		indexNames.put(0,Messages.getMessage("AdventuroGame.18"));
		indexNames.put(1,Messages.getMessage("AdventuroGame.19"));
		indexNames.put(2,Messages.getMessage("AdventuroGame.20"));
		indexNames.put(3,Messages.getMessage("AdventuroGame.21"));
		
		apiErrorNames.put(APIErrorResultType.ABILITA_SCONOSCIUTA_AL_PC,Messages.getMessage("AdventuroGame.22"));
		apiErrorNames.put(APIErrorResultType.AREA_NON_ADIACENTE,Messages.getMessage("AdventuroGame.23"));
		apiErrorNames.put(APIErrorResultType.AREA_NON_OLTREPASSABILE,Messages.getMessage("AdventuroGame.24"));
		apiErrorNames.put(APIErrorResultType.AREA_NON_VISITATA,Messages.getMessage("AdventuroGame.25"));
		apiErrorNames.put(APIErrorResultType.AZIONE_NON_POSSIBILE,Messages.getMessage("AdventuroGame.26"));
		apiErrorNames.put(APIErrorResultType.CREATURA_INATTESA,Messages.getMessage("AdventuroGame.27"));
		apiErrorNames.put(APIErrorResultType.CREATURA_MORTA,Messages.getMessage("AdventuroGame.28"));
		apiErrorNames.put(APIErrorResultType.ERRORE_CARICAMENTO_MAPPA,Messages.getMessage("AdventuroGame.29"));
		apiErrorNames.put(APIErrorResultType.GIA_NE_POSSIEDI_UNO,Messages.getMessage("AdventuroGame.30"));
		apiErrorNames.put(APIErrorResultType.INPUT_RICHIESTO,Messages.getMessage("AdventuroGame.31"));
		apiErrorNames.put(APIErrorResultType.NESSUN_COMBAT_IN_CORSO,Messages.getMessage("AdventuroGame.32"));
		apiErrorNames.put(APIErrorResultType.NESSUNA_RUNA_DISPONIBILE,Messages.getMessage("AdventuroGame.33"));
		apiErrorNames.put(APIErrorResultType.NON_HAI_POZIONI,Messages.getMessage("AdventuroGame.34"));
		apiErrorNames.put(APIErrorResultType.OGGETTO_NON_IN_VENDITA,Messages.getMessage("AdventuroGame.35"));
		apiErrorNames.put(APIErrorResultType.OGGETTO_NON_POSSEDUTO,Messages.getMessage("AdventuroGame.36"));
		apiErrorNames.put(APIErrorResultType.OK,Messages.getMessage("AdventuroGame.37"));
		apiErrorNames.put(APIErrorResultType.ORO_INSUFFICIENTE,Messages.getMessage("AdventuroGame.38"));
		apiErrorNames.put(APIErrorResultType.PARTY_TROPPO_GRANDE,Messages.getMessage("AdventuroGame.39"));
		apiErrorNames.put(APIErrorResultType.REQUISITO_INSODDISFATTO,Messages.getMessage("AdventuroGame.40"));
		apiErrorNames.put(APIErrorResultType.TROPPE_POZIONI_TRASPORTATE,Messages.getMessage("AdventuroGame.41"));
		apiErrorNames.put(APIErrorResultType.TROPPE_RAZIONI_TRASPORTATE,Messages.getMessage("AdventuroGame.42"));		

		valueNames.put(ValoreType.CONCENTRAZIONE,Messages.getMessage("AdventuroGame.43"));
		valueNames.put(ValoreType.SALUTE,Messages.getMessage("AdventuroGame.44"));
		valueNames.put(ValoreType.SBILANCIAMENTO,Messages.getMessage("AdventuroGame.45"));
		valueNames.put(ValoreType.STAMINA,Messages.getMessage("AdventuroGame.46"));

		effectNames.put(MossaEffettoType.ATTESA,Messages.getMessage("AdventuroGame.47"));
		effectNames.put(MossaEffettoType.DANNO_AREA,Messages.getMessage("AdventuroGame.48"));
		effectNames.put(MossaEffettoType.DANNO_ARMA,Messages.getMessage("AdventuroGame.49"));
		effectNames.put(MossaEffettoType.DANNO_ARMA_VELENO,Messages.getMessage("AdventuroGame.50"));
		effectNames.put(MossaEffettoType.DANNO_ARMA_VELENO_X2,Messages.getMessage("AdventuroGame.51"));
		effectNames.put(MossaEffettoType.DANNO_ARMA_VELENO_AREA,Messages.getMessage("AdventuroGame.52"));
		effectNames.put(MossaEffettoType.DANNO_ARMA_X2,Messages.getMessage("AdventuroGame.53"));
		effectNames.put(MossaEffettoType.DANNO_ARMA_x2_AREA,Messages.getMessage("AdventuroGame.54"));
		effectNames.put(MossaEffettoType.DANNO_CONCENTRAZIONE,Messages.getMessage("AdventuroGame.55"));
		effectNames.put(MossaEffettoType.DANNO_CONCENTRAZIONE_O_STAMINA,Messages.getMessage("AdventuroGame.56"));
		effectNames.put(MossaEffettoType.DANNO_RIFLESSO,Messages.getMessage("AdventuroGame.57"));
		effectNames.put(MossaEffettoType.DANNO_STAMINA,Messages.getMessage("AdventuroGame.58"));
		effectNames.put(MossaEffettoType.DIFESA,Messages.getMessage("AdventuroGame.59"));
		effectNames.put(MossaEffettoType.DIFESA_TOTALE,Messages.getMessage("AdventuroGame.60"));
		effectNames.put(MossaEffettoType.INTERROMPE_DIFESA,Messages.getMessage("AdventuroGame.61"));
		effectNames.put(MossaEffettoType.INTERROMPE_MOVIMENTO,Messages.getMessage("AdventuroGame.62"));
		effectNames.put(MossaEffettoType.RECUPERO_CONCENTRAZIONE,Messages.getMessage("AdventuroGame.63"));
		effectNames.put(MossaEffettoType.RECUPERO_EQUILIBRIO,Messages.getMessage("AdventuroGame.64"));
		effectNames.put(MossaEffettoType.RESET_EQUILIBRIO,Messages.getMessage("AdventuroGame.65"));
		effectNames.put(MossaEffettoType.RECUPERO_SALUTE,Messages.getMessage("AdventuroGame.66"));
		effectNames.put(MossaEffettoType.RECUPERO_SALUTE_PARTY,Messages.getMessage("AdventuroGame.67"));
		effectNames.put(MossaEffettoType.RECUPERO_STAMINA,Messages.getMessage("AdventuroGame.68"));
		effectNames.put(MossaEffettoType.SBILANCIA,Messages.getMessage("AdventuroGame.69"));
		effectNames.put(MossaEffettoType.SBILANCIA_AREA,Messages.getMessage("AdventuroGame.70"));
		effectNames.put(MossaEffettoType.SBILANCIA_DANNO_CAUSATO,Messages.getMessage("AdventuroGame.71"));
		effectNames.put(MossaEffettoType.SPOSTAMENTO,Messages.getMessage("AdventuroGame.72"));

		creatureStateNames.put(StatoCreaturaType.ATTACCO,Messages.getMessage("AdventuroGame.73"));
		creatureStateNames.put(StatoCreaturaType.ATTESA,Messages.getMessage("AdventuroGame.74"));
		creatureStateNames.put(StatoCreaturaType.DIFESA,Messages.getMessage("AdventuroGame.75"));
		creatureStateNames.put(StatoCreaturaType.MOVIMENTO,Messages.getMessage("AdventuroGame.76"));
		creatureStateNames.put(StatoCreaturaType.RECUPERO,Messages.getMessage("AdventuroGame.77"));
		creatureStateNames.put(StatoCreaturaType.SBILANCIATO,Messages.getMessage("AdventuroGame.78"));

		styleNames.put(MossaStileType.ACQUA,Messages.getMessage("AdventuroGame.79"));
		styleNames.put(MossaStileType.ARIA,Messages.getMessage("AdventuroGame.80"));
		styleNames.put(MossaStileType.ATTESA,Messages.getMessage("AdventuroGame.81"));
		styleNames.put(MossaStileType.DISTANZA,Messages.getMessage("AdventuroGame.82"));
		styleNames.put(MossaStileType.DUE_MANI,Messages.getMessage("AdventuroGame.83"));
		styleNames.put(MossaStileType.FUOCO,Messages.getMessage("AdventuroGame.84"));
		styleNames.put(MossaStileType.SANGUE,Messages.getMessage("AdventuroGame.1"));
		styleNames.put(MossaStileType.MISCHIA,Messages.getMessage("AdventuroGame.85"));
		styleNames.put(MossaStileType.MISCHIA_MISCHIA,Messages.getMessage("AdventuroGame.86"));
		styleNames.put(MossaStileType.MISCHIA_SCUDO,Messages.getMessage("AdventuroGame.87"));
		styleNames.put(MossaStileType.MOVIMENTO,Messages.getMessage("AdventuroGame.88"));
		styleNames.put(MossaStileType.NATURALE,Messages.getMessage("AdventuroGame.89"));
		styleNames.put(MossaStileType.NO_SCUDO,Messages.getMessage("AdventuroGame.90"));
		styleNames.put(MossaStileType.PARATA,Messages.getMessage("AdventuroGame.91"));
		styleNames.put(MossaStileType.SCUDO,Messages.getMessage("AdventuroGame.92"));
		styleNames.put(MossaStileType.TERRA,Messages.getMessage("AdventuroGame.93"));

		classNames.put(ClasseType.BARBARO,Messages.getMessage("AdventuroGame.94"));
		classNames.put(ClasseType.DRUIDO,Messages.getMessage("AdventuroGame.95"));
		classNames.put(ClasseType.GUERRIERO,Messages.getMessage("AdventuroGame.96"));
		classNames.put(ClasseType.LADRO,Messages.getMessage("AdventuroGame.97"));
		classNames.put(ClasseType.MAGO,Messages.getMessage("AdventuroGame.98"));
		classNames.put(ClasseType.NECROMANTE,Messages.getMessage("AdventuroGame.99"));
		classNames.put(ClasseType.PALADINO,Messages.getMessage("AdventuroGame.100"));
		classNames.put(ClasseType.RANGER,Messages.getMessage("AdventuroGame.101"));
		classNames.put(ClasseType.SACERDOTE,Messages.getMessage("AdventuroGame.102"));
		classNames.put(ClasseType.SCIAMANO,Messages.getMessage("AdventuroGame.103"));

		abilityNames.put(AbilitaType.Atletica,Messages.getMessage("AdventuroGame.104"));
		abilityNames.put(AbilitaType.Cacciare,Messages.getMessage("AdventuroGame.105"));
		abilityNames.put(AbilitaType.Cercare,Messages.getMessage("AdventuroGame.106"));
		abilityNames.put(AbilitaType.Conoscenze,Messages.getMessage("AdventuroGame.107"));
		abilityNames.put(AbilitaType.Dialettica,Messages.getMessage("AdventuroGame.108"));
		abilityNames.put(AbilitaType.Erboristeria,Messages.getMessage("AdventuroGame.109"));
		abilityNames.put(AbilitaType.Intimidire,Messages.getMessage("AdventuroGame.110"));
		abilityNames.put(AbilitaType.Medicina,Messages.getMessage("AdventuroGame.111"));
		abilityNames.put(AbilitaType.Nascondersi,Messages.getMessage("AdventuroGame.112"));
		abilityNames.put(AbilitaType.Religione,Messages.getMessage("AdventuroGame.113"));
		abilityNames.put(AbilitaType.RiparareCostruire,Messages.getMessage("AdventuroGame.114"));
		abilityNames.put(AbilitaType.Rubare,Messages.getMessage("AdventuroGame.115"));
		abilityNames.put(AbilitaType.Scassinare,Messages.getMessage("AdventuroGame.116"));
		abilityNames.put(AbilitaType.Storia,Messages.getMessage("AdventuroGame.117"));
		abilityNames.put(AbilitaType.Tenacia,Messages.getMessage("AdventuroGame.118"));

		abilityDescriptions.put(AbilitaType.Atletica,Messages.getMessage("AdventuroGame.119"));
		abilityDescriptions.put(AbilitaType.Cacciare,Messages.getMessage("AdventuroGame.120"));
		abilityDescriptions.put(AbilitaType.Cercare,Messages.getMessage("AdventuroGame.121"));
		abilityDescriptions.put(AbilitaType.Conoscenze,Messages.getMessage("AdventuroGame.122"));
		abilityDescriptions.put(AbilitaType.Dialettica,Messages.getMessage("AdventuroGame.123"));
		abilityDescriptions.put(AbilitaType.Erboristeria,Messages.getMessage("AdventuroGame.124"));
		abilityDescriptions.put(AbilitaType.Intimidire,Messages.getMessage("AdventuroGame.125"));
		abilityDescriptions.put(AbilitaType.Medicina,Messages.getMessage("AdventuroGame.126"));
		abilityDescriptions.put(AbilitaType.Nascondersi,Messages.getMessage("AdventuroGame.127"));
		abilityDescriptions.put(AbilitaType.Religione,Messages.getMessage("AdventuroGame.128"));
		abilityDescriptions.put(AbilitaType.RiparareCostruire,Messages.getMessage("AdventuroGame.129"));
		abilityDescriptions.put(AbilitaType.Rubare,Messages.getMessage("AdventuroGame.130"));
		abilityDescriptions.put(AbilitaType.Scassinare,Messages.getMessage("AdventuroGame.131"));
		abilityDescriptions.put(AbilitaType.Storia,Messages.getMessage("AdventuroGame.132"));
		abilityDescriptions.put(AbilitaType.Tenacia,Messages.getMessage("AdventuroGame.133"));

		// HashMap allows a null key, so armorNames.get(null) returns this label for creatures with
		// no armor type.
		armorNames.put(null,Messages.getMessage("AdventuroGame.134"));
		armorNames.put(ArmaturaType.LEGGERA,Messages.getMessage("AdventuroGame.135"));
		armorNames.put(ArmaturaType.MEDIA,Messages.getMessage("AdventuroGame.136"));
		armorNames.put(ArmaturaType.PESANTE,Messages.getMessage("AdventuroGame.137"));

		equipResultNames.put(IndossaEsitoType.ATTUALMENTE_NON_INDOSSATO,Messages.getMessage("AdventuroGame.138"));
		equipResultNames.put(IndossaEsitoType.INADATTO_ALLA_CLASSE,Messages.getMessage("AdventuroGame.139"));
		equipResultNames.put(IndossaEsitoType.MANI_OCCUPATE,Messages.getMessage("AdventuroGame.140"));
		equipResultNames.put(IndossaEsitoType.NON_INDOSSABILE,Messages.getMessage("AdventuroGame.141"));
		equipResultNames.put(IndossaEsitoType.NON_POSSIBILE_IN_COMBATTIMENTO,Messages.getMessage("AdventuroGame.142"));
		equipResultNames.put(IndossaEsitoType.OGGETTO_NON_POSSEDUTO,Messages.getMessage("AdventuroGame.143"));
		equipResultNames.put(IndossaEsitoType.OK,Messages.getMessage("AdventuroGame.144"));
		
		areaInfoNames.put(InfoAreaType.OK,Messages.getMessage("AdventuroGame.145"));
		areaInfoNames.put(InfoAreaType.INCONTRO,Messages.getMessage("AdventuroGame.146"));
		areaInfoNames.put(InfoAreaType.KO,Messages.getMessage("AdventuroGame.147"));
		areaInfoNames.put(InfoAreaType.TROPPO_LONTANA,Messages.getMessage("AdventuroGame.148"));
		
		areaTypeNames.put(AreaType.CITTA,Messages.getMessage("AdventuroGame.149"));
		areaTypeNames.put(AreaType.COLLINA,Messages.getMessage("AdventuroGame.150"));
		areaTypeNames.put(AreaType.COSTA,Messages.getMessage("AdventuroGame.151"));
		areaTypeNames.put(AreaType.DESERTO,Messages.getMessage("AdventuroGame.152"));
		areaTypeNames.put(AreaType.DUNGEON,Messages.getMessage("AdventuroGame.153"));
		areaTypeNames.put(AreaType.FIUME,Messages.getMessage("AdventuroGame.154"));
		areaTypeNames.put(AreaType.FORESTA,Messages.getMessage("AdventuroGame.155"));
		areaTypeNames.put(AreaType.FORTEZZA,Messages.getMessage("AdventuroGame.156"));
		areaTypeNames.put(AreaType.GHIACCIAIO,Messages.getMessage("AdventuroGame.157"));
		areaTypeNames.put(AreaType.GIUNGLA,Messages.getMessage("AdventuroGame.158"));
		areaTypeNames.put(AreaType.MARE,Messages.getMessage("AdventuroGame.159"));
		areaTypeNames.put(AreaType.MONTAGNA,Messages.getMessage("AdventuroGame.160"));
		areaTypeNames.put(AreaType.PALUDE,Messages.getMessage("AdventuroGame.161"));
		areaTypeNames.put(AreaType.PIANURA,Messages.getMessage("AdventuroGame.162"));
		areaTypeNames.put(AreaType.ROVINE,Messages.getMessage("AdventuroGame.163"));
		areaTypeNames.put(AreaType.SOTTERRANEO,Messages.getMessage("AdventuroGame.164"));
		areaTypeNames.put(AreaType.STEPPA,Messages.getMessage("AdventuroGame.165"));
		areaTypeNames.put(AreaType.STRADA,Messages.getMessage("AdventuroGame.166"));
		areaTypeNames.put(AreaType.VULCANO,Messages.getMessage("AdventuroGame.167"));
		areaTypeNames.put(AreaType.TAVERNA,Messages.getMessage("AdventuroGame.INN"));

		damageNames.put(DannoType.IMPATTO,Messages.getMessage("AdventuroGame.168"));
		damageNames.put(DannoType.PERFORAZIONE,Messages.getMessage("AdventuroGame.169"));
		damageNames.put(DannoType.TAGLIO,Messages.getMessage("AdventuroGame.170"));
		
		// Class descriptions come last because describeClasse reads classNames, abilityNames,
		// styleNames and armorNames, which are filled above.
		describeClasse(ClasseType.BARBARO);
		describeClasse(ClasseType.DRUIDO);
		describeClasse(ClasseType.GUERRIERO);
		describeClasse(ClasseType.LADRO);
		describeClasse(ClasseType.MAGO);
		describeClasse(ClasseType.NECROMANTE);
		describeClasse(ClasseType.PALADINO);
		describeClasse(ClasseType.RANGER);
		describeClasse(ClasseType.SACERDOTE);
		// This class gets a different opening message from the others.
		describeClasse(ClasseType.SCIAMANO,Messages.getMessage("AdventuroGame.171"));
	}

	/**
	 * The pointer, scroll and key-typed handlers all return false, so those events are reported as
	 * not handled and are left to any other processor.
	 */
	@Override
	public boolean mouseMoved(int arg0, int arg1) 
	{
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) 
	{
		return false;
	}

	@Override
	public boolean touchDown(int arg0, int arg1, int arg2, int arg3) 
	{
		return false;
	}

	@Override
	public boolean touchDragged(int arg0, int arg1, int arg2) 
	{
		return false;
	}

	@Override
	public boolean touchUp(int arg0, int arg1, int arg2, int arg3) 
	{
		return false;
	}

	@Override
	public boolean keyDown(int keyCode) 
	{
		// Stays false for every key other than BACK and ESCAPE, so those keys are not consumed
		// here.
		boolean ret=false;
		
		// BACK (ESCAPE on the desktop) is always consumed (true is returned) and moves one level up in the screen stack.
		if(keyCode==Keys.BACK||keyCode==Keys.ESCAPE)
		{
			// On the menu, BACK returns to the screen the menu was opened from. If there is none,
			// the application shuts down through clearScreen.
			if(getScreen()==menuScreen)
			{
				if(menuScreen.getLinkedScreen()!=null)
				{
					// The link is cleared before switching. That way a later BACK on the menu,
					// with no new link set, exits instead of returning to a stale screen.
					Screen appo=(Screen)menuScreen.getLinkedScreen();
				
					menuScreen.setLinkedScreen(null);
	  		    	setScreen(appo);
				}
				else
				{
					clearScreen();
				}			
			}
			else if(getScreen()==sheetScreen)
			{
				// The sheet always returns to the screen stored by showCreaturaOfClass and clears
				// that link.
				Screen appo=(Screen)sheetScreen.getBackScreen();
				
				sheetScreen.setBackScreen(null);
  		    	setScreen(appo);
  		    	
  		    	// When the sheet was opened from the menu, the menu is told to use its create
  		    	// input again after the return.
  		    	if(appo==menuScreen)
  		    		menuScreen.useCreateInput();
			}	
			else if(getScreen()==mosseScreen)
				showInventory();
			else
			{
				// From any other screen, BACK remembers the current screen as the menu's link and
				// opens the menu, so a second BACK on the menu comes back here. This cast expects
				// every screen shown to be a BaseScreen.
				menuScreen.setLinkedScreen((BaseScreen)getScreen());
  		    	setScreen(menuScreen);
			}	
			
			ret=true;
		}
		
		return ret;
	}

	@Override
	public boolean keyTyped(char arg0) 
	{
		return false;
	}

	@Override
	public boolean keyUp(int arg0) 
	{
		return false;
	}

	/**
	 * Refreshes the dialogue screen when its refreshIfReady allows it, then shows it.
	 */
	@Override
	public void refreshScreen() 
	{
		dialogoScreen.refreshIfReady();
    	setScreen(dialogoScreen);		
	}
	
	/**
	 * Chooses the next screen from game state. While api.isNight() is false the menu is always
	 * shown. Otherwise game over comes first, then an active dialogue, then combat, then the map.
	 * So game over wins even if a dialogue or combat is also active. The prev argument is not
	 * read.
	 */
	@Override
	public void showScreen(BaseScreen prev) 
	{
		if(!api.isNight())
			setScreen(menuScreen);
		else if(api.isGameOver())
		{
			setScreen(gameOverScreen);
		}
		else if(api.isInDialogue())
		{
			dialogoScreen.refreshOptions();
			setScreen(dialogoScreen);		
		}
		else if(api.isInCombat())
		{
			// Black is the background for any light type not matched below, and for natural light
			// when it is not day.
			Color start=Color.BLACK;
			
			if(api.getCombat().getLuce()==LuceCombatType.GIORNO)
				start=new Color(0.258f,0.466f,0.65f,1);
			else if(api.getCombat().getLuce()==LuceCombatType.INTERNO)
				start=new Color(0.2f,0.15f,0.15f,1f);
			else if(api.getCombat().getLuce()==LuceCombatType.NATURALE)
				start=api.isDay()?new Color(0.258f,0.466f,0.65f,1):Color.BLACK;
			
			// The third argument is true only for interior light. The background picked above is
			// passed as the starting color.
			combat3dScreen.startCombat(128,start,api.getCombat().getLuce()==LuceCombatType.INTERNO);
			setScreen(combat3dScreen);		
		}
		else 
			setScreen(mappaScreen);		
	}
	
	@Override
	public void showScreenWithText(BaseScreen back,String oggId) 
	{
		// The return screen is stored first. showMap reads it and clears it to leave the dialog
		// screen.
		dialogScreen.setReturnScreen(back);
    	setScreen(dialogScreen);
    	
    	// The mission text is loaded only after setScreen, so after the dialog screen's show. A
    	// null id shows the screen without a mission.
    	if(oggId!=null)
    		dialogScreen.showMission(api.getMission(oggId));
	}
	
	@Override
	public void showCreatura(BaseScreen caller,Creatura cre) 
	{
		// The caller is kept as owner so showInventory, called directly or through BACK, can
		// return to it. The second setCreatura argument is true only when the caller is the party
		// screen.
		mosseScreen.setOwner(caller);
		mosseScreen.setCreatura(cre,caller instanceof PartyScreen);
		((BaseScreen)getScreen()).setVisible(false);
		setScreen(mosseScreen);		
	}
	
	@Override
	public void showCreaturaOfClass(BaseScreen caller,Creatura cre,ClasseType classe)
	{
		// Sets the back screen that keyDown later returns to. A non-null creature is shown with
		// the combat screen's assets only when the combat screen is the caller, and with null
		// otherwise. A null creature shows the bare class sheet for the given class.
		sheetScreen.setBackScreen(caller);
		
		if(cre!=null)
			sheetScreen.showCreatura(cre,caller instanceof Combat3dScreen?((Combat3dScreen)caller).getAssets():null);
		else
			sheetScreen.showClasse(classe);
		
		((BaseScreen)getScreen()).setVisible(false);
		setScreen(sheetScreen);		
	}
	
	@Override
	public void showShop(Shop shop)
	{
		shopScreen.setShop(shop);
    	setScreen(shopScreen);		
	}
		
	/**
	 * Shutdown path: the configuration is saved first, so settings survive even though the steps
	 * after it release the screens, audio, shared utilities and every cached texture. dispose then
	 * runs the libGDX Game disposal of the current screen before the application exits.
	 */
	@Override
	public void clearScreen() 
	{
	    AdventuroUtils.saveObject("uiconfig.adv",config);
		combat3dScreen.dispose();
		dialogoScreen.dispose();
		mappaScreen.dispose();
		menuScreen.dispose();
		audioManager.dispose();
		AdventuroUtils.dispose();
		
		// Every cached texture is disposed once here, and the map is then cleared so no disposed
		// texture can be returned by loadTexture.
		for(String fileName:textureCache.keySet())
    		textureCache.get(fileName).dispose();
    	
		textureCache.clear();
		dispose();
		Gdx.app.exit();
	}
	
	/**
	 * Pairs with pauseScreen: the caller is stored as the party screen's owner so it can be
	 * restored later.
	 */
	@Override
	public void removeScreen(BaseScreen caller)
	{
		partyScreen.setOwner(caller);
    	setScreen(partyScreen);
	}
	
	@Override
	public void pauseScreen()
	{
		// Returns to the screen saved by removeScreen and clears the owner. If no owner was set,
		// setScreen receives null.
		BaseScreen old=partyScreen.getOwner();
		
		partyScreen.setOwner(null);
		setScreen((Screen)old);
	}
	
	/**
	 * Pairs with nextTurn, which reads and clears the camp screen's owner.
	 */
	@Override
	public void pushScreen(BaseScreen caller)
	{
		campoScreen.setOwner(caller);
 		setScreen(campoScreen);
	}
	
	/**
	 * Order matters here: config must be loaded before Messages gets its language and before the
	 * audio manager is built. The API must exist and have its language code before
	 * loadTranslations, because describeClasse queries it. The screens are built last, when the
	 * fonts, API and tables are ready.
	 */
	@Override
	public void create() 
	{
		FreeTypeFontGenerator gen=new FreeTypeFontGenerator(Gdx.files.internal("fonts/CelticHand.ttf"));
		FreeTypeFontParameter fp=new FreeTypeFontParameter();
		
		// Font sizes scale with screen width, relative to 1440 pixels. For a 1440-wide screen,
		// 18*4*1440/1440 gives 72 pixels. For 720 pixels it gives 36. The int cast drops any
		// fraction.
		fp.size=(int)(Gdx.graphics.getWidth()*18*4.0f/1440);
		BitmapFont celticS=gen.generateFont(fp);
		fp.size=(int)(Gdx.graphics.getWidth()*18*4.0f/1440);
		BitmapFont celticM=gen.generateFont(fp);
		fp.size=(int)(Gdx.graphics.getWidth()*24*4.0f/1440);
		BitmapFont celticL=gen.generateFont(fp);
		fp.size=(int)(Gdx.graphics.getWidth()*36*4.0f/1440);
		BitmapFont celticXL=gen.generateFont(fp);
		// Each font family is generated before its generator is disposed, and the next family then
		// gets a new generator.
		gen.dispose();
		gen=new FreeTypeFontGenerator(Gdx.files.internal("fonts/CyberCaligraphic.ttf"));
		fp.size=(int)(Gdx.graphics.getWidth()*18*4.0f/1440);
		BitmapFont cyberS=gen.generateFont(fp);
		fp.size=(int)(Gdx.graphics.getWidth()*24*4.0f/1440);
		BitmapFont cyberL=gen.generateFont(fp);
		gen.dispose();
		gen=new FreeTypeFontGenerator(Gdx.files.internal("fonts/UncialeOrnamentale.ttf"));
		// A fresh parameter object, so the title font uses default settings apart from its size.
		fp=new FreeTypeFontParameter();
		fp.size=(int)(Gdx.graphics.getWidth()*32*4.0f/1440);
		BitmapFont uncialeT=gen.generateFont(fp);
		gen.dispose();
		
		Color rossoVivo=new Color(0.5f,0.0f,1.0f,1);
		
		// Lets the Android BACK key reach the application instead of closing it, so keyDown can
		// treat it as a return step.
		Gdx.input.setCatchBackKey(true);

		// Any failure while loading, including a non-UIConfig object that makes the cast fail,
		// falls back to a default configuration, as does a missing file that returns null.
		try
		{    		
    		config=(UIConfig)AdventuroUtils.loadObject("uiconfig.adv");
    		
    		if(config==null)
    			config=new UIConfig();
		}
		catch(Throwable t)
		{
    		config=new UIConfig();
		}
		
		Messages.setLanguage(config.getLinguaggio());
		TutorialManager.setShownTopics(config.getShownTutorial());

		audioManager=new AudioManager(config);
		// Preloads these sound files through the audio manager so they are ready before any screen
		// plays them.
		audioManager.preloadAssets(new String[]{"audio/click.mp3","audio/arrow.mp3","audio/cast.mp3","audio/coins.mp3","audio/death.mp3","audio/drink.mp3","audio/grilli.mp3","audio/step.mp3","audio/sword.mp3","audio/horse.mp3"},Sound.class);
		// Shared font set passed to every screen, in this fixed order. The medium Celtic font and
		// the title font are passed separately only to the screens that take them.
		BitmapFont[] fonts={celticS,celticL,celticXL,cyberS,cyberL};
		
		api=new GameApi2();

		// Italian is signalled to the API by a null language code. Every other language sends
		// "en".
		api.setLanguageCode(config.getLinguaggio()==Language.ITALIANO?null:"en");
		loadTranslations();

		menuScreen=new MenuScreen(this,fonts,api,uncialeT,rossoVivo);
		dialogoScreen=new DialogoScreen(this,fonts,api);		
	    mappaScreen=new MappaScreen(this,fonts,api);
	    combat3dScreen=new Combat3dScreen(this,fonts,celticM,api);
	    shopScreen=new ShopScreen(this,fonts,api);
	    partyScreen=new PartyScreen(this,fonts,api);
	    campoScreen=new CampoScreen(this,fonts,api);
	    dialogScreen=new DialogScreen(this,fonts,api);
	    gameOverScreen=new GameOverScreen(this,fonts,api,uncialeT,rossoVivo);
	    sheetScreen=new SheetScreen(this,fonts,api);
	    mosseScreen=new MosseScreen(this,fonts,api);
	    configScreen=new ConfigScreen(this,fonts,api,config);
	    
	    // The game always opens on the menu screen.
	    setScreen(menuScreen);		
	}

	@Override
	public void nextTurn() 
	{
		// Called after the camp screen. An active dialogue takes priority. Otherwise the screen
		// that pushed the camp screen is shown again. The owner is cleared in both cases.
		BaseScreen caller=campoScreen.getOwner();

    	campoScreen.setOwner(null);

    	if(api.isInDialogue())
    	{
    		dialogoScreen.refreshOptions();	    	
       		setScreen(dialogoScreen);
    	}
    	else
    	{
    		setScreen((Screen)caller);
    	}
	}
	
	@Override
	public void showCombat()
	{
   		// Shows the configuration screen.
   		setScreen(configScreen);
	}
	
	@Override
	public void showMap() 
	{
		// Leaves the dialog screen for the screen stored by showScreenWithText and clears that
		// link.
		BaseScreen caller=dialogScreen.getReturnScreen();
		
		dialogScreen.setReturnScreen(null);
		setScreen((Screen)caller);
	}
	
	@Override
	public void showInventory() 
	{
		// Leaves the moves screen for the owner stored by showCreatura and clears it. keyDown also
		// uses this path for BACK on the moves screen.
		BaseScreen caller=mosseScreen.getOwner();

		mosseScreen.setOwner(null);
		setScreen((Screen)caller);
	}
		
	@Override
	public void showMenu() 
	{
		// Only deactivates the map screen and does not change the current screen.
		mappaScreen.deactivate();
	}
	
	/**
	 * Returns the audio manager built in create, so it is null before create runs.
	 */
	@Override
	public AudioManager getUiRenderer()
	{
		return audioManager;
	}
	
	/**
	 * Returns the shared configuration instance. Changes made through it are written to disk by
	 * clearScreen.
	 */
	@Override
	public UIConfig getConfig()
	{
		return config;
	}

}
