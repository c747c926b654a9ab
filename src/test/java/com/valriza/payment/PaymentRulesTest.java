package com.valriza.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;
import com.game.pop.AppHost;
import com.valriza.ValriZaApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the rules a payment rests on, through ValriZaApi.doPayment with the game's own callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
	private AppHost host;

	private final List<String> outcomes = new ArrayList<String>();

	private final List<PaymentResult> results = new ArrayList<PaymentResult>();

	private final PaymentCallback callback = new PaymentCallback() {
		@Override
		public void paySuccess(PaymentResult result) {
			outcomes.add("success");
			results.add(result);
		}

		@Override
		public void payFailed(PaymentResult result) {
			outcomes.add("failed");
			results.add(result);
		}

		@Override
		public void payCanceled(PaymentResult result) {
			outcomes.add("canceled");
			results.add(result);
		}
	};

	@After
	public void tearDown() {
		host.close();
	}

	private PaymentResult pay(String payCode) throws Exception {
		int before = results.size();
		ValriZaApi.getInstance().doPayment(host.game.get(), payCode, callback);
		assertTrue(host.waitFor(() -> results.size() > before, 5000));
		return results.get(before);
	}

	@Test
	public void missingItemFailsBeforeAnyPluginAndEmptyReasonIsACancel() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.launch();

		PaymentResult noItem = pay("9999");
		assertEquals("failed", outcomes.get(0));
		assertEquals(-PaymentResult.Status.NO_ITEM.ordinal(), noItem.getErrorCode());
		assertTrue(GameInterface.getBillingIndexes().isEmpty());

		GameInterface.setNextResult(GameInterface.RESULT_FAILED, "");
		PaymentResult cancel = pay("0002");
		assertEquals("canceled", outcomes.get(1));
		assertEquals(PaymentResult.PAY_CANCELED, cancel.getPayResult());
		assertEquals("45水晶", cancel.getItemName());
		assertEquals("400", cancel.getItemPrice());
	}

	@Test
	public void typeWithoutPluginFailsWithNoSdkClass() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.server.setRoute(AppHost.CMCC, PaymentSdkType.MDO_TYPE);
		host.launch();
		assertNotNull(host.server.awaitRequest("/postPayType", 10000));

		PaymentResult result = pay("0001");
		assertEquals("failed", outcomes.get(0));
		assertEquals(-PaymentResult.Status.NO_SDK_CLASS.ordinal(), result.getErrorCode());
		assertEquals(PaymentSdkType.MDO_TYPE, result.getSdkType());
		assertEquals("20水晶", result.getItemName());
		assertEquals("200", result.getItemPrice());
	}
}
