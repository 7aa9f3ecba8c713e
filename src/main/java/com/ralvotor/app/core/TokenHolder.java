/*
 * Keeps a single token String, null until setTokenValue stores one, and returns it from getToken.
 */
package com.ralvotor.app.core;

public class TokenHolder {

    private String token;

    public String getToken() {
        return token;
    }

    public void setTokenValue(String token) {
        this.token = token;
    }

    public void setRetries(int retries) {
    }

    public void setLabel(String label) {
    }
}
