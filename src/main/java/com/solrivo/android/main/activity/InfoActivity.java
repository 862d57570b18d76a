/*
 * Shows the app's about screen: the version, app name, setup hint and a support address. It also
 * has buttons for rating, sharing, the developer page, email, the licence, and the terms and
 * privacy pages. A popup ActionMenu repeats four of these actions and routes them through
 * onOptionSelected to the same views or handlers.
 */
package com.solrivo.android.main.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.utility.WallpaperUtils;

public class InfoActivity extends AppCompatActivity implements ActionMenu.ActionListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            getSupportActionBar().hide();
        } catch (Exception e) {e.printStackTrace();}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        // All three texts are set inside one try, so if the package lookup throws, none of them is
        // set. The version name is appended after a space to the layout's own label text.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionText = (TextView)findViewById(R.id.txt_version);
            versionText.setText(versionText.getText().toString() + " " + versionName);
            TextView tv_app_name = (TextView)findViewById(R.id.app_name);
            tv_app_name.setText(getString(R.string.app_name));
            TextView tv_howto_set = (TextView)findViewById(R.id.how_to_set);
            // The hint is built as prefix, space, app name, then postfix, with no space added
            // before the postfix.
            tv_howto_set.setText(getString(R.string.how_to_set_prefix) + " " + getString(R.string.app_name) + getString(R.string.how_to_set_postfix));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Display contact
        String email = "support@app.example";
        TextView tv_email = (TextView)findViewById(R.id.tv_email);
        tv_email.setText(email);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unlike the other screens, home only closes this screen, which returns to the one below it.
     */
    public void onHomeClick(View view) {
        finish();
    }

    public void onSlideClick(View view) {
        Intent intent =new Intent(getApplicationContext(), SlideShowActivity.class);
        intent.putExtra("id",0);
        startActivity(intent);
    }

    public void onSearchClick(View view) {
        WallpaperUtils.openDeveloperPage(this);
    }

    public void onRateClick(View view) {
        WallpaperUtils.openAppStorePage(this);
    }

    public void onEmailClick(View view) {
        String email = "support@app.example";
        String subject = getString(R.string.app_name);

        try {
            // ACTION_SENDTO with a bare mailto: Uri limits the chooser to email apps. The address,
            // the subject (the app name) and an empty body go in extras. A failure to start is
            // printed and ignored.
            Intent emailIntent = new Intent();
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setAction(Intent.ACTION_SENDTO);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onListClick(View view) {
        // Share is added to the menu before rate, but the ids stay 1 rate, 2 share, 3 more and 4
        // email, which are what onOptionSelected switches on.
        ActionItem rateItem = new ActionItem(1, getResources().getString(R.string.rate), getResources().getDrawable(R.drawable.rate));
        ActionItem shareItem = new ActionItem(2, getResources().getString(R.string.share_link), getResources().getDrawable(R.drawable.share));
        ActionItem moreItem = new ActionItem(3, getResources().getString(R.string.more), getResources().getDrawable(R.drawable.search));
        ActionItem emailItem = new ActionItem(4, getResources().getString(R.string.email_to), getResources().getDrawable(R.drawable.email));

        ActionMenu actionMenu = new ActionMenu(this);
        actionMenu.addItem(shareItem);
        actionMenu.addItem(rateItem);
        actionMenu.addItem(moreItem);
        actionMenu.addItem(emailItem);

        actionMenu.setActionListener(this);
        actionMenu.show(view);
    }

    @Override
    public void onOptionSelected(int actionId) {
        switch (actionId) {
            case 1: {
                View rateButton = findViewById(R.id.rate);
                rateButton.performClick();
                break;
            }
            case 2: {
                View shareButton = findViewById(R.id.share);
                shareButton.performClick();
                break;
            }
            case 3: {
                // Called directly with null, since onSearchClick does not read its view.
                onSearchClick(null);
                break;
            }
            case 4: {
                View emailButton = findViewById(R.id.email);
                emailButton.performClick();
                break;
            }
        }
    }

    public void showLicence(View v) {
        Intent nextScreen = new Intent(this, LicenceActivity.class);
        startActivity(nextScreen);
    }

    public void onTosClick(View view) {
        Intent nextScreen = new Intent(this, ShowTermsAndCondition.class);
        startActivity(nextScreen);
    }

    public void onPrivacyPoliciy(View view) {
        // Opens the same screen as onTosClick, with the "for_policy" extra set to true.
        Intent nextScreen = new Intent(this, ShowTermsAndCondition.class);
        nextScreen.putExtra("for_policy", true);
        startActivity(nextScreen);
    }

    public void onShareClick(View view) {
        try {
            // The shared text joins the like_it string and a store link built from this package
            // name. Any failure to start the share is printed and ignored.
            String msg = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.great) + "-" + getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.like_it) + "-" + msg);
            startActivity(sharingIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
