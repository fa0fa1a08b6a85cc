/*
 * Host activity that starts the plug-in in onCreate with the engine name unity. It then forwards
 * every lifecycle step, back press, activity result, configuration change, saved state, new intent
 * and permission result to Funcell123PluginInterface. Each override calls super first and then the
 * plug-in, so the platform's own handling has run before the plug-in reacts.
 */
package com.dravalix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dravalix.Funcell123PluginInterface;

/**
 * Stands for the game's own activity: it starts the plug-in and forwards its lifecycle, activity
 * results and permission results to it, as a game does.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the engine name unity; PlatformInterface.sendToGame uses UnitySendMessage only
		// for that name.
		Funcell123PluginInterface.init(this, "unity");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Funcell123PluginInterface.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Funcell123PluginInterface.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Funcell123PluginInterface.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Funcell123PluginInterface.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Funcell123PluginInterface.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Funcell123PluginInterface.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default super.onBackPressed finishes the activity before the plug-in hears of the
		// press.
		Funcell123PluginInterface.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Funcell123PluginInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Funcell123PluginInterface.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Funcell123PluginInterface.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Funcell123PluginInterface.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// ExampleRun calls this directly to play the player's answer to a permission prompt.
		Funcell123PluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
