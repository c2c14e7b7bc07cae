package mm.adventuro.api;

import static org.junit.Assert.fail;

import java.util.ArrayDeque;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.results.ActionResult;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Party;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.utils.AdventuroUtils;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The game jobs through GameApi2 as AdventuroGame and its screens call it, on the data in assets/
 * (the working directory). Each test starts a new game in the first world of mappe/index.json.
 */
public abstract class GameTestBase {
	protected GameApi2 game;

	@BeforeClass
	public static void startGdx() {
		if (Gdx.files == null) new HeadlessApplication(new ApplicationAdapter() {});
	}

	@Before
	public void newGame() throws Exception {
		game = new GameApi2();
		startGame(ClasseType.GUERRIERO);
	}

	/** New character, then new game, as MenuScreen's ConfirmListener does. */
	protected void startGame(ClasseType cls) throws Exception {
		String folder = game.getDescription(game.getMapIndex().get(0).toString());
		Party party = game.createParty("aldo", SessoType.M, cls);
		party.getPc().setPortraitFileName("img/tmp_mob_portrait.png");
		game.saveGame(party.getPc().getNome(), folder, party);
	}

	protected Opzione option(String text) {
		if (game.getOptions() != null) for (Opzione o : game.getOptions()) if (o.getTesto().startsWith(text)) return o;
		return null;
	}

	/** A tap on a dialogue option (DialogoScreen.chooseOption). */
	protected ActionResult choose(String text) {
		Opzione o = option(text);
		if (o == null) fail("no option " + text);
		return game.getOptionInfo(o);
	}

	/** Travel on the map; a fight met on the way is fought. */
	protected void travel(int x, int y) {
		game.move(x, y);
		if (game.isInCombat()) fight();
	}

	/** Plays the combat round by round as Combat3dScreen does: each party member walks up to the nearest mob and attacks it. */
	protected CombatResult fight() {
		CombatResult r = null;
		for (int i = 0; i < 500 && game.isInCombat(); i++) {
			r = game.getStatus();
			if (r.getResultType() != APIErrorResultType.INPUT_RICHIESTO) continue;
			Creatura c = r.getCreatura(), mob = null;
			float[] a = game.getPosition(c);
			double d = Double.MAX_VALUE;
			for (Creatura m : game.getCombat().getMobs()) {
				float[] b = game.getPosition(m);
				if (!m.isDead() && Math.hypot(a[0] - b[0], a[1] - b[1]) < d) { mob = m; d = Math.hypot(a[0] - b[0], a[1] - b[1]); }
			}
			Mossa move = null;
			boolean inRange = d <= game.getRangeBonus(c.getArma() == null ? PortataType.MISCHIA : c.getArma().getPortata()) && game.getCombat().isVisible(c, mob, game);
			for (String id : c.getMosseID()) {
				Mossa m = game.getMoveById(id);
				if ((inRange ? m.isAttacco() : m.isMovimento()) && !game.isOnCooldown(c, m) && c.getStats().getStamina()[1] >= m.getConsumo()) move = m;
			}
			if (move == null) move = game.getMoveById("attendi");
			game.performMove(c, move, move.isAttacco() ? mob : move.isMovimento() ? stepTowards(game, c, mob, 19) : null);
		}
		return r;
	}

	/**
	 * A point from 2 to len away that the creature can walk to straight, as far as it goes along the shortest way round
	 * the obstacles to a spot that sees the mob in its weapon's reach, as a player finds it on the field (on a grid of
	 * points 2 apart, linked where the game lets the creature walk).
	 */
	public static float[] stepTowards(GameApi game, Creatura c, Creatura mob, double len) {
		Combat combat = game.getCombat();
		float[] a = combat.getMapPosition().get(c), best = a;
		double reach = game.getRangeBonus(c.getArma() == null ? PortataType.MISCHIA : c.getArma().getPortata());
		int n = (int) combat.getLato() / 2 + 1;
		int[] hops = new int[n * n];
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		for (int k = 0; k < n * n; k++) {
			combat.getMapPosition().put(c, new float[] { k / n * 2, k % n * 2 });
			hops[k] = combat.isInRange(c, mob, reach) && combat.isVisible(c, mob, game) ? 0 : Integer.MAX_VALUE;
			if (hops[k] == 0)
				queue.add(k);
		}
		while (!queue.isEmpty()) {
			int k = queue.poll();
			combat.getMapPosition().put(c, new float[] { k / n * 2, k % n * 2 });
			for (int x = k / n - 1; x <= k / n + 1; x++)
				for (int y = k % n - 1; y <= k % n + 1; y++)
					if (x >= 0 && y >= 0 && x < n && y < n && hops[x * n + y] == Integer.MAX_VALUE && combat.isRaggiungibile(c, new float[] { x * 2, y * 2 }, game)) {
						hops[x * n + y] = hops[k] + 1;
						queue.add(x * n + y);
					}
		}
		combat.getMapPosition().put(c, a);
		for (int k = 0, fewest = Integer.MAX_VALUE; k < n * n; k++) {
			float[] p = { k / n * 2, k % n * 2 };
			double d = AdventuroUtils.distance(a[0], a[1], p[0], p[1]);
			if (hops[k] < fewest && d >= 2 && d <= len && combat.isRaggiungibile(c, p, game)) { // a shorter step gets nowhere
				best = p;
				fewest = hops[k];
			}
		}
		return best;
	}
}
