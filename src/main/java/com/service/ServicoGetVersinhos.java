/*
 * Fetches verse updates from a web service in the background while a progress dialog covers the
 * screen, then reports them to the activity that started the task. The constructor appends the
 * local database version to the request URL. doInBackground posts that URL, reads the whole
 * response body, and parses the JSON into added, changed and removed verse lists plus the new
 * version string. onPostExecute closes the dialog and calls back the activity with either an error
 * message or the three lists.
 */
package com.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.interfaces.GetVersinhosListner;
import com.model.Versinho;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServicoGetVersinhos extends AsyncTask<Void, Void, Void> {
	 ProgressDialog dialog;
	
	/**
	 * The default URL ends with an empty "ultima=" parameter, so the string passed to the
	 * constructor becomes its value; the system property "versinhos.url" replaces the whole
	 * default.
	 */
	private String url = System.getProperty("versinhos.url", "http://www.versinhos-service.example/iversinho/php/service/mws.php?getCantadas=&ultima=");
	private HttpResponse response;
	private Activity  activity;
	

	/**
	 * These lists are filled only on the background thread and read in onPostExecute after it
	 * finishes.
	 */
	private ArrayList<Versinho> adicionar = new ArrayList<Versinho>();
	private ArrayList<Versinho> alterar = new ArrayList<Versinho>();
	private ArrayList<Versinho> remover = new ArrayList<Versinho>();
	
	
	private GetVersinhosListner retorno;
	
	private String versao;
	/**
	 * Set by any exception in doInBackground and checked before the list sizes in onPostExecute,
	 * so partly filled lists are never delivered.
	 */
	private boolean falhou;
	
	public ServicoGetVersinhos(Activity activity, String versaoBanco) {
		this.activity = activity;
		// the local database version is sent as the "ultima" parameter
		url += versaoBanco;
	}
	
	
	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		dialog = ProgressDialog.show(activity, "Carregando", "Aguarde ...");
		dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		try {
			response = client.execute(post);

			HttpEntity httpEnt = response.getEntity();

			String valor = null;

			if (httpEnt != null) {

				StringBuffer saida = new StringBuffer();

				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));
					String line = null;
					while ((line = reader.readLine()) != null) {

						saida.append(line);

					}
				} catch (IOException e) {

					e.printStackTrace();
				}
				 valor = saida.toString();
				
				// The response must hold the keys "versao", "adicionar", "remover" and "alterar";
				// a missing key throws and is caught below as a failure.
				JSONObject jO = new JSONObject(valor);
				
				versao = jO.getString("versao");
				
				JSONArray arrayA = jO.getJSONArray("adicionar");
				
				for (int i = 0; i < arrayA.length(); i++) {
					// Each element's string form is parsed again as an object, so both nested
					// objects and JSON-encoded strings are accepted.
					JSONObject jSON = new JSONObject(arrayA.getString(i));
			
					Versinho objetoVerso = new Versinho();
					
					objetoVerso.setVerso( jSON.getString("cantada"));
					// A non-numeric id throws NumberFormatException, which also ends the whole
					// fetch as a failure.
					objetoVerso.setId(Integer.parseInt( jSON.getString("id")));
					adicionar.add(objetoVerso);
						
				}
				
				JSONArray arrayR = jO.getJSONArray("remover");
				
				for (int i = 0; i < arrayR.length(); i++) {
					JSONObject jSON = new JSONObject(arrayR.getString(i));
			
					Versinho objetoVerso = new Versinho();
				
					// Removals carry only the id; the verse text stays unset.
					objetoVerso.setId(Integer.parseInt( jSON.getString("id")));
					remover.add(objetoVerso);
			
					
					
				}
				
				JSONArray arrayAl = jO.getJSONArray("alterar");
				
				for (int i = 0; i < arrayAl.length(); i++) {
					JSONObject jSON = new JSONObject(arrayAl.getString(i));
			
					Versinho objetoVerso = new Versinho();
					
					objetoVerso.setVerso( jSON.getString("cantada"));
					objetoVerso.setId(Integer.parseInt( jSON.getString("id")));
					alterar.add(objetoVerso);
					
					
				}
				
			}

		} catch (Exception erro) {

			Log.e("WEBSERVICE", "Falha ao acessar Web service", erro);
			falhou = true;

		} finally {
			// Runs on both success and failure, so the connection manager is always shut down.
			client.getConnectionManager().shutdown();
		}

		return null;

	}
	
	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
			
			dialog.dismiss();
					
			// the calling activity must implement GetVersinhosListner
			retorno = (GetVersinhosListner) this.activity;
			if(falhou){
				retorno.retornaErro("Falha ao buscar atualiza\u00e7\u00f5es");
			}else if(adicionar.size() == 0 && alterar.size() == 0 &&  remover.size() == 0){
				retorno.retornaErro("Nenhuma atualiza\u00e7\u00e3o encontrada");
			}else{
				retorno.retornaDados(adicionar, alterar,remover,versao);
			}
	
		
			
	}
		
	
}
