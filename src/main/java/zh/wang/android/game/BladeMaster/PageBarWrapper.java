/*
 * Draws a row of page-indicator dots and enlarges the one for the current page. The constructor
 * works out the dot positions, onLoadResource creates the dot texture, and onLoadScene builds and
 * attaches the sprites, so calls must follow that order. The atlas is exposed through its getter
 * and is not loaded into a texture manager here.
 */
package zh.wang.android.game.BladeMaster;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PageBarWrapper {
	
	private Context context;
	private int page;
	private Scene mScene;
	
	private List<Sprite> spriteList;
	private List<Vector2> positionList;
	private TextureRegion mTextureRegionBlankPoint;
	private BitmapTextureAtlas mBitmapTextureAtlasPageBar;
	
	
	public PageBarWrapper(int page, Context context, float x, float y , float endX, float y2, Scene s) {
		
		this.mScene = s;
		this.context = context;
		spriteList = new ArrayList<Sprite>();
		positionList = new ArrayList<Vector2>();
		this.page = page;
		
		// The span is divided by the page count, and the first dot starts at x. For example, x
		// 100, endX 400 and 3 pages give dots at 100, 200 and 300, so endX itself is never
		// reached.
		float padding = (endX - x) / page;
		for(int i = 0; i < page; i++) {
			positionList.add(new Vector2(x + padding * i, y));
		}
		
	}

	public BitmapTextureAtlas getmBitmapTextureAtlasPageBar() {
		return mBitmapTextureAtlasPageBar;
	}
	
	public void onLoadResource() {
		
		mBitmapTextureAtlasPageBar = new BitmapTextureAtlas(32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// point
		mTextureRegionBlankPoint = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasPageBar,
				context, "blank_point.png", 0, 0);
	}
	
	public void onLoadScene() {
		
		// The list is rebuilt on each call, so any earlier sprites stay attached to the scene but
		// are no longer tracked by reset.
		spriteList = new ArrayList<Sprite>();
		
		for(int i = 0; i < page; i++) {
			spriteList.add(new Sprite(positionList.get(i).x, positionList.get(i).y, mTextureRegionBlankPoint));
		}
		
		// The first dot starts enlarged to 1.5; a page count of zero makes this get(0) throw an
		// IndexOutOfBoundsException.
		spriteList.get(0).setScale(1.5f);
		
		for(int i = 0; i < page; i++) {
			mScene.attachChild(spriteList.get(i));
		}
		
	}
	
	/**
	 * Every dot is shrunk back to scale 1 before the chosen one is enlarged, so exactly one dot
	 * stands out. pageIndex must lie between 0 and page minus 1, and the method must run after
	 * onLoadScene.
	 */
	public void reset(int pageIndex) {
		
		Iterator<Sprite> spriteListI = spriteList.iterator();
		
		while(spriteListI.hasNext()) {
			spriteListI.next().setScale(1f);
		}
		
		spriteList.get(pageIndex).setScale(1.5f);
		
	}

}
