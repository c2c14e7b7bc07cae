package mm.adventuro.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

/** Buy and sell an item; buy a cart, a horse, rations, runes and potions; back to the dialogue. */
public class ShopTest extends ScreenTestBase {

	/** Taps the shop's button, confirms, and types the quantity where one is asked. */
	static void buy(ShopScreen shop, String button, String quantity) throws Exception {
		tap(button(shop.mainStage, text(button)));
		answer(shop.mainStage, 0);
		if (quantity != null)
			type(shop.mainStage, quantity);
		closeDialogs(shop.mainStage);
	}

	@Test
	public void buyAndSell() throws Exception {
		run(() -> game.getConfig().setTutorial(false)); // no tutorial over the shop
		MenuScreen menu = toClassPicker(0);
		tap(menu.nextButton);
		DialogoScreen town = onRender(() -> (DialogoScreen) game.getScreen());
		option(0); // the shop
		ShopScreen shop = onRender(() -> (ShopScreen) game.getScreen());
		GameApi api = api();
		Party party = api.getParty();
		int gold = party.getOro(), items = party.getEquip().size();

		run(() -> shop.buyList.setSelected(api.getItemById("spada")));
		buy(shop, "ShopScreen.4", null);
		assertEquals(items + 1, party.getEquip().size());
		assertEquals(gold - api.getBuyPrice(api.getItemById("spada")), party.getOro());
		tap(button(shop.mainStage, text("ShopScreen.2")));
		run(() -> shop.sellList.setSelected(party.getEquip().get(items)));
		buy(shop, "ShopScreen.13", null);
		assertEquals(items, party.getEquip().size());
		assertEquals(gold - api.getBuyPrice(api.getItemById("spada")) + api.getSellPrice(api.getItemById("spada")), party.getOro());
		tap(button(shop.mainStage, text("ShopScreen.0")));

		run(() -> party.setOro(1000));
		buy(shop, "ShopScreen.73", null); // cart: room for rations
		buy(shop, "ShopScreen.80", null); // horse
		buy(shop, "ShopScreen.30", "5"); // rations
		buy(shop, "ShopScreen.41", "2"); // runes
		tap(button(shop.mainStage, text("ShopScreen.55"))); // potions: for whom, how many
		answer(shop.mainStage, 0);
		answer(shop.mainStage, 0);
		assertTrue(party.isCarro() && party.isCavallo());
		assertEquals(15, party.getProvviste());
		assertEquals(2, party.getRune());
		assertEquals(3, party.getPc().getPozioni());
		assertEquals(1000 - 200 - 100 - 5 - 60 - 30, party.getOro());

		tap(button(shop.mainStage, text("ShopScreen.22")));
		assertSame(town, onRender(() -> game.getScreen()));
	}
}
