/*
 * Loads a level description from an Android asset into a PolygonRawDataContainer. readAssetsFile
 * splits each line on single spaces and dispatches on the first token. An "o" line passes the same
 * reader to readObj, which consumes that object's vertex and face lines and then returns, so the
 * outer loop resumes after them. The other keys set slice counts and star rates. Once the stream
 * ends, the objects are sorted by name.
 */
package zh.wang.android.ObjFileParser;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ObjFileReader {
	public PolygonRawDataContainer readAssetsFile(String fileName,
			Context context) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = context.getAssets().open(fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		PolygonRawDataContainer dataContainer = new PolygonRawDataContainer();
		// An exception here, including a key with no value after it, is printed and ends the scan;
		// objects parsed so far are still sorted and returned.
		try {

			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] array = line.split(" ");
				if (array[0].equals("o")) {
					dataContainer.add(readObj(array[1], reader));
				}
				if (array[0].equals("p")) {
					dataContainer.setSliceRemain(Integer.parseInt(array[1]));
				}
				if (array[0].equals("1star")) {
					dataContainer.star1Rate = Integer.parseInt(array[1]);
				}
				if (array[0].equals("2star")) {
					dataContainer.star2Rate = Integer.parseInt(array[1]);
				}
				if (array[0].equals("3star")) {
					dataContainer.star3Rate = Integer.parseInt(array[1]);
				}
				if (array[0].equals("p_hard")) {
					dataContainer.setSliceRemainHard(Integer.parseInt(array[1]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		dataContainer.arrange();
		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return dataContainer;
	}

	/**
	 * A five-token face line takes its four indices as the order, and the result is reversed;
	 * three-token face lines each add the next sequential index and stop once one has been added
	 * per vertex read.
	 */
	private PolygonRawData readObj(String objName, BufferedReader bufferedReader) {
		int order = 1;
		PolygonRawData obj = new PolygonRawData();
		String line;
		int n = 0;
		obj.setName(objName);
		try {
			while ((line = bufferedReader.readLine()) != null) {
				String[] array = line.split(" ");
				if (array[0].equals("v")) {
					// flip the y axis
					obj.addVertice(new Vector2(Float.parseFloat(array[1]),
							800.0f
									- Float.parseFloat(array[2])));
					// Y is mirrored against 800, so a file y of 100 becomes 700; n counts the
					// vertices that the three-token face lines later count down.
					n++;
				}
				if (array[0].equals("f")) {
					if (array.length == 5) {
						for (int i = 1; i < array.length; i++) {
							obj.addOrder(Integer.parseInt(array[i]));
						}
						obj.arrange(true);
						return obj;
					} else if (array.length == 3) {
						obj.addOrder(order++);
						n--;
						if (n == 0) {
							obj.arrange(false);
							return obj;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
