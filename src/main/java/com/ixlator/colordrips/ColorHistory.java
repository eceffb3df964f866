/*
 * Keeps an undo history of string states. push appends an entry and moves the cursor to it, undo
 * steps the cursor back, and save and restore keep the list and cursor in SharedPreferences under
 * keys numbered from zero. reset or restore must run before any other call, because only they
 * create the list.
 */
package com.ixlator.colordrips;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorHistory {
	private ArrayList history;
	private int position;
	
	public void reset() {
		position=0;
		history=new ArrayList(30);
	}
	
	public void save(SharedPreferences.Editor map) {
		map.putInt("cc_history_items_count", history.size());
		map.putInt("cc_history_current_pos", this.position);
		int i=0;
		Iterator it = history.iterator();
		while (it.hasNext()){
			map.putString("cc_history_item"+i,(String) it.next());
			i++;
		}
	}
	
	public void restore(SharedPreferences map){
		int count = map.getInt("cc_history_items_count", 0);
		position = map.getInt("cc_history_current_pos", 0);
		
		history = new ArrayList(count);
		
		for (int i=0; i < count; i++){
			history.add(map.getString("cc_history_item"+i, null));
		}
	}
	
	public void push(String obj) {
		// When undo has moved the cursor back, the entries after it are removed from the end down.
		// For example, with size 5 and position 2, indices 4 and 3 are dropped and the new entry
		// becomes index 3.
		if (position < (history.size()-1)) {
			//If we stepped back in time then we need to wipe out all the future changes.
			for (int i=history.size()-1; i > position; i--){
				history.remove(i);
			}
			
		}
		history.add(obj);
		position = history.size()-1;
	}
	
	public String undo() {
		if (position <= 0){
			return null;
		} else {
			position--;
			return (String) history.get(position);
		}
	}
	public boolean canUndo(){
		if (position <= 0) {
			return false;
		} else {
			return true;
		}
	}
	public String current() {
		return (String) history.get(position);
	}
	
	public String first(){
		position=0;
		return (String) history.get(position);
	}
	
}
