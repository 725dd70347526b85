/*
 * registerClick checks the email and passwords on the device, then posts a RegistrationRequest
 * through a service built with no user name, so the request carries no credentials. The call is
 * enqueued, and its callbacks run on Android's main thread, where they show dialogs. A missing
 * body and a network failure get the same message. A success shows the server's message and
 * finishes the screen only when that dialog is closed; a refusal shows the message and stays.
 */
package com.rendanex.android.equipmentlocator.ui.user;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.RegistrationRequest;
import com.rendanex.android.equipmentlocator.model.RegistrationResponse;
import com.rendanex.android.equipmentlocator.sync.APIClient;
import com.rendanex.android.equipmentlocator.utility.LocatorDialog;

import retrofit.Callback;
import retrofit.Response;

/**
 * Registers an account on the server: an email, a password and its confirmation. On success it
 * returns to the login screen once the server's message is read.
 */
public class RegisterUserActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register_user;
    }

    public void registerClick(View view) {
        String email = ((EditText) findViewById(R.id.etEmail)).getText().toString().replace(" ", "");
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
        String confirmPassword = ((EditText) findViewById(R.id.etConfirmPassword)).getText().toString();

        // Nothing is sent to the server when a local check fails.
        if (!UserLoginActivity.isEmailValid(email)) {
            LocatorDialog.showDialog(this, "Registration", "Invalid Email", null);
            return;
        }
        // Covers an empty password and a confirmation that differs; the password itself is not
        // trimmed.
        if (UserLoginActivity.isEmpty(password) || !password.equals(confirmPassword)) {
            LocatorDialog.showDialog(this, "Registration", "The passwords must match and not be empty.", null);
            return;
        }

        RegistrationRequest request = new RegistrationRequest();
        request.email = email;
        request.password = password;
        // The confirmation is sent as well, even though it has already been checked here.
        request.confirmPassword = confirmPassword;

        APIClient.getApiService(null, this).registerUser(request).enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Response<RegistrationResponse> response) {
                // Retrofit gives no body for a non-success response, so server errors end up on
                // the same path as failing to reach the server.
                RegistrationResponse result = response.body();
                if (result == null) {
                    LocatorDialog.showDialog(RegisterUserActivity.this, "Registration",
                            "Problem contacting server, please try again later.", null);
                } else if (Boolean.TRUE.equals(result.wasSuccessful)) {
                    LocatorDialog.showDialog(RegisterUserActivity.this, "Registration", result.message,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The screen closes only when the user closes the success
                                    // dialog.
                                    finish();
                                }
                            });
                } else {
                    LocatorDialog.showDialog(RegisterUserActivity.this, "Registration", result.message, null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LocatorDialog.showDialog(RegisterUserActivity.this, "Registration",
                        "Problem contacting server, please try again later.", null);
            }
        });
    }
}
