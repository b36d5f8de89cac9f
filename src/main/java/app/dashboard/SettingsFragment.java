/*
 * Shows the settings screen. It sets the host HomeScreenActivity's title and settings state and
 * offers two entries: change language, which is started for a result, and change password, which
 * is started plainly. When the language screen returns AppConstants.languageChangedResult,
 * ChangeLanguageActivity is launched again and the current activity is finished.
 */
package app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.ChangeLanguageActivity;
import com.callara.trackview.activities.ChangePasswordActivity;
import com.callara.trackview.activities.HomeScreenActivity;

import app.util.AppConstants;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ((HomeScreenActivity) getActivity()).setTitleText(getActivity().getString(R.string.settings));
        ((HomeScreenActivity) getActivity()).showSettingsState();

        TextView changeLanguageButton = (TextView) view.findViewById(R.id.change_language);
        TextView changePasswordButton = (TextView) view.findViewById(R.id.change_password);

        changeLanguageButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; the request code 101 and the data are ignored, so any
        // child result equal to languageChangedResult takes this path.
        if (resultCode == AppConstants.languageChangedResult) {
            Intent intent = new Intent(getActivity(), ChangeLanguageActivity.class);
            // CLEAR_TOP removes activities above an existing instance of the target, and
            // NO_HISTORY keeps the new activity off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            getActivity().finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_language:
                Intent intent = new Intent(getActivity(), ChangeLanguageActivity.class);
                intent.putExtra("from settings", true);

                // Started for a result so that onActivityResult above receives the language
                // screen's result code.
                startActivityForResult(intent, 101);
                break;

            case R.id.change_password:
                Intent intent1 = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent1);
                break;
        }
    }

}
