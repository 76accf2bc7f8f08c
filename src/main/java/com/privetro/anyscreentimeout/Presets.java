/*
 * An editor for four timeout presets, each held as a minute and a second field, with 100 minutes
 * standing for an "INF" setting. Taps step a field by one minute or five seconds; holding a button
 * starts a 200 ms repeat loop that steps minutes by ten. handleButton changes the fields and then
 * redraws the labels of the preset it touched. OK stores each preset as a total of seconds in
 * PresetValues and in the "PRESETS" preferences, and Cancel leaves without saving.
 */
package com.privetro.anyscreentimeout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Presets extends Activity implements View.OnClickListener, View.OnTouchListener
	{
	/**
	 * Read in onCreate before refreshTimes runs, because every label string is formatted through
	 * it.
	 */
	Resources resources;
	TextView p1MinutesText, p1SecondsText, p2MinutesText, p2SecondsText, p3MinutesText, p3SecondsText,
	p4MinutesText, p4SecondsText;

	int p1Minutes, p1Seconds, p2Minutes, p2Seconds, p3Minutes, p3Seconds, p4Minutes, p4Seconds;
	String infLabel = "INF";
	/**
	 * True while the last touch event on a stepper button was anything other than ACTION_UP. The
	 * repeat task reads it on each tick.
	 */
	boolean held = false;

	/**
	 * Minute value that means "INF". Stepping minutes past it wraps to 0, and stepping below 0
	 * wraps back to it.
	 */
	final int infValue = 100;

	private int started = 0;
	private Handler handler = new Handler();
	/**
	 * Id of the stepper button being pressed, or 0 when none is. While it is non-zero,
	 * handleButton steps minutes by 10 instead of 1.
	 */
	int heldButtonId = 0;
	/**
	 * Consecutive ticks on which a press was seen. It goes back to 0 on the first tick after
	 * release.
	 */
	int repeatCount = 0;
	/**
	 * Ticks to wait before repeating. onClick also reads it so that a release after repeating does
	 * not add one more single step.
	 */
	final int repeatLimit = 2;
	// Repeats the action of a held button every 200 ms once the limit is passed
	private Runnable repeatTask = new Runnable()
		{
		public void run()
			{
			// Reposts itself first, so the loop keeps running every 200 ms until onDestroy removes
			// it.
			handler.postDelayed(this, 200);
			if (heldButtonId > 0 && held)
				{
				// Post-increment, so the counts 0, 1 and 2 fail the test. The first repeat fires
				// on the fourth tick that sees the button still held.
				if (repeatCount++ > repeatLimit)
					handleButton(heldButtonId);
				}
			else
				repeatCount = 0;
			}
		};

	/**
	 * Steps one field, or saves or cancels, according to the button id. It then redraws only the
	 * touched preset. Ids that match no branch change nothing.
	 */
	public void handleButton(int vId)
		{
		// A plain tap always gets 1. onTouch clears heldButtonId on ACTION_UP, and that happens
		// before the click fires. Only repeat-task calls see the held id and get 10.
		int increment = 1;
		if (heldButtonId > 0)
			increment = 10;

		if (vId == R.id.bnP1MinUP)
			{
			// Rounds down to a multiple of ten before adding, for example 37 → 30 → 40. From 95 it
			// goes 90 → 100, which is INF, and from 100 it goes 110 → 0.
			if (increment == 10)
				p1Minutes -= (p1Minutes % 10);

			p1Minutes += increment;

			if (p1Minutes > infValue)
				p1Minutes = 0;
			}
		else if (vId == R.id.bnP1MinDN)
			{
			// Rounds up to the next multiple of ten before subtracting, for example 37 → 40 → 30.
			// From 0 it goes to -10, which wraps to 100 (INF). The P2–P4 blocks repeat these same
			// rules.
			if (increment == 10 && (p1Minutes) % 10 > 0)
				p1Minutes += (10 - (p1Minutes) % 10);

			p1Minutes -= increment;

			if (p1Minutes < 0)
				p1Minutes = infValue;
			}
		else if (vId == R.id.bnP1SecUP)
			{
			// Touching seconds while the preset is INF first drops the minutes to 0, so that the
			// preset becomes a finite time again.
			if (p1Minutes == infValue) p1Minutes = 0;
			p1Seconds += 5;
			// Seconds cycle in steps of five through 0–55. For example 55 + 5 = 60 wraps to 0, and
			// 0 − 5 wraps to 55.
			if (p1Seconds > 55)
				p1Seconds = 0;
			}
		else if (vId == R.id.bnP1SecDN)
			{
			if (p1Minutes == infValue) p1Minutes = 0;
			p1Seconds -= 5;
			if (p1Seconds < 0)
				p1Seconds = 55;
			}
		else if (vId == R.id.bnP2MinUP)
			{
			if (increment == 10)
				p2Minutes -= (p2Minutes % 10);

			p2Minutes += increment;

			if (p2Minutes > infValue)
				p2Minutes = 0;
			}
		else if (vId == R.id.bnP2MinDN)
			{
			if (increment == 10 && (p2Minutes) % 10 > 0)
				p2Minutes += (10 - (p2Minutes) % 10);

			p2Minutes -= increment;

			if (p2Minutes < 0)
				p2Minutes = infValue;
			}
		else if (vId == R.id.bnP2SecUP)
			{
			if (p2Minutes == infValue) p2Minutes = 0;
			p2Seconds += 5;
			if (p2Seconds > 55)
				p2Seconds = 0;
			}
		else if (vId == R.id.bnP2SecDN)
			{
			if (p2Minutes == infValue) p2Minutes = 0;
			p2Seconds -= 5;
			if (p2Seconds < 0)
				p2Seconds = 55;
			}
		else if (vId == R.id.bnP3MinUP)
			{
			if (increment == 10)
				p3Minutes -= (p3Minutes % 10);

			p3Minutes += increment;

			if (p3Minutes > infValue)
				p3Minutes = 0;
			}
		else if (vId == R.id.bnP3MinDN)
			{
			if (increment == 10 && (p3Minutes) % 10 > 0)
				p3Minutes += (10 - (p3Minutes) % 10);

			p3Minutes -= increment;

			if (p3Minutes < 0)
				p3Minutes = infValue;
			}
		else if (vId == R.id.bnP3SecUP)
			{
			if (p3Minutes == infValue) p3Minutes = 0;
			p3Seconds += 5;
			if (p3Seconds > 55)
				p3Seconds = 0;
			}
		else if (vId == R.id.bnP3SecDN)
			{
			if (p3Minutes == infValue) p3Minutes = 0;
			p3Seconds -= 5;
			if (p3Seconds < 0)
				p3Seconds = 55;
			}
		else if (vId == R.id.bnP4MinUP)
			{
			if (increment == 10)
				p4Minutes -= (p4Minutes % 10);

			p4Minutes += increment;

			if (p4Minutes > infValue)
				p4Minutes = 0;
			}
		else if (vId == R.id.bnP4MinDN)
			{
			if (increment == 10 && (p4Minutes) % 10 > 0)
				p4Minutes += (10 - (p4Minutes) % 10);

			p4Minutes -= increment;

			if (p4Minutes < 0)
				p4Minutes = infValue;
			}
		else if (vId == R.id.bnP4SecUP)
			{
			if (p4Minutes == infValue) p4Minutes = 0;
			p4Seconds += 5;
			if (p4Seconds > 55)
				p4Seconds = 0;
			}
		else if (vId == R.id.bnP4SecDN)
			{
			if (p4Minutes == infValue) p4Minutes = 0;
			p4Seconds -= 5;
			if (p4Seconds < 0)
				p4Seconds = 55;
			}
		else if (vId == R.id.bnPOK)
			{
			// Totals are stored in seconds. For example, 2 min 5 s gives 125, and INF gives 100 ×
			// 60 + 0 = 6000, which onCreate splits back into 100 min and 0 s.
			PresetValues.P1 = p1Minutes * 60 + p1Seconds;
			PresetValues.P2 = p2Minutes * 60 + p2Seconds;
			PresetValues.P3 = p3Minutes * 60 + p3Seconds;
			PresetValues.P4 = p4Minutes * 60 + p4Seconds;
			SharedPreferences settings = getSharedPreferences("PRESETS", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("P1", PresetValues.P1);
			editor.putInt("P2", PresetValues.P2);
			editor.putInt("P3", PresetValues.P3);
			editor.putInt("P4", PresetValues.P4);
			// apply() writes the preferences asynchronously. The static PresetValues are already
			// updated, so code that reads them next sees the new values.
			editor.apply();

			finish();
			}
		else if (vId == R.id.bnPCancel)
			{
			finish();
			}

		if (vId == R.id.bnP1MinUP
			|| vId == R.id.bnP1MinDN
			|| vId == R.id.bnP1SecUP
			|| vId == R.id.bnP1SecDN
			)
			{
			// Showing INF also forces the seconds to 0. That way a saved INF preset is always
			// exactly 6000 seconds.
			if (p1Minutes == infValue)
				{
				p1MinutesText.setText(infLabel);
				p1SecondsText.setText(infLabel);
				p1Seconds = 0;
				}
			else
				{
				p1MinutesText.setText(resources.getString(R.string.strMin, p1Minutes));
				p1SecondsText.setText(resources.getString(R.string.strSec, p1Seconds));
				}
			}
		else if (vId == R.id.bnP2MinUP
			|| vId == R.id.bnP2MinDN
			|| vId == R.id.bnP2SecUP
			|| vId == R.id.bnP2SecDN
			)
			{
			if (p2Minutes == infValue)
				{
				p2MinutesText.setText(infLabel);
				p2SecondsText.setText(infLabel);
				p2Seconds = 0;
				}
			else
				{
				p2MinutesText.setText(resources.getString(R.string.strMin, p2Minutes));
				p2SecondsText.setText(resources.getString(R.string.strSec, p2Seconds));
				}
			}
		else if (vId == R.id.bnP3MinUP
			|| vId == R.id.bnP3MinDN
			|| vId == R.id.bnP3SecUP
			|| vId == R.id.bnP3SecDN
			)
			{
			if (p3Minutes == infValue)
				{
				p3MinutesText.setText(infLabel);
				p3SecondsText.setText(infLabel);
				p3Seconds = 0;
				}
			else
				{
				p3MinutesText.setText(resources.getString(R.string.strMin, p3Minutes));
				p3SecondsText.setText(resources.getString(R.string.strSec, p3Seconds));
				}
			}
		else if (vId == R.id.bnP4MinUP
			|| vId == R.id.bnP4MinDN
			|| vId == R.id.bnP4SecUP
			|| vId == R.id.bnP4SecDN
			)
			{
			if (p4Minutes == infValue)
				{
				p4MinutesText.setText(infLabel);
				p4SecondsText.setText(infLabel);
				p4Seconds = 0;
				}
			else
				{
				p4MinutesText.setText(resources.getString(R.string.strMin, p4Minutes));
				p4SecondsText.setText(resources.getString(R.string.strSec, p4Seconds));
				}
			}
		}

	/**
	 * Redraws all eight labels from the current fields. Both labels of a preset read "INF" when
	 * its minutes equal infValue.
	 */
	public void refreshTimes()
		{
		p1MinutesText.setText(p1Minutes == infValue ? infLabel : resources.getString(R.string.strMin, p1Minutes));
		p1SecondsText.setText(p1Minutes == infValue ? infLabel : resources.getString(R.string.strSec, p1Seconds));
		p2MinutesText.setText(p2Minutes == infValue ? infLabel : resources.getString(R.string.strMin, p2Minutes));
		p2SecondsText.setText(p2Minutes == infValue ? infLabel : resources.getString(R.string.strSec, p2Seconds));
		p3MinutesText.setText(p3Minutes == infValue ? infLabel : resources.getString(R.string.strMin, p3Minutes));
		p3SecondsText.setText(p3Minutes == infValue ? infLabel : resources.getString(R.string.strSec, p3Seconds));
		p4MinutesText.setText(p4Minutes == infValue ? infLabel : resources.getString(R.string.strMin, p4Minutes));
		p4SecondsText.setText(p4Minutes == infValue ? infLabel : resources.getString(R.string.strSec, p4Seconds));
		}

	@Override
	public void onClick(View v)
		{
		// After a hold has triggered repeats, repeatCount is still above the limit when the
		// release click arrives. The click is ignored so the value does not move one extra step.
		if (repeatCount <= repeatLimit)
			handleButton(v.getId());
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.presets);
		// Splits the stored second totals from PresetValues into minutes and seconds. If a saved
		// state exists, onRestoreInstanceState later overwrites these values.
		p1Minutes = PresetValues.P1 / 60;
		p1Seconds = PresetValues.P1 % 60;
		p2Minutes = PresetValues.P2 / 60;
		p2Seconds = PresetValues.P2 % 60;
		p3Minutes = PresetValues.P3 / 60;
		p3Seconds = PresetValues.P3 % 60;
		p4Minutes = PresetValues.P4 / 60;
		p4Seconds = PresetValues.P4 % 60;
		resources = this.getResources();
		p1MinutesText = findViewById(R.id.tvP1Min);
		p1SecondsText = findViewById(R.id.tvP1Sec);
		p2MinutesText = findViewById(R.id.tvP2Min);
		p2SecondsText = findViewById(R.id.tvP2Sec);
		p3MinutesText = findViewById(R.id.tvP3Min);
		p3SecondsText = findViewById(R.id.tvP3Sec);
		p4MinutesText = findViewById(R.id.tvP4Min);
		p4SecondsText = findViewById(R.id.tvP4Sec);
		// Must come after the findViewById calls above, because refreshTimes writes into those
		// views.
		refreshTimes();

		Button p1MinUp = findViewById(R.id.bnP1MinUP);
		Button p1MinDown = findViewById(R.id.bnP1MinDN);
		Button p1SecUp = findViewById(R.id.bnP1SecUP);
		Button p1SecDown = findViewById(R.id.bnP1SecDN);

		Button p2MinUp = findViewById(R.id.bnP2MinUP);
		Button p2MinDown = findViewById(R.id.bnP2MinDN);
		Button p2SecUp = findViewById(R.id.bnP2SecUP);
		Button p2SecDown = findViewById(R.id.bnP2SecDN);

		Button p3MinUp = findViewById(R.id.bnP3MinUP);
		Button p3MinDown = findViewById(R.id.bnP3MinDN);
		Button p3SecUp = findViewById(R.id.bnP3SecUP);
		Button p3SecDown = findViewById(R.id.bnP3SecDN);

		Button p4MinUp = findViewById(R.id.bnP4MinUP);
		Button p4MinDown = findViewById(R.id.bnP4MinDN);
		Button p4SecUp = findViewById(R.id.bnP4SecUP);
		Button p4SecDown = findViewById(R.id.bnP4SecDN);

		Button okButton = findViewById(R.id.bnPOK);
		Button cancelButton = findViewById(R.id.bnPCancel);

		// Each stepper gets both listeners: the touch listener tracks the hold, and the click
		// listener handles single taps. OK and Cancel get only the click listener.
		p1MinUp.setOnClickListener(this);
		p1MinUp.setOnTouchListener(this);
		p1MinDown.setOnClickListener(this);
		p1MinDown.setOnTouchListener(this);
		p1SecUp.setOnClickListener(this);
		p1SecUp.setOnTouchListener(this);
		p1SecDown.setOnClickListener(this);
		p1SecDown.setOnTouchListener(this);

		p2MinUp.setOnClickListener(this);
		p2MinUp.setOnTouchListener(this);
		p2MinDown.setOnClickListener(this);
		p2MinDown.setOnTouchListener(this);
		p2SecUp.setOnClickListener(this);
		p2SecUp.setOnTouchListener(this);
		p2SecDown.setOnClickListener(this);
		p2SecDown.setOnTouchListener(this);

		p3MinUp.setOnClickListener(this);
		p3MinUp.setOnTouchListener(this);
		p3MinDown.setOnClickListener(this);
		p3MinDown.setOnTouchListener(this);
		p3SecUp.setOnClickListener(this);
		p3SecUp.setOnTouchListener(this);
		p3SecDown.setOnClickListener(this);
		p3SecDown.setOnTouchListener(this);

		p4MinUp.setOnClickListener(this);
		p4MinUp.setOnTouchListener(this);
		p4MinDown.setOnClickListener(this);
		p4MinDown.setOnTouchListener(this);
		p4SecUp.setOnClickListener(this);
		p4SecUp.setOnTouchListener(this);
		p4SecDown.setOnClickListener(this);
		p4SecDown.setOnTouchListener(this);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		if (started == 0)
			{
			started = 1;
			// Removes any pending run before posting, so that only one repeat loop runs at a time.
			handler.removeCallbacks(repeatTask);
			handler.postDelayed(repeatTask, 0);
			}
		}

	@Override
	protected void onDestroy()
		{
		super.onDestroy();
		// Stops the self-reposting loop. Without this, the handler would keep calling handleButton
		// after the activity is gone.
		handler.removeCallbacks(repeatTask);
		}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
		{
		super.onRestoreInstanceState(savedState);
		// Runs after onCreate, so the values edited before the activity was recreated replace the
		// ones loaded from PresetValues. The labels are then redrawn to match.
		p1Minutes = savedState.getInt("P1m");
		p1Seconds = savedState.getInt("P1s");
		p2Minutes = savedState.getInt("P2m");
		p2Seconds = savedState.getInt("P2s");
		p3Minutes = savedState.getInt("P3m");
		p3Seconds = savedState.getInt("P3s");
		p4Minutes = savedState.getInt("P4m");
		p4Seconds = savedState.getInt("P4s");
		refreshTimes();
		}

	@Override
	protected void onSaveInstanceState(Bundle saveState)
		{
		super.onSaveInstanceState(saveState);
		// Saves the unsaved edits under the same keys that onRestoreInstanceState reads back.
		saveState.putInt("P1m", p1Minutes);
		saveState.putInt("P1s", p1Seconds);
		saveState.putInt("P2m", p2Minutes);
		saveState.putInt("P2s", p2Seconds);
		saveState.putInt("P3m", p3Minutes);
		saveState.putInt("P3s", p3Seconds);
		saveState.putInt("P4m", p4Minutes);
		saveState.putInt("P4s", p4Seconds);
		}

	public boolean onTouch(View v, MotionEvent event)
		{
		int action = event.getAction();
		// Every event other than ACTION_UP, including moves, keeps the button marked as held.
		held = action != MotionEvent.ACTION_UP;
		if (action != MotionEvent.ACTION_UP)
			{
			heldButtonId = v.getId();
			}
		else
			heldButtonId = 0;

		// Returning false leaves the event to the button's own handling, so its click listener
		// still runs on release.
		return false;
		}
	}
