package com.lanratro.main;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's fragment screens; needs an AppCompat theme.
 */
public class AppBaseActivity extends AppCompatActivity {
}
