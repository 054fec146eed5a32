/*
 * Plain holder for one stage's number, star count and lock flag, all public and mutable.
 */
package zh.wang.android.game.BladeMaster;

public class StageInfoEntity {
	public StageInfoEntity(int stage_no, int stars, int is_locked) {
		super();
		this.stage_no = stage_no;
		this.stars = stars;
		this.is_locked = is_locked;
	}

	public int stage_no;
	public int stars;
	public int is_locked;
}
