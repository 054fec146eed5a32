/*
 * Stand-in for the 2D game engine's engine (org.anddev.andengine). Its update loop runs on the main
 * thread's looper about 60 times a second, with the time taken from SystemClock, so the looper's
 * clock drives the game: a tick hands the update work (the work queued with runOnUpdateThread, then
 * the queued touches, then the scene's update) to the engine's update thread and waits until it is
 * done, so work that it posts to the UI thread runs after the tick. A touch on the render view is
 * mapped onto the camera.
 */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {
	private static final long TICK_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ExecutorService mUpdateThread = Executors.newSingleThreadExecutor(pRunnable -> {
		final Thread thread = new Thread(pRunnable, "UpdateThread");
		thread.setDaemon(true);
		return thread;
	});
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;
	private float mSecondsElapsedTotal;

	private final Runnable mTick = new Runnable() {
		public void run() {
			final long now = SystemClock.uptimeMillis();
			try {
				Engine.this.mUpdateThread.submit(() -> Engine.this.onUpdate((now - Engine.this.mLastTick) / 1000f)).get();
			} catch (final ExecutionException e) {
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw (RuntimeException) e.getCause(); // onUpdate throws no checked exception
			} catch (final InterruptedException e) {
				throw new RuntimeException(e);
			}
			Engine.this.mLastTick = now;
			if (Engine.this.mRunning) {
				Engine.this.mHandler.postDelayed(this, TICK_MILLIS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public Camera getCamera() {
		return this.mEngineOptions.getCamera();
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	/**
	 * The sound and music managers always exist in this stub, unlike AndEngine's Engine, which
	 * throws IllegalStateException from these getters when EngineOptions did not ask for sound or
	 * music.
	 */
	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() {
		return this.mMusicManager;
	}

	public float getSecondsElapsedTotal() {
		return this.mSecondsElapsedTotal;
	}

	public boolean isRunning() {
		return this.mRunning;
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTick = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public boolean onTouch(final View pView, final MotionEvent pEvent) {
		final Camera camera = this.getCamera();
		final float x = pView.getWidth() == 0 ? pEvent.getX() : pEvent.getX() * camera.getWidth() / pView.getWidth();
		final float y = pView.getHeight() == 0 ? pEvent.getY() : pEvent.getY() * camera.getHeight() / pView.getHeight();
		final TouchEvent touchEvent = new TouchEvent(x, y, pEvent.getActionMasked());
		if (this.mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
			this.mTouchEvents.add(touchEvent);
		} else {
			this.onTouchEvent(touchEvent);
		}
		return true;
	}

	private void onTouchEvent(final TouchEvent pTouchEvent) {
		if (this.mScene != null) {
			this.mScene.onSceneTouchEvent(pTouchEvent);
		}
	}

	protected void onUpdate(final float pSecondsElapsed) {
		this.mSecondsElapsedTotal += pSecondsElapsed;
		final ArrayList<Runnable> runnables;
		synchronized (this.mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
			this.mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		final ArrayList<TouchEvent> touchEvents = new ArrayList<TouchEvent>(this.mTouchEvents);
		this.mTouchEvents.clear();
		for (final TouchEvent touchEvent : touchEvents) {
			this.onTouchEvent(touchEvent);
		}
		if (this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
	}
}
