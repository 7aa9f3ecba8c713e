// Stand-in for Facebook's FacebookCallback (facebook-common, not on the class path): told how a
// Facebook operation (here: a login) ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
