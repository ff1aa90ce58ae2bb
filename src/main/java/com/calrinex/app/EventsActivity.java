package com.calrinex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calrinex.R;
import com.calrinex.content.Syncer;

public class EventsActivity extends AppCompatActivity implements EventsFragment.Delegate
{
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DAY_TIMESTAMP = "dayTimestamp";
	public static final int RESULT_CODE_LOAD_SECTION = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		String title = intent.getStringExtra(EXTRA_TITLE);

		if(title != null) {
			getSupportActionBar().setTitle(title);
		}

		// A missing day extra becomes 0; the label resource depends on whether Syncer reports the
		// pre-schedule phase.
		EventsFragment fragment = EventsFragment.create(intent.getData(), intent.getLongExtra(EXTRA_DAY_TIMESTAMP, 0), getString(Syncer.isPreSchedule(this) ? R.string.pre_schedule : R.string.schedule));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		if(menuItem.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(menuItem);
		}

		finish();

		return true;
	}

	@Override
	public void loadSection(int section)
	{
		setResult(RESULT_CODE_LOAD_SECTION, new Intent(Intent.ACTION_VIEW, Uri.parse("calrinex://" + section)));
		finish();
	}
}
