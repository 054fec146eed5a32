/*
 * Stand-in for the 2D game engine's path modifier (org.anddev.andengine): moves an entity through
 * the path's points over the duration, each leg timed by its length and the whole run eased, and
 * tells its path listener when it starts, passes each point and finishes.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

public class PathModifier extends EntityModifier {
	public interface IPathModifierListener {
		void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

		void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}

	public static class Path {
		private final float[] mX, mY;
		private int mCount;

		public Path(final int pLength) {
			this.mX = new float[pLength];
			this.mY = new float[pLength];
		}

		public Path to(final float pX, final float pY) {
			this.mX[this.mCount] = pX;
			this.mY[this.mCount] = pY;
			this.mCount++;
			return this;
		}

		private float length(final int pLeg) {
			return (float) Math.hypot(this.mX[pLeg + 1] - this.mX[pLeg], this.mY[pLeg + 1] - this.mY[pLeg]);
		}
	}

	private final Path mPath;
	private final IPathModifierListener mPathListener;
	private final EaseSineInOut mEase;
	private int mLeg;

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pListener,
			final IPathModifierListener pPathListener, final EaseSineInOut pEase) {
		super(pDuration, pListener);
		this.mPath = pPath;
		this.mPathListener = pPathListener;
		this.mEase = pEase;
	}

	@Override
	protected void onStarted(final IEntity pItem) {
		this.mLeg = 0;
		pItem.setPosition(this.mPath.mX[0], this.mPath.mY[0]);
		if (this.mPathListener != null) {
			this.mPathListener.onPathStarted(this, pItem);
			this.mPathListener.onPathWaypointStarted(this, pItem, 0);
		}
	}

	@Override
	protected void onProgress(final IEntity pItem, final float pPercentage) {
		final int legs = this.mPath.mCount - 1;
		float total = 0;
		for (int i = 0; i < legs; i++) {
			total += this.mPath.length(i);
		}
		// The ease here shapes the whole run; the engine's path modifier builds one move per leg
		// and eases each leg separately.
		float distance = total * (pPercentage >= 1 ? 1 : this.mEase.getPercentage(pPercentage, 1));
		int leg = 0;
		while (leg < legs - 1 && distance > this.mPath.length(leg)) {
			distance -= this.mPath.length(leg);
			leg++;
		}
		while (this.mLeg < leg) {
			this.passWaypoint(pItem);
		}
		final float length = this.mPath.length(leg);
		final float t = length == 0 ? 1 : Math.min(1, distance / length);
		pItem.setPosition(this.mPath.mX[leg] + (this.mPath.mX[leg + 1] - this.mPath.mX[leg]) * t,
				this.mPath.mY[leg] + (this.mPath.mY[leg + 1] - this.mPath.mY[leg]) * t);
		if (pPercentage >= 1 && this.mPathListener != null) {
			this.mPathListener.onPathWaypointFinished(this, pItem, this.mLeg);
			this.mPathListener.onPathFinished(this, pItem);
		}
	}

	private void passWaypoint(final IEntity pItem) {
		if (this.mPathListener != null) {
			this.mPathListener.onPathWaypointFinished(this, pItem, this.mLeg);
			this.mPathListener.onPathWaypointStarted(this, pItem, this.mLeg + 1);
		}
		this.mLeg++;
	}
}
