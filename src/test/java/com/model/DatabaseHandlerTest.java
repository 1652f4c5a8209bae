/*
 * On the table the app seeds at start, checks that getVersoPorId returns the same id and text as
 * the listed verse, and that excluirTodasOsVersinho on the first two listed verses removes exactly
 * those two.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.activity.AppTeste;

import java.util.List;

import org.junit.Test;

public class DatabaseHandlerTest extends AppTeste {

	@Test
	public void buscaPorIdEExcluiOsVersosGuardadosPeloApp() {
		iniciar();
		DatabaseHandler db = new DatabaseHandler(app);
		List<Versinho> guardados = db.getTodosOsVersinhos();
		// Needs at least three seeded verses.
		Versinho terceiro = guardados.get(2);

		Versinho lido = db.getVersoPorId(terceiro.getId());
		assertEquals(terceiro.getId(), lido.getId());
		assertEquals(terceiro.getVerso(), lido.getVerso());

		db.excluirTodasOsVersinho(guardados.subList(0, 2));
		List<Versinho> restantes = db.getTodosOsVersinhos();
		assertEquals(guardados.size() - 2, restantes.size());
		for (Versinho v : restantes) {
			assertFalse(v.getId() == guardados.get(0).getId() || v.getId() == guardados.get(1).getId());
		}
	}
}
