/*
 * Records a named event by submitting it as an indexable document to Firebase App Indexing,
 * skipping debuggable builds and any null argument.
 */
package com.ralvotor.app.utility;

import android.content.Context;

import app.account.RwHelper;

public class FirebaseEventLogger {
    public static void logEvent(Context context, String eventName, String key, String value){
        if(RwHelper.isAppDebuggable(context)){
            return;
        }
        // A null argument falls into the empty branch, and nothing is sent.
        if(context == null || eventName == null || key == null || value == null){
        } else {
            try {
                com.google.firebase.appindexing.builders.DigitalDocumentBuilder builder = com.google.firebase.appindexing.builders.Indexables.digitalDocumentBuilder();
                builder.setName(eventName);
                // The name carries the event, the description the key and the URL field the value;
                // exceptions from building or submitting are ignored.
                com.google.firebase.appindexing.builders.IndexableBuilder actionBuilder = (com.google.firebase.appindexing.builders.IndexableBuilder) builder;
                actionBuilder.setDescription(key);
                actionBuilder.setUrl(value);
                com.google.firebase.appindexing.Indexable event = actionBuilder.build();
                com.google.firebase.appindexing.FirebaseAppIndex.getInstance(context).update(event);
            } catch (Exception e) {
            }
        }
    }
}
