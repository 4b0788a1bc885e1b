package com.quanevo.bfg.placeholder;

import com.quanevo.cc5.BuildConfig;

/**
 * Where the main obb file comes from, as BuildConfig.OBB_PROVIDER names it.
 */
public class ObbProvider 
{
    public enum ObbProviderType 
    {
        INTERNAL_APK, EXTERNAL, GOOGLE
    }
    
    public static ObbProviderType getObbProviderType() 
    {
        // valueOf throws IllegalArgumentException when the build value names no constant, so a
        // misspelt provider fails at the first check.
        return ObbProviderType.valueOf(BuildConfig.OBB_PROVIDER);
    }
    
    public static boolean isMainObbReady() 
    {
        // INTERNAL_APK ships inside the APK; EXTERNAL and GOOGLE need the file on external storage.
        return getObbProviderType() == ObbProviderType.INTERNAL_APK
                || JProxy.checkIfFileExist(JProxy.getExternalResourcesPathMainObb());
    }
}
