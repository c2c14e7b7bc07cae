/*
 * Static helpers for a libGDX game: turning and moving 3D transforms, measuring and wrapping text,
 * building localized text for combat results and moves, mapping a class and sex to a colour, a
 * name or a model path, reading and writing files, hex-grid neighbours and a bounded path search,
 * and arithmetic done through decimal strings. The 3D helpers share the scratch fields
 * tmpTranslation and tmpRotation, so each call overwrites values left by the previous one. hasPath
 * starts a search that walks the grid through neighbours, which picks an offset table by column
 * parity, and asks GameApi.isAreaOpen which areas may be crossed. Text helpers take a caller-owned
 * GlyphLayout and BitmapFont and reset the layout's text on each measurement.
 */
package mm.adventuro.utils;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.ValoreType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.world.Area;
import mm.adventuro.world.Mappa;

public class AdventuroUtils {
	/**
	 * Scratch vector for the translation read out of a transform; moveModel, moveMatrix and
	 * orientModel reuse it instead of allocating a new one on each call.
	 */
	private static final Vector3 tmpTranslation = new Vector3();
	/**
	 * Scratch rotation filled by both getDirection overloads and by orientModel; its value only
	 * lasts until the next call that writes it.
	 */
	private static final Quaternion tmpRotation = new Quaternion();
	/**
	 * Only dispose touches this manager; nothing here loads assets into it.
	 */
	private static final AssetManager assets = new AssetManager();
	
