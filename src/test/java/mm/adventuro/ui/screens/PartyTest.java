package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mm.adventuro.AdventuroGame;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Party;
import mm.adventuro.entities.Scritto;
import mm.adventuro.enums.ClasseType;

/** Who leaves a too big party; on the party screen equip and unequip, swap weapon sets, discard, read a written item. */
public class PartyTest extends ScreenTestBase {

	/** After closing any message, selects the party's item in the inventory list and taps the button with the listener (the leader's, the first). */
	static void use(PartyScreen screen, String item, Class<?> listener) throws Exception {
		closeDialogs(screen.mainStage); // e.g. "no new moves for the style"
		run(() -> screen.itemList.setSelected(item == null ? null : screen.game.getParty().getEquip().stream().filter(o -> o.getId().equals(item)).findFirst().get()));
		frames(2);
		if (listener != null)
			tap(withListener(screen.mainStage, listener));
	}

	@Test
	public void aFullPartyEquipsItselfAndReadsTheMap() throws Exception {
		run(() -> game.getConfig().setTutorial(false));
		MenuScreen menu = toClassPicker(0);
		run(() -> menu.list.setSelected(AdventuroGame.classNames.get(ClasseType.GUERRIERO)));
		tap(menu.nextButton);
		DialogoScreen town = onRender(() -> (DialogoScreen) game.getScreen());
		GameApi api = api();
		Party party = api.getParty();
		Creatura pc = party.getPc();
		option(3); // the mercenary and three more for hire: one too many
		option(1);
		option(1);
		option(1);
		option(0);
		Creatura carla = api.getCreatures().get(0);
		assertEquals(4, api.getCreatures().size());
		answer(town.stage, 0); // Carla leaves
		assertEquals(3, api.getCreatures().size());
		assertFalse(api.getCreatures().contains(carla));
		for (String id : new String[] { "mazza", "cuoio", "cotta", "pergamena" }) // bought in the shop
			party.getEquip().add(api.getItemById(id));
		option(-1);
		MappaScreen map = onRender(() -> (MappaScreen) game.getScreen());
		tap(withListener(map.uiStage, RemoveScreenClickListener.class));
		PartyScreen screen = onRender(() -> (PartyScreen) game.getScreen());
		Oggetto sword = pc.getArma();

		use(screen, null, WeaponListener.class); // the sword back in the pack
		assertNull(pc.getArma());
		assertTrue(party.getEquip().contains(sword));
		use(screen, "mazza", WeaponListener.class);
		assertEquals("mazza", pc.getArma().getId());
		use(screen, null, OffHandListener.class);
		assertNull(pc.getScudo());
		use(screen, "spada", OffHandListener.class);
		assertSame(sword, pc.getOffHand());
		use(screen, "cuoio", EquipArmorListener.class);
		assertEquals("cuoio", pc.getArmatura().getId());
		assertFalse(party.getEquip().stream().anyMatch(o -> o.getId().equals("cuoio")));
		use(screen, null, EquipArmorListener.class);
		assertNull(pc.getArmatura());

		tap(withListener(screen.mainStage, RightHandListener.class)); // the other weapon set: empty hands
		assertNull(pc.getArma());
		assertEquals("mazza", pc.getBackArma().getId());
		tap(withListener(screen.mainStage, RightHandListener.class));
		assertEquals("mazza", pc.getArma().getId());

		int items = party.getEquip().size();
		use(screen, "cotta", DiscardItemListener.class);
		answer(screen.mainStage, 0);
		assertEquals(items - 1, party.getEquip().size());
		assertFalse(party.getEquip().stream().anyMatch(o -> o.getId().equals("cotta")));

		use(screen, "pergamena", null); // the map of the valley, read
		tap(button(screen.mainStage, text("ActorOggetto.0")));
		assertEquals(((Scritto) api.getItemById("pergamena")).getTitolo(), dialog(screen.mainStage).getTitleLabel().getText().toString());
		closeDialogs(screen.mainStage);
		tap(button(screen.mainStage, text("PartyScreen.0")));
		assertSame(map, onRender(() -> game.getScreen()));
	}
}
