/*
 * Checks that both password fields are filled, then builds a JSON body from the stored user's
 * token and the two passwords and posts it to the "changepassword" API, with this activity as the
 * ResponseListener. A progress dialog is shown just before the call and dismissed in both the
 * object and the string callback. A JSON object answer counts as success and closes the screen. A
 * string answer counts as failure, and status code 0 is reported as no internet connection.
 */
package com.callara.trackview.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiCalls;
import app.callbacks.ResponseListener;
import app.util.AppUtils;
import app.util.Logger;

import com.brickhouse.trackview.R;
import com.callara.trackview.models.UserModel;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from settings. Sends the current and the new password with the stored user's token and
 * closes once the server accepts them.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Log tag for this screen.
     */
    private String tag = ChangePasswordActivity.class.getSimpleName();
    private EditText currentPasswordField, newPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        currentPasswordField = (EditText) findViewById(R.id.current_password);
        newPasswordField = (EditText) findViewById(R.id.new_password);
        findViewById(R.id.change_password_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every field is checked without stopping at the first empty one, so both get an error
        // mark in a single tap.
        boolean allDetailsEntered = true;
        for (EditText field : new EditText[]{currentPasswordField, newPasswordField}) {
            if (field.getText().toString().isEmpty()) {
                field.setError(getString(R.string.password_error));
                allDetailsEntered = false;
            }
        }
        if (!allDetailsEntered) {
            return;
        }
        // The user stored under "user_info" by the login flow is read back as Gson JSON to get the
        // token.
        UserModel user = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("user_info", ""), UserModel.class);
        JSONObject obj = new JSONObject();
        try {
            obj.put("SecurityToken", user.getSecurityToken());
            obj.put("OldPassword", currentPasswordField.getText().toString());
            obj.put("NewPassword", newPasswordField.getText().toString());
        } catch (JSONException e) {
            Logger.error(tag, e.getMessage());
        }
        AppUtils.showProgressDialog(this, getString(R.string.loading));
        // The request code 0 is not checked in the callbacks, because this screen makes only this
        // one call.
        ApiCalls.getApiObject("changepassword", obj.toString(), this, this, 0);
    }

    @Override
    public void handleStringResponse(int apicode, String response, int statuscode) {
        AppUtils.dismissProgressDialog();
        Logger.verbose(tag, "Change password error " + response);
        // A status of 0 gets a blocking alert. Any other status, such as a server error, gets a
        // short toast, and the screen stays open so the user can retry.
        if (statuscode == 0) {
            AppUtils.showAlertDialog(this, getString(R.string.not_connected_to_internet));
        } else {
            AppUtils.showToast(this, getString(R.string.please_try_again_later));
        }
    }

    @Override
    public void handleArrayResponse(int apicode, JSONArray response) {
    }

    @Override
    public void handleObjectResponse(int apicode, JSONObject response) {
        // The answer's contents are not read. Any JSON object counts as the password having been
        // changed.
        AppUtils.dismissProgressDialog();
        AppUtils.showToast(this, getString(R.string.password_changed));
        finish();
    }
}
