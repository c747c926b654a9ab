// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: not the real engine; no renderer is set, nothing renders.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The engine's surface view, a plain GLSurfaceView. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
