package com.valriza.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;
import com.game.pop.AppHost;
import com.valriza.ValriZaApi;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a payment rests on, through ValriZaApi.doPayment with the game's own callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
	private AppHost host;

	/** A plugin class that cannot be instantiated. */
	public abstract static class AbstractPlugin extends CocosPlugin {
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void missingItemFailsBeforeAnyPluginAndEmptyReasonIsACancel() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.launch();

		// 9999 is not in the mapper: the payment fails with NO_ITEM before any billing call.
		PaymentResult noItem = host.pay("9999");
		assertEquals("payFailed", host.outcomes.get(0));
		assertEquals(-PaymentResult.Status.NO_ITEM.ordinal(), noItem.getErrorCode());
		assertTrue(GameInterface.getBillingIndexes().isEmpty());

		// A failed billing with an empty reason is reported as a cancel.
		GameInterface.setNextResult(GameInterface.RESULT_FAILED, "");
		PaymentResult cancel = host.pay("0002");
		assertEquals("payCanceled", host.outcomes.get(1));
		assertEquals(PaymentResult.PAY_CANCELED, cancel.getPayResult());
		assertEquals("45水晶", cancel.getItemName());
		// The result carries the item's name and price: 0002 is 45水晶 at 400.
		assertEquals("400", cancel.getItemPrice());
	}

	@Test
	public void typeWithoutPluginFailsWithNoSdkClass() throws Exception {
		host = new AppHost(AppHost.CMCC);
		// The server routes to MDO_TYPE, which has no plugin entry.
		host.server.setRoute(AppHost.CMCC, PaymentSdkType.MDO_TYPE);
		host.launch();
		// Waiting for the pay-type report makes sure the route is applied before paying.
		assertNotNull(host.server.awaitRequest("/postPayType", 10000));

		PaymentResult result = host.pay("0001");
		assertEquals("payFailed", host.outcomes.get(0));
		assertEquals(-PaymentResult.Status.NO_SDK_CLASS.ordinal(), result.getErrorCode());
		// Even a failed result carries the sdk type and the item's name and price.
		assertEquals(PaymentSdkType.MDO_TYPE, result.getSdkType());
		assertEquals("20水晶", result.getItemName());
		assertEquals("200", result.getItemPrice());

		// a plugin class that cannot be instantiated gives no plugin either
		ValriZaApi.getInstance().getPluginManager().addEntry(new CocosPluginEntry("Mdo", "cmcc",
				AbstractPlugin.class.getName(), "mdo.jar", AppHost.CMCC, PaymentSdkType.MDO_TYPE, false, false), AppHost.CMCC);
		result = host.pay("0001");
		assertEquals(-PaymentResult.Status.NO_SDK_CLASS.ordinal(), result.getErrorCode());
	}
}
