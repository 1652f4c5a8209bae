package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.com.sylanix.iversinho.R;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the tests and the start: the emulated device knows the cow clip, the
 * connection can be turned off, and the service address points at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

	protected Context app;

	@Before
	public void prepararHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.cow),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		try (ServerSocket fechado = new ServerSocket(0)) {
			apontarServico(fechado.getLocalPort());
		}
	}

	/** Points the sync at a loopback port; a closed one makes it fail at once. */
	protected static void apontarServico(int porta) {
		System.setProperty("versinhos.url", "http://127.0.0.1:" + porta + "/mws.php?getCantadas=&ultima=");
	}

	protected void conectar(boolean conectado) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State estado = conectado ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detalhe = conectado ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		for (int tipo = 0; tipo <= 1; tipo++) {
			shadowOf(cm).setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(detalhe, tipo, 0, true, estado));
		}
	}

	/** Starts the launcher activity as the host does and waits for the start's sync to end. */
	protected ActivityVersinho iniciar() {
		ActivityVersinho activity = Robolectric.buildActivity(ActivityVersinho.class).setup().get();
		esperarSincronizacao();
		return activity;
	}

	/**
	 * A running sync shows its progress dialog until onPostExecute: lets its background thread
	 * finish and runs what it posts to the main thread.
	 */
	protected static void esperarSincronizacao() {
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected String versaoBanco() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("versaoBanco", null);
	}
}
