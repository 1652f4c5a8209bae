/*
 * Holds one verse row: the id assigned by the database and the verse text. The id stays 0 until it
 * is set, and it is the key used for update and delete.
 */
package com.model;

public class Versinho {

	private int id;
	
    private String verso;
    
    public Versinho() {    	
    }
    
    public Versinho(int id) {
    	this.id = id;
    }    
 
    public Versinho(String verso){
        this.verso = verso;
    }
 
    public Versinho(int id, String verso){
    	this.id = id;
        this.verso = verso;
    }
    
    public int getId(){
        return this.id;
    }
 
    public void setId(int id){        
    	this.id = id;
    }
    
    public String getVerso(){
        return this.verso;
    }
 
    public void setVerso(String verso){
        this.verso = verso;
    }    
}
