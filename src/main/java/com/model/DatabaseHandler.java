/*
 * Wraps one SQLite table of verses, each row holding an autoincrement id and a text. It offers
 * insert, lookup by id, full listing, count, update and delete for Versinho objects. Each method
 * opens the database itself through SQLiteOpenHelper, and several close it before returning.
 */
package com.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper

{

	private static final int VERSAO_BANCO = 1;
	private static final String NOME_BANCO = "versinhos";
	private static final String TABELA_VERSO = "verso";
	private static final String ID = "id";
	private static final String VERSO = "conteudo_verso";

	public DatabaseHandler(Context context) {
		super(context, NOME_BANCO, null, VERSAO_BANCO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, making the id the autoincrement
		// primary key and conteudo_verso a TEXT column.
		String CRIAR_TABELA_VERSO = "CREATE TABLE " + TABELA_VERSO + "("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + VERSO + " TEXT"				
				 + ")";
		db.execSQL(CRIAR_TABELA_VERSO);
	}

	@Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

	 {

	 }



	public void adicionar(Versinho verso) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		// Only the text is written. The id is generated by the table, so any id set on the object
		// is ignored.
		values.put(VERSO, verso.getVerso());
		
		

		db.insert(TABELA_VERSO, null, values);


		db.close();

	}


	public Versinho getVersoPorId(int id) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABELA_VERSO, new String[] { ID, VERSO }, ID

		+ "=?", new String[] { String.valueOf(id) }, null, null, null, null);

		if (cursor != null)

		cursor.moveToFirst();

		// Uses the first matching row: column 0 is the id, read as text and parsed, and column 1
		// is the verse.
		Versinho versinho = new Versinho(Integer.parseInt(cursor.getString(0)),

		cursor.getString(1));

		cursor.close();

		return versinho;
	}


	public List<Versinho> getTodosOsVersinhos()

	{

	List<Versinho> versinhos = new ArrayList<Versinho>();


	String selectQuery = "SELECT * FROM " + TABELA_VERSO;

	SQLiteDatabase db = this.getWritableDatabase();
	Cursor cursor = db.rawQuery(selectQuery, null);


	// An empty table gives an empty list, not null.
	if (cursor != null && cursor.getCount() > 0){
		if (cursor.moveToFirst()){
			do {

				Versinho verso = new Versinho();
				// SELECT * returns columns in table order, so the id comes first and the text
				// second.
				verso.setId(Integer.parseInt(cursor.getString(0)));
				verso.setVerso(cursor.getString(1));
				 
				 
				versinhos.add(verso);

			} while (cursor.moveToNext());

		}
	}

	cursor.close();
	db.close();
	return versinhos;
	}
	

	public int getCountVersinhos() {

		String countQuery = "SELECT  * FROM " + TABELA_VERSO;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, null);

		// The count is the number of rows in a cursor over the whole table.
		int qtd = cursor.getCount();

		cursor.close();
		
		db.close();


		return qtd;

	}
	

	public int atualizar(Versinho versinho) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(VERSO, versinho.getVerso());


		// Matches on id, so the object must carry its row id. Returns the number of rows changed,
		// which is 0 when no row has that id.
		return db.update(TABELA_VERSO, values, ID + " = ?",

		new String[] { String.valueOf(versinho.getId()) });

	}
	

	public void excluirTodasOsVersinho(List<Versinho> versinhos) {
		
		 // Opens and closes the database once for each entry.
		 for (Versinho versinho : versinhos) {
			 
			 SQLiteDatabase db = this.getWritableDatabase();

			 db.delete(TABELA_VERSO, ID + " = ?",

			 new String[] { String.valueOf(versinho.getId()) });

			 db.close();
		}

	}
	
	public void excluirVersinho(Versinho versinho) {				
		 try{
			 SQLiteDatabase db = this.getWritableDatabase();

			 db.delete(TABELA_VERSO, ID + " = ?",

			 new String[] { String.valueOf(versinho.getId()) });
			 
			 db.close();
		 }
		 catch (IllegalStateException e){
			 
		 }

	}
}
