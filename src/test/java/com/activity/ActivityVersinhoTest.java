/*
 * Robolectric tests that start the main verse activity through AppTeste.iniciar, which waits out
 * the start's sync, and then drive its buttons and menu. seed reads the verses packed in the
 * R.array.versinhos resource, and mostrado reads the verse on screen. The assertions compare these
 * with the database table and the toasts. AppTeste points the sync at a closed loopback port
 * before each test, so every start here ends in the failure toast. The tests cover first-start
 * seeding, the next button, the cow sound, sharing that depends on connectivity, and the search
 * activity's round trip back to the main screen.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.sylanix.iversinho.R;

import com.model.DatabaseHandler;
import com.model.Versinho;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ActivityVersinhoTest extends AppTeste {

	private List<String> seed() {
		return Arrays.asList(app.getResources().getStringArray(R.array.versinhos));
	}

	private String mostrado(Activity activity) {
		return ((TextView) activity.findViewById(R.id.texto_cantada)).getText().toString();
	}

	@Test
	public void primeiroInicioSemeiaTabelaUmaVezEMostraUmVerso() {
		ActivityVersinho activity = iniciar();

		assertEquals("Versinhos", activity.getSupportActionBar().getTitle());
		assertTrue(seed().contains(mostrado(activity)));
		assertEquals(seed().size(), new DatabaseHandler(app).getCountVersinhos());
		// The stored version is the seed count plus five: with the six verses implied by the
		// service tests, it reads "11", the ultima those tests expect to be sent.
		assertEquals(String.valueOf(seed().size() + 5), versaoBanco());
		// The start's sync could not reach the service and the screen still came up.
		assertEquals("Falha ao buscar atualizações", ShadowToast.getTextOfLatestToast());

		// A second start must not seed again, so the count stays at the resource's size with no
		// duplicated verses.
		iniciar();
		assertEquals(seed().size(), new DatabaseHandler(app).getCountVersinhos());
	}

	@Test
	public void proximoMostraUmVersoGuardado() {
		ActivityVersinho activity = iniciar();
		List<String> guardados = new ArrayList<String>();
		for (Versinho v : new DatabaseHandler(app).getTodosOsVersinhos()) {
			guardados.add(v.getVerso());
		}
		// The click is repeated so that several picks are checked, and each one must be a verse
		// stored in the table.
		for (int i = 0; i < 5; i++) {
			activity.findViewById(R.id.botao_proxima).performClick();
			assertTrue(guardados.contains(mostrado(activity)));
		}
	}

	@Test
	public void vacaTocaESegundoToqueNaoReinicia() {
		ActivityVersinho activity = iniciar();
		// The player is a private field, read by reflection so that its shadow's state and
		// playback position can be checked.
		MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");

		activity.findViewById(R.id.botao_vaca).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		// Advances the emulated clock by 500 ms; AppTeste registers the cow clip as 2000 ms long,
		// so playback is still running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		activity.findViewById(R.id.botao_vaca).performClick();
		// A position of at least 500 ms means the second tap left playback going instead of
		// starting it again from zero.
		assertTrue(mp.getCurrentPosition() >= 500);
	}

	@Test
	public void compartilharAbreEscolhaSoComConexao() {
		ActivityVersinho activity = iniciar();
		ShadowActivity tela = shadowOf(activity);

		activity.findViewById(R.id.botao_compartilhar).performClick();
		// Sharing wraps an ACTION_SEND intent in a chooser, and its text is the shown verse
		// followed by the " #Versinhos" tag.
		Intent escolha = tela.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals(mostrado(activity) + " #Versinhos", envio.getStringExtra(Intent.EXTRA_TEXT));

		// Network types 0 and 1 are both marked disconnected, so no activity may be started and
		// the connection toast must appear.
		conectar(false);
		activity.findViewById(R.id.botao_compartilhar).performClick();
		assertNull(tela.getNextStartedActivity());
		assertEquals("Verifique sua conexão com a Internet", ShadowToast.getTextOfLatestToast());

		// Wi-Fi only: the device has no mobile network.
		conectar(true);
		// Type 1 stays connected and the mobile entry is removed, so a missing mobile network must
		// not block sharing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		activity.findViewById(R.id.botao_compartilhar).performClick();
		assertEquals(Intent.ACTION_CHOOSER, tela.getNextStartedActivity().getAction());
	}

	@Test
	public void pesquisaFiltraPorPrefixoEDevolveOEscolhido() {
		ActivityVersinho activity = iniciar();
		// Search is opened for a result, and the test builds PesquisarActivity itself from the
		// recorded intent.
		shadowOf(activity).clickMenuItem(R.id.action_search);
		ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PesquisarActivity.class.getName(), pedido.intent.getComponent().getClassName());

		PesquisarActivity pesquisa = Robolectric.buildActivity(PesquisarActivity.class, pedido.intent).setup().get();
		ListView lista = (ListView) pesquisa.findViewById(R.id.lista_versinhos);
		EditText texto = (EditText) pesquisa.findViewById(R.id.texto_pesquisa);
		// With an empty filter, the list holds every seeded verse.
		assertEquals(seed().size(), lista.getAdapter().getCount());

		String escolhido = seed().get(1);
		// The first four letters in upper case still match only the chosen verse, so matching
		// ignores case, and for this seed those four letters single it out.
		texto.setText(escolhido.substring(0, 4).toUpperCase());
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals(escolhido, lista.getAdapter().getItem(0));
		// Four letters taken from inside the verse match nothing, so only a prefix counts; text
		// longer than the verse matches nothing either.
		texto.setText(escolhido.substring(1, 5));
		assertEquals(0, lista.getAdapter().getCount());
		texto.setText(escolhido + " e mais");
		assertEquals(0, lista.getAdapter().getCount());

		texto.setText(escolhido.substring(0, 4));
		// Picking the first filtered row must finish the search with RESULT_OK.
		lista.performItemClick(null, 0, 0);
		assertTrue(pesquisa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pesquisa).getResultCode());
		while (mostrado(activity).equals(escolhido)) activity.findViewById(R.id.botao_proxima).performClick();
		// The search's result intent is handed back to the main activity by hand, which must then
		// show that verse and share it.
		shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(pesquisa).getResultIntent());
		assertEquals(escolhido, mostrado(activity));
		activity.findViewById(R.id.botao_compartilhar).performClick();
		Intent envio = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(escolhido + " #Versinhos", envio.getStringExtra(Intent.EXTRA_TEXT));

		// A fresh search screen must close from the action bar's home button.
		PesquisarActivity outra = Robolectric.buildActivity(PesquisarActivity.class, pedido.intent).setup().get();
		shadowOf(outra).clickMenuItem(android.R.id.home);
		assertTrue(outra.isFinishing());
	}
}
