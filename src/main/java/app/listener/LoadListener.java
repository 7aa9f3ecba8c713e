/*
 * Callbacks for start, success and finish, each carrying callerCancel, plus a SubscriptionInfo
 * list.
 */
package app.listener;

import java.util.ArrayList;

import com.ralvotor.app.core.SubscriptionInfo;

public interface LoadListener {
    void onStart(Boolean callerCancel);
    void onSuccess(Boolean callerCancel);
    void onFinish(Boolean callerCancel);
    void onItems(ArrayList<SubscriptionInfo> subscriptions);
}
