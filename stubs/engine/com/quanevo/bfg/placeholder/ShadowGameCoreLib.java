package com.quanevo.bfg.placeholder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game core (libgamecore.so and the libraries it loads), which is not part
 * of this project: a Robolectric shadow of GameCoreLib's native methods that records what each one
 * received, for the start example to print and the tests to check. GameCoreLib's Java methods
 * stay real.
 */
@Implements(GameCoreLib.class)
public class ShadowGameCoreLib 
{
    public static String initPath;
    public static int initWidth;
    public static int initHeight;
    public static int initCount;
    public static int surfaceCreatedCount;
    public static String surfaceChangedSize;
    public static int framesRendered;
    public static final List<String> inputEvents = new ArrayList<String>();
    public static final List<String> forceKeys = new ArrayList<String>();
    public static final List<Integer> messages = new ArrayList<Integer>();
    
    public static void reset() 
    {
        initPath = null;
        initWidth = initHeight = initCount = surfaceCreatedCount = framesRendered = 0;
        surfaceChangedSize = null;
        inputEvents.clear();
        forceKeys.clear();
        messages.clear();
    }
    
    @Implementation
    protected static void init(String srPackageName, int nWidth, int nHeight) 
    {
        initPath = srPackageName;
        initWidth = nWidth;
        initHeight = nHeight;
        initCount++;
    }
    
    @Implementation
    protected static void onInputEvent(int nAction, int nIndex, int nX, int nY, int nValue, int nTime, int nPressure) 
    {
        inputEvents.add("onInputEvent" + Arrays.toString(new int[] { nAction, nIndex, nX, nY, nValue, nTime, nPressure }));
    }
    
    @Implementation
    protected static void onInputEventForce(int nKey, int nState) 
    {
        forceKeys.add(nKey + (nState == 1 ? " down" : " up"));
    }
    
    @Implementation
    protected static void onInputMultitouchEvent(int nAction, int nCount, int nX, int nY, int nValue, int nTime, int nPressure, int nPointerIndexEx) 
    {
        inputEvents.add("onInputMultitouchEvent" + Arrays.toString(new int[] { nAction, nCount, nX, nY, nValue, nTime, nPressure, nPointerIndexEx }));
    }
    
    @Implementation
    protected static void onMessage(int nKey) 
    {
        messages.add(nKey);
    }
    
    @Implementation
    protected static void render() 
    {
        framesRendered++;
    }
    
    @Implementation
    protected static void onSurfaceChanged(int nWidth, int nHeight) 
    {
        surfaceChangedSize = nWidth + "x" + nHeight;
    }
    
    @Implementation
    protected static void onSurfaceCreated() 
    {
        surfaceCreatedCount++;
    }
}
