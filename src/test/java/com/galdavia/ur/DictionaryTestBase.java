/*
 * Base for the Robolectric UI tests. Each test builds the dictionary activity through a
 * controller, and helpers find views, type, click and translate. Every helper ends by idling the
 * main looper, so queued work finishes before assertions. Async tasks run inline, so lookups end
 * inside the call that starts them. The executor override is reset and the activity torn down
 * after every test.
 */
package com.galdavia.ur;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts DictionaryActivity as the launcher does and drives its lookup screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class DictionaryTestBase {

	protected ActivityController<DictionaryActivity> controller;
	protected DictionaryActivity activity;

	@Before
	public void runBackgroundWorkInPlace() {
		// Runnable::run executes each task on the calling thread, so results are ready without
		// waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void finish() {
		// Resetting keeps the inline executor from leaking into later tests.
		ShadowPausedAsyncTask.reset();
		// Null when the test never started the activity.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	protected DictionaryActivity start() {
		return start(new Intent());
	}

	protected DictionaryActivity start(Intent intent) {
		// setClass forces the target, even for intents taken from notifications or built
		// elsewhere.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DictionaryActivity.class);
		// setup drives create, start, resume and visibility, as a real launch would.
		controller = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected AutoCompleteTextView field() {
		return view(R.id.input_text_view);
	}

	protected void type(String text) {
		field().setText(text);
		idle();
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	/** Types the word and presses the translate button. */
	protected void translate(String word) {
		type(word);
		click(R.id.button_translate);
	}
}
