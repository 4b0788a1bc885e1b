/*
 * Renders the game on the GLSurfaceView thread and holds back native start-up until resources,
 * surface, permission and an interactive screen are all ready. The public callbacks and the
 * surface methods set readiness flags, and each frame checks them again until native init has run
 * once. Every frame then drains queued input and native messages before the native render, while
 * force input stays locked.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.util.Log;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer 
{
    /**
     * These flags only ever go from false to true, and together with the interactive check they
     * gate checkForNativeInit.
     */
    private boolean m_bResourcesReady = false;
    private boolean m_bSurfaceReady = false;
    private boolean m_bNativeInited = false;
    
    private GameInputProcessor m_GameInputProcessor;
    private GameNativeMsgProcessor m_GameNativeMsgProcessor;
    
    private boolean m_bPermissionReady = false;
    /**
     * This is the surface size passed to native init; onSurfaceCreated reads it from the view and
     * onSurfaceChanged replaces it with the sizes it receives.
     */
    private int m_nSurfaceWidth = 0;
    private int m_nSurfaceHeight = 0;
    
    
    public GameViewRender()
    {
                
    }
    
    public void SetGameViewInputProcessor(GameInputProcessor oGameInputProcessor) 
    {
        this.m_GameInputProcessor = oGameInputProcessor;
    }
    
    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor oGameNativeMsgProcessor) 
    {
        this.m_GameNativeMsgProcessor = oGameNativeMsgProcessor;
    }
    
    public void onResourcesReady() 
    {
        m_bResourcesReady = true;
    }
    
    public void onPermissionReady() 
    {
        m_bPermissionReady = true;
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        Log.d("GameViewRender", "onSurfaceCreated");
        GameCoreLib.onSurfaceCreated();
        m_nSurfaceWidth = App.getApp().getGameActivity().mView.getWidth();
        m_nSurfaceHeight = App.getApp().getGameActivity().mView.getHeight();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int nWidth, int nHeight) 
    {
        Log.d("GameViewRender", "onSurfaceChanged");
        // Only this callback marks the surface ready, so native init waits for the first size
        // report even after onSurfaceCreated.
        m_bSurfaceReady = true;
        m_nSurfaceWidth = nWidth;
        m_nSurfaceHeight = nHeight;
        GameCoreLib.onSurfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight);
    }
    
    public boolean isInteractive() 
    {
        PowerManager pm = (PowerManager)App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean bInteractive; 
        // From API level KITKAT_WATCH up the result is PowerManager.isInteractive; on older levels
        // the second check replaces it with isScreenOn.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH)
        {
            bInteractive = pm.isInteractive();
        } else 
        {
            bInteractive = false;
        }
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH)
        { 
            bInteractive = pm.isScreenOn();
        }
        return bInteractive;
    }
    
    private void checkForNativeInit() 
    {
        // An unmet condition returns quietly and the check repeats next frame; once init has run,
        // this first test makes the method do nothing.
        if(m_bNativeInited)
        {
            return;
        }
        
        if( !m_bResourcesReady )
        {
            return;
        }
        
        if( !m_bSurfaceReady )
        {
            return;
        }
        
        if( !m_bPermissionReady )
        {
            return;
        }
        
        if( !isInteractive() )
        {
            return;
        }
        
        // Purchases are queried and more games may be shown only on the single pass that goes on
        // to init native.
        App.getApp().getGameActivity().m_BillingService.getPurchases();
        
        if(JProxy.hasConnection())
        {
            App.getApp().getGameActivity().showMoreGames();
        }
        
        initNative();
    }

    private void initNative() 
    {
        String path = "com/quanevo/bfg/placeholder";
        String nativePath = App.getApp().getPackageName();
        
        nativePath = path.replace('.', '/');
        GameCoreLib.init(nativePath, m_nSurfaceWidth, m_nSurfaceHeight);
        m_bNativeInited = true;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) 
    {
        try
        {
            // The lock is taken outside the inner try, so unlock runs only if locking succeeded.
            // Both processors must be set before the first frame.
            m_GameInputProcessor.lockForceInput();
            try 
            {
                checkForNativeInit();
                m_GameInputProcessor.processInputEvents();
                m_GameNativeMsgProcessor.processMessages();
                GameCoreLib.render();
            } finally 
            {
                m_GameInputProcessor.unlockForceInput();
            }
        }
        catch( Exception eException )
        {
            // An exception from a frame is logged and swallowed, so the GL thread keeps calling
            // onDrawFrame and an init that failed before its flag was set is tried again on the
            // next frame.
            Log.e("App", "Exception: " + Log.getStackTraceString( eException ) );
        }
    }
    
}
