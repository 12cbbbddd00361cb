/*
 * Application subclass that sets up shared Preferences, a crash counter wrapped around the
 * existing uncaught-exception handler, and Firebase Analytics, all reached by activities through
 * getApplication(). logEvent sends one string parameter per event.
 */
package com.tallavia.LinkCamera;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class App extends Application{
    FirebaseAnalytics analytics;
    Preferences prefs;
    Thread.UncaughtExceptionHandler defaultCrashHandler;

    void initCrashHandler(){
        defaultCrashHandler=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread,ex)->{
            int crashTimes=prefs.getInt("uncaughtException",0);
            // Capped so the counter stops at Integer.MAX_VALUE instead of wrapping to a negative
            // number.
            if(crashTimes<Integer.MAX_VALUE)
                prefs.putInt("uncaughtException",crashTimes+1);
            // Passing on to the saved handler keeps the platform's normal crash handling after the
            // count is stored.
            defaultCrashHandler.uncaughtException(thread,ex);
        });
    }

    void logEvent(String name,String contentType,String content){
        Bundle params=new Bundle();
        params.putString(contentType,content);
       analytics.logEvent(name,params);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        try{
            // Must run before initCrashHandler, whose handler reads and writes prefs.
            prefs=new Preferences(this);
            initCrashHandler();
            //初始化firebase
            analytics = FirebaseAnalytics.getInstance(this);
        }catch(Throwable t){
        }
    }
    boolean isAdsDisabled(){
        return false;
    }
}
