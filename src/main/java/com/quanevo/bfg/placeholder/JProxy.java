/*
 * Acts as a static bridge from game code to the app. It builds storage paths for documents, images
 * and the main resource package, reports device, language and network state, and forwards UI
 * actions such as exit, rating, mail, pages and unlocking to the game activity reached through
 * App. Two static fields cache the documents path and the external resources path, and an empty
 * string marks a cache that still needs filling. Calls that touch views move onto the UI thread,
 * and analytics go straight to FlurryAgent.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.quanevo.cc5.BuildConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JProxy {
    
    /**
     * Empty means not yet resolved; once a lookup succeeds, the value is kept for the life of the
     * process.
     */
    public static String m_srDocumentsPath = "";
    public static String m_srExternalResourcesPath = "";
    
    public static String getDocumentsPath() 
    {
        // The first call resolves the app's private files directory and caches its absolute path.
        if (!m_srDocumentsPath.isEmpty())
        {
            return m_srDocumentsPath;
        }
        File oFile = App.getApp().getFilesDir();
        m_srDocumentsPath = oFile.getAbsolutePath();
        return m_srDocumentsPath;
    }
    
    /**
     * Joins the prefix, resource version and package name with dots. For version 7 and package
     * com.example.game this gives main.7.com.example.game.obb, while the INTERNAL_APK provider
     * turns every dot into an underscore and uses .jet, giving main_7_com_example_game.jet.
     */
    public static String getMainObbFileName() 
    {
        
        String szPrefix = "main";
        String szObbName = "";
        
        App oApp = App.getApp();
        try
        {
            PackageManager oPackageManager = oApp.getPackageManager();
            String srPackageName = oApp.getPackageName();
            // Read but not used; the name takes the resource version below.
            int nVersionCode = oPackageManager.getPackageInfo(srPackageName, 0).versionCode;
            // the obb file name uses the resource version, not the app version code
            String szVersionCode = Integer.toString(BuildConfig.RESOURCE_VERSION);
            String szPostfix = ".obb";
            ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();
            if( obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK )
            {
                szPostfix = ".jet";
            }
            szObbName = szPrefix + "." + szVersionCode + "." + srPackageName;
            if( obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK )
            {
                // The replace runs before the postfix is added, so the extension keeps its dot.
                szObbName = szObbName.replace('.', '_');
            }
            szObbName = szObbName + szPostfix;
        }
        catch( PackageManager.NameNotFoundException eNotFound )
        {
            // If the package lookup fails, the name is never assigned and the method returns an
            // empty string.
            eNotFound.printStackTrace();
        }
        
        return szObbName;
    }

    /**
     * INTERNAL_APK yields only the bare file name, and EXTERNAL and GOOGLE yield the full path
     * under the external storage obb folder for this package; a type outside these three yields
     * the initial empty string.
     */
    public static String getExternalResourcesPathMainObb() {
        String szExternalResourcesPathMainObb = "";
        
        ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();
        if( obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK )
        {
            szExternalResourcesPathMainObb = getMainObbFileName();
        } else if( obbProviderType == ObbProvider.ObbProviderType.EXTERNAL
                || obbProviderType == ObbProvider.ObbProviderType.GOOGLE )
        {
            App oApp = App.getApp();
            String szMainObbFileName = getMainObbFileName();
            szExternalResourcesPathMainObb = Environment.getExternalStorageDirectory().toString() + "/android/obb/" + oApp.getPackageName() + "/" + szMainObbFileName;
        }

        return szExternalResourcesPathMainObb;
    }
  
    /**
     * Uses mkdir one level at a time, so the Pictures folder is created before its subfolder.
     * Creation failures are ignored, and the returned path always ends with a slash.
     */
    public static String getExternalImagesPath()
    {
        String srPhotosPath = Environment.getExternalStorageDirectory().toString();
        File oPicturesDir = new File(srPhotosPath+"/Pictures");
        if(!oPicturesDir.exists()) oPicturesDir.mkdir();
        File oPutPhotoDir = new File(srPhotosPath+"/Pictures/Stonehenge");
        if(!oPutPhotoDir.exists()) oPutPhotoDir.mkdir();
        srPhotosPath = srPhotosPath+"/Pictures/Stonehenge/";
        return srPhotosPath;
    }
    
    /**
     * Registers a MediaStore row that points at the given path as a JPEG taken now; no image data
     * is written here.
     */
    public static void setImageToGallery(String srPath) {
        ContentValues oValues = new ContentValues();

        oValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        oValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        oValues.put(MediaStore.MediaColumns.DATA, srPath);

        App.getApp().getApplicationContext().getContentResolver()
        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oValues);
    }
    
    public static boolean checkIfFileExist(String srFilePath) 
    {
        File oFile = new File(srFilePath);
        // A directory at the path returns false, the same as a missing path.
        boolean bFileExist = oFile.exists() && !oFile.isDirectory();
        return bFileExist;
    }
    
    /**
     * Scans the storage list in order and takes the first volume whose obb folder for this package
     * holds a 1024.pak file. If no volume has one, the cache stays empty and the next call scans
     * again.
     */
    public static String getExternalResourcesPath() 
    {
        
        if (!m_srExternalResourcesPath.isEmpty()) 
        {
            return m_srExternalResourcesPath;
        }
        
        
        App oApp = App.getApp();
        
        String srPackageName = oApp.getPackageName();
        List<StorageUtils.StorageInfo> oStorageList = StorageUtils.getStorageList();
        
        for(int i = 0; i < oStorageList.size(); i++) 
        {
            StorageUtils.StorageInfo oStorageInfo = oStorageList.get(i);
            String srPath  = oStorageInfo.path + "/android/obb/" + srPackageName;
            String srFilePath = srPath + "/1024.pak";
            if( checkIfFileExist(srFilePath) ) 
            {                 
                m_srExternalResourcesPath = srPath;
                break; 
            }
        }
        
        return m_srExternalResourcesPath;
    }
    
    /**
     * Returns a header followed by one newline-separated line per field, mixing JVM system
     * properties with android.os.Build values.
     */
    public static String getSystemInfo() 
    {
        String srSystemInfo = "System info:";
        
        srSystemInfo = srSystemInfo + "\nOS vendor: " + System.getProperty("java.vendor");
        
        srSystemInfo = srSystemInfo + "\nOS vendor url: " + System.getProperty("java.vendor.url");
        
        srSystemInfo = srSystemInfo + "\nOS name: " + System.getProperty("os.name");
        
        srSystemInfo = srSystemInfo + "\nOS architecture: " + System.getProperty("os.arch");
        
        srSystemInfo = srSystemInfo + "\nOS kernel version: " + System.getProperty("os.version") + " (" + android.os.Build.VERSION.INCREMENTAL + ")";
        
        srSystemInfo = srSystemInfo + "\nOS codename : " + android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE;
        
        srSystemInfo = srSystemInfo + "\nOS API Level: " +  android.os.Build.VERSION.SDK_INT;
        
        srSystemInfo = srSystemInfo + "\nManufacturer: " +  android.os.Build.MANUFACTURER;
        
        srSystemInfo = srSystemInfo + "\nDevice: " +  android.os.Build.DEVICE;
        
        srSystemInfo = srSystemInfo + "\nModel (Product): " +  android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
        
        return srSystemInfo; 
    }
    
    public static AssetManager getAssetManager() {
        return App.getApp().getGameActivity().getAssets();
    }
    
    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true as soon as any of them
     * is connected; the renderer uses this to decide whether to show more games.
     */
    public static boolean hasConnection(){
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity. Any failure, such as no app able to view the link, is
     * only printed.
     */
    public static void ShowMoreGames() {
        try 
        {
            Uri oUri = Uri.parse("https://publisher.example/category/games/");
            Intent oIntent = new Intent(Intent.ACTION_VIEW, oUri);
            oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getApp().startActivity(oIntent);
        } catch( Exception eException ) 
        {
            eException.printStackTrace();
        }
    }
    
    public static void ExitGame() 
    {
        App.getApp().getGameActivity().ExitGame();
    }
    
    public static void rateDialog() 
    {
        App.getApp().getGameActivity().rateDialog();
    }
    
    public static void rateGame() 
    {
        App.getApp().getGameActivity().rateApp();
    }
    
    public static void sendMail(String srMailAddress) 
    {
        App.getApp().getGameActivity().sendMail(srMailAddress);
    }
    
    public static void showPage(String srPageUrl) 
    {
        App.getApp().getGameActivity().showPage(srPageUrl);
    }
    
    public static boolean isUnlocked() 
    {
        return App.getApp().getGameActivity().m_bIsUnlocked;
    }
    
    public static boolean isAppRated() 
    {
        return App.getApp().getGameActivity().isAppRated();
    }
    
    public static void unlockGame() 
    {
        App.getApp().getGameActivity().unlockGame();
    }
    
    /**
     * setKeepScreenOn is a view call, so it is posted to the UI thread; EnableSleepTimer posts the
     * reverse setting the same way.
     */
    public static void DisableSleepTimer() 
    {
        App.getApp().getGameActivity().runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                App.getApp().getGameActivity().mView.setKeepScreenOn(true);
            }
        });
    }
    
    public static void EnableSleepTimer() 
    {
        App.getApp().getGameActivity().runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                App.getApp().getGameActivity().mView.setKeepScreenOn(false);
            }
        });
    }
    
    /**
     * Returns only the language code of the default locale, such as en for an English locale,
     * without the country part.
     */
    public static String getSystemLanguage() 
    {
        Locale oLocale = Locale.getDefault();
        return oLocale.getLanguage();
    }
    
    /**
     * The boxed flag is unboxed in the test, so passing null throws NullPointerException. True
     * toggles the soft keyboard with SHOW_FORCED, and false hides it from the focused window.
     */
    public static void showVirtualKeyboard(Boolean bKeyboardOn)
    {
        App oApp = App.getApp();
        
        InputMethodManager oInputManager = (InputMethodManager) oApp.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( bKeyboardOn )
        {
            oInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else 
        {
           // With no focused view, the game view's window is used.
           View oFocus = App.getApp().getGameActivity().getCurrentFocus();
           if( oFocus == null )
           {
               oFocus = App.getApp().getGameActivity().mView;
           }
           oInputManager.hideSoftInputFromWindow(oFocus.getWindowToken(), 0);
        }
    }
    
    public static void sendFlurry(String srName) 
    {
        FlurryAgent.logEvent(srName);
    }
    
    /**
     * Wraps the single name and value pair in a one-entry map for the event with parameters.
     */
    public static void sendFlurry(String srName, String srParamName, String srParameterValue) 
    {
        Map<String, String> oParams = new HashMap<String, String>();
        oParams.put(srParamName, srParameterValue);
        FlurryAgent.logEvent(srName, oParams);
    }

}
