package com.xk.span.zutuan;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of the app's activities; a plain support AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
