/*
 * Application class whose onCreate sets up the app-wide singletons: the ActiveAndroid database, a
 * shared AQuery, preferences and GPS tracking.
 */
package com.racco.catalogo;

import android.app.Application;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.androidquery.AQuery;

import localizacao.GpsCurrent;
import utils.Preferencias;

/**
 * The Application: database, the shared AQuery, preferences and the GPS.
 */
public class App extends Application {

	/**
	 * Assigned first in onCreate, so screens can reach the application through App.APP once it has
	 * started.
	 */
	public static App APP;
	public static AQuery aq;
	public Preferencias pref;
	public GpsCurrent GPS;

	@Override
	public void onCreate() {
		super.onCreate();
		APP = this;
		ActiveAndroid.initialize(this);
		aq = new AQuery(this);
		pref = new Preferencias(this);
		GPS = new GpsCurrent();
		GPS.init(this);
	}

	/**
	 * Stand-in for the analytics service (not served here): it only logs the event.
	 */
	public void addGoogleAnEvent(String categoria, String acao, String rotulo, String tela) {
		// Writes the event as "tela: categoria / acao / rotulo" under the Analytics log tag.
		Log.i("Analytics", tela + ": " + categoria + " / " + acao + " / " + rotulo);
	}
}
