/*
 * Shared base for the detail screens of a building, an equipment or a maintenance record. Before
 * the custom inputs are built, objectTypeId, the matching model object, parentLayout and readOnly
 * must be set, and openDB must be called. populateDataObject must then run before
 * addCustomLinearLayouts, because each input takes its starting value from dataObject. Each input
 * writes its edits back into dataObject through putValue, which raises customDataChanged. onPause
 * hands off to the subclass's save, and onDestroy closes the data source that openDB opened.
 */
package com.rendanex.android.equipmentlocator.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.custom.SchemaActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the detail screens of a building (objectTypeId 0), an equipment (1) and a maintenance
 * record (2). It shows the object's custom fields from its JSON schema and keeps their values in
 * dataObject; subclasses save when the user leaves the screen.
 */
public abstract class DetailFragment extends Fragment {

    public Activity callingActivity;
    /**
     * 0 selects the building, 1 the equipment, and any other value the maintenance record, both
     * for values and for schemas.
     */
    public int objectTypeId;
    /**
     * Read only while inputs are built, so changing it afterwards does not affect inputs already
     * on the screen.
     */
    public boolean readOnly = false;
    /**
     * putValue sets this after each stored edit; nothing in this class sets it back to false.
     */
    public boolean customDataChanged = false;
    public Building building;
    public Equipment equipment;
    public Maintenance maintenance;
    public EL_DataSource dataSource;
    /**
     * Rows and schema buttons are appended to it in the order the methods are called.
     */
    public LinearLayout parentLayout;
    /**
     * Maps attribute names to values. populateDataObject replaces the whole object, so any inputs
     * built before that call keep showing stale values.
     */
    public JSONObject dataObject = new JSONObject();

    public abstract void save();

    public abstract void refreshDisplay();

    public void loadObjectValues() {
    }

    /**
     * Needs getActivity(), so call it only once the fragment is attached; onDestroy closes what is
     * opened here.
     */
    public void openDB() {
        dataSource = new EL_DataSource(getActivity());
        dataSource.open();
    }

    /**
     * Runs every time the screen leaves the foreground, including before a rotation or another
     * screen, so save may run many times for one object.
     */
    @Override
    public void onPause() {
        super.onPause();
        save();
    }

    @Override
    public void onDestroy() {
        // Closed before super.onDestroy so the database is released while the fragment is still
        // being torn down.
        dataSource.close();
        super.onDestroy();
    }

    /**
     * GONE also frees the view's space in the layout, unlike INVISIBLE.
     */
    public void hideView(View root, int id) {
        root.findViewById(id).setVisibility(View.GONE);
    }

    public void setReadOnly(View view) {
        // Turning off focus as well keeps an EditText from taking the keyboard.
        view.setEnabled(false);
        view.setFocusable(false);
    }

    /**
     * Reads the object's custom values; unreadable JSON gives an empty object.
     */
    public void populateDataObject() {
        String json;
        if (objectTypeId == 0) {
            json = building.getJsonUIData();
        } else if (objectTypeId == 1) {
            json = equipment.getJsonUIData_equip();
        } else {
            json = maintenance.getJsonUIData_maint();
        }
        // Text that is not a JSON object leaves dataObject empty, so every custom input starts
        // blank instead of failing.
        try {
            dataObject = new JSONObject(json);
        } catch (JSONException e) {
            dataObject = new JSONObject();
        }
    }

