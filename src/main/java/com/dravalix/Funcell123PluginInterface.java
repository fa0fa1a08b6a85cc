/*
 * Static bridge that a game's activity calls to start the third-party SDK and pass on its
 * lifecycle events. init must run first. It stores the activity and hands a new ThirdSdk and a
 * fresh FrameLayout to PlatformInterface. It then reads an XML file from the assets to set three
 * flags that decide whether the stats, crash and push modules start. Each lifecycle method
 * forwards to the ThirdSdk once init has created it, and does nothing before that. All state sits
 * in static fields, so a later init replaces the stored activity and ThirdSdk.
 */
package com.dravalix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanberix.funcell.sdk.crash.api.ThirdCrash;
import com.lanberix.funcell.sdk.push.api.ThirdPush;
import com.lanberix.funcell.sdk.takingdata.api.ThirdStats;
import com.lanberix.melrarel.google.api.ThirdSdk;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Funcell123PluginInterface {

	private static ThirdSdk thirdSdk = null;
	/**
	 * These flags start false and stay false when the config file is missing or cannot be parsed.
	 */
	private static boolean isPackTalkingdata = false;
	private static boolean isPackCrash = false;
	private static boolean isPackPush = false;
	/**
	 * Activity from the latest init; readConfig opens the assets through it, so it must be set
	 * before readConfig runs.
	 */
	private static Activity mContext = null; 
	public static void init(Activity activity, String gameEngineType)
	{
		mContext = activity;
		PlatformInterface.setEngineName(gameEngineType);
		thirdSdk = new ThirdSdk(activity);
	    FrameLayout gameFrameLayout = new FrameLayout(activity);
	    PlatformInterface.PlatformInit(activity, thirdSdk, gameFrameLayout);
	    
	    // optional modules are switched on by funcellconfig.xml in the assets
	    readConfig();
		// The flags are read only after PlatformInit, so the modules start after the platform. A
		// module whose element is absent, or whose status is not "enable", is not started.
		if(isPackTalkingdata)
		{
			ThirdStats.init(activity);
		}
		if(isPackCrash)
		{
			ThirdCrash.Instance().init(mContext);
		}
		if(isPackPush)
		{
			ThirdPush.Instance().init(mContext);
		}
	}
	
	/**
	 * Only direct children of the root element are checked. An element named talkingdata, crash or
	 * push sets its flag to true only when its status attribute is exactly "enable", and to false
	 * otherwise. Example: push with status "enable" sets isPackPush, and push with status "Enable"
	 * clears it. Other names are ignored, and a later duplicate element overrides an earlier one.
	 */
	public static void readConfig()
	{
		try 
		{
			InputStream is = mContext.getAssets().open("funcellconfig.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbd = dbf.newDocumentBuilder();
			Document doc = dbd.parse(is);
			Element element = doc.getDocumentElement();
			NodeList nl = element.getChildNodes();       
			for (int i = 0; i < nl.getLength(); i++) {                                           
				if(nl.item(i).getNodeType()==Node.ELEMENT_NODE){                             
					Element el = (Element)nl.item(i);                                     
					if(el.getNodeName().equals("talkingdata")){                                   
						isPackTalkingdata = (el.getAttribute("status").equals("enable"));
					} else if(el.getNodeName().equals("crash")) {
						isPackCrash = (el.getAttribute("status").equals("enable"));
					} else if(el.getNodeName().equals("push")) {
						isPackPush = (el.getAttribute("status").equals("enable"));
					}
				}
			}
		} catch (Exception e) {
			// A missing file or a parse error is printed and swallowed, so the flags keep their
			// previous values.
			System.err.println(e);
		}                                                                
	}
	
	public static void onStart() {
		// The null check makes calls that arrive before init do nothing; the same guard is used in
		// every forwarder below.
		if (thirdSdk != null)
			thirdSdk.onStart();
	}

	public static void onRestart() {
		if (thirdSdk != null)
			thirdSdk.onRestart();
	}

	public static void onResume() {
		if (thirdSdk != null)
			thirdSdk.onResume();

		// Stats follows resume and pause only when the config enabled it; crash and push get no
		// lifecycle calls here.
		if(isPackTalkingdata)
		{
			ThirdStats.onResume();
		}
	}

	public static void onPause() {
		if (thirdSdk != null)
			thirdSdk.onPause();
		
		if(isPackTalkingdata)
		{
			ThirdStats.onPause();
		}
	}

	public static void onStop() {
		if (thirdSdk != null)
			thirdSdk.onStop();
	}

	public static void onBackPressed() {
		if (thirdSdk != null)
			thirdSdk.onBackPressed();

	}

	public static void onDestroy() {
		if (thirdSdk != null)
			thirdSdk.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (thirdSdk != null)
			thirdSdk.onActivityResult(requestCode, resultCode, data);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (thirdSdk != null)
			thirdSdk.onConfigurationChanged(newConfig);
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (thirdSdk != null)
			thirdSdk.onSaveInstanceState(outState);
	}

	public static void onNewIntent(Intent intent) {
		if (thirdSdk != null)
			thirdSdk.onNewIntent(intent);
	}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (thirdSdk != null) {
			thirdSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
