package com.quanevo.bfg.placeholder.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Touches are queued on the UI thread and handed to the core on the GL thread at the next frame;
 * keys go to the core at once as force input, under the lock each frame holds.
 */
public class GameInputProcessor 
{
    private static class TouchPoint 
    {
        int nAction;
        int nCount;
        int nX;
        int nY;
        int nPointerId;
        int nTime;
        int nPressure;
        int nPointerIndex;
    }
    
    /**
     * Held by each frame, so a force key never reaches the core in the middle of a frame.
     */
    private final ReentrantLock m_oForceInputLock = new ReentrantLock();
    private final ConcurrentLinkedQueue<TouchPoint> m_oTouchPoints = new ConcurrentLinkedQueue<TouchPoint>();
    
    public void lockForceInput() 
    {
        m_oForceInputLock.lock();
    }
    
    public void unlockForceInput() 
    {
        m_oForceInputLock.unlock();
    }
    
    /**
     * Copies every pointer of the event, since the event is recycled once the UI thread is done
     * with it. Pressure goes to the core in hundredths.
     */
    public void addTouchEvent(MotionEvent oEvent) 
    {
        for( int i = 0; i < oEvent.getPointerCount(); i++ )
        {
            TouchPoint oPoint = new TouchPoint();
            // Every copy gets the event's action and action index. For example, a second finger's
            // ACTION_POINTER_DOWN gives action 5 and index 1 on both copies.
            oPoint.nAction = oEvent.getActionMasked();
            oPoint.nCount = oEvent.getPointerCount();
            oPoint.nX = (int) oEvent.getX(i);
            oPoint.nY = (int) oEvent.getY(i);
            oPoint.nPointerId = oEvent.getPointerId(i);
            // Cast to int, which holds uptime in milliseconds up to 2^31−1, about 24.8 days.
            oPoint.nTime = (int) oEvent.getEventTime();
            // Truncated, so a pressure of 0.5 gives 50, 1.0 gives 100 and 0.567 gives 56.
            oPoint.nPressure = (int) (oEvent.getPressure(i) * 100);
            oPoint.nPointerIndex = oEvent.getActionIndex();
            m_oTouchPoints.add(oPoint);
        }
    }
    
    public void processInputEvents() 
    {
        TouchPoint oPoint;
        while( (oPoint = m_oTouchPoints.poll()) != null )
        {
            // With one pointer, the call takes the action index in place of the count, and no
            // index at the end.
            if( oPoint.nCount > 1 )
            {
                GameCoreLib.onInputMultitouchEvent(oPoint.nAction, oPoint.nCount, oPoint.nX, oPoint.nY, oPoint.nPointerId, oPoint.nTime, oPoint.nPressure, oPoint.nPointerIndex);
            }
            else 
            {
                GameCoreLib.onInputEvent(oPoint.nAction, oPoint.nPointerIndex, oPoint.nX, oPoint.nY, oPoint.nPointerId, oPoint.nTime, oPoint.nPressure);
            }
        }
    }
    
    /**
     * Sends the typed character, or the key code when the key types none, with 1 for down and 0
     * for up.
     */
    public void sendForceKey(KeyEvent oEvent) 
    {
        // getUnicodeChar gives 0 for keys that type nothing. So 'a' sends 97, while DPAD_LEFT
        // sends its key code, 21.
        int nKey = oEvent.getUnicodeChar();
        if( nKey == 0 )
        {
            nKey = oEvent.getKeyCode();
        }
        // Waits while a frame on the GL thread holds the lock.
        lockForceInput();
        try 
        {
            // Every action other than ACTION_DOWN, including ACTION_MULTIPLE, is sent as 0.
            GameCoreLib.onInputEventForce(nKey, oEvent.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0);
        } finally 
        {
            unlockForceInput();
        }
    }
}
