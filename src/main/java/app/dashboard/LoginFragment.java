/*
 * Presents a full-screen login dialog. It checks the username and password fields, posts them as
 * JSON to the "login" endpoint through ApiCalls, and receives the outcome in the ResponseListener
 * callbacks, which tell the login request from the forgot-password request by the LOGIN or
 * FORGOT_PWD id. A second AlertDialog collects a username and email and sends them to the
 * "forgotpassword" endpoint. Text watchers clear field errors and enable the forgot-password
 * submit button, and focus changes recolour the field underlines. On success the user model goes
 * to HomeScreenActivity, which must host this fragment because context is cast to it throughout.
 * If the dialog closes with no stored user_info, that activity is finished.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCalls;
import app.callbacks.ResponseListener;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;
import app.util.TitleFormatter;

public class LoginFragment extends DialogFragment implements View.OnClickListener, ResponseListener, View.OnFocusChangeListener {

    private EditText userNameField, passwordField, urlField;
    private TextView titleView;

    /**
     * Set in onCreate and read by the watchers, the click handlers and the API callbacks, so none
     * of them may run before onCreate.
     */
    private Context context;

    /**
     * These three are assigned only in showForgotPasswordDialog; forgotFieldsWatcher and the
     * failure branch of isValidEmail dereference them, so both rely on that dialog having been
     * built first.
     */
    private Button forgotSubmitButton;
    private EditText forgotUserNameField;
    private EditText forgotEmailField;
    private String TAG = LoginFragment.class.getSimpleName();
    private String baseUrl = "https://";
    /**
     * Gates every use of urlField: its styling, its focus listener, restoring the saved URL, the
     * empty check on login and saving it to preferences.
     */
    private boolean hideUrlField = true;

    // Login request
    private static final int LOGIN = 0;
    // Forgot password request
    private static final int FORGOT_PWD = 1;

    // Text watchers

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field instead of s, which holds the same text; any error set by onClick
            // disappears as soon as one character is typed.
            if (passwordField.getText().length() > 0)
                passwordField.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the password watcher: typing any character clears the empty-username
            // error set in onClick.
            if (userNameField.getText().length() > 0)
                userNameField.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher forgotFieldsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submit is enabled with white text only while both fields are non-empty, and disabled
            // with grey text otherwise; email format is not checked here but by isValidEmail on
            // click. For example, typing a username alone leaves the button disabled.
            if (!forgotEmailField.getText().toString().isEmpty() && !forgotUserNameField.getText().toString().isEmpty()) {
                forgotSubmitButton.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                forgotSubmitButton.setEnabled(true);
            } else {
                forgotSubmitButton.setEnabled(false);
                forgotSubmitButton.setTextColor(context.getResources().getColor(R.color.color_adacab));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light); // creating a full screen dialog fragment

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before the view is returned, because the watchers and onClick
        // dereference the fields it assigns.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        return view;
    }

    //initialising all the views
    private void initViews(View view) {
        userNameField = (EditText) view.findViewById(R.id.ed_user_name);
        passwordField = (EditText) view.findViewById(R.id.ed_password);
        urlField = (EditText) view.findViewById(R.id.ed_url);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView forgotPasswordButton = (TextView) view.findViewById(R.id.tv_forgot_password);

        Button button = (Button) view.findViewById(R.id.bt_login);
        button.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        // settings color filter to EditText
        userNameField.getBackground().setColorFilter(getResources().getColor(R.color.color_bac1c6), PorterDuff.Mode.SRC_IN);
        // The username underline starts in the focused colour bac1c6 and the password underline
        // starts white, which are the same colours onFocusChange applies for focus and no focus.
        passwordField.getBackground().setColorFilter(getResources().getColor(R.color.color_ffffff), PorterDuff.Mode.SRC_IN);
        if (!hideUrlField)
            urlField.getBackground().setColorFilter(getResources().getColor(R.color.color_ffffff), PorterDuff.Mode.SRC_IN);

        // Must come after titleView is looked up above, since showTitle writes into it.
        showTitle();
        userNameField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);
        if (!hideUrlField)
            urlField.setOnFocusChangeListener(this);

        userNameField.addTextChangedListener(userNameWatcher);
        passwordField.addTextChangedListener(passwordWatcher);

        // setting saved preferences to field
        if (!hideUrlField) {
            if (PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("url", null) != null)
                urlField.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("url", null));
        }
        // Pre-fills the username stored under "user id" by saveLoginPreferences. A failed login
        // writes null there, which removes the key, so nothing is restored after a failure.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("user id", null) != null)
            userNameField.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getString("user id", null));

    }

    // Sending login API call
    private void login(String url) {

        // This progress dialog is dismissed at the start of both handleStringResponse and
        // handleObjectResponse.
        AppUtils.showProgressDialog(context, context.getString(R.string.loading));
        AppUtils.hideKeyboard(context, passwordField);

        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are trimmed before sending, while saveLoginPreferences stores the
            // untrimmed username text.
            jsonObject.put("UserName", userNameField.getText().toString().trim());
            jsonObject.put("Password", passwordField.getText().toString().trim());
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        // Stores the username (and the URL when it is shown) before the server answers. On any
        // login error handleStringResponse calls saveLoginPreferences(false, null) to clear them
        // again. The url argument is used only as the prefix for the saved URL.
        saveLoginPreferences(true, url);

        // The LOGIN id comes back in the callbacks so they can tell this response from a
        // forgot-password one.
        ApiCalls.getApiObject("login", jsonObject.toString(), this, context, LOGIN);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Every field is checked without stopping at the first empty one, so all missing
                // fields show their errors at once.
                boolean allDetailsEntered = true;

                if (userNameField.getText().toString().isEmpty()) {
                    userNameField.setError(context.getString(R.string.username_error));
                    allDetailsEntered = false;
                }
                if (!hideUrlField) {
                    if (urlField.getText().toString().isEmpty()) {
                        urlField.setError(context.getString(R.string.url_error));
                        allDetailsEntered = false;
                    }
                }

                if (passwordField.getText().toString().isEmpty()) {
                    passwordField.setError(context.getString(R.string.password_error));
                    allDetailsEntered = false;
                }


                if (allDetailsEntered) {

                    // Always starts with the https prefix. An error_code 2 failure triggers the
                    // single http retry in handleStringResponse.
                    login("https://");

                }
                break;

            case R.id.tv_forgot_password:
                showForgotPasswordDialog();
                break;
        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each field gets underline colour bac1c6 while focused and white otherwise, and losing
        // focus also hides the keyboard.
        switch (view.getId()) {
            case R.id.ed_user_name:
                if (!hasFocus) {
                    AppUtils.hideKeyboard(context, userNameField);
                    userNameField.getBackground().setColorFilter(getResources().getColor(R.color.color_ffffff), PorterDuff.Mode.SRC_IN);

                } else
                    userNameField.getBackground().setColorFilter(getResources().getColor(R.color.color_bac1c6), PorterDuff.Mode.SRC_IN);

                break;
            case R.id.ed_password:
                if (!hasFocus) {
                    AppUtils.hideKeyboard(context, passwordField);
                    passwordField.getBackground().setColorFilter(getResources().getColor(R.color.color_ffffff), PorterDuff.Mode.SRC_IN);

                } else
                    passwordField.getBackground().setColorFilter(getResources().getColor(R.color.color_bac1c6), PorterDuff.Mode.SRC_IN);
                break;
            case R.id.ed_url:
                if (!hasFocus) {
                    AppUtils.hideKeyboard(context, urlField);
                    urlField.getBackground().setColorFilter(getResources().getColor(R.color.color_ffffff), PorterDuff.Mode.SRC_IN);
                } else
                    urlField.getBackground().setColorFilter(getResources().getColor(R.color.color_bac1c6), PorterDuff.Mode.SRC_IN);

                break;
        }
    }

    //saving login details
    private void saveLoginPreferences(boolean isLoginSuccessful, String url) {
        SharedPreferences.Editor editor;
        if (isLoginSuccessful) {
            editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
            editor.putString("user id", userNameField.getText().toString());
            if (!hideUrlField) {
                if (urlField.getText().toString().startsWith("http://") || urlField.getText().toString().startsWith("https://"))
                    editor.putString("url", urlField.getText().toString());
                else
                    editor.putString("url", url + urlField.getText().toString());
            }

        } else {
            editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).edit();
            editor.putString("user id", null);
            if (!hideUrlField)
                editor.putString("url", null);
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the later read in initViews sees the new values.
        editor.apply();
    }

    /**
     * Show forgot password dialog
     */
    private void showForgotPasswordDialog() {

        // Create alert dialog builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // through setView.
        View dialogView = inflater.inflate(R.layout.dialog_forgot_password, null);
        builder.setView(dialogView);
        //create alter dialog
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The dialog layout reuses the id ed_user_name, but the lookup is scoped to dialogView, so
        // it finds the dialog's field and not the login field.
        forgotUserNameField = (EditText) dialogView.findViewById(R.id.ed_user_name);
        forgotEmailField = (EditText) dialogView.findViewById(R.id.ed_mail);

        // One watcher is shared by both fields and re-evaluates both on every edit.
        forgotUserNameField.addTextChangedListener(forgotFieldsWatcher);
        forgotEmailField.addTextChangedListener(forgotFieldsWatcher);

        // cancel button of dialog
        Button forgotCancelButton = (Button) dialogView.findViewById(R.id.bt_cancle);
        forgotSubmitButton = (Button) dialogView.findViewById(R.id.bt_submit);

        // Submit starts disabled and stays so until forgotFieldsWatcher sees text in both fields.
        forgotSubmitButton.setEnabled(false);

        // On cancel button clicked
        forgotCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //on submit of forget password
        forgotSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = forgotUserNameField.getText().toString().trim();
                String email = forgotEmailField.getText().toString().trim();
                // A rejected email leaves the dialog open with an error on the email field. On
                // success the request is sent, the dialog is dismissed, and a progress dialog is
                // shown that the FORGOT_PWD branches of the callbacks dismiss.
                if (isValidEmail(email) && !userName.isEmpty()) {
                    requestPasswordReset(userName, email);
                    dialog.dismiss();
                    AppUtils.showProgressDialog(context, context.getString(R.string.loading));
                    AppUtils.hideKeyboard(context, forgotEmailField);
                }
            }
        });
    }

    //forgot password api
    private void requestPasswordReset(String userName, String email) {
        // Built the same way as the login body; a JSONException is only logged, and whatever was
        // put so far is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserName", userName);
            jsonObject.put("EmailAddress", email);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        ApiCalls.getApiObject("forgotpassword", jsonObject.toString(), this, context, FORGOT_PWD);
    }

    /**
     * checks if user entered email input is a valid one or not
     *
     * @param email :Email given by user
     * @return :validity as boolean
     */
    public boolean isValidEmail(String email) {
        // Null, empty, or text that fails Android's Patterns.EMAIL_ADDRESS matcher is rejected.
        // Rejection also sets the invalid_email error on forgotEmailField, which requires the
        // forgot dialog to exist.
        if (email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        } else {
            forgotEmailField.setError(getString(R.string.invalid_email));
            return false;
        }
    }

    /**
     * Store login info to preferences and update the home screen
     *
     * @param response :Login Api response
     */
    private void handleLoginResponse(JSONObject response) {
        // the response carries the security token, so it is not logged
        Logger.verbose(TAG, "LoginResponse received");

        //store user info to user model
        UserModel userInfo = new UserModel();
        try {
            // A missing or mistyped key throws at that point, so the fields after it stay unset.
            // The partly filled model is still saved and used below; for example, a missing
            // LastName leaves only the token, id and first name set.
            userInfo.setSecurityToken(response.getString("SecurityToken"));
            userInfo.setUserId(response.getInt("UserId"));
            userInfo.setFirstName(response.getString("FirstName"));
            userInfo.setLastName(response.getString("LastName"));
        } catch (JSONException e) {
            // Only e.getMessage is logged, so the token from the response never reaches the log.
            Logger.error(TAG, e.getMessage());
        }

        //saving user model to preferences
        ((HomeScreenActivity) context).savePreference("user_info", userInfo);

        //unlock navigation drawer
        if (!AppConstants.tabletMode) {
            ((HomeScreenActivity) context).unlockDrawer();
        }

        //set user name
        ((HomeScreenActivity) context).setUserName(userInfo.getFirstName() + " " + userInfo.getLastName());

        //closing the current fragment
        getDialog().dismiss();

        // Fetching device list
        ((HomeScreenActivity) context).fetchDeviceList();

    }

    //api call error handler
    @Override
    public void handleStringResponse(int id_response, String response, int error_code) {
        // Dismissed first for both request ids, before any retry shows a new progress dialog.
        AppUtils.dismissProgressDialog();
        switch (id_response) {
            case LOGIN:
                // Clears the username and URL stored optimistically in login, on every login error
                // including the one that leads to a retry.
                saveLoginPreferences(false, null);
                Logger.verbose(TAG, "Login error " + response);

                if (error_code == 2 && baseUrl.equalsIgnoreCase("https://")) {
                    baseUrl = "http://";
                    login("http://");
                } else {

                    // Codes 0 to 3 each map to one message; any other code shows nothing beyond
                    // the verbose log.
                    if (error_code == 0) {
                        AppUtils.showAlertDialog(context, context.getResources().getString(R.string.not_connected_to_internet));
                    } else if (error_code == 1) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.unable_to_login));
                    } else if (error_code == 2 && !baseUrl.equalsIgnoreCase("https://")) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.wrong_url));
                    } else if (error_code == 3) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.error_acces_message));
                    }
                }
                break;
            case FORGOT_PWD:
                Logger.verbose(TAG, " error " + response);
                // Only codes 0 and 1 produce a message for the forgot-password request; other
                // codes are only logged.
                if (error_code == 0) {
                    AppUtils.showAlertDialog(context, context.getResources().getString(R.string.not_connected_to_internet));
                } else if (error_code == 1) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.error_changing_forgot_pwd));
                }
                break;

        }
    }

    //api call success handler
    @Override
    public void handleObjectResponse(int id_response, JSONObject response) {
        // Everything runs inside the try, so any exception, such as a null response or a failed
        // activity cast, is logged instead of propagating.
        try {
            AppUtils.dismissProgressDialog();

            switch (id_response) {
                case LOGIN:

                    // A response whose UserId is absent or JSON null counts as a wrong server and
                    // shows wrong_url instead of logging in.
                    if (!response.isNull("UserId")) {
                        handleLoginResponse(response);
                    } else {
                        AppUtils.showToast(context, context.getResources().getString(R.string.wrong_url));

                    }
                    break;

                case FORGOT_PWD:
                    Logger.verbose(TAG, "ForgotPasswordResponse " + response);
                    // Success is reported whatever the response body contains.
                    AppUtils.showToast(context, context.getResources().getString(R.string.email_success));
                    break;

            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

    }

    //fetching array response → not using here
    @Override
    public void handleArrayResponse(int id_response, JSONArray response) {

    }

    @Override
    public void onDestroyView() {
        // An absent user_info reads as the empty default, so closing the login dialog without a
        // stored user finishes the host activity rather than leaving it without a logged-in user.
        if (((HomeScreenActivity) context).getPrefs().getString("user_info", "").isEmpty())
            ((HomeScreenActivity) context).finish();
        super.onDestroyView();
    }

    private void showTitle() {
        // TitleFormatter builds the text from the context; this is called from initViews once
        // titleView is set.
        CharSequence title = TitleFormatter.buildTitle(context);
        titleView.setText(title);
    }

}
