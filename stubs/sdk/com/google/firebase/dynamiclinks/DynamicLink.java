// Stand-in for Firebase Dynamic Links' DynamicLink (not served / cannot answer here): a link built
// locally in the long form <domain URI prefix>/?link=<deep link>&apn=<package>; no short link
// service is reached.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri prefix = domainUriPrefix == null ? null : Uri.parse(domainUriPrefix);
            if (prefix == null || prefix.getHost() == null
                    || !("https".equals(prefix.getScheme()) || "http".equals(prefix.getScheme()))) {
                throw new IllegalArgumentException("The domain URI prefix must be set to an http(s) URL: " + domainUriPrefix);
            }
            if (link == null) {
                throw new IllegalArgumentException("The link must be set.");
            }
            Uri.Builder uri = prefix.buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(uri.build());
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** The app's own package, as the default Firebase app knows it (none if not set up). */
            public Builder() {
                String name;
                try {
                    name = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                } catch (IllegalStateException e) {
                    // With no default Firebase app set up, this stub leaves the package null, so
                    // buildDynamicLink adds no apn parameter; the real Firebase library throws
                    // IllegalStateException from this constructor instead.
                    name = null;
                }
                packageName = name;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
