/*
 * Temporary storage credentials read from a reply and exposed through getters only; requestTime is
 * the one public field, so the receiving code can stamp it.
 */
package edu.jalnevan.student.network.result;

/**
 * Temporary object-storage credentials; requestTime is set locally when they arrive.
 */
public class GetObsTokenResult {
    /**
     * Public and without a getter, unlike the other fields; expires_at is kept as unparsed text.
     */
    public long requestTime;
    private String access;
    private String secret;
    private String securitytoken;
    private String endpoint;
    private String bucketName;
    private String expires_at;

    public String getAccess() {
        return access;
    }

    public String getSecret() {
        return secret;
    }

    public String getSecuritytoken() {
        return securitytoken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getExpires_at() {
        return expires_at;
    }
}
