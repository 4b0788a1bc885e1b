package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The start example, run by `mvn -q test -Dtest=GameStart`: it plays the phone's part (storage
 * permission, the store's obb download, the GL thread's calls and one tap), launches the game and
 * prints what the core stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart 
{
    @Test
    public void start() throws Exception 
    {
        // Granted before the activity is built, so onCreate takes the granted branch.
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File oObbFile = new File(JProxy.getExternalResourcesPathMainObb());
        oObbFile.getParentFile().mkdirs();
        // One byte is enough, since only the file's existence is checked.
        Files.write(oObbFile.toPath(), new byte[] { 0 });
        
        GameActivity oActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameViewRender oRender = oActivity.m_GameViewRender;
        // No GL thread runs under Robolectric, so the renderer's callbacks are called here by
        // hand, with null in place of GL objects.
        oRender.onSurfaceCreated(null, null);
        oRender.onSurfaceChanged(null, oActivity.mView.getWidth(), oActivity.mView.getHeight());
        // The first frame initialises the core. The tap below is queued and reaches the core at
        // the next frame.
        oRender.onDrawFrame(null);
        long nNow = SystemClock.uptimeMillis();
        oActivity.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, 100, 200, 0));
        oRender.onDrawFrame(null);
        oRender.onDrawFrame(null);
        
        System.out.println("core init: " + ShadowGameCoreLib.initPath + " " + ShadowGameCoreLib.initWidth + "x" + ShadowGameCoreLib.initHeight);
        System.out.println("frames rendered: " + ShadowGameCoreLib.framesRendered);
        System.out.println("input reaching the core: " + ShadowGameCoreLib.inputEvents);
        // Prints null when no activity has been started.
        System.out.println("page opened: " + shadowOf(oActivity).getNextStartedActivity());
    }
}
