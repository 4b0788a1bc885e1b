/*
 * Loads the native game engine and its dependency libraries once, when the class is first used. It
 * declares the JNI entry points that the Java side calls for setup, surface changes, input,
 * messages and rendering. Its two plain static methods hand text-input show and hide tasks to the
 * game activity's command handler.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

public class GameCoreLib {
    
    static 
    {
        try
        {
            // Dependencies load before gamecore. If any load fails, the error is only logged, the
            // later loads are skipped, and calls to the native methods then throw
            // UnsatisfiedLinkError.
            System.loadLibrary("bass");
            System.loadLibrary("avformat");
            System.loadLibrary("avcodec");
            System.loadLibrary("avutil");
            System.loadLibrary("swscale");
            System.loadLibrary("gamecore");
        } catch( UnsatisfiedLinkError e) {
            Log.e("JNI", "ERROR: loadLibrary: " + e.getMessage());
        }
        Log.d("TEST_LOG", "gamecore load");
    }
    
    public static native void init(String srPackageName, int nWidth, int nHeight);

    public static native void onInputEvent(int nAction, int nIndex, int nX, int nY, int nValue, int nTime, int nPressure);

    public static native void onInputEventForce(int nKey, int nState);

    public static native void onInputMultitouchEvent(int nAction, int nCount, int nX, int nY, int nValue, int nTime, int nPressure, int nPointerIndexEx);

    public static native void onMessage(int nKey);

    public static native void render();
    
    public static native void onSurfaceChanged(int nWidth, int nHeight);

    public static native void onSurfaceCreated();
    
    public static void showTextInput() 
    {
        InputUtils.ShowTextInputTask oShowTextInputTask = new InputUtils.ShowTextInputTask();
        App.getApp().getGameActivity().commandHandler.post(oShowTextInputTask);
    }
    
    public static void hideTextInput() 
    {
        InputUtils.HideTextInputTask oHideTextInputTask = new InputUtils.HideTextInputTask();
        App.getApp().getGameActivity().commandHandler.post(oHideTextInputTask);
    }
    
}
