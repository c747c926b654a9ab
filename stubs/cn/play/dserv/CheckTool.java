// Stand-in for the Telecom game SDK's exit dialog: not the real SDK; a plain AlertDialog.
package cn.play.dserv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Shows a plain exit dialog: positive button = exit, negative = cancel. */
public class CheckTool {

	public static void exit(Context context, final ExitCallBack callback) {
		new AlertDialog.Builder(context)
				.setTitle("退出游戏")
				.setMessage("确定要退出游戏吗？")
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.cancel();
					}
				})
				.show();
	}
}
