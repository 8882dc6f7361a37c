/*
 * Keeps the jelly grid as squares indexed [x][y], with y growing downward. generate fills the grid
 * randomly until at least one group of two or more touching same-type squares exists, then
 * scatters ice. After squares are emptied, calcFallMovements and calcLefMovements record offsets
 * on each square, and applyFall moves squares by those offsets. fillSpaces may then drop a gift or
 * booster into a column's top gap, and endAnimation clears the move data. check, checkSolution and
 * solutions find connected same-type groups using the isProccess flags, which must be cleared
 * after each search.
 */
package com.galravo.jellypop;

import com.galravo.jellypop.Square.Type;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class Board {
	/**
	 * Indexed [x][y], column first; cells stay null until generate fills them.
	 */
	private Square[][] _squares;
	private LevelInfo _lvInfo;
	/**
	 * Remaining stock per gift index: index 0 starts at the level's gold count and indexes 1 to 5
	 * start at one each; fillSpaces draws from these.
	 */
	private int[] _lstGift;
	private int _nTotalGift;
	public int totalCell;
	
	public int row, col;
	private static List<Type> _lstNormalType;
	
	static{
		// Only these six types can start a match in check.
		_lstNormalType = Arrays.asList(Type.Type1, Type.Type2, Type.Type3, Type.Type4, Type.Type5, Type.Type6);
	}
	
	public Board(StateGame parent){
        row = 8;
        col = 8;
        _squares = new Square[col][row]; // 8x8 matrix of tiles
        _lstGift = new int[6];
	}
	
	public Square getSquare(int x, int y)
	{
		// Returns null off the board instead of throwing.
		if((x < 0) || (x > col - 1) || (y < 0) || (y > row- 1)) return null;
		
		return _squares[x][y];
	}
	
	public Square[][] getSquares()
	{
		return this._squares;
	}
	
	public void del (int i, int j) {
		_squares[i][j].setType(Type.sqEmpty);
	}
	
	/**
	 * Copies type, motion and ice state from (x1,y1) into (x,y); the source keeps its values until
	 * del clears its type.
	 */
	public void assignSquare(int x, int y, int x1, int y1) {
		_squares[x][y].setType(_squares[x1][y1].getType());
		_squares[x][y].origY = _squares[x1][y1].origY;
		_squares[x][y].origX = _squares[x1][y1].origX ;
		_squares[x][y].destY = _squares[x1][y1].destY;
		_squares[x][y].destX = _squares[x1][y1].destX;
		_squares[x][y].mustFall = _squares[x1][y1].mustFall;
		_squares[x][y].isIce = _squares[x1][y1].isIce;
	}
	public void generate(LevelInfo lvInfo) {
		// Rerolls the whole grid until solutions finds a group of at least two, so a new board
		// always has a move.
		for (;;) {
			boolean flg = false;
			this._lvInfo = lvInfo;
			if(col != this._lvInfo.nCol || row != this._lvInfo.nRow)
			{
				col = this._lvInfo.nCol;
				row = this._lvInfo.nRow;
				_squares = new Square[col][row];
			}
			_nTotalGift = 0;
			int i;
			
			// The gift total ends as 6 + nGold - 1, so nGold 3 gives 8.
			for(i = 0; i < _lstGift.length; i ++){
				_lstGift[i] = 1;
				_nTotalGift ++; 
			}
			_lstGift[0] = this._lvInfo.nGold;
			_nTotalGift += _lstGift[0] - 1;
			
			for (i = 0; i < col; i++) {
				for (int j = 0; j < row; j++) {
					int type = MathUtils.random(1, this._lvInfo.nType);

					_squares[i][j] = new Square(Square.numToType(type));
				}
			}
			if (solutions().size() < 2) {
				flg = true;
			}
			if(!flg) break; 
		}
		
		// With few ice cells, random cells are picked, skipping any already iced; index 10 on 8
		// columns gives x 2, y 1. This decrements lvInfo.nIce itself, so the passed level holds
		// zero ice afterwards.
		if(lvInfo.nIce < (col * row) / 2)
		{
			int totalCell = this.row * this.col;
			while(lvInfo.nIce != 0)
			{
				int rand = MathUtils.random(totalCell - 1);
				if(_squares[rand % col][rand / col].isIce) continue;
				this._squares[rand % col][rand / col].isIce = true;
				lvInfo.nIce--;
			}
		}else
		{
			// With many ice cells, the grid is swept with a coin flip per cell, repeating until
			// the count is used up.
			while(lvInfo.nIce != 0)
			{
				for (int i = 0; i < col; i++) {
					if(lvInfo.nIce == 0) break;
					for (int j = 0; j < row; j++) {
						if(lvInfo.nIce == 0) break;
						if(!_squares[i][j].isIce && MathUtils.randomBoolean())
						{
							this._squares[i][j].isIce = true;
							lvInfo.nIce--;
						}
					}				
				}
			}
		}
        
	}
	
	/**
	 * True when a fully empty column has a non-empty column anywhere to its right.
	 */
	public boolean haveLeftMovements() {
		boolean colEmpty2 = false;
		for (int x = 0; x < col; x++) {
			boolean colEmpty = true;
			for (int y = row -1; y >= 0; y --) {
				if (! _squares[x][y].equals(Square.Type.sqEmpty)) {
					colEmpty = false;
					if (colEmpty2) {
						return true;
					}
				}
			}
			if (colEmpty) {
				colEmpty2 = true;
			}
		}
		return false; 
	}
	
	public void calcFallMovements() {
		for (int x = 0; x < col; x++) {
			int fallCount = 0;

			// Scans bottom-up. fallCount is the number of empty cells below since the last blocked
			// square, which stays put and keeps squares above it from falling past it. For
			// example, if y=7 and y=6 are empty and y=5 is filled, that square gets destY 2 and
			// lands at y=7.
			for (int y = row -1; y >= 0; y --) {
				if (_squares[x][y].equals(Square.Type.sqEmpty)) {
					fallCount ++;
				}else if(_squares[x][y].nBlockLevel > 0)
				{
					fallCount = 0;
				}else {
					if (fallCount > 0) {
						if (fallCount > 0) {
							_squares[x][y].mustFall = true;
							_squares[x][y].origY =y;
							_squares[x][y].origX = x;
							_squares[x][y].destY = fallCount;
							_squares[x][y].destX = 0;
						}
					}					
				}
			}
		}
	}
	
	public void calcLefMovements() {
		// Negative count of the empty columns seen so far; each square in a later column gets it
		// as destX. If column 2 is empty, column 3 shifts by -1.
		int fallLeft = 0;
		for (int x = 0; x < col; x++) {
			boolean colEmpty = true;
			for (int y = row -1; y >= 0; y --) {
				if (! _squares[x][y].equals(Square.Type.sqEmpty)) {
					colEmpty = false;
				}
				if (fallLeft < 0) {
					if (! _squares[x][y].equals(Square.Type.sqEmpty)) {
						if (fallLeft < 0) {
							_squares[x][y].mustFall = true;
							_squares[x][y].origY =y;
							_squares[x][y].origX = x;
							_squares[x][y].destY = 0;
							_squares[x][y].destX = fallLeft;
						}
					}
				}
			}
			if (colEmpty) {
				fallLeft --;
			}
		}
	}
	
	public void applyFall() {
		for (int x = 0; x < col; x++) {
			// destX and destY are offsets. Because rows run bottom-up and columns left to right,
			// each destination has already been visited, so a moved square, which copies mustFall
			// and its offsets, is not moved twice.
			for (int y = row -1; y >= 0; y --) {
				if ((_squares[x][y].mustFall) && (_squares[x][y].destY > 0 || _squares[x][y].destX < 0)) {
					int y0 = _squares[x][y].destY;
					int x0 = _squares[x][y].destX;
					assignSquare(x + x0, y + y0, x, y);
					del(x,y);
				}
			}
		}
	}
	
	public void fillSpaces() {
		for (int x = 0; x < col; x++) {
			// Counts the empty cells at the top of the column; a new item goes into the lowest of
			// them.
			int jumps = 0;
			for (int y = 0; y < row; y ++) {
				if(!_squares[x][y].equals(Square.Type.sqEmpty)) break;
				jumps ++;
			}
				
			int resultGift = -1;
			// Skips full and fully empty columns; a 1 in 3 chance then draws a gift index that
			// still has stock.
			if (jumps > 0 && jumps < row && this._nTotalGift > 0) {
				if(MathUtils.random(1, 3) == 1){
					while(true){
						int gift = MathUtils.random(0, 5);
						if(this._lstGift[gift] <= 0) continue;
						if(gift == 1){
							this._lstGift[gift] -= 1;
							this._nTotalGift -= 1;
							if(MathUtils.random(1, this._lvInfo.nRateGift) == 1){
								resultGift = gift;
							}
							break;
						}else if(gift == 0){
							this._lstGift[gift] -= 1;
							this._nTotalGift -= 1;
							if(MathUtils.randomBoolean()) resultGift = gift;
							break;
						}else
						{
							// Any booster index clears all four booster counts, so at most one
							// booster is drawn per generate.
							this._lstGift[2] = this._lstGift[3] = this._lstGift[4] = this._lstGift[5] = 0;
							this._nTotalGift -= 4;
							if(MathUtils.random(1, this._lvInfo.nRateBooster) == 1){
								resultGift = gift;
							}
							break;
						}
					}
					
					if(resultGift >= 0){
						// The index plus 7 selects the gift type; origY -1 starts the item above
						// the board so it falls jumps rows.
						_squares[x][jumps - 1].setType(Square.numToType(resultGift + 7));
						_squares[x][jumps - 1].mustFall = true;
						_squares[x][jumps - 1].origY = -1;
						_squares[x][jumps - 1].destY = jumps;
						_squares[x][jumps - 1].isIce = false;
					}
				}
			}
		}
	}
	
	/**
	 * Scratch queue for check; ArrayBlockingQueue.add throws IllegalStateException once 100
	 * coordinates are pending.
	 */
	Queue<Coord> openQueue = new ArrayBlockingQueue<Coord>(100);
	/**
	 * Neighbour offsets are up, down, right and left, with y growing downward.
	 */
	int[] dX = {0, 0, +1, -1};
	int[] dY = {-1, +1, 0, 0};
	
	/**
	 * Breadth-first flood fill from pos over same-type neighbours. Returns an empty match for an
	 * already visited or non-normal square, and leaves isProccess set for the caller to clear.
	 */
	public Match check(Coord pos) {
		Match matches = new Match();
		if((_squares[pos.x][pos.y].isProccess) || !isNormalCell(_squares[pos.x][pos.y].getType())) return matches;
		openQueue.clear();
		openQueue.add(pos);
		_squares[pos.x][pos.y].isProccess = true;
		Type type = _squares[pos.x][pos.y]
				.getType();

		matches.add(pos);

		while (!openQueue.isEmpty()) {
			Coord curNode = openQueue.poll();

			for (int i = 0; i < 4; i++) {
				Coord tempNode = new Coord(curNode.x + dX[i], curNode.y
						+ dY[i]);

				// Runs at most once per neighbour, because marking isProccess makes the condition
				// false.
				while ( (tempNode.x >= 0) && (tempNode.x < col)
						&& (tempNode.y >= 0) && (tempNode.y < row)
						&& (!_squares[tempNode.x][tempNode.y].isProccess)
						&& (_squares[tempNode.x][tempNode.y]
								.equals(type))) {
					_squares[tempNode.x][tempNode.y].isProccess = true;
					matches.add(tempNode);
					openQueue.add(tempNode);
				}
			}
		}

		return matches;
	}
	
	public Match checkSolution(Coord pos)
	{
		Match m = check(pos);
		for (int x = 0; x < col; x++) {
			for (int y = 0; y < row; y++) {
				_squares[x][y].isProccess = false;
			}
		}
		return m;
	}
	
	public static boolean isNormalCell(Type type)
	{
		return _lstNormalType.contains(type);
	}
	
	public boolean checkAllowSelect(int x, int y)
	{
		if(_squares[x][y].equals(Type.Hole) || _squares[x][y].nBlockLevel > 0 || _squares[x][y].equals(Type.sqEmpty)) return false;
		return true;
	}

	public void refreshBoard() {

	}
	
	/**
	 * Keeps the latest group of two or more. After each hit, a 1 in 4 chance stops the scan, so
	 * the group returned varies. Flags stay set during the scan, so each group is filled only
	 * once. Returns an empty Match when nothing connects.
	 */
	public Match solutions() {
		Match mm = new Match();
		Match t_mm;

		boolean isBreak = false;

		for (int x = 0; x < col && ! isBreak; x++) {
			for (int y = 0; y < row && ! isBreak; y++) {
				if(checkAllowSelect(x, y))
				{
					t_mm = check(new Coord(x, y));
					if (t_mm.size() >= 2) {
						mm = t_mm;
						if (MathUtils.random(1, 4) == 1) {
							isBreak = true;
						}
					}
				}
			}
		}
		
		for (int x = 0; x < col; x++) {
			for (int y = 0; y < row; y++) {
				_squares[x][y].isProccess = false;
			}
		}
		
		return mm;
	}
	
	//After finish update state
	public void endAnimation()
	{
		// Makes each square's origin its own cell and clears its offsets so the next movement pass
		// starts clean.
		for (int x = 0; x < col; x++) {
			for (int y = 0; y < row; y++) {
				_squares[x][y].mustFall = false;
				_squares[x][y].origY = y;
				_squares[x][y].origX = x;
				_squares[x][y].destY = 0;
				_squares[x][y].destX = 0;
				_squares[x][y].isProccess = false;
			}
		}
	}
	
	/**
	 * Same reset as endAnimation, but mustFall keeps its value.
	 */
	public void endAnimation2()
	{
		for (int x = 0; x < col; x++) {
			for (int y = 0; y < row; y++) {
				_squares[x][y].origY = y;
				_squares[x][y].origX = x;
				_squares[x][y].destY = 0;
				_squares[x][y].destX = 0;
				_squares[x][y].isProccess = false;
			}
		}
	}
}
