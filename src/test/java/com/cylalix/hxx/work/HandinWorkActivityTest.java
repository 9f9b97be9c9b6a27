/*
 * Opens HandinWorkActivity with AnswerType, the id and WorkType extras, types text, simulates
 * finished uploads by broadcasting upload_success, then submits through the confirmation dialog
 * and checks the stored answer. WorkType 0 stores into workGuidanceAnswers keyed by guidanceId,
 * and WorkType 1 into workHomeworkAnswers keyed by hwId with other field names. AnswerType "2"
 * demands picture attachments, enforced on screen before sending and by the server's refusal after
 * it.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.guidance.HandinWorkActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Writing an answer with text and attachments and handing it in, for guidance and homework. */
@RunWith(AppTestRunner.class)
public class HandinWorkActivityTest {

	private static HandinWorkActivity open(String answerType, int workType, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandinWorkActivity.class);
		intent.putExtra("AnswerType", answerType);
		// The extra name "gudanceId" is spelled the way the activity reads it.
		intent.putExtra("gudanceId", id);
		intent.putExtra("WorkType", workType);
		return Robolectric.buildActivity(HandinWorkActivity.class, intent).setup().get();
	}

	/** What an upload screen broadcasts after uploading a file. */
	private static void uploaded(String info, String answerType, String path) {
		// Uses the bundle layout the upload screens send: extra_info JSON, answer_type and the
		// local path.
		Bundle bundle = new Bundle();
		bundle.putString("extra_info", info);
		bundle.putString("answer_type", answerType);
		bundle.putString("path", path);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.hxx.action.upload_success").putExtra("bundle", bundle));
	}

	private static void send(HandinWorkActivity activity) {
		// The cancel button opens the confirmation dialog, and tv_ok inside it sends; a missing
		// dialog fails at the assert.
		activity.findViewById(R.id.cancel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void guidanceAnswerWithTextAndAPictureIsHandedIn() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("1", "1");
		HandinWorkActivity activity = open("1", 0, id);
		assertEquals("写作业", WorkTests.texts(WorkTests.screen(activity), "写作业").get(0).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camerabtn).getVisibility());

		((EditText) activity.findViewById(R.id.et_content)).setText("我用数轴画出了(-3)+(+5)");
		// The file goes to the store directly and its info is broadcast; the attachment grid has
		// one item once the receiver has run.
		String info = WorkTests.upload(WorkTests.picture("handin.jpg"));
		uploaded(info, "2", "/sdcard/handin.jpg");
		TestSupport.waitFor(() -> ((GridView) activity.findViewById(R.id.gv_input_extra)).getAdapter().getCount() == 1);

		send(activity);
		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.isFinishing());
		List<JsonObject> answers = WorkTests.all("workGuidanceAnswers", "guidanceId", id);
		assertEquals(1, answers.size());
		assertEquals(me, Store.str(answers.get(0), "userId"));
		assertEquals("我用数轴画出了(-3)+(+5)", Store.str(answers.get(0), "answerContent"));
		// The stored answer's files list holds the resourceId from the upload info.
		assertEquals(new org.json.JSONObject(info).getString("resourceId"), answers.get(0).getAsJsonArray("files").get(0).getAsString());
		// Success also sends action_guidance_workhandin, the broadcast the detail screen reloads
		// on.
		assertFalse(WorkTests.broadcasts("action_guidance_workhandin").isEmpty());
	}

	@Test
	public void homeworkAnswerIsHandedInAsBlendedWork() throws Exception {
		String me = WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t", "Y");
		HandinWorkActivity activity = open("1", 1, id);

		((EditText) activity.findViewById(R.id.et_content)).setText("My name is Zhang San. I am 12.");
		send(activity);
		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JsonObject> answers = WorkTests.all("workHomeworkAnswers", "hwId", id);
		// Homework answers use sid and descriptions where guidance answers use userId and
		// answerContent.
		assertEquals(me, Store.str(answers.get(0), "sid"));
		assertEquals("My name is Zhang San. I am 12.", Store.str(answers.get(0), "descriptions"));
	}

	@Test
	public void theTextEditedAfterCancellingTheDialogIsHandedIn() throws Exception {
		WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t", "Y");
		HandinWorkActivity activity = open("1", 1, id);

		((EditText) activity.findViewById(R.id.et_content)).setText("My name is Zhang");
		activity.findViewById(R.id.cancel).performClick();
		// Cancelling the dialog keeps the screen open, and the text edited afterwards is what gets
		// sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		((EditText) activity.findViewById(R.id.et_content)).setText("My name is Zhang San.");
		send(activity);
		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("My name is Zhang San.", Store.str(WorkTests.all("workHomeworkAnswers", "hwId", id).get(0), "descriptions"));
	}

	@Test
	public void aPictureWorkNeedsAPictureBeforeHandingIn() throws Exception {
		WorkTests.freshClassStudent();
		String id = WorkTests.freshHomework("t1", "Y");
		HandinWorkActivity activity = open("2", 1, id);
		// The audio button is hidden for AnswerType "2".
		assertEquals(View.GONE, activity.findViewById(R.id.audiobtn).getVisibility());

		((EditText) activity.findViewById(R.id.et_content)).setText("忘了拍照");
		// Without a picture the click only shows the toast: no dialog opens and no record is
		// stored.
		activity.findViewById(R.id.cancel).performClick();
		assertEquals("必须添加图片附件后才能提交作业", ShadowToast.getTextOfLatestToast());
		assertTrue(WorkTests.all("workHomeworkAnswers", "hwId", id).isEmpty());
	}

	@Test
	public void aRefusedHandInShowsTheServersReason() throws Exception {
		WorkTests.freshClassStudent();
		String id = WorkTests.freshGuidance("2", "1");
		HandinWorkActivity activity = open("2", 0, id);

		String info = WorkTests.upload(WorkTests.file("read.mp3", "朗读录音"));
		// An mp3 sent as answer_type "2" passes the on-screen check because an attachment exists,
		// but the server refuses it.
		uploaded(info, "2", "/sdcard/read.mp3");
		TestSupport.waitFor(() -> ((GridView) activity.findViewById(R.id.gv_input_extra)).getAdapter().getCount() == 1);
		send(activity);
		// The server's message is shown as a toast, the screen stays open and nothing is stored.
		TestSupport.waitFor(() -> "只能提交图片附件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertTrue(WorkTests.all("workGuidanceAnswers", "guidanceId", id).isEmpty());
	}
}
