package com.quaveren.edit.homepage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quaveren.edit.R;
import com.quaveren.edit.widget.TitleBar;

/**
 * Settings screen, opened from the drafts page. It has only its title bar; back closes it.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_setting must hold a TitleBar with id title_bar, or the cast below fails with a
        // NullPointerException.
        setContentView(R.layout.activity_setting);
        // The bar's back button calls onBackPressed, which finishes this screen.
        ((TitleBar) findViewById(R.id.title_bar)).setTitle("设置");
    }
}
