package com.valriza.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.pop.AppHost;
import com.valriza.Config;
import com.valriza.ThemeXmlParser;
import com.valriza.ValriZaApi;
import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.payment.PaymentManager;
import com.valriza.payment.PaymentResult;
import com.valriza.util.FileUtil;
import com.valriza.util.PBAESUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * An SMS plugin shows the skin's pay dialog; OK sends its SMS and the SENT result ends the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
	/**
	 * One sdk type is used both as the server's route and as the added entry's type, so the
	 * payment reaches SmsPlugin.
	 */
	private static final int TYPE = 7;

	/** An SMS payment plugin as plugins.xml would name one. */
	public static class SmsPlugin extends CocosPlugin {
		/**
		 * This is static so that the instance created by the plugin manager sees it; setUp resets
		 * it for every test.
		 */
		static boolean multi;

		@Override
		public boolean execute(String action, CocosArgs args, Object callback) {
			if ("init_sdk".equals(action)) {
				isDone = true;
			} else if ("do_payment".equals(action)) {
				// The pay dialog gets the item's sdk info, plus the app name under "contentName".
				Map<String, String> itemMap = getSdkItemInfo();
				itemMap.put("contentName", getMapper().getAppName());
				showPayDialog(this, itemMap);
			}
			return true;
		}

		@Override
		public boolean isMulitSmsSend() {
			return multi;
		}

		@Override
		public String[] getMulitSmsAddress() {
			// The addresses and bodies pair up by index; the test expects the last message sent to
			// be the second pair.
			return new String[] { "10658001", "10658002" };
		}

		@Override
		public String[] getMulitSmsBody() {
			return new String[] { "PAY A", "PAY B" };
		}

		@Override
		public String getSmsAddress() {
			return "10658000";
		}

		@Override
		public String getSmsBody() {
			// The body is built from the pay code, e.g. "PAY 0001".
			return "PAY " + getSdkItemInfo().get("payCode");
		}
	}

	private AppHost host;
	private void start() throws Exception {
		host.server.setRoute(AppHost.CMCC, TYPE);
		host.launch();
		ValriZaApi api = ValriZaApi.getInstance();
		// The entry is added after launch, and the test then waits until the payment type switches
		// to it.
		api.getPluginManager().addEntry(new CocosPluginEntry("SmsPlugin", "cmcc", SmsPlugin.class.getName(),
				"smsplugin.jar", AppHost.CMCC, TYPE, false, false), AppHost.CMCC);
		assertTrue(host.waitFor(() -> api.getPaymentSdkType() == TYPE, 10000));
	}

	@Before
	public void setUp() throws Exception {
		SmsPlugin.multi = false;
		host = new AppHost(AppHost.CMCC);
	}

	@After
	public void tearDown() {
		// Dismissing the dialog and unregistering the SMS receiver first means neither outlives
		// the closed host.
		PaymentManager manager = ValriZaApi.getInstance().getPaymentManager();
		manager.dismssPayDialog();
		manager.unregisterSmsReceiver();
		host.close();
	}

	private Dialog pay(String payCode) {
		ValriZaApi.getInstance().doPayment(host.game.get(), payCode, host.callback);
		// Idle lets the dialog show before it is looked up.
		host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PayDialog && dialog.isShowing());
		return dialog;
	}

	private ShadowSmsManager.TextSmsParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The device's SENT report for the last message. */
	private void report(int resultCode) throws Exception {
		// Sending the message's sent intent with a result code stands in for the radio's report.
		sent().getSentIntent().send(host.app, resultCode, null);
		host.idle();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static ImageView firstImage(View v) {
		if (v instanceof ImageView) {
			return (ImageView) v;
		}
		// Searches depth first and returns the first ImageView; returns null if there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void okSendsTheSmsAndTheSentResultEndsThePayment() throws Exception {
		start();
		Dialog dialog = pay("0001");
		assertEquals("泡泡龙", text(dialog, PayDialog.APP_NAME_ID));
		assertEquals("20水晶", text(dialog, PayDialog.ITEM_NAME_ID));
		// Item 0001 is priced 200, which is shown as 2.00 元.
		assertEquals("2.00 元", text(dialog, PayDialog.EXPENSES_ID));
		dialog.findViewById(PayDialog.BUTTON_OK_ID).performClick();
		assertEquals("10658000", sent().getDestinationAddress());
		assertEquals("PAY 0001", sent().getText());
		// There is no result until the SENT report arrives.
		assertTrue(host.results.isEmpty());
		report(Activity.RESULT_OK);
		assertEquals(1, host.results.size());
		assertEquals(PaymentResult.PAY_SUCCESS, host.results.get(0).getPayResult());
		assertEquals("20水晶", host.results.get(0).getItemName());
		assertFalse(dialog.isShowing());

		pay("0002").findViewById(PayDialog.BUTTON_OK_ID).performClick();
		report(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals(PaymentResult.PAY_FAILED, host.results.get(1).getPayResult());
		// The error code is the negated ordinal of the status, and the reason is the SmsManager
		// result code as text.
		assertEquals(-PaymentResult.Status.SEND_FAIL.ordinal(), host.results.get(1).getErrorCode());
		assertEquals(String.valueOf(SmsManager.RESULT_ERROR_RADIO_OFF), host.results.get(1).getReason());

		pay("0003").findViewById(PayDialog.BUTTON_OK_ID).performClick();
		// With no report, 61 seconds of main-looper time pass and the payment times out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(-PaymentResult.Status.SEND_TIME_OUT.ordinal(), host.results.get(2).getErrorCode());

		SmsPlugin.multi = true;
		pay("0004").findViewById(PayDialog.BUTTON_OK_ID).performClick();
		// In multi mode the last message goes to the second address with the second body.
		assertEquals("10658002", sent().getDestinationAddress());
		assertEquals("PAY B", sent().getText());
		report(Activity.RESULT_OK);
		// The first OK report adds no result; only the second one completes the payment.
		assertEquals(3, host.results.size());
		report(Activity.RESULT_OK);
		assertEquals(PaymentResult.PAY_SUCCESS, host.results.get(3).getPayResult());
	}

	@Test
	public void skinThatFailedToLoadIsLoadedAgainForTheDialog() throws Exception {
		start();
		// the skin jar's copy fails while a folder takes its place
		File jar = new File(host.app.getDir("dex", Context.MODE_PRIVATE), "customtheme.jar");
		jar.delete();
		assertTrue(new File(jar, "in-the-way").mkdirs());
		SkinManager.getInstance().reLoadSkin(host.game.get());
		SkinManager.getInstance().dyLoadSkin(host.game.get());
		// The folder is removed before paying, so the dialog's own load of the skin can succeed
		// and show the app name.
		new File(jar, "in-the-way").delete();
		jar.delete();
		assertEquals("泡泡龙", text(pay("0001"), PayDialog.APP_NAME_ID));
	}

	@Test
	public void cancelAsksForConfirmation() throws Exception {
		start();
		Dialog dialog = pay("0001");
		dialog.findViewById(PayDialog.BUTTON_CANCEL_ID).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
		// The confirm dialog must show an icon with a drawable.
		ImageView icon = firstImage(confirm.findViewById(android.R.id.content));
		assertNotNull(icon.getDrawable());
		// Back closes only the confirmation and leaves the pay dialog open.
		confirm.findViewById(ConfirmDialog.BUTTON_BACK_ID).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(dialog.isShowing());

		dialog.findViewById(PayDialog.BUTTON_CANCEL_ID).performClick();
		ShadowDialog.getLatestDialog().findViewById(ConfirmDialog.BUTTON_OK_ID).performClick();
		assertFalse(dialog.isShowing() || ShadowDialog.getLatestDialog().isShowing());
		assertEquals(PaymentResult.PAY_CANCELED, host.results.get(0).getPayResult());
		// A confirmed cancel sends no SMS.
		assertNull(sent());
	}

	@Test
	public void themeRowsReplaceThePluginSms() throws Exception {
		// The theme's item rows are keyed by pay code and mccmnc; the test expects only the 46000
		// row to be used for 0001.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(host.themeDir, "10001.co")));
		zip.putNextEntry(new ZipEntry("tiny_itemmapper.xml"));
		zip.write(("<items><item payCode=\"0001\" mccmnc=\"46000\" address=\"10669000\" body=\"THEME 0001\"/>"
				+ "<item payCode=\"0001\" mccmnc=\"46001\" address=\"10669001\" body=\"OTHER\"/></items>").getBytes("UTF-8"));
		zip.close();
		start();
		File theme = new FileUtil(host.app, "layout/com.game.pop/").getFile("customtheme.co");
		// The test waits until the downloaded theme passes the md5 check, so its rows apply.
		assertTrue(host.waitFor(() -> Config.checkMd5(host.app, theme), 10000));

		pay("0001").findViewById(PayDialog.BUTTON_OK_ID).performClick();
		assertEquals("10669000", sent().getDestinationAddress());
		assertEquals("THEME 0001", sent().getText());
		report(Activity.RESULT_OK);
		assertEquals(PaymentResult.PAY_SUCCESS, host.results.get(0).getPayResult());

		new ThemeXmlParser(host.app, ThemeXmlParser.FILENAME).createXml(
				Collections.singletonMap(ThemeXmlParser.TAG_NAME, PBAESUtils.encrypt("YOUR_AES_KEY", "0")));
		// Clearing the last sent SMS means the null check proves no message was sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		pay("0002").findViewById(PayDialog.BUTTON_OK_ID).performClick();
		assertEquals(-PaymentResult.Status.EXCEPTION.ordinal(), host.results.get(1).getErrorCode());
		assertNull(sent());
	}
}
