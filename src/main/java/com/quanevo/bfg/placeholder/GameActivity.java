/*
 * onCreate registers the activity with App and wires a touch queue and a core-message queue into
 * the renderer before the GL view starts it. The renderer then gets two signals from here:
 * onPermissionReady, at once or after the storage permission is granted, and onResourcesReady,
 * only if the main obb is ready at creation. Touches and the back key wait for the GL thread,
 * while other keys reach the core directly. Purchases report back through onFullVersionPurchased.
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.cc5.R;

/**
 * The launcher activity: shows the GL view whose renderer drives the core, hands touches and keys
 * to the input processors, and serves the JProxy calls that need an activity.
 */
public class GameActivity extends Activity 
{
    /**
     * The rated flag lives in private shared preferences under these names, so rateApp's write
     * outlasts the activity and isAppRated reads it on later launches.
     */
    private static final String PREFS_NAME = "game";
    private static final String PREF_APP_RATED = "app_rated";
    
    /**
     * Bound to the main looper, so a Runnable posted from any thread, such as the keyboard tasks
     * in InputUtils, runs on the UI thread.
     */
    public Handler commandHandler;
    public GLSurfaceView mView;
    public BillingService m_BillingService;
    /**
     * Starts false for each new activity; only onFullVersionPurchased sets it and nothing here
     * clears it.
     */
    public boolean m_bIsUnlocked = false;
    
    GameViewRender m_GameViewRender;
    private GameInputProcessor m_GameInputProcessor;
    private GameNativeMsgProcessor m_GameNativeMsgProcessor;
    
    @Override
    protected void onCreate(Bundle oSavedInstanceState) 
    {
        super.onCreate(oSavedInstanceState);
        // Registered first, so calls that reach the game through App get this instance; a newer
        // activity replaces an older one.
        App.getApp().setGameActivity(this);
        commandHandler = new Handler(Looper.getMainLooper());
        m_BillingService = new BillingService(this);
        
        m_GameInputProcessor = new GameInputProcessor();
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        m_GameViewRender = new GameViewRender();
        m_GameViewRender.SetGameViewInputProcessor(m_GameInputProcessor);
        m_GameViewRender.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        
        mView = new GLSurfaceView(this);
        mView.setRenderer(m_GameViewRender);
        // Focused, so the keyboard calls have a window token and keys reach this activity.
        mView.setFocusable(true);
        mView.setFocusableInTouchMode(true);
        setContentView(mView);
        mView.requestFocus();
        
        // Below API 23 the permission is granted at install.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
        {
            m_GameViewRender.onPermissionReady();
        } else 
        {
            // Request code 0 is not checked when the answer arrives; until the user grants, the
            // renderer is never told the permission is ready.
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
        }
        
        // Checked only here: if the obb appears after creation, this activity does not signal it.
        if( ObbProvider.isMainObbReady() )
        {
            m_GameViewRender.onResourcesReady();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int nRequestCode, String[] srPermissions, int[] nGrantResults) 
    {
        // Only the first result counts; a denial, or an empty array from a cancelled request,
        // leaves the renderer waiting, and nothing asks again.
        if( nGrantResults.length > 0 && nGrantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            m_GameViewRender.onPermissionReady();
        }
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        mView.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        mView.onResume();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent oEvent) 
    {
        m_GameInputProcessor.addTouchEvent(oEvent);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent oEvent) 
    {
        // Back is left to the core, which calls ExitGame when it wants to close.
        if( nKeyCode == KeyEvent.KEYCODE_BACK )
        {
            // Only the press is queued, and the core gets it at the next frame; onKeyUp drops the
            // release, so one press gives one message.
            m_GameNativeMsgProcessor.addMessage(nKeyCode);
            return true;
        }
        // Any other key goes to the core now, on the UI thread, under the lock that frames hold.
        m_GameInputProcessor.sendForceKey(oEvent);
        return true;
    }
    
    @Override
    public boolean onKeyUp(int nKeyCode, KeyEvent oEvent) 
    {
        if( nKeyCode != KeyEvent.KEYCODE_BACK )
        {
            m_GameInputProcessor.sendForceKey(oEvent);
        }
        return true;
    }
    
    /**
     * Failures such as having no browser or store app are only printed.
     */
    private void openUri(String srAction, String srUri) 
    {
        try 
        {
            startActivity(new Intent(srAction, Uri.parse(srUri)));
        } catch( ActivityNotFoundException eException ) 
        {
            eException.printStackTrace();
        }
    }
    
    public void showMoreGames() 
    {
        openUri(Intent.ACTION_VIEW, BuildConfig.MORE_GAMES_URL);
    }
    
    public void showPage(String srPageUrl) 
    {
        openUri(Intent.ACTION_VIEW, srPageUrl);
    }
    
    public void sendMail(String srMailAddress) 
    {
        openUri(Intent.ACTION_SENDTO, "mailto:" + srMailAddress);
    }
    
    public void ExitGame() 
    {
        finish();
    }
    
    public void rateDialog() 
    {
        // Dialogs must be built on the UI thread; runOnUiThread posts the work there, or runs it
        // at once when already on it.
        runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                new AlertDialog.Builder(GameActivity.this)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface oDialog, int nWhich) 
                        {
                            rateApp();
                        }
                    })
                    .setNegativeButton(R.string.rate_later, null)
                    .show();
            }
        });
    }
    
    public void rateApp() 
    {
        // The flag is stored before the store opens, so it is set even when no store app takes the
        // link; apply writes it in the background.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_APP_RATED, true).apply();
        openUri(Intent.ACTION_VIEW, "market://details?id=" + getPackageName());
    }
    
    public boolean isAppRated() 
    {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PREF_APP_RATED, false);
    }
    
    public void unlockGame() 
    {
        // This only asks; m_bIsUnlocked changes later, when the billing service calls
        // onFullVersionPurchased.
        m_BillingService.purchaseFullVersion();
    }
    
    /**
     * Called by the billing service when the store says the full version is paid for.
     */
    public void onFullVersionPurchased() 
    {
        m_bIsUnlocked = true;
    }
}
