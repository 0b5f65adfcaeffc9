package edu.jalnevan.student.network.result.auth;

import edu.jalnevan.student.network.result.BaseResult;

/**
 * OAuth token reply: the access token sent with each request and the token that renews it.
 */
public class AuthOauthTokenResult extends BaseResult<Object> {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
