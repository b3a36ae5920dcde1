/*
 * Shows the first-run screen, where the continue button saves a generated user name, the selected
 * image and, once only, a generated token to the default SharedPreferences before opening
 * MainActivity. The back key needs two presses within five seconds to close the activity.
 */
package com.lorlatia.make24;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlatia.methods.Methods;

public class IntroActivity extends AppCompatActivity {

    public ProgressDialog loader;
    private Methods methods = new Methods();
    public String selectedName="";
    public int selectedImage=0;

    public int index=0;
    public int LOGIN_CODE=77;

    public boolean appActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and above, the layout draws behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_intro);

        findViewById(R.id.continueBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveData();
            }
        });

    }

    public void SaveData(){
        // A new name is generated on every save and replaces any stored name; selectedImage stays
        // 0 unless set elsewhere.
        selectedName = methods.UserGenerator();
        String newToken = methods.TokenGenerator();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("USER_NAME", selectedName);
        editor.putInt("USER_IMAGE", selectedImage);
        String oldToken = sharedPref.getString("USER_TOKEN","");
        // The token is written only when none is stored, so an existing token survives repeated
        // saves.
        if(oldToken.equals("")){
            editor.putString("USER_TOKEN", newToken);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // MainActivity already sees these values.
        editor.apply();

        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the intro screen, so back from MainActivity does not return here.
        finish();
    }

    public void ExitApp(){
        // index counts back presses: the first shows the toast and the second within the window
        // closes the activity.
        if (index==1){
            finish();
        }
        else {
            index++;
            Toast.makeText(this, R.string.exit, Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            // After 5000 ms the counter resets, so a later press shows the toast again instead of
            // exiting.
            handler.postDelayed(new Runnable() {
                public void run() {
                    index=0;
                }
            }, 5000);
        }
    }

    @Override
    public void onBackPressed() {
            ExitApp();
    }
}
