package com.quanevo.bfg.placeholder;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.quanevo.cc5.BuildConfig;

/**
 * The application singleton that JProxy and the renderer reach the running game activity through;
 * it starts Flurry analytics.
 */
public class App extends Application 
{
    private static App m_oApp;
    private GameActivity m_GameActivity;
    
    public static App getApp() 
    {
        return m_oApp;
    }
    
    public GameActivity getGameActivity() 
    {
        return m_GameActivity;
    }
    
    public void setGameActivity(GameActivity oGameActivity) 
    {
        m_GameActivity = oGameActivity;
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        // getApp() returns null until this line runs. GameActivity.onCreate calls getApp() and
        // relies on the Application's onCreate having run first.
        m_oApp = this;
        new FlurryAgent.Builder().build(this, BuildConfig.FLURRY_API_KEY);
    }
}
