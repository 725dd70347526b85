/*
 * Carries an email, a password with its confirmation and a company id, which Gson maps to the
 * capitalised JSON keys in each annotation.
 */
package com.rendanex.android.equipmentlocator.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {

    @SerializedName("ConfirmPassword")
    public String confirmPassword;

    @SerializedName("Password")
    public String password;

    @SerializedName("Email")
    public String email;

    @SerializedName("CompanyId")
    public Integer companyId;
}
