package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Tasks that GameCoreLib posts to the activity's command handler to show or hide the soft keyboard
 * for the game view.
 */
public class InputUtils 
{
    private static InputMethodManager getInputManager() 
    {
        return (InputMethodManager) App.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    public static class ShowTextInputTask implements Runnable 
    {
        public void run() 
        {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Both tasks need an
            // activity registered in App and its view created.
            getInputManager().showSoftInput(App.getApp().getGameActivity().mView, InputMethodManager.SHOW_FORCED);
        }
    }
    
    public static class HideTextInputTask implements Runnable 
    {
        public void run() 
        {
            // Hides by the window's token, so it works whichever view in the window has focus.
            getInputManager().hideSoftInputFromWindow(App.getApp().getGameActivity().mView.getWindowToken(), 0);
        }
    }
}
