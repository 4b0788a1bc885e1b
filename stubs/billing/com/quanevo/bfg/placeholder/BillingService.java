package com.quanevo.bfg.placeholder;

/**
 * Stand-in for the store's billing service, which this project does not include. It answers
 * unpaid; only a test's own call to setPaidForTest makes it answer paid. A paid answer is handed
 * to the activity, which unlocks the full version.
 */
public class BillingService 
{
    private final GameActivity m_GameActivity;
    private boolean m_bPaid = false;
    
    public BillingService(GameActivity oGameActivity) 
    {
        m_GameActivity = oGameActivity;
    }
    
    public void setPaidForTest(boolean bPaid) 
    {
        m_bPaid = bPaid;
    }
    
    /**
     * Asks the store which purchases it remembers, so a paid full version is restored.
     */
    public void getPurchases() 
    {
        if( m_bPaid )
        {
            m_GameActivity.onFullVersionPurchased();
        }
    }
    
    /**
     * Asks the store to buy the full version.
     */
    public void purchaseFullVersion() 
    {
        getPurchases();
    }
}
