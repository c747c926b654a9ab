// Stand-in for the Telecom game pay SDK's listener interface: not the real SDK.
package cn.egame.terminal.paysdk;

import java.util.Map;

/** Receives the answer of {@link EgamePay#pay}. */
public interface EgamePayListener {

	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorInt);

	void payCancel(Map<String, String> params);
}
