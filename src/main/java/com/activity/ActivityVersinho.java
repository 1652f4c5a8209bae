/*
 * Shows a randomly drawn verse from a local SQLite table. On first run it fills that table from a
 * string resource, then asks a remote service for added, changed and removed verses newer than the
 * version stored in preferences under "versaoBanco". The service is given this activity as its
 * listener, and retornaDados saves the new version and applies the three lists to the database.
 * The search screen is opened with request code 10, and the verse chosen there comes back through
 * onActivityResult. The static db handler is reassigned in onCreate, atualiza and retornaDados,
 * and the list it loads feeds sorteiaVersinho.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sylanix.iversinho.R;

import com.interfaces.GetVersinhosListner;
import com.model.DatabaseHandler;
import com.model.Versinho;
import com.service.ServicoGetVersinhos;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityVersinho extends ActionBarActivity implements
		GetVersinhosListner {

	private List<Versinho> listVersinhos;
	/**
	 * Static, so one handler is shared by every instance of this activity.
	 */
	private static DatabaseHandler db= null;
	/**
	 * Holds the lists last passed to retornaDados, which its loops then walk.
	 */
	public ArrayList<Versinho> adicionar;
	public ArrayList<Versinho> alterar;	
	public ArrayList<Versinho> remover;
	private TextView texto_cantada;
	/**
	 * Text of the verse on screen; compartilhar shares it, and proximaCantada and onActivityResult
	 * replace it.
	 */
	private String versinhoAtual;
	private MediaPlayer mp;


	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Ids come from R.menu.main: search opens PesquisarActivity and update asks the service for
      // new verses.
      switch (item.getItemId()) {
          case R.id.action_search:
          	busca();
              return true;
          case R.id.action_update:
          	atualiza();
              return true;
     
  		}  
         return super.onOptionsItemSelected(item);
  
      }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Versinhos");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
		// Sound for reproduzirAudio; it is released in onDestroy.
		this.mp= MediaPlayer.create(this, R.raw.cow);
		setContentView(R.layout.versinho);
		
		ImageButton i = (ImageButton) findViewById(R.id.botao_vaca);
		i.setSoundEffectsEnabled(false);
		
		texto_cantada = (TextView) findViewById(R.id.texto_cantada);
		String fonte = "Hetfield.ttf";
		Typeface tf = Typeface
				.createFromAsset(getAssets(), fonte);
		this.texto_cantada.setTypeface(tf);
		
		db = new DatabaseHandler(this);
		listVersinhos = db.getTodosOsVersinhos();

		// An empty table means nothing has been seeded yet, so cargaInicial fills it and
		// sorteiaVersinho then has rows to draw from.
		if (listVersinhos.size() == 0)
			cargaInicial();

		this.sorteiaVersinho();
		
		

		// Runs after the draw, so the verse shown at start comes from the rows already stored
		// locally.
		atualiza();
		
		this.texto_cantada.setText(this.versinhoAtual);
		
		
	}

	private void cargaInicial() {

		String[] array = this.getResources().getStringArray(R.array.versinhos);
		for (int i = 0; i < array.length; i++) {
			Versinho verso = new Versinho();
			verso.setVerso(array[i]);
			db.adicionar(verso);
		}
		
		// The stored version is the row count plus 5, as a string; with 30 seeded verses it
		// becomes "35".
		String vers = String.valueOf(db.getCountVersinhos() + 5) ;
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("versaoBanco", vers);
		editor.commit();
		
		// Reloads the list so it holds the inserted rows with their generated ids.
		this.listVersinhos = db.getTodosOsVersinhos();

	}

	private void sorteiaVersinho() {
			
        Random rand = new Random();
        
        // Picks an index in 0..size-1. Random.nextInt throws for a bound of 0, so the list must
        // not be empty here.
        int idx = rand.nextInt(this.listVersinhos.size());
        Versinho atual = this.listVersinhos.get(idx);
        
        this.versinhoAtual = atual.getVerso();
        
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 10 is the one busca uses, and PesquisarActivity puts the chosen text in the extra
		// "verso".
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				String verso = extras.getString("verso");
				this.versinhoAtual = verso;
				this.texto_cantada.setText(verso);
			}
		}
	}

	// Checks whether the mobile or Wi-Fi network is connected
	public static boolean testConnection(Context ctx){
        // Starts at false, so any exception while querying, such as a null manager, yields false.
        boolean retVal = false;
        try{
            ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo movel = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            retVal = (movel != null && movel.isConnected()) || (wifi != null && wifi.isConnected());
        }catch(Exception e){
            return retVal;
        }
        return retVal;
	}
	

	@Override
	public void retornaDados(ArrayList<Versinho> adicionar, ArrayList<Versinho> alterar, ArrayList<Versinho> remover, String versao) {
		this.db = new DatabaseHandler(this);
		
		this.adicionar = adicionar;
		 this.remover= remover;
		 this.alterar = alterar;
		
			// The version is saved first. The lists are then applied in this order: additions,
			// removals, then updates by id.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("versaoBanco", versao);
					editor.commit();
		 if (this.adicionar.size() > 0){
			 for (int i = 0; i < this.adicionar.size(); i++){
				 this.db.adicionar(this.adicionar.get(i));
			 }
		 }
		 
		 if (this.remover.size() > 0){
			 for (int i = 0; i < this.remover.size(); i++){
				 this.db.excluirVersinho(this.remover.get(i));
			 }
		 }
		 
		 if (this.alterar.size() > 0){
			 for (int i = 0; i < this.alterar.size(); i++){
				 this.db.atualizar(this.alterar.get(i));
			 }
		 }
		 
	}

  @Override
  public void retornaErro(String erro) {	  
	  Toast t = Toast.makeText(getApplicationContext(), erro, Toast.LENGTH_LONG);
	  t.show();
  }
  
	public void atualiza() {

		// The service is started only when a connection exists, and it gets the stored version, or
		// "0" if none was saved.
		if (testConnection(this) == true) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String versaoBanco = preferences.getString("versaoBanco", "0");
						
			db = new DatabaseHandler(this);
			ServicoGetVersinhos getVersinhos = new ServicoGetVersinhos(this, versaoBanco);
			getVersinhos.execute();
		} else {
			Toast t = Toast.makeText(getApplicationContext(),
					"Verifique sua conexão com a Internet", Toast.LENGTH_LONG);
			t.show();
		}
		
		// Reloads the list from the rows the table holds when this line runs.
		this.listVersinhos = db.getTodosOsVersinhos();
	}

	public void busca() {
		Intent pesquisa = new Intent(this, PesquisarActivity.class);
		// Request code 10 sends the result to onActivityResult.
		startActivityForResult(pesquisa, 10);
	}

	public void compartilhar(View v) {

		if (testConnection(this) == true) {
			Intent sharingIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			sharingIntent.setType("text/plain");

			// The body is the verse, then " #", then the app name, for example "some verse #"
			// followed by R.string.app_name.
			String shareBody = this.versinhoAtual + " #"
					+ getString(R.string.app_name);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, ""));
		} else {
			Toast t = Toast.makeText(getApplicationContext(),
					"Verifique sua conexão com a Internet", Toast.LENGTH_LONG);
			t.show();
		}
	}

	public void proximaCantada(View v) {
		this.sorteiaVersinho();
		this.texto_cantada.setText(this.versinhoAtual);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.mp != null)
			this.mp.release();
	}

	public void reproduzirAudio(View v){
		// Taps during playback are ignored, so the sound is not restarted.
		if (!this.mp.isPlaying())
		            this.mp.start();
	}
}
