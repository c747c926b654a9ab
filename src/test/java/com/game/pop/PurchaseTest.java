package com.game.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.unicom.dcLoader.Utils;
import com.valriza.ValriZaApi;
import com.valriza.payment.PaymentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game buys an item through the plugin of the SIM's operator, or the one the server chose.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Each test builds its own host; tearDown closes it, so every test must assign this field.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	private void start(String mccmnc) throws Exception {
		host = new AppHost(mccmnc);
		host.launch();
	}

	/** Items the game was told about, in order. */
	private List<String> boughtItems() {
		List<String> items = new ArrayList<String>();
		// Only nativeBuyItemFinished calls count: call[0] is the bridge call's name, call[1] the
		// item.
		for (String[] call : Cocos2dxLuaJavaBridge.getCalls()) {
			if ("nativeBuyItemFinished".equals(call[0])) {
				items.add(call[1]);
			}
		}
		return items;
	}

	private boolean paymentDone() {
		return ValriZaApi.getInstance().getPaymentManager().isPayDone();
	}

	@Test
	public void chinaMobileGameBillingPaidAndUnpaid() throws Exception {
		start(AppHost.CMCC);
		// The stubbed result is set before the purchase so that the billing call finds it.
		GameInterface.setNextResult(GameInterface.RESULT_SUCCESS, "ok");
		Bubble.purchaseItem("crystal1");
		assertTrue(host.waitFor(() -> boughtItems().contains("crystal1"), 5000));
		// crystal1 is billed as index "001".
		assertEquals(Arrays.asList("001"), GameInterface.getBillingIndexes());

		// No result is set again here, so the second billing is expected to run and finish without
		// the game being told of crystal2.
		Bubble.purchaseItem("crystal2");
		assertTrue(host.waitFor(() -> GameInterface.getBillingIndexes().size() == 2 && paymentDone(), 5000));
		// Waiting briefly and draining the looper lets any late callback arrive before the test
		// checks that none did.
		Thread.sleep(200);
		host.idle();
		assertEquals(Arrays.asList("crystal1"), boughtItems());

		// A payment with no stubbed result fails with the default message.
		PaymentResult unpaid = host.pay("0003");
		assertEquals(PaymentResult.PAY_FAILED, unpaid.getPayResult());
		assertEquals(GameInterface.DEFAULT_FAIL_MESSAGE, unpaid.getReason());
	}

	@Test
	public void serverRoutesChinaMobileToMm() throws Exception {
		// The route has to be in place before launch, so the first sync already carries it; that
		// is why start() is not used.
		host = new AppHost(AppHost.CMCC);
		host.server.setRoute(AppHost.CMCC, 1);
		host.launch();
		// the service has the plugin of the server's sdk type initialized once the sync is done
		assertTrue(host.waitFor(() -> SMSPurchase.getInitCount() == 1
				&& ValriZaApi.getInstance().getPluginManager().getEntry(1).plugin.isDone, 10000));

		SMSPurchase.setNextResult(SMSPurchase.SUCCESS_CODE);
		Bubble.purchaseItem("crystal2");
		assertTrue(host.waitFor(() -> boughtItems().contains("crystal2"), 5000));
		assertEquals(Arrays.asList("30000876543202"), SMSPurchase.getOrders());

		SMSPurchase.setNextResult(SMSPurchase.CANCEL_CODE);
		// The cancel result is used up by 0004. 0005 then gets the default fail code, reported
		// with the "订购结果：" prefix.
		assertEquals(PaymentResult.PAY_CANCELED, host.pay("0004").getPayResult());
		PaymentResult failed = host.pay("0005");
		assertEquals(PaymentResult.PAY_FAILED, failed.getPayResult());
		assertEquals("订购结果：" + SMSPurchase.getReason(SMSPurchase.DEFAULT_FAIL_CODE), failed.getReason());
	}

	@Test
	public void unicomPays() throws Exception {
		start(AppHost.CUCC);
		Utils.setNextResult(Utils.FLAG_SUCCESS, "ok");
		Bubble.purchaseItem("crystal3");
		assertTrue(host.waitFor(() -> boughtItems().contains("crystal3"), 5000));
		assertEquals(Arrays.asList("140812345003"), Utils.getPayCodes());
		Utils.setNextResult(Utils.FLAG_CANCEL, "");
		assertEquals(PaymentResult.PAY_CANCELED, host.pay("0004").getPayResult());
	}

	@Test
	public void telecomPaysWithTheItemsAlias() throws Exception {
		start(AppHost.CTCC);
		EgamePay.setNextSuccess();
		Bubble.purchaseItem("crystal4");
		assertTrue(host.waitFor(() -> boughtItems().contains("crystal4"), 5000));
		assertEquals("TOOL4", EgamePay.getPays().get(0).get("toolsAlias"));
		assertEquals("160水晶", EgamePay.getPays().get(0).get("toolsDesc"));
	}

	@Test
	public void crystal13IsFreeOnCdma() throws Exception {
		start(AppHost.CTCC);
		// No EgamePay result is set: crystal13 on this operator is delivered without any EgamePay
		// call.
		Bubble.purchaseItem("crystal13");
		assertTrue(host.waitFor(() -> boughtItems().contains("crystal13"), 5000));
		assertTrue(EgamePay.getPays().isEmpty());
	}

	@Test
	public void unknownItemDoesNothing() throws Exception {
		start(AppHost.CMCC);
		Bubble.purchaseItem("crystal99");
		// The pause and idle give an unknown item time to do anything before the test checks that
		// nothing happened.
		Thread.sleep(300);
		host.idle();
		assertTrue(GameInterface.getBillingIndexes().isEmpty());
		assertTrue(boughtItems().isEmpty());
	}
}
