/*
 * Holds one polygon: its vertices, the face-order indices that reorder them, a type taken from its
 * name, and a center point. setName maps name substrings to an ObjType and, in MINDSEYE mode,
 * marks every object whose name lacks the block marker as a ghost. After vertices and orders are
 * added, arrange rebases the indices, reorders the vertices and moves them so their average sits
 * at the origin, keeping that average as the position.
 */
package zh.wang.android.ObjFileParser;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zh.wang.android.game.BladeMaster.MainActivity;

public class PolygonRawData {
	// polygon center
	float center_pX = 0.0f;
	float center_pY = 0.0f;
	// polygon vertices
	List<Vector2> vertices = new ArrayList<Vector2>();

	String name;

	public float getpX() {
		return center_pX;
	}

	public void setpX(float pX) {
		this.center_pX = pX;
	}

	public float getpY() {
		return center_pY;
	}

	public void setpY(float pY) {
		this.center_pY = pY;
	}

	public void setVertices(List<Vector2> vertices) {
		this.vertices = vertices;
	}

	public void addVertice(Vector2 vector) {
		vertices.add(vector);
	}

	public void setName(String name) {
		this.name = name;
		// The checks run in sequence, so a name holding several markers takes the type of the last
		// match; the first four also replace the name with a short label, while the rest keep the
		// full name.
		if (name.contains("02block")) {
			this.name = "block";
			objType = ObjType.Block;
		}
		if (name.contains("01target")) {
			this.name = "target";
			objType = ObjType.Target;
		}
		if (name.contains("03untarget")) {
			this.name = "untarget";
			objType = ObjType.Untarget;
		}
		if (name.contains("04donotdrop")) {
			this.name = "donotdrop";
			objType = ObjType.DoNotDrop;
		}
		if (name.contains("05changetype")) {
			this.name = name;
			objType = ObjType.ChangeType;
		}
		if (name.contains("06changedtype")) {
			this.name = name;
			objType = ObjType.ChangedType;
		}
		if (name.contains("07floating")) {
			this.name = name;
			objType = ObjType.Floating;
		}
		if (name.contains("08blockm")) {
			this.name = name;
			objType = ObjType.BlockM;
		}
		if (name.contains("09ice")) {
			this.name = name;
			objType = ObjType.ICE;
		}
		
		// Outside MINDSEYE mode, the ghost flag keeps whatever value it already had.
		if (MainActivity.sGameMode == MainActivity.GAMEMODE.MINDSEYE) {
			if (!name.contains("02block")) {
				isGhostBlock = true;
			}
			else{
				isGhostBlock = false;
			}
		}
	}

	public enum ObjType {
		Block, Target, Untarget, DoNotDrop, ChangeType, ChangedType, Floating, BlockM, ICE,
	}
	
	public boolean isGhostBlock;

	ObjType objType;
	List<Integer> orderList = new ArrayList<Integer>();

	public ObjType getObjType() {
		return objType;
	}

	public void setObjType(ObjType objType) {
		this.objType = objType;
	}

	public void addOrder(int order) {
		orderList.add(order);
	}

	public void arrange(boolean needReverse) {
		// shift the orderList
		if (orderList.get(0) > 1) {
			int subValue = orderList.get(0) - 1;
			for (int i = 0; i < orderList.size(); i++) {
				orderList.set(i, orderList.get(i) - subValue);
			}
		}
		// Filler vectors size the list to the vertex count so that set can place vertices; the
		// i-th order gives the 1-based vertex that goes to slot i.
		List<Vector2> _vertices = new ArrayList<Vector2>(vertices.size());
		for (int i = 0; i < vertices.size(); i++) {
			_vertices.add(new Vector2());
		}
		for (int i = 0; i < orderList.size(); i++) {
			_vertices.set(i, vertices.get(orderList.get(i) - 1));
		}
		vertices = _vertices;
		int n = vertices.size();
		// The center is the plain vertex average: (0,0),(4,0),(4,2),(0,2) gives (2,1), and each
		// vertex then becomes an offset from it.
		for (int i = 0; i < vertices.size(); i++) {
			center_pX += (vertices.get(i).x / n);
			center_pY += (vertices.get(i).y / n);
		}

		for (int i = 0; i < vertices.size(); i++) {
			vertices.get(i).x -= center_pX;
			vertices.get(i).y -= center_pY;
		}

		if (needReverse) {
			Collections.reverse(vertices);
		}

	}

	public List<Vector2> getVertices() {
		return vertices;
	}

	public String getName() {
		return name;
	}

}
