/*
 * Shows a single button that opens the tabs screen, logging timing marks around the click and at
 * creation and resume.
 */
package me.velvofen.album;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import me.velvofen.app.BaseActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LogTimer;

public class TestActivity extends BaseActivity {
	@Override
	public String getPageName() {
		return "TestActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Button button = new Button(this);
		button.setText("跳列表页面");
		button.setClickable(true);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is reset on each tap, so the logged marks measure from the click.
				LogTimer.reset();
				LogTimer.log("测试点击 start");
				ActivityNavigator.openTabs(TestActivity.this);
				LogTimer.log("TestActivity onClick end");
			}
		});
		setContentView(button);

		LogTimer.log("TestActivity onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogTimer.log("TestActivity onResume");
	}
}
