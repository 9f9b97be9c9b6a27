package com.cylalix.hxx.accout;

import static com.cylalix.hxx.accout.AccountTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.fragment.AppUpdateActivity;
import com.cylalix.hxx.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 9: the app update screen downloads the client the version check found. */
@RunWith(AppTestRunner.class)
public class AppUpdateTest {

	@Test
	public void updateDownloadsTheNewClient() throws Exception {
		JSONObject client = TestSupport.gateway("client.version", "osType", "1", "vcod", "1").getJSONObject("client");
		PreferenceUtils.getInstance().SetSettingString("versionInfo", client.toString());
		PreferenceUtils.getInstance().SetSettingBoolean("updateTip", true);
		AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();

		click(update, R.id.update_btn);

		Button button = (Button) update.findViewById(R.id.update_btn);
		assertEquals("下载中", button.getText().toString());
		assertFalse(button.isEnabled());
	}
}
