package com.galravo.jellypop;

import java.util.Arrays;
import java.util.List;

/**
 * One board cell: its kind plus the fall and shift bookkeeping the board uses to animate it.
 */
public class Square {
	
	// Loai sub blocks thuong
	private static List<Type> _lstNormalType = Arrays.asList(Type.Type1, Type.Type2, Type.Type3, Type.Type4, Type.Type5);
	
	public enum Type {
		sqEmpty, 	// ô rỗng

		// CÁC ô  chứa đá (Sub Block)
		Type1,		// đá cấp 1
		Type2,		// đá cấp 2
		Type3,		// đá cấp 3
		Type4,		// đá cấp 4
		Type5,		// đá cấp 5
		Type6,		// đá cấp 6
	
		// CÁC VẬT PHẨM ĐẶC BIỆT ( Special Sub Blocks)
		Hole,		// Hố sâu
		Gold, 		// đá vàng
		Gift,		// Hộp quà
		ThunderV,	// Sét dọc
		ThunderH, 	// Sét ngang
		Boom,		// Bom nổ
		Axe, 		// Rìu
	};
	private Type _type;
	public boolean mustFall;
	public int origY;			// Vị trí y ban đầu của ô
	public int destY;

	public boolean isIce;
	public int nBlockLevel;
	public int destX;
	public int origX;
	
	public int _shakeIndex = 0;
	
	public boolean isProccess;
	
	public Square(Type type) {
		_type = type;
		mustFall = false;
		nBlockLevel = 0;
		destX= 0 ;
		isProccess = false;
	}
	/**
	 * Copies type, vertical positions, fall flag and level only. The ice flag, X positions, shake
	 * index and processing flag start fresh.
	 */
	public Square(Square other) {
		_type = other._type;
		origY = other.origY;
		destY = other.destY;
		mustFall = other.mustFall;		
		nBlockLevel=other.nBlockLevel;
		destX= 0 ;
		isProccess = false;
	}
	
	// ======== Set or get type of block ======
	public Type getType() {
		return _type;
	}
	public void setType(Type type) {
		_type = type;
	}
	//======== Check type of block ======
	public boolean equals( Square other) {
		return (other._type == _type);
	}

	public boolean equals( Type type ){
		return (type == _type);
	}
	
	/**
	 * Level codes 7 to 13 map to special items. Codes outside 0 to 13 become empty.
	 */
	public static Type numToType(int numlevel) {
		Type type;
		switch (numlevel) {
			case 0: 	type = Type.sqEmpty; break;		// ô trống
			case 1: 	type = Type.Type1; break;			// kiểu 1
			case 2: 	type = Type.Type2; break;			// kiểu 2
			case 3: 	type = Type.Type3; break;			// kiểu 3
			case 4: 	type = Type.Type4; break;			// kiểu 4
			case 5: 	type = Type.Type5; break;			// kiểu 5
			case 6: 	type = Type.Type6; break;			// kiểu 6
			case 7: 	type = Type.Gold; break;
			case 8: 	type = Type.Gift; break;
			case 9: 	type = Type.ThunderV; break;
			case 10: 	type = Type.ThunderH; break;
			case 11: 	type = Type.Boom; break;
			case 12: 	type = Type.Axe; break;
			case 13: 	type = Type.Hole; break;
			default: 	type = Type.sqEmpty; break;
		}
		return type;
	}
	/**
	 * This is not the inverse of numToType: every special item and Hole map to 0, the same as
	 * empty.
	 */
	public static int typeToNumber(Type type) {
		int possible;
		switch (type) {
			case sqEmpty: 	possible = 0; break;		// ô trống
			case Type1: 	possible = 1; break;		// kiểu 1
			case Type2: 	possible = 2; break;		// kiểu 2
			case Type3: 	possible = 3; break;		// kiểu 3
			case Type4: 	possible = 4; break;		// kiểu 4
			case Type5: 	possible = 5; break;		// kiểu 5
			case Type6: 	possible = 6; break;		// kiểu 6

		default: 	possible = 0; break;
		}
		return possible;
	}
	public boolean isEmpty(){
		return _type == Type.sqEmpty;
	}
	public String getStringType() {
		// Ice cells get the suffix "2" appended to the enum name, for example "Type3" becomes
		// "Type32".
		return (isIce)? _type.toString() + "2":_type.toString();
	}
	/**
	 * Type6 is not counted as normal.
	 */
	public static boolean isNormalCell(Type type) {
		return _lstNormalType.contains(type);
	}
	public boolean isFallType() {
		// True for Type6 and every special item, including Hole, but false for Type1 to Type5 and
		// for empty.
		return !isNormalCell(_type) && _type != Type.sqEmpty;
	}

}
