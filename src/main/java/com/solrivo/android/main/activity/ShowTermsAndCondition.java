/*
 * Shows terms text and an advertising consent notice on one scrolling page. onCreate may finish at
 * once. Otherwise it fills four text views from format strings and renders the notice HTML in a
 * transparent WebView. When the window gets focus and the intent asks for it, the page scrolls to
 * the privacy section.
 */
package com.solrivo.android.main.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;

public class ShowTermsAndCondition extends AppCompatActivity {

    /**
     * Inline HTML rendered by the WebView in onCreate. The light gray text color is set in the
     * markup, not taken from the theme.
     */
    String policyHtml = "<p style=\"color:LightGray;\">This app uses StartApp to enable/provide you with a personalized advertising experience. By clicking, 'continue' you agree to share your personal data on StartApp's Network and its Business Partners and agree to the Start app   <a href=\"https://www.startapp.com/policy/privacy-policy/\">privacy policy</a> in order to allow StartApp and its Partners to provide you with relevant ads.</p>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            getSupportActionBar().hide();
        }catch(Exception ex){ ex.printStackTrace(); }
        super.onCreate(savedInstanceState);

        //finish at once when asked to
        Intent intent = getIntent();
        // When need_to_finish is true, the activity closes before any layout is set, and the rest
        // of onCreate is skipped.
        if(intent != null && intent.getBooleanExtra("need_to_finish", false)){
            finish();
            return;
        }

        setContentView(R.layout.show_terms_and_condtion);
        // The same name fills every placeholder. Description 12 takes it twice, and description 2
        // is shown upper-cased.
        String appname = "exampledev";
        setTextViewText(R.id.terms_and_condition1,getString(R.string.terms_condition_description1, appname));
        setTextViewText(R.id.terms_and_condition2, getString(R.string.terms_condition_description2, appname).toUpperCase());
        setTextViewText(R.id.terms_and_condition3, getString(R.string.terms_condition_description3, appname));
        setTextViewText(R.id.terms_and_condition12, getString(R.string.terms_condition_description12, appname, appname));



        WebView webView = (WebView) findViewById(R.id.start_apps_privacy_policy);
        WebSettings settings = webView.getSettings();
        Resources res = getResources();
        // A color of zero alpha makes the WebView background transparent, so the layout behind it
        // shows through.
        webView.setBackgroundColor(0x00000000);
        // getDimension returns pixels, and dividing by density converts them to dp. For example,
        // 24 px at density 2.0 gives a font size of 12.
        settings.setDefaultFontSize((int)(res.getDimension(R.dimen.welcome_text_view_child) /getResources().getDisplayMetrics().density));
        webView.loadData(policyHtml, "text/html", "UTF-8");
    }

    private void setTextViewText(int id, String text){
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, whether focus is gained or lost. getTop is only
        // meaningful once layout has run, which has happened by the time the window has focus.
        if(getIntent().getBooleanExtra("for_policy", false)){
            int sectionTop = findViewById(R.id.section_privacy_policy).getTop();
            ScrollView sv = (ScrollView)findViewById(R.id.scroller);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                sv.setScrollY(sectionTop);
            }else{
                sv.scrollTo(0, sectionTop);
            }
        }
    }
}
