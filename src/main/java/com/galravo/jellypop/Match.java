/*
 * A list of board coordinates forming one match, with a membership test, a middle element and a
 * readable dump.
 */
package com.galravo.jellypop;

import java.util.ArrayList;

public class Match extends ArrayList<Coord> {
	private static final long serialVersionUID = 1L;

	public boolean isMatched(Coord c){
		for (Coord child: this) {
			// Compares with Coord.equals, so the result follows how Coord defines equality.
			if (child.equals(c)) {
				return true;
			}
		}
		return false;
	}
	
	
	public Coord getMidSquare(){
		if(this.size()>0){
			// Index size/2: 3 entries give index 1, 4 give index 2.
			return this.get(this.size()/2);
		}else
			return null;
	}

	public String toString(){
		String string = new String("Matches: ");

		for (int i=0; i<this.size();i++) {
			// Pairs are joined with no separator between them.
			string += new String
				("(" + this.get(i).x + ", " + this.get(i).y + ")");
		}

		return string;
	}
}
