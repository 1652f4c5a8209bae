package com.activity;

import android.widget.TextView;

import br.com.sylanix.iversinho.R;

import com.model.DatabaseHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on its host, Robolectric, and prints what the main screen shows. Not part of the
 * test run: README gives the command, with -Dversinhos.url pointing the sync at the stand-in.
 */
public class Iniciar extends AppTeste {

	private static final String SERVICO = System.getProperty("versinhos.url");

	@Test
	public void abrirApp() {
		if (SERVICO != null) System.setProperty("versinhos.url", SERVICO);
		ActivityVersinho activity = iniciar();
		System.out.println("Título: " + activity.getSupportActionBar().getTitle());
		System.out.println("Versinho: " + ((TextView) activity.findViewById(R.id.texto_cantada)).getText());
		System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Versos guardados: " + new DatabaseHandler(activity).getCountVersinhos()
				+ ", versaoBanco " + versaoBanco());
	}
}
