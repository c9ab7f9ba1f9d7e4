package com.obdador;

import android.app.Activity;

/**
 * The screen that VoteActivity's Back returns to with page_value 1.
 */
public class Question extends Activity {
}
