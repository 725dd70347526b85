/*
 * Runs the sign-in screen: it prepares the local database on creation, reads an email and password
 * from the form, checks connectivity and input, then hands a User to APISync for server
 * validation. Outcomes come in through loginSuccess or loginFailed. These drive the
 * ActionProcessButton's progress state and whether the register and skip buttons are enabled.
 * Success stores a flag in the "preferences" file and closes the screen after a delay. Skipping
 * stores a timestamp there and closes at once, while the register button opens
 * RegisterUserActivity instead. dataSource is opened in onCreate and closed in onDestroy, so it is
 * usable only between the two.
 */
package com.rendanex.android.equipmentlocator.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DBOpenHelper;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.PasswordKeystore;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.sync.APISync;
import com.rendanex.android.equipmentlocator.utility.LocatorDialog;
import com.dd.processbutton.iml.ActionProcessButton;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLoginActivity extends Activity {
    private static final String TAG = "EL_LOG";
    Context userLoginContext;
    private EL_DBOpenHelper dbhelper = null;
    public EL_DataSource dataSource;
    /**
     * Request codes for startActivityForResult; the register flow passes PREFS_REQUEST_CODE.
     */
    private static final int PREFS_REQUEST_CODE = 1000;
    private static final int BUILD_REQUEST_CODE = 1001;
    private static final int EQUIP_REQUEST_CODE = 1002;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Id to identify the storage permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // The permission prompt is asynchronous, so database setup below goes ahead before the
        // user answers.
        UserLoginActivity.verifyStoragePermissions(this);

        // dbhelper is null on every new instance, so each onCreate creates the database if needed
        // and opens it through the helper obtained with the application context.
        if (dbhelper == null) {
            Context appContext = getApplicationContext();

            dbhelper = EL_DBOpenHelper.getInstance(appContext);
            try {
                dbhelper.createDataBase(appContext);
            } catch (IOException ioe) {

                // Failure to create the database is fatal: the Error aborts onCreate instead of
                // letting the screen run without storage.
                throw new Error("Unable to create database");
            }
            try {
                dbhelper.openDataBase(appContext);
            } catch (SQLException sqle) {
                throw sqle;

            }
        }
        userLoginContext = this;
        showBetaButtons(true);
        etEmail = (EditText) findViewById(R.id.etUserNameInput);
        etPassword = (EditText) findViewById(R.id.etPasswordInput);

        btRegisterUser = (Button) findViewById(R.id.btRegisterUser);
        btRegisterUser.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                registerUserClick(v);
            }
        });
        btSkipLogin = (Button) findViewById(R.id.btSkipLogin);
        Button btBetaLogin = (Button) findViewById(R.id.btBetaLogin);
        // Runs after showBetaButtons(true), so the beta button ends up hidden.
        btBetaLogin.setVisibility(View.GONE);

        dataSource = new EL_DataSource(this);
        // Closed in onDestroy; any use of dataSource must fall between the two calls.
        dataSource.open();
    }

    public void showBetaButtons(boolean visible) {
        Button btBetaLogin = (Button) findViewById(R.id.btBetaLogin);
        int visibilityFlag;
        if (visible) {
            visibilityFlag = View.VISIBLE;
        } else {
            visibilityFlag = View.GONE;
        }
        btBetaLogin.setVisibility(visibilityFlag);
    }
    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only write access is checked, but when it is missing both read and write are requested
        // together under request code 1.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    public void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void savePreferences() {
        SharedPreferences pref = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        // Written only from loginSuccess; apply stores the value asynchronously.
        ed.putInt("loginBack", 1);
        ed.apply();
    }

    public void betaLoginClick(View view) {
        etEmail.setText("tester@mail.example");
        etPassword.setText("PASSWORD_PLACEHOLDER");
        // Runs the ordinary login path with fixed test credentials; the view argument is never
        // read, so null is accepted.
        userLoginClick(null);
    }


    public void userLoginClick(View view) {
        email = etEmail.getText().toString();
        email = email.replace(" ", "");
        password = etPassword.getText().toString();

        login();
    }

    String email;
    String password;

    EditText etEmail;
    EditText etPassword;
    Button btRegisterUser;
    Button btSkipLogin;

    public void login()
    {
        Log.d("Login", "Login Clicked: " + email);
        ActionProcessButton loginButton = (ActionProcessButton) findViewById(R.id.btnLogin);

        // Checks run in order network, email, password; each failure shows a toast, puts the
        // button in the library's error state (-1) and returns before anything is sent.
        if (!isNetworkConnected())
        {
            Log.d("Login", "No Internet Connection Detected.");
            Toast.makeText(getApplicationContext(), "No Internet Connection Detected.", Toast.LENGTH_LONG).show();
            loginButton.setProgress(-1);
            return;
        }
        User user = new User();
        user.setUserName(email);
        user.setId(1L);

        if (!isEmailValid(email))
        {
            Log.d("Login", "Invalid Email: " + email);
            Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_LONG).show();
            loginButton.setProgress(-1);
            return;
        }
        if (isEmpty(password))
        {
            Log.d("Login", "Please enter a password");
            Toast.makeText(getApplicationContext(), "Please enter a password." , Toast.LENGTH_LONG).show();
            loginButton.setProgress(-1);
            return;
        }
        // Reached only after both email and password checks have passed, and before the server
        // call.
        PasswordKeystore.encryptPassword(email, password, this);

        if (isEmailValid(email) && !isEmpty(password))
        {
            // Register and skip stay disabled while validation is pending, and loginFailed
            // re-enables them; ENDLESS mode with progress 1 shows an indeterminate animation.
            enableButtons(false);
            loginButton.setMode(ActionProcessButton.Mode.ENDLESS);
            loginButton.setProgress(1);
            APISync sync = new APISync(this, user);
            sync.validateUser(user, this);
        }
    }


    /**
     * Nothing in this class calls this or loginFailed; they are public so the validation path can
     * report back. new Handler() binds to the calling thread's looper, so this must run on a
     * looper thread, normally the main one, where findViewById and finish belong.
     */
    public void loginSuccess()
    {
        Log.d("Login", "Login Success");
        savePreferences();
        Handler handler = new Handler();
        // After 2 s the button shows 100, the library's complete state, then after 2 s more the
        // activity finishes, about 4 s in all.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ActionProcessButton splashButton = (ActionProcessButton) findViewById(R.id.btnLogin);
                splashButton.setProgress(100);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        finish();
                    }
                }, 2000);
            }
        }, 2000);
    }

    public void loginFailed(String msg)
    {
        Log.d("Login", "Login Failed");
        LocatorDialog.showDialog(this, "Login Failed", msg, null);
        (((ActionProcessButton) findViewById(R.id.btnLogin))).setProgress(0);
        enableButtons(true);
    }


    public void registerUserClick(View view)
    {
        if (!isNetworkConnected())
        {
            Log.d("Login", "No Internet Connection Detected.");
            Toast.makeText(getApplicationContext(), "No Internet Connection Detected.", Toast.LENGTH_LONG).show();
            return;
        }


        Intent intent = new Intent(this, RegisterUserActivity.class);
        User user = new User();
        // A blank User is passed under the key ".model.User".
        intent.putExtra(".model.User",user);
        startActivityForResult(intent, PREFS_REQUEST_CODE);
    }

    public void skipLoginClick(View view) {
        SharedPreferences pref = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        // Milliseconds since the epoch; the screen closes without any login taking place.
        ed.putLong("skipLoginTime", System.currentTimeMillis());
        ed.apply();

        finish();
    }

    public void enableButtons(Boolean enable)
    {

        btRegisterUser.setEnabled(enable);
        btSkipLogin.setEnabled(enable);


    }
    /**
     * Null is not accepted: calling length() on null throws NullPointerException.
     */
    public static boolean isEmpty(String string) {
        return string.length() == 0;
    }

    public static boolean isEmailValid(String email) {
        if (isEmpty(email)) {
            return false;
        }

        String expression = "^[A-Za-z0-9.%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True whenever the system reports an active network.
        return (info != null);
    }
}
