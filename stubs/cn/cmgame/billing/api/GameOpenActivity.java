// Stand-in for China Mobile game billing's splash activity: not the real SDK; a plain screen that opens the app.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a solid full-screen view, starts the app's launcher activity by explicit component (no
 * LAUNCHER category, so the app does not open the splash again), then finishes.
 */
public class GameOpenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setBackgroundColor(Color.rgb(0, 102, 204));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setText("China Mobile Games");
		setContentView(view);

		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			ComponentName component = launch.getComponent();
			startActivity(new Intent().setComponent(component));
		} else {
			Log.w("GameOpenActivity", "no launcher activity for " + getPackageName());
		}
		finish();
	}
}
