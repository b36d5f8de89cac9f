package app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.d_2;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.ChangeLanguageActivity;
import com.callara.trackview.activities.ChangePasswordActivity;
import com.callara.trackview.activities.HomeScreenActivity;

import app.util.AppConstants;

public class SettingsFragment extends d_2 implements View.OnClickListener {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ((HomeScreenActivity) d()).setTitleText(d().getString(R.string.settings));
        ((HomeScreenActivity) d()).showSettingsState();

        TextView changeLanguageButton = (TextView) view.findViewById(R.id.change_language);
        TextView changePasswordButton = (TextView) view.findViewById(R.id.change_password);

        changeLanguageButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        if (resultCode == AppConstants.refreshInterval) {
            Intent intent = new Intent(d(), ChangeLanguageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            a(intent);
            d().finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_language:
                Intent intent = new Intent(d(), ChangeLanguageActivity.class);
                intent.putExtra("from settings", true);

                a(intent, 101);
                break;

            case R.id.change_password:
                Intent intent1 = new Intent(d(), ChangePasswordActivity.class);
                a(intent1);
                break;
        }
    }

}
