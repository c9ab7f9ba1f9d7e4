/*
 * Shows activity_main without a title bar and wires its vote button to open VoteActivity with
 * page_value 3, then finishes itself so this screen leaves the back stack.
 */
package com.obdador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

/**
 * The main screen; its one button opens VoteActivity.
 */
public class MainActivity extends Activity {

	Button vote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, since Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		vote = findViewById(R.id.vote);
		vote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// page_value 3 sends VoteActivity's Back here again.
				Intent it = new Intent(MainActivity.this, VoteActivity.class);
				it.putExtra("page_value", 3);
				startActivity(it);
				finish();
			}
		});
	}

}
