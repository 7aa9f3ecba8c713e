/*
 * Holds one account's profile strings (email, display name, avatar URL, user id) and a
 * verification flag, each set and read through plain accessors with no checks.
 */
package com.ralvotor.app.core;

public class AccountInfo {
    private String email, displayName,avatarUrl,userId;
    private Boolean verified;

    /**
     * Returns the boxed flag, which is null until setVerified runs; unboxing it to boolean before
     * then throws NullPointerException.
     */
    public Boolean isVerified() {
        return verified;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
