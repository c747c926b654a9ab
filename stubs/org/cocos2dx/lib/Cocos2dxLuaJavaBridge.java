// Stand-in for the Cocos2d-x engine's Cocos2dxLuaJavaBridge: not the real engine; there is no Lua side.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/** Records each Lua global function call as {function name, value, calling thread name}. */
public class Cocos2dxLuaJavaBridge {

	private static final List<String[]> calls = new ArrayList<String[]>();

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		synchronized (calls) {
			calls.add(new String[] { luaFunctionName, value, Thread.currentThread().getName() });
		}
		return 0;
	}

	/** For tests: a copy of the calls so far, each {function name, value, thread name}. */
	public static List<String[]> getCalls() {
		synchronized (calls) {
			return new ArrayList<String[]>(calls);
		}
	}

	/** For tests: forgets the recorded calls. */
	public static void clearCalls() {
		synchronized (calls) {
			calls.clear();
		}
	}
}
