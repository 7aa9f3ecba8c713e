// Stand-in for Google Identity's Identity (One Tap; play-services-auth, not served / cannot answer
// here): its sign-in client answers as for a device with Play services and a signed-in Google
// account: beginSignIn gives a PendingIntent to the stand-in sign-in screen (SignInHubActivity),
// and the credential is read back from that screen's result.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Identity {
    private Identity() {
    }

    public static SignInClient getSignInClient(final Activity activity) {
        return new SignInClient() {
            @Override
            public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
                Intent intent = new Intent(activity, SignInHubActivity.class);
                BeginSignInRequest.GoogleIdTokenRequestOptions idTokenOptions = request.getGoogleIdTokenRequestOptions();
                if (idTokenOptions != null && idTokenOptions.isSupported()) {
                    intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, idTokenOptions.getServerClientId());
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forResult(new BeginSignInResult(pendingIntent));
            }

            @Override
            public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
                String id = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
                if (id == null) {
                    throw new ApiException(Status.RESULT_CANCELED);
                }
                return new SignInCredential(id, data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                        data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN), null);
            }
        };
    }
}
