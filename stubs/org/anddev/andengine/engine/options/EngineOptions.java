/*
 * Stand-in for the 2D game engine's options (org.anddev.andengine): camera, resolution policy and
 * whether touches are handled on the update thread.
 */
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}

	public static class RenderOptions {
		public RenderOptions disableExtensionVertexBufferObjects() {
			return this;
		}
	}

	public static class TouchOptions {
		private boolean mRunOnUpdateThread;

		public TouchOptions setRunOnUpdateThread(final boolean pRunOnUpdateThread) {
			this.mRunOnUpdateThread = pRunOnUpdateThread;
			return this;
		}

		public boolean isRunOnUpdateThread() {
			return this.mRunOnUpdateThread;
		}
	}

	private final Camera mCamera;
	private final RatioResolutionPolicy mResolutionPolicy;
	private final RenderOptions mRenderOptions = new RenderOptions();
	private final TouchOptions mTouchOptions = new TouchOptions();

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
			final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		this.mResolutionPolicy = pResolutionPolicy;
		this.mCamera = pCamera;
	}

	/**
	 * Both setNeeds methods ignore their argument here, whereas in AndEngine these flags decide
	 * whether the engine creates a sound or music manager.
	 */
	public EngineOptions setNeedsSound(final boolean pNeedsSound) {
		return this;
	}

	public EngineOptions setNeedsMusic(final boolean pNeedsMusic) {
		return this;
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public RatioResolutionPolicy getResolutionPolicy() {
		return this.mResolutionPolicy;
	}

	public RenderOptions getRenderOptions() {
		return this.mRenderOptions;
	}

	public TouchOptions getTouchOptions() {
		return this.mTouchOptions;
	}
}
