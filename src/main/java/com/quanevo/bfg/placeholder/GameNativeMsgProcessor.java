package com.quanevo.bfg.placeholder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Messages for the core, such as the back key, queued on the UI thread and handed to the core on
 * the GL thread at the next frame.
 */
public class GameNativeMsgProcessor 
{
    private final ConcurrentLinkedQueue<Integer> m_oMessages = new ConcurrentLinkedQueue<Integer>();
    
    public void addMessage(int nKey) 
    {
        m_oMessages.add(nKey);
    }
    
    public void processMessages() 
    {
        Integer nKey;
        // Drains everything queued, including messages added while draining. Must run on the GL
        // thread, which calls into the core.
        while( (nKey = m_oMessages.poll()) != null )
        {
            GameCoreLib.onMessage(nKey);
        }
    }
}
