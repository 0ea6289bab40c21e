package com.fenlenia.lsplat.work.mode;

/**
 * One entry of the login history; the password is empty unless the user chose to save it.
 */
public class LoginRecord {
    private final String account;
    private final String password;

    public LoginRecord(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() { return account; }
    public String getPassword() { return password; }
}
