/*
 * Shows a welcome screen with a terms checkbox and an agree button, and lets the user open the
 * full terms. Ticking or unticking the checkbox only swaps the agree button's background between
 * its enabled and disabled drawables. Agreeing stores the boolean preference "l" as true and
 * restarts the app through its launch intent. Both click handlers have the public void (View)
 * signature that layout onClick attributes require.
 */
package com.solrivo.android.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.utility.Preferences;

public class DemoActivity extends AppCompatActivity {

    View welcomeScreenBackground, divider;
    Button agreeButton;
    CompoundButton agreeCheckBox;
    TextView appNameText, termsAndConditionText, acceptText, tapText, termsAndServiceText, termsAndConditionLinkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hiding the action bar is wrapped in a try because getSupportActionBar returns null when
        // the theme has no action bar; the exception is only logged.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity);

        welcomeScreenBackground = findViewById(R.id.welcome_screen_bac);
        divider = findViewById(R.id.divider);

       agreeButton = findViewById(R.id.agree_id);
        agreeCheckBox = findViewById(R.id.cb_agree_terms_cond);

         termsAndConditionText = findViewById(R.id.terms_and_condition3);
        tapText = findViewById(R.id.tap);
        acceptText = findViewById(R.id.accept);
        appNameText = findViewById(R.id.app_name_2);
        termsAndServiceText = findViewById(R.id.terms_and_service);
         termsAndConditionLinkText = findViewById(R.id.terms_and_condition1);

        // Only the background reflects the checkbox state, chosen by isChecked on every change.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    agreeButton.setBackground(getResources().getDrawable(R.drawable.round_button_background_boarder_enable_welcome_screen));
                }else {
                    agreeButton.setBackground(getResources().getDrawable(R.drawable.round_button_background_boarder_enable_welcome_screen_disable));
                }
            }
        });
    }

    /**
     * The flag is written before the restart, so the launch activity starts afresh with "l"
     * already stored.
     */
    public void onAgreeClick(View view) {
        Preferences.setBoolean(this, "l", true);
        finish();
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }



    public void onClickShowTermsAndCondition(View view) {
        startActivity(new Intent(this, ShowTermsAndCondition.class));
    }

}
