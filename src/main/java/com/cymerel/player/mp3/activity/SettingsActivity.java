/*
 * Lets the user pick one of nine colour themes and offers a contact button that sends mail. On
 * start, the saved "theme" preference decides which checkbox is ticked. A click on any box unticks
 * all of them, ticks the clicked one and saves its name under "theme", then finishes the screen
 * and starts it again with the same intent. The nine boxes therefore behave like a radio group,
 * and the names saved in onClick must match the cases that onCreate reads.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.data.AppUtils;

public class SettingsActivity extends NavigationDrawerActivity implements View.OnClickListener{

	/**
	 * Passed to initLayout together with the layout.
	 */
	private int menuId = 9;
	private CheckBox amberCheckBox, indigoCheckBox, blueGrayCheckBox, pinkCheckBox,
	greenSeaCheckBox, darkGrayCheckBox, orangeCheckBox, redCheckBox, purpleCheckBox;
	private Button contactButton;
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initLayout(savedInstanceState, R.layout.activity_settings, menuId);
		amberCheckBox = (CheckBox) findViewById(R.id.checkBoxAmber);
		indigoCheckBox = (CheckBox) findViewById(R.id.checkBoxIndigo);
		blueGrayCheckBox = (CheckBox) findViewById(R.id.checkBoxBlueGray);
		pinkCheckBox = (CheckBox) findViewById(R.id.checkBoxPink);
		greenSeaCheckBox = (CheckBox) findViewById(R.id.checkBoxGreenSea);
		darkGrayCheckBox = (CheckBox) findViewById(R.id.checkBoxDarkGray);
		orangeCheckBox = (CheckBox) findViewById(R.id.checkBoxOrange);
		redCheckBox = (CheckBox) findViewById(R.id.checkBoxRed);
		purpleCheckBox = (CheckBox) findViewById(R.id.checkBoxPurple);
		// Seleccionar tema guardado
		String theme = AppUtils.loadPreference(getApplicationContext(), "theme");
		// A saved value that matches no case leaves every box unticked.
		switch(theme){
		case "AMBER": amberCheckBox.setChecked(true); break;
		case "INDIGO": indigoCheckBox.setChecked(true); break;
		case "BLUEGRAY": blueGrayCheckBox.setChecked(true); break;
		case "PINK": pinkCheckBox.setChecked(true); break;
		case "GREENSEA": greenSeaCheckBox.setChecked(true); break;
		case "DARKGRAY": darkGrayCheckBox.setChecked(true); break;
		case "ORANGE": orangeCheckBox.setChecked(true); break;
		case "RED": redCheckBox.setChecked(true); break;
		case "PURPLE": purpleCheckBox.setChecked(true); break;
		}
		
		// All nine boxes share the single onClick below.
		amberCheckBox.setOnClickListener(this);
		indigoCheckBox.setOnClickListener(this);
		blueGrayCheckBox.setOnClickListener(this);
		pinkCheckBox.setOnClickListener(this);
		greenSeaCheckBox.setOnClickListener(this);
		darkGrayCheckBox.setOnClickListener(this);
		orangeCheckBox.setOnClickListener(this);
		redCheckBox.setOnClickListener(this);
		purpleCheckBox.setOnClickListener(this);
		
		contactButton = (Button)findViewById(R.id.buttonContact);
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The message/rfc822 type makes the chooser offer mail apps. The subject is
				// contactSubject, a space, and then app_name.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.emailContact)});
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contactSubject)
						+ " " + getString(R.string.app_name));
				i.putExtra(Intent.EXTRA_TEXT, "");
				i.setType("message/rfc822");
				startActivity(Intent.createChooser(i, getString(R.string.chooseMailClient)));
			}
		});
		
		// Mostrar banner inferior
		bannerContainer = (RelativeLayout) findViewById(R.id.ad);
		if(bannerContainer!=null){
			try{
				// If the settings object is missing or the load fails, the error is only logged
				// and the screen shows no banner.
				loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
			}catch(Exception e){
				Log.e("SETTINGS_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		//limpiar seleccion
		amberCheckBox.setChecked(false);
		indigoCheckBox.setChecked(false);
		orangeCheckBox.setChecked(false);
		blueGrayCheckBox.setChecked(false);
		pinkCheckBox.setChecked(false);
		greenSeaCheckBox.setChecked(false);
		darkGrayCheckBox.setChecked(false);
		redCheckBox.setChecked(false);
		purpleCheckBox.setChecked(false);
		
		// A view id that matches no case leaves every box unticked and saves nothing, but the
		// screen still restarts.
		switch(view.getId()){
		case R.id.checkBoxAmber:
			amberCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "AMBER");
			break;
		case R.id.checkBoxIndigo:
			indigoCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "INDIGO");
			break;
		case R.id.checkBoxBlueGray:
			blueGrayCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "BLUEGRAY");
			break;
		case R.id.checkBoxPink:
			pinkCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "PINK");
			break;
		case R.id.checkBoxGreenSea:
			greenSeaCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "GREENSEA");
			break;
		case R.id.checkBoxDarkGray:
			darkGrayCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "DARKGRAY");
			break;
		case R.id.checkBoxOrange:
			orangeCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "ORANGE");
			break;
		case R.id.checkBoxRed:
			redCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "RED");
			break;
		case R.id.checkBoxPurple:
			purpleCheckBox.setChecked(true);
			AppUtils.savePreference(getApplicationContext(), "theme", "PURPLE");
			break;
		}
		// The screen restarts even when the chosen theme is the one already saved.
		finish();
        startActivity(getIntent());
	}
}
