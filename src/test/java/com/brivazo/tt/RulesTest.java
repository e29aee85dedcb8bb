/*
 * Exercises adapter binding, JSON reply parsing and phone-number validation under Robolectric
 * without starting any screen. Each adapter is driven directly through getView, with either a
 * fresh row or a reused one, and its rows are read back by view id. JsonUtil and ValidateTool are
 * called statically with literal inputs. Every test builds its own data, so the tests share no
 * state and can run in any order.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.tools.ValidateTool;
import com.brivazo.tt.ui.adapter.ApprovalRemindAdapter;
import com.brivazo.tt.ui.adapter.GaAdapter;
import com.brivazo.tt.ui.adapter.MissionAcceptAdapter;
import com.brivazo.tt.ui.adapter.MissionMySendAdapter;
import com.brivazo.tt.ui.adapter.MissionRemindAdapter;
import com.brivazo.tt.ui.entity.ApprovalRemindData;
import com.brivazo.tt.ui.entity.MissionMySendInfoData;
import com.brivazo.tt.ui.entity.MissionRemindData;
import com.brivazo.tt.ui.entity.SimpleInfoData;
import com.brivazo.tt.ui.vo.GaData;
import com.brivazo.tt.utils.JsonUtil;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void gaAdapterPicksTheImageSourceAndTitleColor() throws Exception {
		// A real 60x40 PNG on disk lets the third item prove that an image path is loaded from the
		// file. The drawable can only measure 60x40 if the file was decoded instead of the
		// drawable resource that is also given.
		File picture = File.createTempFile("gaitem", ".png");
		picture.deleteOnExit();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Item 0 has only a resource, item 1 has a blank path and no resource, and item 2 has both
		// a path and a resource.
		GaAdapter adapter = new GaAdapter(RuntimeEnvironment.getApplication(), new GaData[] {
				new GaData("任务", null, R.drawable.lena), new GaData("日志", " ", 0),
				new GaData("审批", picture.getPath(), R.drawable.lena) });
		// The colour is set before any getView call, and the assertion on row 1 shows it reaches
		// rows built afterwards.
		adapter.setItemTitleColor(Color.RED);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View withRes = adapter.getView(0, null, parent);
		View without = adapter.getView(1, null, parent);
		assertEquals(View.VISIBLE, withRes.findViewById(R.id.gaitem_img_iv).getVisibility());
		// A whitespace-only path with resource 0 must hide the image view rather than leave it
		// visible and empty.
		assertEquals(View.GONE, without.findViewById(R.id.gaitem_img_iv).getVisibility());
		ImageView fromFile = (ImageView) adapter.getView(2, null, parent).findViewById(R.id.gaitem_img_iv);
		Bitmap shown = ((BitmapDrawable) fromFile.getDrawable()).getBitmap();
		assertEquals("60x40", shown.getWidth() + "x" + shown.getHeight());
		TextView title = (TextView) without.findViewById(R.id.gaitem_title_tv);
		assertEquals("日志", title.getText().toString());
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(3, adapter.getCount());
		// Position 3 is one past the last item, and getItem returns null there instead of
		// throwing. A null array counts as zero items.
		assertNull(adapter.getItem(3));
		assertEquals(0, new GaAdapter(RuntimeEnvironment.getApplication(), null).getCount());
	}

	@Test
	public void reusedRowsDropThePreviousJob() {
		Gson gson = new Gson();
		List<MissionRemindData> remind = new ArrayList<>();
		List<MissionMySendInfoData> sent = new ArrayList<>();
		List<ApprovalRemindData> approvals = new ArrayList<>();
		// The empty job in the second item is what checks reuse: row 0 is built first, then handed
		// back as convertView for row 1.
		for (String job : new String[] { "开发", "" }) {
			remind.add(gson.fromJson("{\"job\":\"" + job + "\"}", MissionRemindData.class));
			sent.add(gson.fromJson("{\"job\":\"" + job + "\"}", MissionMySendInfoData.class));
			approvals.add(gson.fromJson("{\"from_job\":\"" + job + "\"}", ApprovalRemindData.class));
		}
		Context c = RuntimeEnvironment.getApplication();
		// MissionMySendAdapter is given the same MissionRemindData list as MissionRemindAdapter,
		// while MissionAcceptAdapter takes the MissionMySendInfoData list.
		BaseAdapter[] adapters = { new MissionRemindAdapter(remind, c), new MissionMySendAdapter(remind, c),
				new MissionAcceptAdapter(sent, c), new ApprovalRemindAdapter(approvals, c) };
		int[] ids = { R.id.tv_position_item_missionremind, R.id.tv_position_item_missionmysend,
				R.id.tv_position_item_missionaccept, R.id.tv_position_item_approvalremind };
		for (int i = 0; i < adapters.length; i++) {
			// A null parent is enough here because the rows are only read, never laid out.
			View row = adapters[i].getView(0, null, null);
			assertEquals("[开发]", ((TextView) row.findViewById(ids[i])).getText().toString());
			// Passing row back as convertView makes the adapter rebind the same view. The empty
			// job must clear the text to "", or the bracketed job from row 0 would remain.
			assertEquals("", ((TextView) adapters[i].getView(1, row, null).findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void jsonUtilParsesStatusAndData() {
		String reply = "{\"status\":1,\"msg\":\"成功\",\"data\":{\"comaccount\":\"brivazo\"}}";
		// status comes back as the string "1" even though the reply holds the number 1.
		assertEquals("1", JsonUtil.parseResult(reply).get("status"));
		assertEquals("成功", JsonUtil.parseResult(reply).get("msg"));
		// A reply without status yields "0" in the map, while text that is not JSON, or null,
		// yields null instead of a map.
		assertEquals("0", JsonUtil.parseResult("{\"msg\":\"x\"}").get("status"));
		assertNull(JsonUtil.parseResult("not json"));
		assertNull(JsonUtil.parseResult(null));
		// parseCollect gives an empty msg, not null, when the reply has no msg field.
		assertEquals("", JsonUtil.parseCollect("{}").get("msg"));
		// This returns the object under data, and returns null further down when data is a plain
		// string.
		assertEquals("brivazo", JsonUtil.extractionDataJsonObjFromReqjson(reply).optString("comaccount"));
		SimpleInfoData info = JsonUtil.extractionObjFromReqjson(reply, SimpleInfoData.class);
		assertEquals("brivazo", info.getComaccount());
		// A top-level array and a reply with no data field both make the typed extraction return
		// null.
		assertNull(JsonUtil.extractionObjFromReqjson("[1]", SimpleInfoData.class));
		assertNull(JsonUtil.extractionObjFromReqjson("{\"status\":0}", SimpleInfoData.class));
		// This returns data as text when it is a string, and null for blank input.
		assertEquals("text", JsonUtil.extractionJsonDataFromReqjson("{\"data\":\"text\"}"));
		assertNull(JsonUtil.extractionJsonDataFromReqjson(" "));
		assertNull(JsonUtil.extractionDataJsonObjFromReqjson("{\"data\":\"text\"}"));
		// convert2Message looks the key up in the object and returns null when the key is absent.
		assertEquals("b", JsonUtil.convert2Message("a", "{\"a\":\"b\"}"));
		assertNull(JsonUtil.convert2Message("x", "{\"a\":\"b\"}"));
		// Unlike extractionObjFromReqjson, the 2 variant maps the whole JSON text onto the class,
		// with no data wrapper.
		assertEquals("brivazo", JsonUtil.<SimpleInfoData>extractionObjFromReqjson2(
				"{\"comaccount\":\"brivazo\"}", SimpleInfoData.class).getComaccount());
	}

	@Test
	public void validateToolAcceptsElevenDigitMobileNumbersOnly() {
		// Accepted numbers are exactly 11 digits starting with 1. The second digit matters: 13 and
		// 19 pass, but 12 fails.
		assertTrue(ValidateTool.isMobileNO("13800000001"));
		assertTrue(ValidateTool.isMobileNO("19912345678"));
		assertFalse(ValidateTool.isMobileNO("12800000001"));
		// Ten digits, twelve digits, a letter in the last place and null all give false, and null
		// does not throw.
		assertFalse(ValidateTool.isMobileNO("1380000000"));
		assertFalse(ValidateTool.isMobileNO("138000000012"));
		assertFalse(ValidateTool.isMobileNO("1380000000a"));
		assertFalse(ValidateTool.isMobileNO(null));
	}
}
