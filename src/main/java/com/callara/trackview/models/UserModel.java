/*
 * Plain holder for the logged-in user's token, id and names, filled through setters and written to
 * and read from the preferences with Gson. Gson fills the private fields by reflection, so these
 * field names are the keys of the stored JSON.
 */
package com.callara.trackview.models;

/**
 * The logged-in user, stored in the preferences as Gson JSON under "user_info".
 */
public class UserModel {

    /**
     * Sent as "SecurityToken" in API requests, for example by ChangePasswordActivity.
     */
    private String securityToken;
    private int userId;
    private String firstName;
    private String lastName;

    public String getSecurityToken() {
        return securityToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
