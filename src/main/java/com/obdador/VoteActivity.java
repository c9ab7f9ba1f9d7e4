/*
 * Shows running vote counts for four parties and lets the user cast one vote. On creation it reads
 * the question and answer lists and a page_value from the launching intent, checks connectivity
 * once, and starts LoadTask to fetch current totals. Each party button sets its own flag to 1 and
 * the other three to 0, then VoteTask sends those flags as query parameters and reads back the
 * totals. Both tasks parse the same party XML into the shared count strings off the main thread,
 * and onPostExecute copies them into the four TextViews. The back button returns to the screen
 * named by page_value and hands the lists back.
 */
package com.obdador;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VoteActivity extends Activity {

	TextView text;
	Button back;
	Typeface font;
	/**
	 * Raw lists carried from the previous screen; they are only passed back when returning to
	 * Question or Suggestion, not read here.
	 */
	ArrayList questions,answers;
	Button home,exit;
	/**
	 * pageval names the screen to return to (1, 2 or 3); congress, bjp, aap and third_front are
	 * 0/1 flags sent as the vote, with exactly one set to 1 by a party button.
	 */
	int pageval,congress,bjp,aap,third_front;
	/**
	 * Latest totals as text, written by the background tasks and shown in onPostExecute; they
	 * start empty until a task parses a party element.
	 */
	String congress_count = "",bjp_count = "",aap_count = "",third_count = "";
	final Context context = this;
	Button congress_btn,bjp_btn,aap_btn,third_btn;
	TextView congress_text,bjp_text,aap_text,third_text;
	/**
	 * Set once in onCreate; every later click uses this value rather than checking the connection
	 * again.
	 */
	Boolean isInternetPresent = false;
	SuperConnectionDetector cd;
	
	// XML node keys
	static final String KEY_PARTY = "party"; // parent node
	static final String KEY_CONG = "cong";
	static final String KEY_BJP = "bjp";
	static final String KEY_AAP = "aap";
	static final String KEY_TMC = "tmc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vote);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		questions = new ArrayList();
		answers = new ArrayList();
		// The lists created above are replaced by these extras, and getExtras() is dereferenced
		// directly, so the launching intent must carry extras.
		questions = getIntent().getExtras().getStringArrayList("question");
		answers = getIntent().getExtras().getStringArrayList("answer");
		// getInt returns 0 when page_value is absent, which matches none of the back-button cases.
		pageval = getIntent().getExtras().getInt("page_value");

		
		font = Typeface.createFromAsset(getAssets(), "fonts/Chunkfive.otf");

		cd = new SuperConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
				
		home = findViewById(R.id.home);
		exit = findViewById(R.id.exit);
		congress_btn = findViewById(R.id.congress_btn);
		bjp_btn = findViewById(R.id.bjp_btn);
		aap_btn = findViewById(R.id.aap_btn);
		third_btn = findViewById(R.id.third_btn);
		back = findViewById(R.id.back);
		text = findViewById(R.id.text);
		congress_text = findViewById(R.id.congress_text);
		bjp_text = findViewById(R.id.bjp_text);
		aap_text = findViewById(R.id.aap_text);
		third_text = findViewById(R.id.third_text);
		
		
		text.setTypeface(font);
		
		// Without a connection the counts stay empty and only the notice dialog is shown; the
		// buttons are still wired below.
		if(isInternetPresent){
			new LoadTask().execute();	
		}
		else{
			showNoInternetDialog();
		}

		buttons();
	}

	/**
	 * Wires all click listeners; called once at the end of onCreate after every view has been
	 * found.
	 */
	private void buttons() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 1 returns to Question and 2 to Suggestion, with both lists sent again so those
				// screens can rebuild; 3 goes to MainActivity without them. Any other value makes
				// the click do nothing.
				if(pageval == 1){
					Intent it = new Intent(VoteActivity.this,Question.class);
					it.putStringArrayListExtra("question", questions);
					it.putStringArrayListExtra("answer", answers);
					startActivity(it);
					overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
					finish();
				}
				else if(pageval == 2){
					Intent it = new Intent(VoteActivity.this,Suggestion.class);
					it.putStringArrayListExtra("question", questions);
					it.putStringArrayListExtra("answer", answers);
					startActivity(it);
					overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
					finish();
				}
				else if(pageval == 3){
					Intent it = new Intent(VoteActivity.this,MainActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
					finish();
				}
			}
		});

		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(VoteActivity.this, MainActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
				finish();
			}
		});

		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Launches the home screen as a new task, which sends the app to the background,
				// and finishes only this activity.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
				finish();
			}
		});
		
		congress_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: a Congress vote sends congress=1&bjp=0&aap=0&third_front=0. The flags
				// are fields, so VoteTask reads whatever they hold when its background work runs.
				congress =1;bjp =0;aap =0;third_front =0;
				if(isInternetPresent){
					new VoteTask().execute();	
				}
				else{
					showNoInternetDialog();
				}
			}
		});
		
		bjp_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				congress =0;bjp =1;aap =0;third_front =0;
				if(isInternetPresent){
					new VoteTask().execute();	
				}
				else{
					showNoInternetDialog();
				}
			}
		});
		
		aap_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				congress =0;bjp =0;aap =1;third_front =0;
				if(isInternetPresent){
					new VoteTask().execute();	
				}
				else{
					showNoInternetDialog();
				}
			}
		});
		
		third_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				congress =0;bjp =0;aap =0;third_front =1;
				if(isInternetPresent){
					new VoteTask().execute();	
				}
				else{
					showNoInternetDialog();
				}
			}
		});

		
	}
	
	/**
	 * Reads the whole stream line by line into one string. readLine strips line terminators, so
	 * lines are joined with nothing between them, and a read error ends the loop and returns what
	 * was gathered so far.
	 */
	private String convertStreamToString(InputStream is) {
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {
		}
		return total.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a quit dialog instead of leaving; it reuses the internetdialog layout
		// with the close button hidden and yes and no shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(context);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.internetdialog);

			Button cross = dialog.findViewById(R.id.cross);
			Button yes = dialog.findViewById(R.id.yes);
			Button no = dialog.findViewById(R.id.no);
			cross.setVisibility(View.INVISIBLE);
			TextView normaltext = dialog.findViewById(R.id.normaltext);
			normaltext.setText("Do you want to Quit?");
			normaltext.setTypeface(font);
			
			yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
					finish();
					dialog.dismiss();
				}
			});

			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The back key and outside touches cannot dismiss the dialog, so only yes or no closes
			// it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		// Returning true for back consumes the key, so the default finish never runs; other keys
		// go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Uses the same layout as the quit dialog but the other way round: yes and no are hidden and
	 * only the cross closes it. It only informs, and nothing is retried after it is dismissed.
	 */
	private void showNoInternetDialog(){
		final Dialog dialog = new Dialog(context);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.internetdialog);

		Button cross = dialog.findViewById(R.id.cross);
		Button yes = dialog.findViewById(R.id.yes);
		Button no = dialog.findViewById(R.id.no);
		yes.setVisibility(View.INVISIBLE);
		no.setVisibility(View.INVISIBLE);
		TextView normaltext = dialog.findViewById(R.id.normaltext);
		normaltext.setTypeface(font);
		normaltext.setText("No internet present");
		cross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Sends the selected vote and refreshes the four counts. Results go through congress_count to
	 * third_count rather than the return value, which is always null.
	 */
	class VoteTask extends AsyncTask<String, String, String> {

		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a spinner over the screen while the request runs; it is dismissed in
			// onPostExecute.
			progress = ProgressDialog.show(context, "", "Please Wait...");
		}

		@Override
		protected String doInBackground(String... params) {

			XMLParser parser = new XMLParser();
    		// The four 0/1 flags are appended as query parameters, so the request carries the vote
    		// and the response supplies the totals parsed below.
    		String xml = parser.getXmlFromUrl("http://votes.example/dev/pappu/results.php?congress="+congress+"&bjp="+bjp+"&aap="+aap+"&third_front="+third_front); // getting XML
    		org.w3c.dom.Document doc = parser.getDomElement(xml); // getting DOM element
    		// Only party elements are read; inside each, the first cong, bjp, aap and tmc child
    		// gives its first child node's text, trimmed.
    		NodeList nl = doc.getElementsByTagName(KEY_PARTY);
    		
    		// Every party element is read for its cong, bjp, aap and tmc children. Each pass
    		// overwrites congress_count to third_count, so the last element processed wins.
    		for (int i = 0; i < nl.getLength(); i++) {
    			Element e = (Element) nl.item(i);
				NodeList congNodes = e.getElementsByTagName(KEY_CONG);
				Element congElement = (Element) congNodes.item(0);
				congress_count = congElement.getFirstChild().getNodeValue();
				congress_count = congress_count.trim();
				
				NodeList bjpNodes = e.getElementsByTagName(KEY_BJP);
				Element bjpElement = (Element) bjpNodes.item(0);
				bjp_count = bjpElement.getFirstChild().getNodeValue();
				bjp_count = bjp_count.trim();
				
				NodeList aapNodes = e.getElementsByTagName(KEY_AAP);
				Element aapElement = (Element) aapNodes.item(0);
				aap_count = aapElement.getFirstChild().getNodeValue();
				aap_count = aap_count.trim();
				
				NodeList tmcNodes = e.getElementsByTagName(KEY_TMC);
				Element tmcElement = (Element) tmcNodes.item(0);
				third_count = tmcElement.getFirstChild().getNodeValue();
				third_count = third_count.trim();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the views can be updated from the
			// count fields here.
			progress.dismiss();
			congress_text.setText(congress_count);
			bjp_text.setText(bjp_count);
			aap_text.setText(aap_count);
			third_text.setText(third_count);
		}
	}
	
	/**
	 * First load. It uses the same parsing as VoteTask but requests results.php with no vote
	 * parameters.
	 */
	class LoadTask extends AsyncTask<String, String, String> {

		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(context, "", "Please Wait...");
		}
		
		@Override
		protected String doInBackground(String... params) {

			// creating new XML parser
    		XMLParser parser = new XMLParser();
    		// No vote flags are sent here, and the parsed totals fill the views when the screen
    		// opens.
    		String xml = parser.getXmlFromUrl("http://votes.example/dev/pappu/results.php"); // getting XML
    		org.w3c.dom.Document doc = parser.getDomElement(xml); // getting DOM element
    		NodeList nl = doc.getElementsByTagName(KEY_PARTY);
    		
    		for (int i = 0; i < nl.getLength(); i++) {
    			Element e = (Element) nl.item(i);
				NodeList congNodes = e.getElementsByTagName(KEY_CONG);
				Element congElement = (Element) congNodes.item(0);
				// Tags map to fields as in VoteTask, with tmc feeding third_count and so the
				// third_text view.
				congress_count = congElement.getFirstChild().getNodeValue();
				congress_count = congress_count.trim();
				
				NodeList bjpNodes = e.getElementsByTagName(KEY_BJP);
				Element bjpElement = (Element) bjpNodes.item(0);
				bjp_count = bjpElement.getFirstChild().getNodeValue();
				bjp_count = bjp_count.trim();
				
				NodeList aapNodes = e.getElementsByTagName(KEY_AAP);
				Element aapElement = (Element) aapNodes.item(0);
				aap_count = aapElement.getFirstChild().getNodeValue();
				aap_count = aap_count.trim();
				
				NodeList tmcNodes = e.getElementsByTagName(KEY_TMC);
				Element tmcElement = (Element) tmcNodes.item(0);
				third_count = tmcElement.getFirstChild().getNodeValue();
				third_count = third_count.trim();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the spinner, then shows the totals parsed in doInBackground.
			progress.dismiss();
			congress_text.setText(congress_count);
			bjp_text.setText(bjp_count);
			aap_text.setText(aap_count);
			third_text.setText(third_count);

		}
	}
	
}
