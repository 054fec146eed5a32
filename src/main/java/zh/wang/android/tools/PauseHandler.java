package zh.wang.android.tools;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler that keeps the messages it gets while paused, as far as storeMessage accepts them, and
 * sends them again on resume, in the order they came.
 */
public abstract class PauseHandler extends Handler {

	private final List<Message> messageQueueBuffer = new ArrayList<Message>();

	private boolean paused;

	public final synchronized void resume() {
		paused = false;
		while (!messageQueueBuffer.isEmpty()) {
			// Taking from the front keeps arrival order. The messages are queued again and reach
			// handleMessage later, once paused is false.
			sendMessage(messageQueueBuffer.remove(0));
		}
	}

	public final synchronized void pause() {
		paused = true;
	}

	/**
	 * Whether a message that arrives while paused is kept for resume.
	 */
	protected abstract boolean storeMessage(Message message);

	/**
	 * Handles a message while not paused.
	 */
	protected abstract void processMessage(Message message);

	@Override
	public final synchronized void handleMessage(Message msg) {
		// While paused, a message that storeMessage refuses is dropped.
		if (paused) {
			if (storeMessage(msg)) {
				// The copy is kept because the Looper recycles msg once handleMessage returns.
				Message msgCopy = new Message();
				msgCopy.copyFrom(msg);
				messageQueueBuffer.add(msgCopy);
			}
		} else {
			processMessage(msg);
		}
	}
}
