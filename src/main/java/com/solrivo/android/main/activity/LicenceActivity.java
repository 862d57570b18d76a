/*
 * Shows a bundled HTML legal notice in a WebView. onCreate hides the action bar, turns full screen
 * on only in landscape and sets up the WebView. It then reads the asset into a string with
 * readAsString and hands that text to the WebView as inline HTML.
 */
package com.solrivo.android.main.activity;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.utility.LayoutConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class LicenceActivity extends AppCompatActivity {

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // If the theme gives no action bar, this call throws, and the catch lets onCreate
            // carry on.
            getSupportActionBar().hide();
        }catch(Exception ex){ ex.printStackTrace(); }
        super.onCreate(savedInstanceState);

        //full screen in landscape only
        try {
            // The fullscreen flag is set or cleared every time the activity is created, so it
            // follows the orientation at that moment.
            if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }catch(Exception ex){ ex.printStackTrace(); }

        setContentView(R.layout.activity_licence);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(LayoutConfig.getDefaultTextSize(this));
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Caching is off and network images are blocked, so the page renders only from the asset
        // text. Images that need no network still load automatically.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);

        //Load legal notice
        AssetManager assets = getBaseContext().getAssets();
        try {
            // If opening or reading the asset fails, the stack trace is printed and the WebView is
            // left empty.
            InputStream stream = assets.open("html/legal_notice.html", AssetManager.ACCESS_BUFFER);
            String policy = readAsString(stream);
            stream.close();
            // With a null base URL the page loads as about:blank, so relative references in the
            // HTML do not resolve against the asset folder.
            webView.loadDataWithBaseURL(null, policy, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the whole stream as UTF-8 by copying 1024-char chunks into a StringWriter until read
     * returns -1. A null stream gives an empty string. After a read error the trace is printed and
     * whatever was read so far is returned. The finally block closes the reader, which also closes
     * the wrapped stream.
     */
    private static String readAsString(InputStream is) {
        if(is == null) return "";
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(reader != null){
                try{
                    reader.close();
                }catch(IOException ex){ ex.printStackTrace(); }
            }
        }
        return writer.toString();
    }
}
