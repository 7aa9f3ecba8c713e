/*
 * Chooses the API host: the CDN host when LoginPrefs holds no user data, otherwise the main API
 * host, which getDefaultUrl always returns.
 */
package app.account;

import android.content.Context;

import com.ralvotor.app.core.LoginPrefs;

public class ApiUrls
{
    public static String getBaseUrl(Context context){
        if (LoginPrefs.getUserData(context) == null) {
            return "https://apicdn.digitalkiosk.example/";
        }
        return "https://api.digitalkiosk.example/";
    }
    public static String getDefaultUrl(){
       return "https://api.digitalkiosk.example/";
    }

}
