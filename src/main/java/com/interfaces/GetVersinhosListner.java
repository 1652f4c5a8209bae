/*
 * A callback pair that delivers verse changes with a version, or delivers an error message.
 */
package com.interfaces;

import com.model.Versinho;

import java.util.ArrayList;

public interface GetVersinhosListner {
	void retornaDados(ArrayList<Versinho> adicionar, ArrayList<Versinho> alterar, ArrayList<Versinho> remover, String versao);
	void retornaErro(String erro);
}
