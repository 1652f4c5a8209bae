/*
 * Lists every stored verse and narrows the list as the user types, keeping the verses that start
 * with the typed text, ignoring case. CarregarEncontrados rebuilds lst_Encontrados from versinhos,
 * which onCreate loads once, and each text change binds a fresh adapter to it. Tapping a row puts
 * that row's text under "verso" in the launching intent and finishes with RESULT_OK;
 * ActivityVersinho reads it for request code 10.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import br.com.sylanix.iversinho.R;

import com.model.DatabaseHandler;
import com.model.Versinho;

import java.util.ArrayList;
import java.util.List;

public class PesquisarActivity extends ActionBarActivity {

	private ListView listaVersinhos;
	private EditText textoPesquisa;

	private List<Versinho> versinhos = new ArrayList<Versinho>();
	/**
	 * The texts currently shown, so a row's position indexes straight into this list.
	 */
	private ArrayList<String> lst_Encontrados = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Pesquisar");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
		setContentView(R.layout.activity_pesquisar);
		DatabaseHandler db = new DatabaseHandler(this);
		listaVersinhos = (ListView) findViewById(R.id.lista_versinhos);
		textoPesquisa = (EditText) findViewById(R.id.texto_pesquisa);

		versinhos = db.getTodosOsVersinhos();

		// Must run after textoPesquisa is looked up, because it reads that field's text length.
		CarregarEncontrados();
		listaVersinhos.setAdapter(new ArrayAdapter<String>(this,
				R.layout.elemento_lista, lst_Encontrados));
		textoPesquisa.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CarregarEncontrados();
				listaVersinhos
						.setAdapter(new ArrayAdapter<String>(
								PesquisarActivity.this,
								R.layout.elemento_lista, lst_Encontrados));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		listaVersinhos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reuses the launching intent to carry the result back.
				Intent intent = getIntent();
				intent.putExtra("verso", lst_Encontrados.get(position));
				setResult(RESULT_OK, intent);
				finish();			
			}
		});

	}

	public void CarregarEncontrados() {

		int textlength = textoPesquisa.getText().length();
		lst_Encontrados.clear();

		if (textlength == 0) {
			for (int j = 0; j < versinhos.size(); j++) {
				lst_Encontrados.add(versinhos.get(j).getVerso());
			}
		} else {

			for (int i = 0; i < versinhos.size(); i++) {
				// Verses shorter than the query are skipped so that subSequence stays in range.
				// For example, the query "ro" (length 2) is compared with "Ro" from "Rosas...",
				// which matches; a one-letter verse "R" is skipped.
				if (textlength <= versinhos.get(i).getVerso().length()) {
					if (textoPesquisa
							.getText()
							.toString()
							.equalsIgnoreCase(
									(String) versinhos.get(i).getVerso()
											.subSequence(0, textlength))) {
						lst_Encontrados.add(versinhos.get(i).getVerso());
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up just closes the screen without setting a result, so the caller gets RESULT_CANCELED
		// and keeps its verse.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
	
		return false;
	}
}
