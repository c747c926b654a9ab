package com.valriza.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cmgame.billing.api.GameOpenActivity;
import com.game.pop.AppHost;
import com.valriza.PayItemInfo;
import com.valriza.ValriZaApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The filter's plugin (China Mobile game billing) answers splash and exit; the item list.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExitItemsTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.launch();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void exitDialogMessageAndSplash() throws Exception {
		ValriZaApi api = ValriZaApi.getInstance();
		// The plugin of entry 0 must be initialized before it can answer messages.
		assertTrue(host.waitFor(() -> api.getPluginManager().getEntry(0).plugin != null
				&& api.getPluginManager().getEntry(0).plugin.isDone, 10000));

		final List<String> calls = new ArrayList<String>();
		ExitCallback exit = new ExitCallback() {
			public void onCancel() {
				calls.add("cancel");
			}

			public void onConfirm() {
				calls.add("confirm");
			}
		};
		api.postMessage("exit", exit);
		// Negative maps to onCancel and positive to onConfirm, recorded in click order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		api.postMessage("exit", exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle lets the confirm callback run and the dialog close.
		host.idle();
		assertEquals("[cancel, confirm]", calls.toString());
		assertFalse(dialog.isShowing());

		Bitmap splash = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		api.postMessage("showsplashscreen", splash);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The splash dialog shows exactly the bitmap passed in, not a copy.
		assertSame(splash, ((BitmapDrawable) ((ImageView) ((ViewGroup) shown.findViewById(android.R.id.content))
				.getChildAt(0)).getDrawable()).getBitmap());
		// The splash closes by itself within 3 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(shown.isShowing());

		// "splashscreen"/"show" starts GameOpenActivity and finishes the game's activity.
		api.postMessage("splashscreen", "show");
		assertEquals(GameOpenActivity.class.getName(),
				shadowOf(host.game.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.game.get().isFinishing());
	}

	@Test
	public void itemListComesFromTheMapper() {
		List<PayItemInfo> items = ValriZaApi.getInstance().getPaymentManager().getItemList();
		assertEquals(13, items.size());
		for (int i = 0; i < 13; i++) {
			// Pay codes are the 1-based index padded to four digits: 0001 to 0013.
			assertEquals(String.format("%04d", i + 1), items.get(i).getPayCode());
		}
		PayItemInfo first = items.get(0);
		// Name, price and count are joined with "|", e.g. 20水晶|200|20.
		assertEquals("20水晶|200|20", first.getItemName() + "|" + first.getItemPrice() + "|" + first.getItemCount());
	}
}
