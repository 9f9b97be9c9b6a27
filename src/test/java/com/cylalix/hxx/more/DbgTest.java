package com.cylalix.hxx.more;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(AppTestRunner.class)
public class DbgTest {
	@Test
	public void dbg() throws Exception {
		ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestSupport.login("13800000001", "123456");
		System.out.println("LOGGED IN " + com.cylalix.hxx.accout.bean.AamUserBeanUtils.getInstance().getAamUserBean().getPersonid());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongListActivity.class);
		intent.putExtra("positionStr", 1);
		intent.putExtra("subjectCode", "2");
		intent.putExtra("title", "x");
		WrongListActivity screen = Robolectric.buildActivity(WrongListActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lt);
		try { TestSupport.waitFor(() -> list.getAdapter() != null || screen.findViewById(R.id.lly_no_network).getVisibility() == View.VISIBLE); } catch (AssertionError e) { }
		System.out.println("ADAPTER " + list.getAdapter() + " vis " + list.getVisibility() + " nodata " + screen.findViewById(R.id.lly_no_network).getVisibility());
	}
}
