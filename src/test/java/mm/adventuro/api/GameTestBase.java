package mm.adventuro.api;

import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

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
			float[] b = game.getPosition(mob);
			Mossa move = null;
			boolean inRange = d <= game.getRangeBonus(c.getArma() == null ? PortataType.MISCHIA : c.getArma().getPortata()) && game.getCombat().isVisible(c, mob, game);
			for (String id : c.getMosseID()) {
				Mossa m = game.getMoveById(id);
				if ((inRange ? m.isAttacco() : m.isMovimento()) && !game.isOnCooldown(c, m) && c.getStats().getStamina()[1] >= m.getConsumo()) move = m;
			}
			if (move == null) move = game.getMoveById("attendi");
			game.performMove(c, move, move.isAttacco() ? mob : move.isMovimento() ? step(c, a, b, d) : null);
		}
		return r;
	}

	/** A point towards the target that the creature can walk to, turning around obstacles as a player would. */
	private float[] step(Creatura c, float[] a, float[] b, double d) {
		double angle = Math.atan2(b[1] - a[1], b[0] - a[0]);
		float[] p = a;
		for (int i = 0; i < 24; i++) {
			double t = angle + Math.PI / 6 * ((i % 12 + 1) / 2) * (i % 2 == 0 ? 1 : -1), len = Math.max(4, Math.min(d - 2, i < 12 ? 19 : 8));
			p = new float[] {(float) (a[0] + Math.cos(t) * len), (float) (a[1] + Math.sin(t) * len)};
			if (game.getCombat().isRaggiungibile(c, p, game)) break;
		}
		return p;
	}
}
