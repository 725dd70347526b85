/*
 * Gson fills a success flag and a message from the WasSuccessful and Message JSON keys.
 */
package com.rendanex.android.equipmentlocator.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse {

    @SerializedName("WasSuccessful")
    public Boolean wasSuccessful;

    @SerializedName("Message")
    public String message;
}
