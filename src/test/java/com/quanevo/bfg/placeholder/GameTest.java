/*
 * setUp clears what the core's recorder holds, because static fields outlive each test. launch
 * prepares the permission and a one-byte obb, builds the activity, then plays the GL thread's
 * surface callbacks at 640x360; startedGame adds the first frame, at which the core starts. Core
 * calls are read back from ShadowGameCoreLib's fields, and platform effects from Robolectric
 * shadows: started intents, keyboard visibility, inserted rows, dialogs and connectivity. idle
 * runs main-looper work that the code under test posts rather than runs.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * Each service as the running game reaches it: the GL thread's calls made here, the core's calls
 * through JProxy, touches and keys through the activity's own dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest 
{
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Appended to the external storage root to give the obb folder in pathsAndStorageScan.
     */
    private static final String OBB_DIR = "/android/obb/com.quanevo.labyrinth4";
    
    @Before
    public void setUp() 
    {
        // The sandbox keeps static state between tests, while storage folders are new each test.
        ShadowGameCoreLib.reset();
        JProxy.m_srDocumentsPath = "";
        JProxy.m_srExternalResourcesPath = "";
    }
    
    private static void writeFile(String srPath) throws IOException 
    {
        // The sandbox's external storage starts empty, so the folder is made first; one byte is
        // enough where only existence is checked.
        new File(srPath).getParentFile().mkdirs();
        Files.write(new File(srPath).toPath(), new byte[] { 0 });
    }
    
    /** Launches the game with its surface ready, as the GL thread would make it. */
    private static GameActivity launch(boolean bPermission, boolean bObb) throws IOException 
    {
        // Set before the activity is built, since onCreate reads the permission and the obb only
        // once.
        if( bPermission )
        {
            shadowOf(App.getApp()).grantPermissions(PERMISSION);
        }
        if( bObb )
        {
            writeFile(JProxy.getExternalResourcesPathMainObb());
        }
        // setup runs create, start and resume, so onCreate has sent its readiness signals by here.
        GameActivity oActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Robolectric runs no GL thread, so the renderer's callbacks are called by hand; 640x360
        // is the size the init assertions expect.
        oActivity.m_GameViewRender.onSurfaceCreated(null, null);
        oActivity.m_GameViewRender.onSurfaceChanged(null, 640, 360);
        return oActivity;
    }
    
    private static GameActivity startedGame() throws IOException 
    {
        GameActivity oActivity = launch(true, true);
        oActivity.m_GameViewRender.onDrawFrame(null);
        return oActivity;
    }
    
    private static void idle() 
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void startInitsCoreOnceWithPathAndSurfaceSize() throws IOException 
    {
        GameActivity oActivity = startedGame();
        // A second frame must not start the core again, while render counts both frames.
        oActivity.m_GameViewRender.onDrawFrame(null);
        assertEquals(1, ShadowGameCoreLib.initCount);
        assertEquals("com/quanevo/bfg/placeholder 640x360", ShadowGameCoreLib.initPath + " " + ShadowGameCoreLib.initWidth + "x" + ShadowGameCoreLib.initHeight);
        assertEquals(2, ShadowGameCoreLib.framesRendered);
    }
    
    @Test
    public void startWithoutObbOrPermissionDoesNotInitCore() throws IOException 
    {
        // First launch: permission but no obb, and a frame does not start the core.
        launch(true, false).m_GameViewRender.onDrawFrame(null);
        // The grant from the first launch belongs to App and would carry over, so it is withdrawn
        // before launching with the obb alone.
        shadowOf(App.getApp()).denyPermissions(PERMISSION);
        GameActivity oActivity = launch(false, true);
        oActivity.m_GameViewRender.onDrawFrame(null);
        assertEquals(0, ShadowGameCoreLib.initCount);
        
        assertEquals(PERMISSION, shadowOf(oActivity).getLastRequestedPermission().requestedPermissions[0]);
        // Plays the user's grant; since the obb was there at creation, this signal alone lets the
        // next frame start the core.
        oActivity.onRequestPermissionsResult(0, new String[] { PERMISSION }, new int[] { PackageManager.PERMISSION_GRANTED });
        oActivity.m_GameViewRender.onDrawFrame(null);
        assertEquals(1, ShadowGameCoreLib.initCount);
    }
    
    private static MotionEvent.PointerCoords coords(float fX, float fY, float fPressure) 
    {
        MotionEvent.PointerCoords oCoords = new MotionEvent.PointerCoords();
        oCoords.x = fX;
        oCoords.y = fY;
        oCoords.pressure = fPressure;
        return oCoords;
    }
    
    @Test
    public void touchesReachCoreOnNextFrame() throws IOException 
    {
        GameActivity oActivity = startedGame();
        oActivity.dispatchTouchEvent(MotionEvent.obtain(100, 105, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // ACTION_POINTER_DOWN is 5 and the pointer index sits from bit 8, so this is 5 | 256 =
        // 261: getActionMasked gives 5 and getActionIndex gives 1.
        int nAction = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        oActivity.dispatchTouchEvent(MotionEvent.obtain(100, 109, nAction, 2, new int[] { 0, 1 },
                new MotionEvent.PointerCoords[] { coords(10, 20, 1), coords(30, 40, 0.5f) }, 0, 1, 1, 0, 0, 0, 0));
        // Both events are only queued until the renderer's next frame.
        assertTrue(ShadowGameCoreLib.inputEvents.isEmpty());
        
        oActivity.m_GameViewRender.onDrawFrame(null);
        // The one-pointer down goes out alone: action 0, index 0, at 10,20, id 0, time 105,
        // pressure 1.0 × 100 = 100. The two-pointer event gives one multitouch call per pointer,
        // each with action 5, count 2 and action index 1; the second has pressure 0.5 × 100 = 50.
        assertEquals(Arrays.asList("onInputEvent[0, 0, 10, 20, 0, 105, 100]",
                "onInputMultitouchEvent[5, 2, 10, 20, 0, 109, 100, 1]",
                "onInputMultitouchEvent[5, 2, 30, 40, 1, 109, 50, 1]"), ShadowGameCoreLib.inputEvents);
    }
    
    @Test
    public void keysReachCoreAtOnceAndBackIsQueued() throws IOException 
    {
        GameActivity oActivity = startedGame();
        // A types 'a', so 97 is sent rather than its key code; DPAD_LEFT types nothing and goes by
        // key code. Both arrive before any frame.
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // The back press and release yield one queued message, which reaches the core only at the
        // frame below.
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("97 down", KeyEvent.KEYCODE_DPAD_LEFT + " up"), ShadowGameCoreLib.forceKeys);
        assertTrue(ShadowGameCoreLib.messages.isEmpty());
        
        oActivity.m_GameViewRender.onDrawFrame(null);
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_BACK), ShadowGameCoreLib.messages);
        // Back does not close the activity by itself.
        assertFalse(oActivity.isFinishing());
    }
    
    @Test
    public void textInputShowsAndHidesKeyboard() throws IOException 
    {
        GameActivity oActivity = startedGame();
        InputMethodManager oInputManager = (InputMethodManager) App.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showTextInput posts its task to the activity's handler, so the keyboard appears only
        // after the main looper idles.
        GameCoreLib.showTextInput();
        assertFalse(shadowOf(oInputManager).isSoftInputVisible());
        idle();
        assertTrue(shadowOf(oInputManager).isSoftInputVisible());
        GameCoreLib.hideTextInput();
        idle();
        assertFalse(shadowOf(oInputManager).isSoftInputVisible());
        
        // Robolectric's activity reports no focus by itself: the keyboard still hides.
        JProxy.showVirtualKeyboard(true);
        assertTrue(shadowOf(oInputManager).isSoftInputVisible());
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(oInputManager).isSoftInputVisible());
        // The phone reports the focused view.
        assertTrue(oActivity.mView.isFocused());
        // Once the activity reports the GL view as focused, showing and hiding again still ends
        // with the keyboard hidden.
        shadowOf(oActivity).setCurrentFocus(oActivity.mView);
        JProxy.showVirtualKeyboard(true);
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(oInputManager).isSoftInputVisible());
    }
    
    @Test
    public void pathsAndStorageScan() throws IOException 
    {
        startedGame();
        String srObbDir = Environment.getExternalStorageDirectory() + OBB_DIR;
        assertEquals(App.getApp().getFilesDir().getAbsolutePath(), JProxy.getDocumentsPath());
        // The main obb path inside the obb folder, the same file launch writes.
        assertEquals(srObbDir + "/main.17.com.quanevo.labyrinth4.obb", JProxy.getExternalResourcesPathMainObb());
        
        // With only the obb in the folder the resources path is empty; once a .pak file is there
        // it names the folder.
        assertEquals("", JProxy.getExternalResourcesPath());
        writeFile(srObbDir + "/1024.pak");
        assertEquals(srObbDir, JProxy.getExternalResourcesPath());
        // A directory does not count as an existing file.
        assertFalse(JProxy.checkIfFileExist(srObbDir));
    }
    
    @Test
    public void picturesFolderAndGallery() throws IOException 
    {
        startedGame();
        String srPicturesPath = JProxy.getExternalImagesPath();
        // The pictures folder exists once its path has been asked for.
        assertTrue(new File(srPicturesPath).isDirectory());
        
        JProxy.setImageToGallery(srPicturesPath + "shot.jpg");
        // Registering the picture inserts one row into the external images table, as JPEG, with
        // the file path in DATA.
        ShadowContentResolver.InsertStatement oInsert = shadowOf(App.getApp().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oInsert.getUri());
        assertEquals("image/jpeg", oInsert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(srPicturesPath + "shot.jpg", oInsert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }
    
    @Test
    public void systemFacts() throws IOException 
    {
        startedGame();
        assertTrue(JProxy.getSystemInfo().contains("OS API Level: 35"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), JProxy.getSystemLanguage());
    }
    
    @Test
    public void connectionAndPages() throws IOException 
    {
        GameActivity oActivity = startedGame();
        ShadowConnectivityManager oConnectivity = shadowOf((ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE));
        oConnectivity.setActiveNetworkInfo(null);
        oConnectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // No active network and no mobile entry: no connection.
        assertFalse(JProxy.hasConnection());
        oConnectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi entry alone, still with no active network, counts as a connection.
        assertTrue(JProxy.hasConnection());
        
        // Started pages come back latest first; the init, with a connection, opened the first.
        JProxy.ShowMoreGames();
        JProxy.showPage("https://example.org/help");
        JProxy.sendMail("support@example.org");
        for( String srUri : new String[] { "mailto:support@example.org", "https://example.org/help",
                "https://publisher.example/category/games/", "https://games.example/category/games/" } )
        {
            // Each call removes the intent it returns; the mailto link is built from the bare
            // address given to sendMail.
            assertEquals(srUri, shadowOf(oActivity).getNextStartedActivity().getDataString());
        }
    }
    
    @Test
    public void rateDialogRatesTheGame() throws IOException 
    {
        GameActivity oActivity = startedGame();
        // Drops the page the init opened, so the market link is the next one left.
        shadowOf(oActivity).clearNextStartedActivities();
        JProxy.rateDialog();
        AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Later only dismisses; the rated flag stays false.
        oDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(oDialog.isShowing());
        assertFalse(JProxy.isAppRated());
        
        JProxy.rateDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Rate now stores the flag and opens the store page for the app's own package.
        assertEquals("market://details?id=com.quanevo.labyrinth4", shadowOf(oActivity).getNextStartedActivity().getDataString());
        // A fresh launch reads the flag back from shared preferences.
        startedGame();
        assertTrue(JProxy.isAppRated());
    }
    
    @Test
    public void fullVersionOnlyWhenPaid() throws IOException 
    {
        GameActivity oActivity = startedGame();
        JProxy.unlockGame();
        // The billing service here answers unpaid until setPaidForTest(true), so asking leaves the
        // game locked.
        assertFalse(JProxy.isUnlocked());
        oActivity.m_BillingService.setPaidForTest(true);
        JProxy.unlockGame();
        assertTrue(JProxy.isUnlocked());
        
        // A new activity starts locked; once the store is marked paid, its first frame restores
        // the purchase without unlockGame being called.
        oActivity = launch(true, true);
        oActivity.m_BillingService.setPaidForTest(true);
        oActivity.m_GameViewRender.onDrawFrame(null);
        assertTrue(JProxy.isUnlocked());
    }
    
    @Test
    public void exitAndSleepTimer() throws IOException 
    {
        GameActivity oActivity = startedGame();
        JProxy.DisableSleepTimer();
        assertTrue(oActivity.mView.getKeepScreenOn());
        JProxy.EnableSleepTimer();
        assertFalse(oActivity.mView.getKeepScreenOn());
        JProxy.ExitGame();
        assertTrue(oActivity.isFinishing());
    }
    
    @Test
    public void flurrySessionTakesEvents() throws IOException 
    {
        startedGame();
        assertTrue(FlurryAgent.isSessionActive());
        // Events with and without a name-value pair; the test passes as long as neither call
        // throws.
        JProxy.sendFlurry("level_done");
        JProxy.sendFlurry("level_done", "level", "3");
    }
}
