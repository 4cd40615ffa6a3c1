/*
 * Chooses at launch whether to refresh the stored catalogue. Online, the products are downloaded
 * and stored first and then the stores, and abrir runs only when that chain ends, whether it
 * succeeds or fails. Offline, abrir runs at once. Each download's result goes to a new Carga,
 * which stores it off the UI thread and starts the next step in onPostExecute.
 */
package main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.racco.catalogo.R;

import model.DataLocal;
import model.DataProduto;

import org.json.JSONArray;

import utils.Dialogs;
import utils.EmailReport;
import utils.ManageJson;
import utils.NetworkUtils;

/**
 * Launcher: online it stores the catalogue (products, then stores) from the catalogue server
 * before Main opens; offline Main opens on the stored catalogue.
 */
public class Inicio extends Activity {

	static final String PRODUTOS = "produtos.json", LOJAS = "lojas.json";
	ManageJson json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		json = new ManageJson(this);
		if (NetworkUtils.isNetworkConnected(this)) {
			json.ONLINE(getString(R.string.url_produtos), PRODUTOS, new Carga(PRODUTOS));
		} else {
			abrir();
		}
	}

	/**
	 * Opens Main on the stored catalogue, or says that there is none.
	 */
	void abrir() {
		if (DataProduto.isSize()) {
			startActivity(new Intent(this, Main.class));
			finish();
		} else {
			Dialogs.addYes(this, "Sem conexão com a internet! Conecte-se para carregar o catálogo.");
		}
	}

	/**
	 * Stores one downloaded file; the products are followed by the stores.
	 */
	class Carga extends AsyncTask<Boolean, Void, Boolean> implements DataProduto.CALL, DataLocal.CALL {

		String arquivo;

		Carga(String arquivo) {
			this.arquivo = arquivo;
		}

		@Override
		protected Boolean doInBackground(Boolean... baixou) {
			try {
				// A false flag means there is nothing to store, so the chain stops and abrir
				// decides from what is already on the device.
				if (!baixou[0]) return false;
				JSONArray array = new JSONArray(json.OFFLINE(arquivo));
				if (arquivo.equals(PRODUTOS)) new DataProduto().onPopule(array, this);
				else new DataLocal().onPopule(array, this);
				return true;
			} catch (Exception e) {
				// Any parse or storage failure is reported and returns false, which also ends the
				// chain.
				erro();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok && arquivo.equals(PRODUTOS)) {
				// A new Carga is created because an AsyncTask instance can execute only once.
				json.ONLINE(getString(R.string.url_lojas), LOJAS, new Carga(LOJAS));
			} else {
				// This runs after the stores step whatever its outcome, and after a failed
				// products step, so a failure on the stores still lets Main open.
				abrir();
			}
		}

		@Override
		public void onComplete() {
		}

		@Override
		public void erro() {
			// erro can be called from doInBackground, so the report is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EmailReport.SEND("Erro ao carregar " + arquivo);
				}
			});
		}
	}
}