	// Hex grid neighbour offsets, chosen by the parity of the column (x)
	private static final int[][] oddColumnNeighbours = { { -1, 0 }, { 0, -1 }, { 1, 0 }, { -1, 1 }, { 0, 1 }, { 1, 1 } };
	/**
	 * Even columns reach one row up on the diagonals (dy -1), while odd columns reach one row down
	 * (dy +1), which matches a column-offset hex layout.
	 */
	private static final int[][] evenColumnNeighbours = { { -1, -1 }, { 0, -1 }, { 1, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };
	
	/**
	 * Returned for a null class; it differs from whiteColor, which the default branch of
	 * colorForClass returns.
	 */
	private static Color nullClassColor = new Color(0.87f, 0.23f, 0.19f, 1);
	private static Color whiteColor = new Color(1, 1, 1, 1);
	
	private static Color shamanColor = new Color(0.39f, 0.07f, 0.39f, 1);
	private static Color priestColor = new Color(0.26f, 0.84f, 0.65f, 1);
	private static Color mageColor = new Color(0.60f, 1, 1, 1);
	private static Color barbarianColor = new Color(1, 0.54f, 0, 1);
	private static Color druidColor = new Color(0.56f, 0.93f, 0.56f, 1);
	private static Color paladinColor = new Color(0, 0.46f, 0.74f, 1);
	private static Color necromancerColor = new Color(0.5f, 0.4f, 0.4f, 1);
	private static Color rangerColor = new Color(0.19f, 0.47f, 0.45f, 1);
	private static Color warriorColor = new Color(0.48f, 0.24f, 0, 1);
	private static Color thiefColor = new Color(0.72f, 0.52f, 0.04f, 1);

	/**
	 * Rotates the unit +Z axis by the model's rotation, so the result is the model's forward
	 * vector. Passing true to getRotation normalizes the axes first, so a scaled transform still
	 * yields a unit-length direction. Both overloads are static synchronized and share one class
	 * lock, which keeps them from writing tmpRotation at the same time.
	 */
	public synchronized static Vector3 getDirection (ModelInstance modelInstance) {
		modelInstance.transform.getRotation(tmpRotation, true);
		Vector3 direction = new Vector3();
		direction.set(Vector3.Z);
		direction.mul(tmpRotation);
		return direction;
	}
	
	/**
	 * Returns the width of the whole text on a single line; the same glyph layout is left holding
	 * this text afterwards.
	 */
	public static float measureTextWidth (String text, GlyphLayout glyph, BitmapFont font) {
		glyph.setText(font, text);
		return glyph.width;
	}
	
	/**
	 * Each branch returns a shared static Color instance, so a caller that changes the returned
	 * object changes the colour for every later caller.
	 */
	public static Color colorForClass (ClasseType classType) {
		Color color = nullClassColor;
		if (classType == null) {
			return nullClassColor;
		} else {
			switch (classType) {
			case BARBARO:
				color = barbarianColor;
				break;
			case DRUIDO:
				color = druidColor;
				break;
			case SCIAMANO:
				color = shamanColor;
				break;
			case GUERRIERO:
				color = warriorColor;
				break;
			case MAGO:
				color = mageColor;
				break;
			case LADRO:
				color = thiefColor;
				break;
			case SACERDOTE:
				color = priestColor;
				break;
			case PALADINO:
				color = paladinColor;
				break;
			case NECROMANTE:
				color = necromancerColor;
				break;
			case RANGER:
				color = rangerColor;
				break;
			default:
				color = whiteColor;
				break;
			
			}
		}
		return color;
	}
	
	/**
	 * Same computation as the ModelInstance overload, applied straight to a bare matrix.
	 */
	public synchronized static Vector3 getDirection (Matrix4 transform) {
		transform.getRotation(tmpRotation, true);
		Vector3 direction = new Vector3();
		direction.set(Vector3.Z);
		direction.mul(tmpRotation);
		return direction;
	}
	
	/**
	 * Builds one text block made of a line per creature with its value from the map, then damage,
	 * health and mana (the last two shortened through formatCount), then the turn count with a
	 * singular or plural word, then the creatures joined into a list, then each item on its own
	 * line.
	 */
	public static String describeSummary (CombatResult summary) {
		String res = "";

		for (Creatura c : summary.getCreatureValues().keySet()) {
			res += ((res.length() > 0)?"\n":"") + c.getNome() + Messages.getMessage("AdventuroUtils.89") + (summary.getCreatureValues().get(c)) + Messages.getMessage("AdventuroUtils.90");
		}
		res += ((res.length() > 0)?"\n":"") + 
				Messages.getMessage("AdventuroUtils.93") + summary.getDamageDealt() + Messages.getMessage("AdventuroUtils.94") + (AdventuroUtils.formatCount((int) summary.getHealthDelta())) + Messages.getMessage("AdventuroUtils.95") + "\n+" + (AdventuroUtils.formatCount((int) summary.getManaDelta())) + " " + Messages.getMessage("AdventuroUtils.101");
		// A turn count of 0 or less leaves out the turn sentence completely.
		if (summary.getTurn() > 0) {
			res += ((res.length() > 0)?Messages.getMessage("AdventuroUtils.96"):"") + summary.getTurn() + Messages.getMessage("AdventuroUtils.98") + (summary.getTurn() == 1?Messages.getMessage("AdventuroUtils.99"): Messages.getMessage("AdventuroUtils.100"));
		}
		
		if (summary.getCreatures().size() > 0) {
			res += "\n" + ((summary.getCreatures().size() > 1)?Messages.getMessage("AdventuroUtils.102"):Messages.getMessage("AdventuroUtils.103")) + " ";
			int i = 0;
			for (Creatura c : summary.getCreatures()) {
				// The counter goes up before the comparison, so for creatures A, B, C the text is
				// "A, B" followed by message 105 and then "C". Message 105 comes only before the
				// last name, and a single creature is written with no separator.
				res += ((i++ > 0)?((i == summary.getCreatures().size())?Messages.getMessage("AdventuroUtils.105"):", "):"") + c.getNome();
			}
		}
		
		if (summary.getItems().size() > 0) {
			res += ((res.length() > 0)?"\n":"") + 
					Messages.getMessage("AdventuroUtils.110");
			int i = 0;
			for (Oggetto c : summary.getItems()) {
				res += ((i++ > 0)?"\n":"") + c.getNome();
			}
		}
		return res;
	}
	
	/**
	 * Unit vector pointing from start to end. The inputs stay unchanged because end is copied
	 * first.
	 */
	public static Vector3 directionBetween (Vector3 start, Vector3 end) {
		Vector3 res = end.cpy();
		res.sub(start);
		res.nor();
		return res;
	}
	
	/**
	 * Reads the bytes of an internal (bundled) file and maps them onto clazz with a new Jackson
	 * ObjectMapper. Read and parse failures come out as IOException.
	 */
	public static <T> T loadJson (String json, Class<T> clazz) throws IOException {
		byte[] b = Gdx.files.internal(json).readBytes();
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(b, clazz);
	}
	
	/**
	 * Returns only plain files, not subfolders, found under the platform-specific base folder
	 * picked by listEntries.
	 */
	public static List<String> listFiles (String folder) {
		List<String> files = listEntries(folder, false);
		return files;
	}
	
	/**
	 * Truncates toward zero at the given number of decimals: d = 3.14159 with digits = 2 gives
	 * factor 100, 314.159 becomes 314 and the result is 3.14. A negative value such as -3.149
	 * becomes -3.14.
	 */
	public static double roundDown (double d, double digits) {
		double factor = Math.pow(10, digits);
		return (int)(factor * d) / factor;
	}
	
	/**
	 * The fraction is truncated, not rounded: 0.256 gives "25%" and 0.999 gives "99%".
	 */
	public static String percentString (float perc) {
		return (int)(perc * 100) + "%";
	}

	/**
	 * Values from 10000 upward are shown in thousands using integer division, so 12345 gives
	 * "12K". Anything below 10000, negatives included, is printed in full.
	 */
	public static String formatCount (int val) {
		if (val < 10000) {
			return "" + val;
		} else
		return (val / 1000) + "K";
	}

	/**
	 * Breaks text into lines that fit width under this font, ending a line at the last space seen
	 * whenever possible. A null text gives an empty list.
	 */
	public static List<String> wrapLines (String text, float width, GlyphLayout gl, BitmapFont font) {
		List<String> lines = new ArrayList<>();
		if (text == null) {
			return lines;
		}
		
		int from = 0;
		// Each outer step starts one character after from. The inner loop grows the candidate line
		// one character at a time and measures the text before index i.
		for (int i = 1, len = text.length(); i < len; i = from + 1) {
			int spaceCandidate = -1;
			int next;
			while (true) {
				if (text.charAt(i) == ' ') {
					spaceCandidate = i;
				}
				next = i + 1;
				gl.setText(font, text.substring(from, i));
				// Stops when the end of the text is reached or when the measured prefix no longer
				// fits. For "ab cd", where "ab " is too wide, it stops with a space recorded at
				// index 2.
				if (next >= len || !(gl.width < width)) {
					break;
				}
				i = next;
			}
			// A line is cut at the space only when text remains after it; the space is then
			// dropped. In the "ab cd" case the line is "ab" and from moves to 3. Otherwise the cut
			// is hard, at next.
			int to = (spaceCandidate >= 0 && next < len) ? spaceCandidate : next;
			lines.add(text.substring(from, to));
			from = (spaceCandidate >= 0 && next < len) ? spaceCandidate + 1 : next;
		}
		// Adds whatever text was left after the last cut that the loop did not emit.
		if (from > 0 && from < text.length()) {
			lines.add(text.substring(from));
		}
		return lines;
	}

	/**
	 * Applies the same breaking rules as wrapLines but joins the pieces with separator into one
	 * string. A null text gives null instead of an empty result.
	 */
	public static String wrapText (String text, final float width, char separator, GlyphLayout gl, BitmapFont font) {
		if (text == null) {
			return null;
		}
		String res = "";
		
		int from = 0;
		for (int i = 1, len = text.length(); i < len; i = from + 1) {
			int spaceCandidate = -1;
			int next;
			while (true) {
				if (text.charAt(i) == ' ') {
					spaceCandidate = i;
				}
				next = i + 1;
				gl.setText(font, text.substring(from, i));
				if (next >= len || !(gl.width < width)) {
					break;
				}
				i = next;
			}
			int to = (spaceCandidate >= 0 && next < len) ? spaceCandidate : next;
			res += (res.length() > 0?separator:"") + text.substring(from, to);
			from = (spaceCandidate >= 0 && next < len) ? spaceCandidate + 1 : next;
		}
		if (from > 0 && from < text.length()) {
			res += (res.length() > 0?separator:"") + text.substring(from);
		}
		return res;
	}

	/**
	 * Cuts the text down to its first max characters. The text must not be null.
	 */
	public static String truncate (String text, int max) {
		String res = text;
		if (text.length() > max) {
			res = text.substring(0, max);
		}
		return res;
	}

	/**
	 * Puts segment in as the last folder before the file name: segment "hd" with path
	 * "models/a.png" gives "models/hd/a.png". The path must contain a "/", because an index of -1
	 * makes substring throw.
	 */
	public static String insertPathSegment (String segment, String path) {
		if (segment == null) {
			return path;
		}
		if (path == null) {
			return null;
		}
		int ix = path.lastIndexOf("/");
		String res = path.substring(0, ix) + "/" + segment + path.substring(ix);
		return res;
	}

	public static String modelPathFor (Creatura c) {
		return AdventuroUtils.modelPath(c.getClasse(), c.getSesso());
	}
	
	/**
	 * Switching on a null classe throws a NullPointerException. Any sex other than M, null
	 * included, picks the second path.
	 */
	public static String modelPath (ClasseType classe, SessoType sex) {
		String res = "";
		switch (classe) {
		case BARBARO:
			res = (sex == SessoType.M?"models/barbaro/barbaro.g3db":"models/barbaro/barbara.g3db");
			break;
		case DRUIDO:
			res = (sex == SessoType.M?"models/druido/druido.g3db":"models/druido/druida.g3db");
			break;
		case SCIAMANO:
			res = (sex == SessoType.M?"models/sciamano/sciamano.g3db":"models/sciamano/sciamana.g3db");
			break;
		case GUERRIERO:
			res = (sex == SessoType.M?"models/guerriero/guerriero.g3db":"models/guerriero/guerriera.g3db");
			break;
		case MAGO:
			res = (sex == SessoType.M?"models/mago/mago.g3db":"models/mago/maga.g3db");
			break;
		case LADRO:
			res = (sex == SessoType.M?"models/ladro/ladro.g3db":"models/ladro/ladra.g3db");
			break;
		case SACERDOTE:
			res = (sex == SessoType.M?"models/prete/prete.g3db":"models/prete/chierica.g3db");
			break;
		case PALADINO:
			res = (sex == SessoType.M?"models/paladino/paladino.g3db":"models/paladino/paladina.g3db");
			break;
		case NECROMANTE:
			res = (sex == SessoType.M?"models/necromante/necromante.g3db":"models/necromante/necromanta.g3db");
			break;
		case RANGER:
			res = (sex == SessoType.M?"models/ranger/ranger.g3db":"models/ranger/rangera.g3db");
			break;
		default:
			res = (sex == SessoType.M?"models/barbaro/barbaro.g3db":"models/guerriero/guerriera.g3db");
			break;
		
		}
		return res;
	}
	
	/**
	 * Builds a localized class name; a null class gives null rather than an empty string.
	 */
	public static String classNameFor (ClasseType classe) {
		String res = null;
		if (classe == null) {
			return null;
		} else {
			res = "";
			switch (classe) {
			case BARBARO:
				res += Messages.getMessage("AdventuroUtils.79");
				break;
			case DRUIDO:
				res += Messages.getMessage("AdventuroUtils.83");
				break;
			case SCIAMANO:
				res += Messages.getMessage("AdventuroUtils.80");
				break;
			case GUERRIERO:
				res += Messages.getMessage("AdventuroUtils.75");
				break;
			case MAGO:
				res += Messages.getMessage("AdventuroUtils.81");
				break;
			case LADRO:
				res += Messages.getMessage("AdventuroUtils.76");
				break;
			case SACERDOTE:
				res += Messages.getMessage("AdventuroUtils.82");
				break;
			case PALADINO:
				res += Messages.getMessage("AdventuroUtils.84");
				break;
			case NECROMANTE:
				res += Messages.getMessage("AdventuroUtils.77");
				break;
			case RANGER:
				res += Messages.getMessage("AdventuroUtils.78");
				break;
			default:
				res += Messages.getMessage("AdventuroUtils.85");
				break;
			
			}
		}
		return res;
	}

	/**
	 * Describes a move as its kind, then level, style, cost, time and cooldown, followed by its
	 * effect lists. types must hold five labels in the order attack, spell, defence, movement,
	 * wait; a move that matches none of them gets no label. Each array of effect values is read at
	 * the same index as its effect array, so it must be at least as long.
	 */
	public static String describeMove (Mossa m, String[] types, Map<ValoreType, String> valNames, Map<MossaEffettoType, String> effectNames, Map<StatoCreaturaType, String> statusNames, Map<MossaStileType, String> moveStyleNames) {
		String res = "";
		if (m.isAttacco()) {
			res += types[0];
		} else if (m.isIncanto()) {
			res += types[1];
		} else if (m.isDifesa()) {
			res += types[2];
		} else if (m.isMovimento()) {
			res += types[3];
		} else if (m.isAttesa()) {
			res += types[4];
		}
		res += " " + m.getLivello();
		res += Messages.getMessage("AdventuroUtils.50") + moveStyleNames.get(m.getStile());
		res += Messages.getMessage("AdventuroUtils.51") + valNames.get(m.getConsumoTipo()) + " " + m.getConsumo();
		res += Messages.getMessage("AdventuroUtils.53") + m.getTempo();
		res += Messages.getMessage("AdventuroUtils.54") + m.getCooldown();
		if (m.getEffetti() != null) {
			res += Messages.getMessage("AdventuroUtils.55");
			for (int i = 0; i < m.getEffetti().length; i++) {
				MossaEffettoType tipo = m.getEffetti()[i];
				// A value of 0 shows only the effect name, while any other value is added in
				// brackets.
				res += ((i == 0)?"":", ") + effectNames.get(tipo) + ((m.getEffettiValore()[i] != 0)?(" (" + m.getEffettiValore()[i] + ")"):"");
			}
		}
		// Conditional effects are only listed when both the required status and its effect array
		// are set.
		if (m.getCondizioneStato() != null && m.getEffettiCondizione() != null) {
			res += Messages.getMessage("AdventuroUtils.61") + statusNames.get(m.getCondizioneStato()) + ": ";
			for (int i = 0; i < m.getEffettiCondizione().length; i++) {
				MossaEffettoType tipo = m.getEffettiCondizione()[i];
				res += ((i == 0)?"":", ") + effectNames.get(tipo) + ((m.getEffettiValoreCondizione()[i] != 0)?(" (" + m.getEffettiValoreCondizione()[i] + ")"):"");
			}
		}
		if (m.getEffettiSuccesso() != null) {
			res += Messages.getMessage("AdventuroUtils.68");
			for (int i = 0; i < m.getEffettiSuccesso().length; i++) {
				MossaEffettoType tipo = m.getEffettiSuccesso()[i];
				res += ((i == 0)?"":", ") + effectNames.get(tipo) + ((m.getEffettiValoreSuccesso()[i] != 0)?(" (" + m.getEffettiValoreSuccesso()[i] + ")"):"");
			}
		}
		return res;
	}

	/**
	 * Lists the plain-file names in a folder of local storage. On every platform except desktop it
	 * also deletes entries so that at most maxCount are kept; a maxCount of 0 or less turns the
	 * deletion off.
	 */
	public static List<String> listAndPruneFiles (String folder, int maxCount) {
		if (Gdx.app.getType() != ApplicationType.Desktop) {
			FileHandle dir = Gdx.files.local(folder);
			List<FileHandle> files = new ArrayList<>();
			FileHandle[] entries = dir.list();
			for (FileHandle f : entries) {
				files.add(f);
			}
			
			// The deletion below removes entries from the end of this sorted list, so
			// FileDateComparator decides which entries are kept.
			Collections.sort(files, new FileDateComparator());
			
			if (maxCount > 0 && files.size() > maxCount) {
				// Walks backward so that removing an entry leaves the indexes still to be visited
				// unchanged. Directories take part in this count and in the deletion, but they are
				// left out of the returned names.
				for (int i = files.size() - 1; i >= maxCount; i--) {
					files.get(i).delete();
					files.remove(i);
				}
			}

			List<String> names = new ArrayList<>();
			
			for (FileHandle f : files) {
				if (!f.isDirectory()) {
					names.add(f.name());
				}
			}
			return names;
			
		} else {
			
			// Desktop builds a java.io.File path from the local storage root and deletes nothing.
			// A missing folder makes listFiles return null, and an empty list is then returned.
			File dir = new File(Gdx.files.getLocalStoragePath() + folder);
			List<String> files = new ArrayList<>();
			if (dir.listFiles() != null) {
				for (File f : dir.listFiles()) {
					if (!f.isDirectory()) {
						files.add(f.getName());
					}
				}
				return files;
			} else {
				return files;
			}
		}
	}
	
	/**
	 * A backslash is only looked for when the path has no forward slash: "a/b/c" gives "a", and a
	 * path with neither gives the path itself.
	 */
	public static String firstPathSegment (String path) {
		int ix = path.indexOf("/", 0);
		if (ix < 0) {
			ix = path.indexOf("\\", 0);
		}
		return (ix >= 0)?path.substring(0, ix):path;
	}
	
	/**
	 * Returns what follows the last separator, so "a/b/c.txt" gives "c.txt". Just like
	 * firstPathSegment, a backslash is only looked for when there is no forward slash.
	 */
	public static String fileNameOf (String path) {
		int ix = path.lastIndexOf("/");
		if (ix < 0) {
			ix = path.lastIndexOf("\\");
		}
		
		String res = (ix >= 0)?path.substring(ix + 1, path.length()):path;
		
		return res;
	}

	public static boolean fileExists(String file) {
		FileHandle f = Gdx.files.internal(file);
		return (f != null && f.exists());
	}
	
	private static List<String> listEntries (String folder, boolean isDir) {
		// On Android the folder is resolved as an internal asset; on other platforms it is looked
		// up under "./bin/".
		FileHandle dir = (Gdx.app.getType() == ApplicationType.Android) ? Gdx.files.internal(folder) : Gdx.files.internal("./bin/" + folder);
		List<String> files = new ArrayList<>();
		for (FileHandle f : dir.list()) {
			if (f.isDirectory() == isDir) {
				files.add(f.name());
			}
		}
		return files;
	}
	
	/**
	 * Drops a trailing "_<number>" such as "goblin_12", giving "goblin". "goblin_x" and "a_" come
	 * back unchanged because parseLong fails on them. A signed suffix like "_-3" is also removed.
	 */
	public static String stripNumericSuffix (String src) {
		int ix = src.lastIndexOf("_");
		if (ix >= 0) {
			String tmp = src.substring(ix + 1, src.length());
			try {
				Long.parseLong(tmp);
				return src.substring(0, ix);
			} catch (NumberFormatException e) {}
		}
		return src;
	}
	
	// Returns the part of the text from the last '+' on, or "" if there is none
	public static String plusSuffix (String src) {
		// For example "Spada+2" gives "+2".
		int ix = src.lastIndexOf("+");
		return (ix < 0)?"":src.substring(ix, src.length());
	}

	/**
	 * True for the six styles listed below; every other style, null included, gives false.
	 */
	public static boolean isMeleeStyle (MossaStileType value) {
		return value == MossaStileType.DISTANZA ||
				value == MossaStileType.DUE_MANI ||
				value == MossaStileType.MISCHIA ||
				value == MossaStileType.MISCHIA_MISCHIA  ||
				value == MossaStileType.MISCHIA_SCUDO ||
				value == MossaStileType.NATURALE;
	}
	
	public static boolean isMovementStyle (MossaStileType value) {
		return (value == MossaStileType.MOVIMENTO);
	}
	
	public static boolean isMovementLike (MossaStileType value) {
		return value == MossaStileType.MOVIMENTO || value == MossaStileType.MOVIMENTO_NATURALE;
	}
	
	/**
	 * Groups the shield-related styles, NO_SCUDO among them.
	 */
	public static boolean isShieldStyle (MossaStileType value) {
		return value == MossaStileType.NO_SCUDO || value == MossaStileType.PARATA || value == MossaStileType.SCUDO;
	}
	
	public static boolean isElementalStyle (MossaStileType value) {
		return value == MossaStileType.ACQUA || 
				value == MossaStileType.ARIA ||
				value == MossaStileType.FUOCO ||
				value == MossaStileType.TERRA ||
				value == MossaStileType.SANGUE;
	}
	
	/**
	 * Reads a Java-serialized object from a local file. The result is null when the file is
	 * missing or when reading or resolving the class fails; those errors are only printed.
	 */
	public static Object loadObject (String key) {
		Object obj = null;
		FileHandle f = Gdx.files.local(key);
		if (f.exists()) {
			ByteArrayInputStream in = new ByteArrayInputStream(f.readBytes());
	
			ObjectInputStream objIn = null;
			try {
				objIn = new ObjectInputStream(in);
				obj = objIn.readObject();
			} catch (IOException e) {
			    e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (objIn != null) {
					try {
						objIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
			}
		}
		return obj;
	}
	
	/**
	 * Serializes the whole object into memory first and then overwrites the local file, not
	 * appending. The result is true only if the file write finished without an IOException.
	 */
	public static boolean saveObject (String fileName, Object obj) {
		FileHandle f = Gdx.files.local(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean success = false;
		ObjectOutputStream objOut = null;
		try {
			objOut = new ObjectOutputStream(bytes);
			objOut.writeObject(obj);
			byte[] serData = bytes.toByteArray();
			f.writeBytes(serData, false);
			success = true;
		} catch(IOException e){
			e.printStackTrace();
		} finally {
			if (objOut != null) {
				try {
					objOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;

	}

	/**
	 * Plain Euclidean distance: (0,0) to (3,4) gives 5.
	 */
	public static double distance (double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2,2));
	}
	
	/**
	 * Angle in radians from the first point toward the second, in the range -pi to pi, as atan2
	 * defines it.
	 */
	public static double angle (double x1, double y1, double x2, double y2) {
		return Math.atan2(y2 - y1, x2 - x1);
	}

	/**
	 * Each operand goes through its decimal string form, so 0.1 + 0.2 gives 0.3 instead of the
	 * binary result 0.30000000000000004.
	 */
	public static double preciseAdd (double first, double second) {
		return new BigDecimal("" + first).add(new BigDecimal("" + second)).doubleValue();
	}
	
	public static float preciseAdd (float first, float second) {
		return new BigDecimal("" + first).add(new BigDecimal("" + second)).floatValue();
	}
	
	public static double preciseMultiply (double first, double second) {
		return new BigDecimal("" + first).multiply(new BigDecimal("" + second)).doubleValue();
	}
	
	public static float preciseMultiply (float first, float second) {
		return new BigDecimal("" + first).multiply(new BigDecimal("" + second)).floatValue();
	}
	
	public static float preciseSubtract (float first, float second) {
		return new BigDecimal("" + first).subtract(new BigDecimal("" + second)).floatValue();
	}
	
	/**
	 * Where value falls between min and max: 5 between 0 and 10 gives 0.5. If min equals max the
	 * float division yields NaN or infinity.
	 */
	public static float ratio (float value, float min, float max) {
		return preciseSubtract(value, min) / preciseSubtract(max, min);
	}
	
	/**
	 * Moves the model dist units along moveDir, or along its own forward vector when moveDir is
	 * null. The scale is multiplied onto the current transform, so pass 1 to keep the size:
	 * calling twice with 2 makes the model four times as large.
	 */
	public static void moveModel (ModelInstance instance, float dist, float scale, Vector3 moveDir) {
		Vector3 direction = (moveDir == null)?getDirection(instance):moveDir;
		Vector3 movement = new Vector3();
		movement.set(direction);
		movement.scl(dist);
		instance.transform.getTranslation(tmpTranslation);
		tmpTranslation.add(movement);
		instance.transform.setTranslation(tmpTranslation);
		instance.transform.scale(scale, scale, scale);
		// Recomputes the node transforms so that the change shows up in rendering.
		instance.calculateTransforms();
	}
	
	/**
	 * Same as moveModel but on a bare matrix, so there are no node transforms to recompute.
	 */
	public static void moveMatrix (Matrix4 transform, float dist, float scale, Vector3 moveDir) {
		Vector3 direction = (moveDir == null)?getDirection(transform):moveDir;
		Vector3 movement = new Vector3();
		movement.set(direction);
		movement.scl(dist);
		transform.getTranslation(tmpTranslation);
		tmpTranslation.add(movement);
		transform.setTranslation(tmpTranslation);
		transform.scale(scale, scale, scale);
	}
	
	/**
	 * Turns the model to face point on the horizontal plane, or to face dirNormal when one is
	 * given. The y components are set to 0, so the turn only happens around the vertical axis.
	 */
	public static void orientModel (ModelInstance instance, Vector3 point, float scale, Vector3 dirNormal, Float turnSpeed) {
		instance.transform.getTranslation(tmpTranslation);
		Vector3 direction = dirNormal;
		if (direction == null) {
			direction = AdventuroUtils.directionBetween(new Vector3(tmpTranslation.x, 0, tmpTranslation.z), new Vector3(point.x, 0, point.z));
		}
		// This scales and normalizes the caller's dirNormal vector in place when one is passed.
		if (turnSpeed != null) {
			direction.scl(turnSpeed).nor();
		}
		Vector3 currentDirection = AdventuroUtils.getDirection(instance);
		// Only a model whose userData is a Creatura and which already faces the direction within
		// 0.01 is left alone. Every other instance is turned again on each call.
		if (!(instance.userData instanceof Creatura && currentDirection.epsilonEquals(direction, 0.01f))) {
			tmpRotation.setFromCross(Vector3.Z,  direction);
			// set replaces the whole matrix with the translation and rotation, dropping any
			// earlier scale, which is why the scale is applied again right after.
			instance.transform.set(tmpTranslation, tmpRotation);
			instance.transform.scale(scale, scale, scale);
			instance.calculateTransforms();
		}
	}
	
	/**
	 * Samples the segment at unit steps, beginning one unit from the start point and leaving the
	 * start out. There are floor(length) points, so (0,0) to (3,4) gives 5 points, the last about
	 * (3,4), while a length of 2.5 gives 2.
	 */
	public static List<double[]> pointsAlongRay (double x1, double y1, double x2, double y2) {
		double len = distance(x1, y1, x2, y2);
		double ang = angle(x1, y1, x2, y2);
		double cos = Math.cos(ang);
		double sin = Math.sin(ang);
		List<double[]> res = new ArrayList<>();
		for (int i = 1; i <= len; i++) {
			double x = x1 + i * cos;
			double y = y1 + i * sin;
			res.add(new double[] {x, y});
		}
		return res;
	}
	
	/**
	 * Each call uses a fresh exclusion set, so one search does not affect another.
	 */
	public static boolean hasPath (GameApi api, Mappa mappa, Area from, Area to, int maxDistance) {
		Set<Area> excluded = new HashSet<>();
		return searchPath(api, mappa, from, to, maxDistance, excluded);
	}

	/**
	 * Areas that getArea returns as null, such as those beyond the map edge, are skipped, so an
	 * edge area can have fewer than six neighbours.
	 */
	public static List<Area> neighbours (Area a, Mappa m) {
		List<Area> ns = new ArrayList<>();
		int[][] offsets = (a.getX() % 2 == 0)?evenColumnNeighbours:oddColumnNeighbours;
		for (int[] offset : offsets) {
			Area n = m.getArea(a.getX() + offset[0], a.getY() + offset[1]);
			if (n != null) {
				ns.add(n);
			}
		}
		return ns;
	}
	
	/**
	 * Picks the offset table from the raw float x1 but compares coordinates after truncating them
	 * to int.
	 */
	public static boolean isNeighbour (float x1, float y1, float x2, float y2) {
		int[][] offsets = (x1 % 2 == 0)?evenColumnNeighbours:oddColumnNeighbours;
		for (int[] offset : offsets) {
			if ((int)x1 + offset[0] == (int)x2 && (int)y1 + offset[1] == (int)y2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-limited depth-first search. The excluded set holds the areas on the current branch,
	 * so a branch never revisits an area. The target counts as reached when it is a neighbour,
	 * without an isAreaOpen check. A maxDistance of 0 or less returns false, even when from equals
	 * to.
	 */
	private static boolean searchPath (GameApi api, Mappa mappa, Area from, Area to, int maxDistance, Set<Area> excluded) {
		if (maxDistance > 0) {
			excluded.add(from);
			
			for (Area n : AdventuroUtils.neighbours(from, mappa)) {
				if (n == to) {
					return true;
				}
				if (!excluded.contains(n) && api.isAreaOpen(n)) {
					if (searchPath(api, mappa, n, to, maxDistance - 1, excluded)) {
						return true;
					}
				}
			}
			// Taking from out of the set when backtracking lets other branches pass through it.
			// Only the current path blocks revisits, never the whole search.
			excluded.remove(from);
		}
		return false;
	}
	
	/**
	 * Releases the shared AssetManager held in the static field.
	 */
	public static void dispose() {
		assets.dispose();
	}
}