    /**
     * Adds a label and an input to parentLayout for each field of the object's custom schema.
     */
    public void addCustomLinearLayouts() {
        String schema;
        if (objectTypeId == 0) {
            schema = building.getJsonUISchema();
        } else if (objectTypeId == 1) {
            schema = equipment.getJsonUISchema_equip();
        } else {
            // For maintenance records the schema comes from the equipment, not from the
            // maintenance object, so one schema covers all records of that equipment.
            schema = equipment.getJsonUISchema_maint();
        }
        // A missing schema adds no rows and throws nothing.
        if (schema == null) {
            return;
        }
        // A JSONException from one field, such as a missing attributeName, ends the loop, and rows
        // already added stay on the screen.
        try {
            // Expected shape, for example
            // {"fields":[{"label":"Size","attributeName":"size","attributeType":"number"},{"label":"Kind","attributeName":"kind","pickerOptions":[{"id":3,"text":"Pump"}]}]}.
            // The first field gives a numeric EditText and the second a Spinner.
            JSONArray fields = new JSONObject(schema).getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                LinearLayout row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.VERTICAL);
                TextView label = new TextView(getActivity());
                label.setText(field.optString("label"));
                row.addView(label);
                // pickerOptions takes precedence over attributeType. The numeric keyboard is used
                // only when attributeType is exactly "number"; any other or missing type gives
                // plain text.
                View input = field.has("pickerOptions")
                        ? pickerFor(field.getString("attributeName"), field.getJSONArray("pickerOptions"))
                        : textFor(field.getString("attributeName"), "number".equals(field.optString("attributeType")));
                // Applied per input, so labels stay readable while inputs cannot be edited.
                if (readOnly) {
                    setReadOnly(input);
                }
                row.addView(input);
                parentLayout.addView(row);
            }
        } catch (JSONException e) {
            // A schema that can't be read shows no custom fields.
        }
    }

    private View textFor(final String attributeName, final boolean number) {
        EditText editText = new EditText(getActivity());
        // The signed and decimal flags let the keyboard enter a minus sign and a decimal point.
        editText.setInputType(number
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_TEXT);
        // optString gives "" for a missing attribute and the text form for a stored number, so 42
        // shows as "42".
        editText.setText(dataObject.optString(attributeName));
        // The listener is added after setText, so filling in the starting value does not set
        // customDataChanged. Each later change stores the whole current text.
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                putValue(attributeName, number ? numberOrText(s.toString()) : s.toString());
            }
        });
        return editText;
    }

    /**
     * A whole number is tried first, so "42" is stored as 42, not 42.0. "2.5" and "1e3" become
     * Doubles, and so does a whole number too large for a long. "" and "-" stay as text, so
     * clearing a number field stores an empty string.
     */
    private static Object numberOrText(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException notWhole) {
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException notNumber) {
                return text;
            }
        }
    }

    /**
     * A choice among the options' texts; the first, blank entry stands for no choice. Choosing an
     * option stores its id.
     */
    private View pickerFor(final String attributeName, JSONArray options) throws JSONException {
        // Both arrays are one longer than the options, and slot 0 is the blank entry with id 0.
        String[] texts = new String[options.length() + 1];
        final int[] ids = new int[options.length() + 1];
        texts[0] = "";
        int selected = 0;
        for (int i = 0; i < options.length(); i++) {
            texts[i + 1] = options.getJSONObject(i).optString("text");
            // An option without an id gets 0.
            ids[i + 1] = options.getJSONObject(i).optInt("id");
            // The fallback of -1 means a missing or non-numeric value selects the blank entry,
            // unless some option has id -1. With duplicate ids the last match wins.
            if (dataObject.optInt(attributeName, -1) == ids[i + 1]) {
                selected = i + 1;
            }
        }
        Spinner spinner = new Spinner(getActivity());
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, texts));
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Spinner also reports its starting selection, so storing only an id that
                // differs from the current one keeps opening the screen from setting
                // customDataChanged. Position 0, the blank, stores nothing and leaves any earlier
                // value in place.
                if (position > 0 && dataObject.optInt(attributeName, -1) != ids[position]) {
                    putValue(attributeName, ids[position]);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    private void putValue(String attributeName, Object value) {
        try {
            // put also rejects a non-finite Double, so "NaN" or "Infinity" typed in a number field
            // is dropped as well. customDataChanged is raised only after a successful put.
            dataObject.put(attributeName, value);
            customDataChanged = true;
        } catch (JSONException e) {
            // A null name can't be stored; the value is dropped.
        }
    }

    /**
     * Adds a button that opens the custom schema of this object (0 building, 1 equipment, 2 its
     * maintenance records).
     */
    public void addSchemaButton(String label, final int schemaTypeId) {
        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchemaActivity.class);
                intent.putExtra("objectTypeId", schemaTypeId);
                // Type 0 passes the building; 1 and 2 both pass the equipment, which matches where
                // addCustomLinearLayouts reads the maintenance schema from.
                if (schemaTypeId == 0) {
                    intent.putExtra("building", building);
                } else {
                    intent.putExtra("equipment", equipment);
                }
                startActivity(intent);
            }
        });
        parentLayout.addView(button);
    }
}
