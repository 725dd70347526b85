package com.rendanex.android.equipmentlocator.ui.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.Debug;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;

/**
 * Settings, kept in the "preferences" file: the sync interval ("syncInterval", seconds), the
 * server address ("apiUrl"), the unlimited photos purchase ("IAP") and logging out.
 */
public class ELPreferenceActivity extends BaseActivity {

    EditText etSyncInterval;
    EditText etApiUrl;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_preferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etSyncInterval = (EditText) findViewById(R.id.etSyncInterval);
        etApiUrl = (EditText) findViewById(R.id.etApiUrl);
        etSyncInterval.setText(String.valueOf(sp.getInt("syncInterval", 30)));
        etApiUrl.setText(sp.getString("apiUrl", Debug.API_URL));
    }

    /**
     * Stores both settings and leaves; an interval that is not a whole number of 1 or more is
     * refused and nothing is stored.
     */
    public void saveClick(View view) {
        int syncInterval;
        try {
            syncInterval = Integer.parseInt(etSyncInterval.getText().toString().trim());
        } catch (NumberFormatException e) {
            syncInterval = 0;
        }
        if (syncInterval < 1) {
            Toast.makeText(this, "The sync interval must be a whole number of seconds, 1 or more.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        sp.edit().putInt("syncInterval", syncInterval)
                .putString("apiUrl", etApiUrl.getText().toString().trim())
                .apply();
        finish();
    }

    public void buyPhotosClick(View view) {
        if (InAppBilling.purchase(this, "unlimited_photos") == InAppBilling.RESULT_OK) {
            sp.edit().putInt("IAP", 1).apply();
            Toast.makeText(this, "Unlimited photos are now available.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "The purchase did not go through.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The main screen asks for a login on its next resume.
     */
    public void logoutClick(View view) {
        EL_DataSource dataSource = new EL_DataSource(this);
        dataSource.open();
        dataSource.removeActiveUser();
        dataSource.close();
        sp.edit().putInt("currentUserId", -1).apply();
        finish();
    }
}
