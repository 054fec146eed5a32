/*
 * Checks the rules of each game mode (be-careful, cut-out, mind's-eye and iaido with its two
 * rules) and how the modes unlock. Each test stores stage rows through the game's own
 * DatabaseOperator before start, opens the mode select with toModeSelect, picks a mode and stage
 * by touch, then reads the physics pieces, the slices left and the rate text through GameDriver.
 * On the mode select's first page basic, be-careful and cut-out sit at y 255, 425 and 595; one
 * swipeLeft at y 700 reaches the page where y 425 is mind's-eye and y 255 is iaido.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.ObjFileParser.PolygonRawData.ObjType;
import zh.wang.android.game.BladeMaster.MainActivity.GAMEMODE;
import zh.wang.android.tools.DefaultPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class ModeRulesTest {

	/** Stage 24 of basic and of be-careful hold a star, which unlocks the other modes at start. */
	private static final Consumer<DatabaseOperator> MODES_UNLOCKED = db -> {
		db.updateStageInfo(GAMEMODE.BASIC, 24, 1, 0, false);
		db.updateStageInfo(GAMEMODE.BE_CAREFUL, 24, 1, 0, false);
	};

	private static GameDriver toModeSelect(Consumer<DatabaseOperator> setup) throws Exception {
		GameDriver game = GameDriver.start(setup);
		game.run(6.5);
		game.tap(240, 510);
		return game;
	}

	/**
	 * Drags 300 px leftward at height y and waits 1.5 s for the page to settle; y 700 pages the
	 * mode select and y 600 pages a stage select.
	 */
	private static void swipeLeft(GameDriver game, float y) {
		game.drag(450, y, 150, y);
		game.run(1.5);
	}

	private static int count(List<GameScene.PolygonUserData> pieces, ObjType type) {
		// Gives 0 when no piece has the type, which is how the tests show that a type is gone.
		int n = 0;
		for (GameScene.PolygonUserData piece : pieces) {
			n += piece.objType == type ? 1 : 0;
		}
		return n;
	}

	private static String slicesLeft(GameDriver game) {
		return game.slicesLeft();
	}

	@Test
	public void beCarefulEndsWithNoStarWhenTheGreenPieceFalls() throws Exception {
		GameDriver game = toModeSelect(null);
		game.tap(240, 425);
		game.tap(95, 233);
		game.run(1);
		game.drag(340, 540, 340, 620);
		game.run(4);
		GameScene scene = (GameScene) game.scene();
		// Four seconds after the cut the game is over with no star, and a tap where the next
		// button sits leaves CURRENT_STAGE at 1, so without a star there is no way on.
		assertTrue(scene.getChildScene() instanceof GameOverScene);
		assertEquals(0, GameScene.CURRENT_STAR);
		game.tap(120, 330); // where the next button would be
		assertEquals(1, GameScene.CURRENT_STAGE);
		assertTrue(scene.getChildScene() instanceof GameOverScene);
	}

	@Test
	public void cutOutHasNoGravityAndFloatingPiecesRiseAway() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED);
		game.tap(240, 595);
		game.tap(95, 233);
		game.run(2);
		GameScene.PolygonUserData floating = game.pieces().get(0);
		assertEquals(ObjType.Floating, floating.objType);
		assertEquals(340, floating.polygon.getY() - 30, 2); // held under the ceiling block

		game.drag(150, 300, 150, 440);
		game.run(3);
		// Only part of the area has left after the first cut; the second cut then ends the stage
		// with two stars.
		assertEquals("NOW: 21%", game.rate());
		game.drag(330, 300, 330, 440);
		game.run(8);
		assertTrue(((GameScene) game.scene()).getChildScene() instanceof GameOverScene);
		assertEquals(2, GameScene.CURRENT_STAR);
	}

	@Test
	public void mindsEyeHidesRestingPiecesAndShowsMovingOnes() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED);
		swipeLeft(game, 700);
		game.tap(240, 425);
		game.tap(95, 233);
		game.run(3);
		GameScene.PolygonUserData target = game.pieces().get(0);
		// Three seconds in, the resting target is hidden; 0.2 s after a cut every piece, cut or
		// not, must be visible.
		assertFalse(target.polygon.isVisible());

		game.drag(150, 400, 150, 520);
		game.run(0.2);
		for (GameScene.PolygonUserData piece : game.pieces()) {
			assertTrue(piece.polygon.isVisible());
		}
	}

	@Test
	public void changeTypePieceTakesOverTheTypeItTouches() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED.andThen(db -> db.updateStageInfo(GAMEMODE.CUT_OUT, 5, 0, 0, false)));
		game.tap(240, 595);
		game.tap(240, 366);
		game.run(0.5);
		List<GameScene.PolygonUserData> pieces = game.pieces();
		// Half a second in, the change-type piece has already touched another and become
		// ChangedType, with no ChangeType left.
		assertEquals(0, count(pieces, ObjType.ChangeType));
		assertEquals(1, count(pieces, ObjType.ChangedType));
		assertEquals(1, count(pieces, ObjType.Floating));

		game.run(4); // the blue piece, floating now, rises away and is all the area there is
		assertEquals("NOW: 100%", game.rate());
	}

	@Test
	public void whitePiecesDoNotCountAndMovingBlocksCannotBeCut() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED.andThen(db -> {
			db.updateStageInfo(GAMEMODE.BASIC, 2, 0, 0, false);
			db.updateStageInfo(GAMEMODE.CUT_OUT, 10, 0, 0, false);
		}));
		game.tap(240, 255);
		game.tap(240, 233);
		game.run(1);
		// One cut uses a slice and leaves two white Untarget pieces; three seconds later the rate
		// is still 0%, so white pieces add nothing to it.
		game.drag(200, 580, 200, 660);
		assertEquals("1 slices left", game.slicesLeft());
		assertEquals(2, count(game.pieces(), ObjType.Untarget));
		game.run(3);
		assertEquals("NOW: 0%", game.rate());

		// Three Backs lead from the stage to the mode select, where y 595 opens cut-out.
		game.back();
		game.back();
		game.back();
		game.tap(240, 595);
		game.tap(95, 632);
		game.run(0.1);
		GameScene.PolygonUserData block = null;
		for (GameScene.PolygonUserData piece : game.pieces()) {
			// Keeps the last BlockM piece found; if there is none, block stays null and getY
			// throws.
			block = piece.objType == ObjType.BlockM ? piece : block;
		}
		float startY = block.polygon.getY();
		game.run(2);
		// getY grows downward, so a gain of more than 20 means the block moved down by over 20 px
		// in two seconds.
		assertTrue(block.polygon.getY() > startY + 20);
		game.drag(20, 700, 300, 700);
		// The horizontal drag still uses a slice, yet the moving block stays a single BlockM.
		assertEquals("2 slices left", game.slicesLeft());
		assertEquals(1, count(game.pieces(), ObjType.BlockM));
	}

	@Test
	public void iaidoRuleDrawsLinesFirstThenCutsThemInOrder() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED.andThen(db -> db.updateStageInfo(GAMEMODE.IAIDO, 1, 0, 0, true)));
		swipeLeft(game, 700);
		game.tap(240, 255);
		game.tap(95, 233);
		game.run(1);
		GameScene scene = (GameScene) game.scene();

		game.drag(150, 400, 150, 520);
		assertEquals("1 slices left", game.slicesLeft());
		// Under the iaido rule the first line only uses a slice and shows the dotted notch; the
		// target stays one piece until the slices run out.
		assertEquals(84, GameDriver.visibleNotch(scene).getTextureRegion().getX()); // the dotted notch
		assertEquals(1, count(game.pieces(), ObjType.Target));
		game.drag(0, 0, 20, 700); // from the last point to one that crosses nothing
		assertEquals("1 slices left", game.slicesLeft());
		game.drag(0, 0, 330, 400); // from (150, 520) across the target
		game.run(1);
		assertEquals("0 slices left", game.slicesLeft());
		// The two lines, (150, 400)-(150, 520) and (150, 520)-(330, 400), are cut together once
		// the slices run out, splitting the target into three.
		assertEquals(3, count(game.pieces(), ObjType.Target));
		game.run(8);
		assertTrue(scene.getChildScene() instanceof GameOverScene);

		// hard: the last line closes the contour back to the first point
		game.tap(360, 330);
		swipeLeft(game, 600);
		swipeLeft(game, 600);
		game.tap(95, 233);
		game.run(1);
		assertEquals("4 slices left", game.slicesLeft());
		game.drag(100, 400, 140, 540);
		game.drag(0, 0, 260, 400);
		game.drag(0, 0, 300, 540);
		game.drag(0, 0, 460, 780); // lifted where nothing is, yet the contour closes
		assertEquals("0 slices left", game.slicesLeft());
		game.run(1);
		Sprite closing = GameDriver.visibleNotch(scene); // the last line cut: from (300, 540) back to (100, 400)
		assertEquals(300, closing.getX(), 1);
		assertEquals(540, closing.getY(), 1);
		// The closing line runs from (300, 540) to (100, 400): dx 200 and dy 140 give a length of
		// sqrt(200*200 + 140*140) = sqrt(59600), about 244.1 px.
		assertEquals(Math.hypot(200, 140), closing.getHeight(), 1);
	}

	@Test
	public void iaidoCutLeavesMovingBlocksWhole() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED.andThen(db -> db.updateStageInfo(GAMEMODE.IAIDO, 10, 0, 0, false)));
		swipeLeft(game, 700);
		game.tap(240, 255);
		game.tap(95, 632);
		game.run(1);
		// The second line runs from (280, 560) to (120, 400); when both lines are cut the target
		// splits into three while the moving block stays one BlockM.
		game.drag(280, 340, 280, 560); // across the moving block and the target
		game.drag(0, 0, 120, 400);
		game.run(1);
		assertEquals("0 slices left", game.slicesLeft());
		assertEquals(3, count(game.pieces(), ObjType.Target));
		assertEquals(1, count(game.pieces(), ObjType.BlockM)); // whole, not split
	}

	@Test
	public void exchangeIconSwitchesIaidoToTheBasicRule() throws Exception {
		GameDriver game = toModeSelect(MODES_UNLOCKED.andThen(db -> db.updateStageInfo(GAMEMODE.IAIDO, 1, 0, 0, true)));
		swipeLeft(game, 700);
		// The exchange icon writes 0 to pref_is_iaido_rule_iaido; reading with a default of 1
		// makes the assert pass only if it was written.
		game.tap(450, 310);
		assertEquals(0, DefaultPreferencesHelper.readInt(game.activity, R.string.pref_is_iaido_rule_iaido, 1));
		game.tap(240, 255);
		game.tap(95, 233);
		game.run(1);
		game.drag(150, 400, 150, 520);
		// Under the basic rule a single drag cuts at once, so the target is already two pieces.
		assertEquals(2, count(game.pieces(), ObjType.Target));

		game.back();
		game.back();
		swipeLeft(game, 600);
		swipeLeft(game, 600);
		game.tap(95, 233);
		game.run(1);
		assertEquals("3 slices left", game.slicesLeft()); // one less than the stage's 4
	}

	@Test
	public void otherModesUnlockWhenBothStage24sHoldAStar() throws Exception {
		// Basic stage 24 holds a star but be-careful stage 24 holds none, so at start the other
		// modes stay locked.
		GameDriver game = toModeSelect(db -> {
			db.updateStageInfo(GAMEMODE.BASIC, 24, 1, 0, false);
			db.updateStageInfo(GAMEMODE.BE_CAREFUL, 24, 0, 0, false);
		});
		ModeSelectScene modes = (ModeSelectScene) game.scene();
		game.tap(240, 595); // cut-out
		// assertSame shows the locked tap kept the very same ModeSelectScene and only raised the
		// toast.
		assertSame(modes, game.scene());
		assertEquals(game.activity.getString(R.string.toast_is_iaido_mode_locked), ShadowToast.getTextOfLatestToast());

		game.tap(240, 425); // be-careful stage 24
		swipeLeft(game, 600);
		game.tap(385, 632);
		game.run(1);
		game.drag(70, 400, 70, 520);
		game.drag(210, 400, 210, 520);
		game.run(8);
		assertTrue(GameScene.CURRENT_STAR > 0);
		// Earning a star on be-careful stage 24 completes the pair, and the unlock is stored at
		// once; reading pref_is_iaido_mode_locked with a default of 1 means only a written 0
		// passes.
		DatabaseOperator db = DatabaseOperator.getInstance(game.activity);
		assertFalse(db.queryStageIsLocked(GAMEMODE.BE_CAREFUL, 1, true));
		assertFalse(db.queryStageIsLocked(GAMEMODE.BE_CAREFUL, 24, true));
		assertEquals(0, DefaultPreferencesHelper.readInt(game.activity, R.string.pref_is_iaido_mode_locked, 1));

		game.back();
		game.back();
		game.tap(240, 595);
		// After two Backs the cut-out tap now opens its stage select and sets gameMode to CUT_OUT.
		assertTrue(game.scene() instanceof StageSelectScene);
		assertEquals(GAMEMODE.CUT_OUT, game.activity.gameMode);
	}
}
