/*
 * Builds the polygon descriptions for the game's blocks: each factory method lays out the corner
 * points around a local origin, scaled by sizeFactor, then stores them with the placement
 * position. The block's object type comes from its colour through a single colour-to-type mapping.
 */
package zh.wang.android.game.BladeMaster;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import zh.wang.android.ObjFileParser.PolygonRawData;

public class BlockFactory {
	public static PolygonRawData createSquare(float pX, float pY, float sizeFactor, BLOCK_COLOR color) {
		PolygonRawData mObj = new PolygonRawData();
		List<Vector2> vertices = new ArrayList<Vector2>();
		
		// Corners sit 50 units from the origin on each axis, so the side length is 100 times
		// sizeFactor; for example, a sizeFactor of 2 gives corners at ±100 and a 200-wide square.
		vertices.add(new Vector2(-50 * sizeFactor, -50 * sizeFactor));
		vertices.add(new Vector2(50 * sizeFactor, -50 * sizeFactor));
		vertices.add(new Vector2(50 * sizeFactor, 50 * sizeFactor));
		vertices.add(new Vector2(-50 * sizeFactor, 50 * sizeFactor));
		
		mObj.setVertices(vertices);
		mObj.setpX(pX);
		mObj.setpY(pY);
		mObj.setObjType(getObjType(color));

		return mObj;
	}

	public static PolygonRawData createEquilateralTriangle(float pX, float pY, float sizeFactor, BLOCK_COLOR color) {

		PolygonRawData mObj = new PolygonRawData();
		List<Vector2> vertices = new ArrayList<Vector2>();

		vertices.add(new Vector2(-50 * sizeFactor, -50 * sizeFactor));
		vertices.add(new Vector2(50 * sizeFactor, -50 * sizeFactor));
		// The two base corners match the square's bottom edge, and the apex sits centred at x 0
		// and y 36.6 times sizeFactor.
		vertices.add(new Vector2(0, 36.6f * sizeFactor));

		mObj.setVertices(vertices);
		mObj.setpX(pX);
		mObj.setpY(pY);
		mObj.setObjType(getObjType(color));

		return mObj;
	}

	public enum BLOCK_COLOR {
		YELLOW, WHITE, GREEN
	}

	/**
	 * YELLOW becomes Target, WHITE becomes Untarget and GREEN becomes DoNotDrop; a null colour
	 * makes the enum switch throw a NullPointerException.
	 */
	private static PolygonRawData.ObjType getObjType(BLOCK_COLOR color) {
		PolygonRawData.ObjType objType = null;
		switch (color) {
		case YELLOW:
			objType = PolygonRawData.ObjType.Target;
			break;
		case WHITE:
			objType = PolygonRawData.ObjType.Untarget;
			break;
		case GREEN:
			objType = PolygonRawData.ObjType.DoNotDrop;
			break;
		default:
			break;
		}
		return objType;
	}
}
