package com.ralvotor.app.utility;

import android.content.Context;

import app.common.core.util.AppHelper;

public class FirebaseEventLogger {
    /**
     * Debuggable builds never send events, and any null argument drops the event. Exceptions from
     * the Firebase calls are swallowed, so logging never fails the caller.
     */
    public static void logEvent(Context context, String eventName, String key, String value){
        if(AppHelper.isAppDebuggable(context)){
            return;
        }
        if(context == null || eventName == null || key == null || value == null){
        } else {
            try {
                com.google.firebase.o.g.b builder = com.google.firebase.o.g.c.a();
                builder.c(eventName);
                com.google.firebase.o.g.a actionBuilder = (com.google.firebase.o.g.a) builder;
                actionBuilder.g(key);
                actionBuilder.d(value);
                com.google.firebase.o.f_2 event = actionBuilder.a();
                com.google.firebase.o.a.a(context).b(event);
            } catch (Exception e) {
            }
        }
    }
}
