/*
 * Holds one sign-in record as a row object: a boxed key, the account, its password and the sign-in
 * time, built either from all four values or empty.
 */
package edu.jalnevan.student.db;

/**
 * Account used to sign in on this tablet, with its password and last sign-in time.
 */
public class LoginHistoryTable {

    private Long id;
    private String account;
    /**
     * Held as whatever string the caller sets; nothing in this class transforms it.
     */
    private String password;
    /**
     * Primitive long, so an unset time reads 0 rather than null.
     */
    private long time;

    public LoginHistoryTable(Long id, String account, String password, long time) {
        this.id = id;
        this.account = account;
        this.password = password;
        this.time = time;
    }

    public LoginHistoryTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
