/*
 * Shows the splash layout for a short countdown and then routes by the stored name: an empty
 * "username" in the "user_id" preferences leads to NameActivity, and any other value leads to
 * MainActivity. The name is read once in onCreate, before the countdown starts, and the handler
 * reposts runnable until seconds runs out.
 */
package com.obdador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity {

	protected int seconds = 3;
	Handler handler = new Handler();
	String name = "";
	SharedPreferences pappu_userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An intent carrying EXIT=true closes the activity before any layout or timer is set up.
		if(getIntent().getBooleanExtra("EXIT", false)){
	        finish();
	        return;
	    }
		setContentView(R.layout.splash);
		
		pappu_userid = getSharedPreferences("user_id", Context.MODE_PRIVATE);
		name = pappu_userid.getString("username", "");
		

		// Any pending post of runnable is cleared first, then the first tick is scheduled 1000 ms
		// later.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown when the user leaves, so no screen opens after the splash is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private Runnable runnable = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			long future = System.currentTimeMillis();
			// Each tick lowers seconds from its start value of 3, and the screen switch happens
			// only once it reaches zero.
			seconds --;
			if(seconds > 0){
				handler.postAtTime(this, future);
				handler.postDelayed(runnable, 1000);
			}
			else{
				if(name.equals("")){
					Intent it = new Intent(SplashActivity.this, NameActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					handler.removeCallbacks(runnable);
					finish();
				}
				else{
					Intent it = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					handler.removeCallbacks(runnable);
					finish();
				}
			}
		}
	};

}
