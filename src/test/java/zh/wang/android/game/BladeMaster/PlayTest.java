/*
 * Robolectric tests that play the game through GameDriver taps, drags, Back presses and simulated
 * seconds, then check scenes, on-screen labels and the stage database. They cover the basic stage
 * select page (its 48 icons, locked taps, paging by drags and Back), cutting basic stage one
 * through to the game-over board and its saved stars, the buttons on that board, and the pause
 * menu. The two helpers find the icons by their 100x100 size and tell them apart by where their
 * texture region sits in the atlas. GameScene.CURRENT_STAGE is a static field, so the stage a test
 * moves to stays set for any later code in the same process.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zh.wang.android.DataBaseUtils.DatabaseOperator;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** The 48 stage icons (100x100 sprites) in the order they were laid out. */
	private static List<Sprite> stageIcons(StageSelectScene scene) {
		List<Sprite> icons = new ArrayList<Sprite>();
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity child = scene.getChild(i);
			// Only children that are Sprites exactly 100 by 100 are kept, and in getChild order,
			// so index 0 is the first such sprite attached; any other 100x100 sprite on the scene
			// would be counted too and shift every index.
			if (child instanceof Sprite && ((Sprite) child).getWidth() == 100 && ((Sprite) child).getHeight() == 100) {
				icons.add((Sprite) child);
			}
		}
		return icons;
	}

	/** Where an icon's image sits in the stage select atlas: 0 stars at (0,0), locked at (290,290). */
	private static String image(Sprite icon) {
		// The region's atlas offset is joined as "x,y", so an icon's image can be checked with one
		// string compare instead of by texture object.
		return icon.getTextureRegion().getX() + "," + icon.getTextureRegion().getY();
	}

	@Test
	public void stageSelectShowsTheDatabaseAndPagesAndBackLeadsHome() throws Exception {
		GameDriver game = GameDriver.start();
		game.openBasicStageSelect();
		StageSelectScene select = (StageSelectScene) game.scene();
		List<Sprite> icons = stageIcons(select);
		// On a fresh start stage 1 shows the no-star image and stage 2 the locked one.
		assertEquals(48, icons.size());
		assertEquals("0,0", image(icons.get(0)));
		assertEquals("290,290", image(icons.get(1)));

		game.tap(240, 233); // stage 2 is locked
		// The same scene object must still be current, proving that a locked icon starts no game.
		assertSame(select, game.scene());

		float firstX = icons.get(0).getX();
		// A 200-pixel leftward drag plus 1.5 s of paging animation moves every icon one full page:
		// icon 0 goes from firstX to firstX - 480.
		game.drag(400, 600, 200, 600);
		game.run(1.5);
		assertEquals(firstX - 480, icons.get(0).getX(), 0.01);
		game.drag(400, 600, 200, 600);
		game.run(1.5);
		// After the second page turn the icons sit at firstX - 960, and the tap at x 95 now lands
		// on a hard stage.
		game.tap(95, 233); // hard stage 1, locked
		assertSame(select, game.scene());
		game.drag(200, 600, 400, 600);
		game.run(1.5);
		// The rightward drag turns back one page, so firstX - 960 + 480 gives the same firstX -
		// 480 checked after the first turn.
		assertEquals(firstX - 480, icons.get(0).getX(), 0.01);

		// Each Back press climbs one level: stage select to mode select, then mode select to the
		// main menu.
		game.back();
		assertTrue(game.scene() instanceof ModeSelectScene);
		game.back();
		assertTrue(game.scene() instanceof MainMenuScene);
	}

	@Test
	public void cuttingStageOneDropsPiecesAndEndsWithStarsKept() throws Exception {
		GameDriver game = GameDriver.startBasicStageOne();
		GameScene scene = (GameScene) game.scene();
		assertEquals("2 slices left", game.slicesLeft());

		// A stroke that touches no block leaves the slice count as it was.
		game.drag(20, 300, 460, 300); // crosses nothing
		assertEquals("2 slices left", game.slicesLeft());

		game.drag(200, 400, 200, 520); // the end tips off the block
		assertEquals("1 slices left", game.slicesLeft());
		// The cut that did land leaves a notch that visibleNotch finds on the scene.
		assertNotNull(GameDriver.visibleNotch(scene));
		// Three simulated seconds let the cut piece fall before the rate label is read.
		game.run(3);
		assertEquals("NOW: 37%", game.rate());

		game.drag(280, 400, 280, 520);
		// Eight seconds cover the second fall and the appearance of the game-over board as a child
		// scene of the game scene.
		game.run(8);
		assertEquals("NOW: 77%", game.rate());
		GameOverScene board = (GameOverScene) scene.getChildScene();
		int starsShown = 0;
		for (int i = 0; i < board.getChildCount(); i++) {
			IEntity child = board.getChild(i);
			// A star counts as a 160-wide sprite at alpha exactly 1, so a star still fading in or
			// hidden at lower alpha is not counted.
			starsShown += child instanceof Sprite && ((Sprite) child).getWidth() == 160 && child.getAlpha() == 1 ? 1 : 0;
		}
		assertEquals(3 + 2, starsShown); // three grey slots, two stars
		// The result is written to the stage database: two stars for stage 1, stages 2 and 3
		// opened, and stage 4 still locked.
		DatabaseOperator db = DatabaseOperator.getInstance(game.activity);
		assertEquals(2, db.queryStageStar(MainActivity.GAMEMODE.BASIC, 1, false));
		assertFalse(db.queryStageIsLocked(MainActivity.GAMEMODE.BASIC, 2, false));
		assertFalse(db.queryStageIsLocked(MainActivity.GAMEMODE.BASIC, 3, false));
		assertTrue(db.queryStageIsLocked(MainActivity.GAMEMODE.BASIC, 4, false));
	}

	@Test
	public void gameOverOffersNextRestartAndReturn() throws Exception {
		GameDriver game = GameDriver.start();
		game.openBasicStageSelect();
		// The helper ends with the game-over board of basic stage 1 on screen, the state the three
		// buttons below are pressed from.
		game.playStageOneToGameOver();
		GameScene scene = (GameScene) game.scene();

		game.tap(120, 330); // next
		game.run(0.5);
		// Next moves the static CURRENT_STAGE on to 2, removes the board and announces the new
		// stage with a toast.
		assertEquals(2, GameScene.CURRENT_STAGE);
		assertNull(scene.getChildScene());
		assertEquals("normal stage2", ShadowToast.getTextOfLatestToast());

		// cutBothEnds finishes the stage so the board is back before each button press.
		game.cutBothEnds();
		game.tap(240, 330); // restart
		game.run(0.5);
		assertEquals(2, GameScene.CURRENT_STAGE);
		// Restart keeps stage 2 and refills its two slices.
		assertEquals("2 slices left", game.slicesLeft());

		game.cutBothEnds();
		game.tap(360, 330); // return
		assertTrue(game.scene() instanceof StageSelectScene);
		// After stage 2 has been played its icon no longer shows the locked image at 290,290.
		assertEquals("0,580", image(stageIcons((StageSelectScene) game.scene()).get(1)));

		game.tap(240, 233); // stage 2 again, then Back on its game over
		game.run(0.5);
		game.cutBothEnds();
		assertTrue(scene.getChildScene() instanceof GameOverScene);
		// Back pressed on the game-over board leaves for stage select, just like the return
		// button.
		game.back();
		assertTrue(game.scene() instanceof StageSelectScene);
	}

	@Test
	public void pauseMenuStopsTheGameAndResumesRestartsOrReturns() throws Exception {
		GameDriver game = GameDriver.startBasicStageOne();
		GameScene scene = (GameScene) game.scene();

		// The tap at the bottom-left corner opens the pause menu as a child scene and sets
		// isGameStopped.
		game.tap(45, 755); // the back button
		assertTrue(scene.getChildScene() instanceof MenuBoardScene);
		assertTrue(scene.isGameStopped);
		// Play closes the menu and clears the flag.
		game.tap(120, 250); // play
		assertNull(scene.getChildScene());
		assertFalse(scene.isGameStopped);

		game.drag(150, 400, 150, 520);
		game.run(3);
		// The hardware Back key stops the game in the same way as the on-screen button.
		game.back();
		assertTrue(scene.isGameStopped);
		game.tap(240, 250); // restart
		game.run(0.5);
		assertNull(scene.getChildScene());
		// Restart takes the menu away and refills the two slices.
		assertEquals("2 slices left", game.slicesLeft());
		game.drag(150, 400, 150, 520); // the first piece to fall in the new game counts too
		game.run(3);
		// The same cut as the one made before the restart is repeated and read as 21%.
		assertEquals("NOW: 21%", game.rate());

		game.back();
		// Return on the pause menu leaves the game for stage select.
		game.tap(360, 250); // return
		assertTrue(game.scene() instanceof StageSelectScene);

		game.tap(95, 233);
		game.run(0.5);
		game.back();
		game.back(); // Back again on the menu
		assertTrue(game.scene() instanceof StageSelectScene);
	}
}
