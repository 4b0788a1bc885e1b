package com.quanevo.bfg.placeholder;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots that may hold the game's resources: primary external storage first, then the
 * secondary roots (SD cards, USB drives) the system names in SECONDARY_STORAGE.
 */
public class StorageUtils 
{
    public static class StorageInfo 
    {
        public final String path;
        
        StorageInfo(String srPath) 
        {
            path = srPath;
        }
    }
    
    public static List<StorageInfo> getStorageList() 
    {
        List<StorageInfo> oStorageList = new ArrayList<StorageInfo>();
        // Primary storage always comes first, whether or not it is mounted.
        oStorageList.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath()));
        String srSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        if( srSecondaryStorage != null )
        {
            // Colon-separated. Empty entries from "::" or a trailing colon are skipped, so
            // "/mnt/sd::/mnt/usb" adds two roots after the primary.
            for( String srPath : srSecondaryStorage.split(":") )
            {
                if( !srPath.isEmpty() )
                {
                    oStorageList.add(new StorageInfo(srPath));
                }
            }
        }
        return oStorageList;
    }
}
