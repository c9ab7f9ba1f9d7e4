package com.obdador;

import android.app.Activity;

/**
 * The screen that VoteActivity's Back returns to with page_value 2.
 */
public class Suggestion extends Activity {
}
