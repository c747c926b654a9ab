// Stand-in for the Telecom game SDK's exit callback interface: not the real SDK.
package cn.play.dserv;

/** Receives the answer of {@link CheckTool#exit}. */
public interface ExitCallBack {

	void exit();

	void cancel();
}
