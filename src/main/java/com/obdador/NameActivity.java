/*
 * Asks for a name once and stores it, trimmed, under "username" in the private "user_id"
 * preferences, then opens MainActivity and closes itself. The splash screen reads the same key, so
 * a non-empty stored name skips this screen on later starts.
 */
package com.obdador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NameActivity extends Activity {

	Typeface font;
	TextView text;
	Button submit;
	EditText name;
	String user_name = "";
	SharedPreferences pappu_userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.name);

		font = Typeface.createFromAsset(getAssets(), "fonts/Chunkfive.otf");

		text = findViewById(R.id.text);
		name = findViewById(R.id.name);
		submit = findViewById(R.id.submit);

		text.setTypeface(font);
		submit.setTypeface(font);
		name.setTypeface(font);

		pappu_userid = getSharedPreferences("user_id", Context.MODE_PRIVATE);

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				user_name = name.getText().toString().trim();
				SharedPreferences.Editor editor = pappu_userid.edit();
				editor.putString("username", user_name);
				// commit writes synchronously before MainActivity starts. An empty entry is still
				// saved as "", which the splash screen treats as no name.
				editor.commit();

				Intent it = new Intent(NameActivity.this, MainActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				finish();
			}
		});

	}

}
