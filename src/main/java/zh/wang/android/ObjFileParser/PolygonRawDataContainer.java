/*
 * Collects the parsed polygons of one level together with its slice limits and three star rates.
 * The reader appends objects as it meets them and calls arrange at the end, which sorts them by
 * name with the case-sensitive String.compareTo, so "block" comes before "target".
 */
package zh.wang.android.ObjFileParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PolygonRawDataContainer {
	List<PolygonRawData> objList = new ArrayList<PolygonRawData>();
	public int star1Rate;
	public int star2Rate;
	public int star3Rate;
	public List<PolygonRawData> getObjList() {
		return objList;
	}

	public void add(PolygonRawData obj) {
		objList.add(obj);
	}

	public void arrange() {
		Comparator<PolygonRawData> comparator = new Comparator<PolygonRawData>() {
			public int compare(PolygonRawData lhs, PolygonRawData rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		};
		Collections.sort(objList, comparator);
	}

	public int sliceRemain;

	public int getSliceRemain() {
		return sliceRemain;
	}

	public void setSliceRemain(int sliceRemain) {
		this.sliceRemain = sliceRemain;
	}

	public int sliceRemainHard;

	public int getSliceRemainHard() {
		return sliceRemainHard;
	}

	public void setSliceRemainHard(int sliceRemainHard) {
		this.sliceRemainHard = sliceRemainHard;
	}

}
