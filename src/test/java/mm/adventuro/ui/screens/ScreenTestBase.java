package mm.adventuro.ui.screens;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.GameTestBase;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;

/**
 * Starts the real game in a window (under Xvfb where there is no display), once per test class,
 * and runs test code on its render thread. Surefire gives each test class its own JVM.
 */
public abstract class ScreenTestBase {
	protected static AdventuroGame game;
	private static Thread loop;
	private static volatile Throwable crash;

	@BeforeClass
	public static void startGame() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		loop = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(540, 960);
			try {
				new Lwjgl3Application(new AdventuroGame() {
					@Override
					public void create() {
						game = this;
						super.create();
						started.countDown();
					}
				}, config);
			} catch (Throwable t) {
				crash = t;
				t.printStackTrace(); // the game's own crash, shown in the test's log
				started.countDown();
			}
		}, "game");
		loop.start();
		if (!started.await(60, TimeUnit.SECONDS) || crash != null)
			throw new AssertionError("the game did not start", crash);
		frames(2);
	}

	@AfterClass
	public static void stopGame() throws Exception {
		if (Gdx.app != null)
			Gdx.app.exit();
		loop.join(20000);
	}

	/** Runs the code on the render thread and gives back its result. */
	protected static <T> T onRender(Callable<T> code) throws Exception {
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.countDown();
		});
		for (int wait = 0; !done.await(100, TimeUnit.MILLISECONDS); wait++)
			if (!loop.isAlive()) // the game has quit
				return null;
			else if (wait > 600)
				throw new AssertionError("the render thread did not answer", crash);
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new AssertionError(result[1]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** With a rune bought in the shop, teleports to the marsh and takes up the troll's fight. */
	static Combat3dScreen fightTheTroll(MappaScreen map) throws Exception {
		GameApi api = api();
		run(() -> {
			api.getParty().setRune(1);
			api.getSession().getAreeVisitate().add("a_palude");
		});
		tap(MapTravelTest.tile("a_palude"));
		answer(map.uiStage, 0);
		frames(2);
		option(0); // fight
		return onRender(() -> (Combat3dScreen) game.getScreen());
	}

	/** A message in the game's language: Messages holds one bundle at a time, so only the render thread reads it. */
	protected static String text(String key) throws Exception {
		return onRender(() -> Messages.getMessage(key));
	}

	protected static void run(Runnable code) throws Exception {
		onRender(() -> {
			code.run();
			return null;
		});
	}

	/** Lets the game draw n frames, while it runs. */
	protected static void frames(int n) throws Exception {
		for (int i = 0; i < n && loop.isAlive(); i++)
			run(() -> { });
	}

	/** Taps the middle of the actor through the game's input processor, as a finger would. */
	protected static void tap(Actor actor) throws Exception {
		run(() -> {
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(p);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) p.x, (int) p.y, 0, 0);
			input.touchUp((int) p.x, (int) p.y, 0, 0);
		});
		frames(2);
	}

	/** Presses the BACK key (ESCAPE on the desktop) as a player does. */
	protected static void back(int key) throws Exception {
		run(() -> Gdx.input.getInputProcessor().keyDown(key));
		frames(2);
	}

	/** The game's rules, as the screens hold them. */
	protected static GameApi api() throws Exception {
		return onRender(() -> ((BaseScreen) game.getScreen()).game);
	}

	static TextButton button(Stage stage, String text) {
		for (Actor a : stage.getActors())
			if (a instanceof TextButton && text.equals(((TextButton) a).getText().toString()))
				return (TextButton) a;
		throw new AssertionError("no button " + text);
	}

	/** The actor on the stage that has a listener of the class (e.g. an image button). */
	static Actor withListener(Stage stage, Class<?> listener) {
		for (Actor a : stage.getActors())
			for (Object l : a.getListeners())
				if (listener.isInstance(l))
					return a;
		throw new AssertionError("no " + listener.getSimpleName());
	}

	/** Whether the stage shows an actor with a listener of the class. */
	static boolean shows(Stage stage, Class<?> listener) throws Exception {
		return onRender(() -> stage.getActors().select(a -> a.getListeners().select(l -> listener.isInstance(l)).iterator().hasNext()).iterator().hasNext());
	}

	/** The dialog shown last on the stage. */
	static Dialog dialog(Stage stage) throws Exception {
		return onRender(() -> { Dialog last = null; for (Actor a : stage.getActors()) if (a instanceof Dialog) last = (Dialog) a; return last; });
	}

	/** Taps the n-th button of the dialog shown last on the stage and lets it fade out (it takes taps till then). */
	static void answer(Stage stage, int n) throws Exception {
		Dialog d = dialog(stage);
		tap(d.getButtonTable().getCells().get(n).getActor());
		for (int i = 0; i < 100 && onRender(() -> d.getStage() != null); i++)
			frames(1);
	}

	/** Types the text in the open text dialog and taps its OK. */
	static void type(Stage stage, String text) throws Exception {
		Dialog input = dialog(stage);
		run(() -> ((TextField) input.getContentTable().getCells().get(1).getActor()).setText(text));
		answer(stage, 0);
	}

	/** Closes every dialog on the stage (messages, tutorials) with its first button. */
	static void closeDialogs(Stage stage) throws Exception {
		while (onRender(() -> stage.getActors().select(a -> a instanceof Dialog).iterator().hasNext()))
			answer(stage, 0);
	}

	/** In a dialogue, after closing any message on top, taps the n-th option (n < 0: from the end). */
	protected static void option(int n) throws Exception {
		for (int i = 0; i < 100 && !(onRender(() -> game.getScreen()) instanceof DialogoScreen); i++)
			frames(1); // the dialogue shows once its screen is loaded
		DialogoScreen screen = onRender(() -> (DialogoScreen) game.getScreen());
		closeDialogs(screen.stage);
		Array<Actor> options = new Array<>();
		run(() -> {
			for (Actor a : ((Table) ((ScrollPane) screen.stage.getActors().get(1)).getActor()).getChildren())
				if (a.getListeners().size > 0)
					options.add(a);
		});
		Actor chosen = options.get(n < 0 ? options.size + n : n);
		run(() -> { // scrolled into view, as a player scrolls to it
			ScrollPane pane = (ScrollPane) screen.stage.getActors().get(1);
			pane.scrollTo(chosen.getX(), chosen.getY(), chosen.getWidth(), chosen.getHeight());
			pane.updateVisualScroll();
		});
		tap(chosen);
	}

	/** From the menu, as a player: new game, first world, name "Aldo", gender button n (0 male, 1 female); ends on the class list. */
	static MenuScreen toClassPicker(int gender) throws Exception {
		MenuScreen menu = onRender(() -> (MenuScreen) game.getScreen());
		tap(button(menu.menuStage, text("MenuScreen.5")));
		run(() -> menu.list.setSelectedIndex(0));
		tap(menu.nextButton);
		type(menu.createStage, "Aldo");
		answer(menu.createStage, gender);
		return menu;
	}

	/** A new male character "Aldo" as a player makes it, of the class (the first if null); ends on the map, tutorial closed. */
	protected static void startNewGame(ClasseType cls) throws Exception {
		MenuScreen menu = toClassPicker(0);
		run(() -> menu.list.setSelected(cls == null ? menu.list.getItems().first() : AdventuroGame.classNames.get(cls)));
		tap(menu.nextButton);
		option(-1); // the start area's own dialogue: leave it
		if (!(onRender(() -> game.getScreen()) instanceof MappaScreen))
			throw new AssertionError("the map did not show");
		closeDialogs(((MappaScreen) game.getScreen()).uiStage); // the map's tutorial
	}

	protected static void startNewGame() throws Exception {
		startNewGame(null);
	}

	/** Taps a point of the combat's 3D scene (a creature's model, the ground), as a finger there. */
	static void tapScene(Combat3dScreen screen, Vector3 point) throws Exception {
		onRender(() -> {
			Field camera = Combat3dScreen.class.getDeclaredField("camera");
			camera.setAccessible(true);
			Vector3 p = ((PerspectiveCamera) camera.get(screen)).project(point.cpy());
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) p.x, Gdx.graphics.getHeight() - (int) p.y, 0, 0);
			return input.touchUp((int) p.x, Gdx.graphics.getHeight() - (int) p.y, 0, 0);
		});
		frames(2);
	}

	/** The middle of the creature's model in the combat's scene. */
	static Vector3 model(Combat3dScreen screen, Creatura c) throws Exception {
		return onRender(() -> screen.findInstance(c).calculateBoundingBox(new BoundingBox()).mul(screen.findInstance(c).transform).getCenter(new Vector3()));
	}

	/** Lets the fight play till a party member's turn. */
	static void awaitTurn(Combat3dScreen screen) throws Exception {
		for (int i = 0; i < 1000 && onRender(() -> screen.currentInstance) == null; i++)
			frames(2);
	}

	/**
	 * Plays a fight as a player: on each of its turns a party member attacks an enemy in reach, or casts a spell on one
	 * (tapping it as the target), or else is on guard, rests or walks; told not to attack, or after three turns with no
	 * enemy in reach and in sight, it walks first (tapping the ground) on the shortest way round the obstacles to a spot
	 * that sees an enemy in reach. After a move refused with a dialog it is on guard, rests or walks. In rounds passed
	 * by hand it taps NEXT. Ends on the dialog that ends the fight, or with null after the given number of turns
	 * (0: fails after 300 turns, as after 3000 frame pairs with none).
	 */
	static Dialog fight(Combat3dScreen screen, boolean attack, int turns) throws Exception {
		boolean refused = false;
		int waited = 0;
		for (int i = 0, turn = 0; i < 3000 && turn < (turns == 0 ? 300 : turns); i++) {
			frames(2);
			if (onRender(() -> screen.stage.getActors().select(a -> a instanceof Dialog).iterator().hasNext()))
				if (screen.game.isInCombat()) {
					answer(screen.stage, 0); // a move refused (a spell out of reach, a step into a tree): the turn is asked again
					refused = true;
				} else
					return dialog(screen.stage);
			if (onRender(() -> !screen.autoRound && screen.currentInstance == null && screen.messages.size() > 0))
				tap(screen.nextRoundButton);
			if (onRender(() -> screen.currentInstance) == null)
				continue;
			Creatura hero = onRender(() -> (Creatura) screen.currentInstance.userData);
			boolean inReach = screen.game.getCombat().getMobs().stream().anyMatch(mob -> !mob.isDead()
					&& screen.game.getCombat().isInRange(hero, mob, screen.game.getRangeBonus(hero.getArma().getPortata()))
					&& screen.game.getCombat().isVisible(hero, mob, screen.game));
			waited = inReach ? 0 : waited + 1;
			// a player who waited three turns with no mob in reach and in sight walks up to one
			Class<?> phase = !refused && (!attack || waited > 3) && shows(screen.stage, MovimentoClickListener.class) ? MovimentoClickListener.class
					: !attack ? AttesaClickListener.class
					: !refused && shows(screen.stage, AttackModeClickListener.class) ? AttackModeClickListener.class
					: !refused && shows(screen.stage, IncantoClickListener.class) ? IncantoClickListener.class
					: shows(screen.stage, DifesaClickListener.class) ? DifesaClickListener.class
					: shows(screen.stage, AttesaClickListener.class) ? AttesaClickListener.class : MovimentoClickListener.class;
			tap(withListener(screen.stage, phase));
			for (Creatura mob : screen.game.getCombat().getMobs())
				if (mob.isDead())
					continue;
				else if (phase == MovimentoClickListener.class) {
					tapScene(screen, onRender(() -> {
						float[] to = GameTestBase.stepTowards(screen.game, hero, mob, 15);
						Method scene = Combat3dScreen.class.getDeclaredMethod("toMapCoordinates", float.class, float.class);
						scene.setAccessible(true);
						float[] at = (float[]) scene.invoke(screen, to[0], to[1]);
						return new Vector3(at[0], 0, at[1]); // the ground
					}));
					break;
				} else if (phase == AttackModeClickListener.class || phase == IncantoClickListener.class)
					tapScene(screen, model(screen, mob)); // only one in reach is taken as the target
			if (onRender(() -> screen.movePages.isEmpty())) { // the move refused: its dialog is answered, another one chosen
				refused = true;
				continue;
			}
			tap(onRender(() -> screen.movePages.get(0).getChildren().select(a -> a instanceof Button).iterator().next()));
			refused = false;
			turn++;
			i = 0; // a walk can take hundreds of frames
		}
		if (turns == 0)
			throw new AssertionError("the fight did not end");
		return null;
	}
}
