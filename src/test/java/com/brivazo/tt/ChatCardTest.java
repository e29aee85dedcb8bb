/*
 * Checks the three chat cards for tasks, logs and approvals. buildForSend puts the card data as
 * JSON into the content and an encrypted, Base64 form into the send content. received() decrypts
 * that form as a receiver would, and parseFromNet must accept it only when it carries the card's
 * own wrapping. The render views then show each card's title and shortened text, and parseFromNet
 * and parseFromDB each refuse the other cards and malformed content.
 */
package com.brivazo.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.entity.ApprovalMessage;
import com.brivazo.tt.imservice.entity.LogMessage;
import com.brivazo.tt.imservice.entity.TaskMessage;
import com.brivazo.tt.ui.entity.ApprovalData;
import com.brivazo.tt.ui.entity.LogData;
import com.brivazo.tt.ui.entity.TaskData;
import com.brivazo.tt.ui.widget.message.ApprovalRenderView;
import com.brivazo.tt.ui.widget.message.LogRenderView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatCardTest extends AppTestBase {
	/**
	 * Twenty-five characters long; TWENTY is its first twenty.
	 */
	private static final String LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五";
	private static final String TWENTY = LONG.substring(0, 20);
	/**
	 * The sender is user 3; the asserts expect session key 1_2 for the user peer 2 and 2_9 for the
	 * group 9.
	 */
	private final UserEntity me = new UserEntity(3);
	private final PeerEntity lisi = new PeerEntity(2, PeerEntity.TYPE_USER);
	private final PeerEntity group = new PeerEntity(9, PeerEntity.TYPE_GROUP);
	private final FrameLayout chat = new FrameLayout(RuntimeEnvironment.getApplication());

	/** What the receiver reads: the decrypted send content, as a message from the sender. */
	private static MessageEntity received(MessageEntity sent) throws Exception {
		// The send content is decrypted with the same Security transformation, key and IV, after a
		// NO_WRAP Base64 decode.
		byte[] text = sent.getSendContent();
		Cipher cipher = Cipher.getInstance(Security.TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, Security.KEY, Security.IV);
		// Only the sender, receiver and decrypted text are copied, so the parser cannot lean on a
		// display type set by the sender.
		MessageEntity net = new MessageEntity();
		net.setFromId(sent.getFromId());
		net.setToId(sent.getToId());
		net.setContent(new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8));
		return net;
	}

	private static void assertSent(MessageEntity m, int to, String sessionKey, int msgType, int displayType) {
		assertEquals(3, m.getFromId());
		assertEquals(to, m.getToId());
		assertEquals(sessionKey, m.getSessionKey());
		assertEquals(msgType, m.getMsgType());
		assertEquals(displayType, m.getDisplayType());
		// Sent messages carry status 1; the parsed incoming task at 409 is expected to have status
		// 3.
		assertEquals(1, m.getStatus());
	}

	private static LogData log(int type, String start, String end, String content) {
		LogData d = new LogData();
		d.setId(7);
		d.setType(type);
		d.setStart(start);
		d.setEnd(end);
		d.setContent(content);
		return d;
	}

	private static ApprovalData approval(int type, String content) {
		ApprovalData d = new ApprovalData();
		d.setId(4);
		d.setType(type);
		d.setContent(content);
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void cardsTravelEncryptedAndRender() throws Exception {
		TaskData task = new TaskData();
		task.setId(5);
		task.setTitle("周报汇总");
		task.setContent("整理本周数据");
		TaskMessage taskMsg = TaskMessage.buildForSend(task, me, lisi);
		assertSent(taskMsg, 2, "1_2", 1, 6);
		JSONObject json = new JSONObject(taskMsg.getContent());
		assertEquals(5, json.getInt("id"));
		assertEquals("周报汇总", json.getString("title"));
		// The raw send bytes must not contain the title, which shows the content leaves encrypted.
		assertFalse(new String(taskMsg.getSendContent(), StandardCharsets.UTF_8).contains("周报"));
		// The decrypted text is the JSON framed by the task card's start and end markers.
		assertEquals("[^%(*@&#^@{" + taskMsg.getContent() + ":}^%(*@&#^@]", received(taskMsg).getContent());
		TaskMessage taskIn = TaskMessage.parseFromNet(received(taskMsg));
		assertEquals(taskMsg.getContent(), taskIn.getContent());
		assertEquals(3, taskIn.getStatus());

		// Columns: type, start, end, expected type label and expected title. For example, the
		// weekly row drops the year to give 05.06~05.12, the monthly row keeps the full dates, and
		// the unknown type 9 gets an empty title.
		String[][] logs = { { "1", "2024.05.06", "", "日报", "2024.05.06" },
				{ "2", "2024.05.06", "2024.05.12", "周报", "05.06~05.12" },
				{ "3", "2024.05.01", "2024.05.31", "月报", "2024.05.01~2024.05.31" },
				{ "9", "2024.05.01", "", "日志", "" } };
		for (String[] l : logs) {
			LogMessage sent = LogMessage.buildForSend(log(Integer.parseInt(l[0]), l[1], l[2], LONG), me, group);
			assertSent(sent, 9, "2_9", 17, 7);
			assertEquals(l[1], new JSONObject(sent.getContent()).getString("start"));
			assertEquals("[^%(&&&@&#^@{" + sent.getContent() + ":}^%(&&&*@&#^@]", received(sent).getContent());
			LogMessage in = LogMessage.parseFromNet(received(sent));
			assertEquals(7, in.getDisplayType());
			LogRenderView view = LogRenderView.inflater(chat.getContext(), chat, false);
			view.render(in, me, chat.getContext());
			assertEquals(l[3], text(view, R.id.tv_type_chat_item));
			assertEquals(l[4], text(view, R.id.message_title));
			// A 25-character content is shown as its first 17 characters followed by three dots.
			assertEquals(LONG.substring(0, 17) + "...", text(view, R.id.message_content));
		}

		// Type 4 matches none of the first three and gets the generic title.
		String[] titles = { "普通审批", "请假审批", "报销审批", "审批" };
		for (int type = 1; type <= 4; type++) {
			ApprovalMessage sent = ApprovalMessage.buildForSend(approval(type, TWENTY), me, lisi);
			assertSent(sent, 2, "1_2", 1, 8);
			assertEquals(type, new JSONObject(sent.getContent()).getInt("type"));
			assertEquals("[^%(*$$$@&#^@{" + sent.getContent() + ":}^%(*@$$&#^@]", received(sent).getContent());
			ApprovalMessage in = ApprovalMessage.parseFromNet(received(sent));
			assertEquals(8, in.getDisplayType());
			// The flag alternates with the type's parity, so both values of it render each title.
			ApprovalRenderView view = ApprovalRenderView.inflater(chat.getContext(), chat, type % 2 == 0);
			view.render(in, me, chat.getContext());
			assertEquals(titles[type - 1], text(view, R.id.message_title));
			// Twenty characters are shown whole, without the dots.
			assertEquals(TWENTY, text(view, R.id.message_content));
		}
	}

	/**
	 * Any RuntimeException counts as a refusal; fail throws an AssertionError, which is not one,
	 * so an accepted message escapes the catch and fails the test.
	 */
	private static void assertRefused(Function<MessageEntity, ?> parse, MessageEntity m) {
		try {
			parse.apply(m);
			fail("accepted " + m.getContent() + " / display type " + m.getDisplayType());
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void eachCardParsesOnlyItsOwnWrappingAndDisplayType() throws Exception {
		MessageEntity[] sent = { TaskMessage.buildForSend(new TaskData(), me, lisi),
				LogMessage.buildForSend(log(1, "2024.05.06", "", "x"), me, lisi),
				ApprovalMessage.buildForSend(approval(1, "x"), me, lisi) };
		List<Function<MessageEntity, MessageEntity>> net = Arrays.asList(TaskMessage::parseFromNet,
				LogMessage::parseFromNet, ApprovalMessage::parseFromNet);
		List<Function<MessageEntity, MessageEntity>> db = Arrays.asList(TaskMessage::parseFromDB,
				LogMessage::parseFromDB, ApprovalMessage::parseFromDB);
		// The task JSON without its markers stands for content that was never wrapped.
		MessageEntity plain = new MessageEntity();
		plain.setContent(sent[0].getContent());
		for (int card = 0; card < 3; card++) {
			MessageEntity wire = received(sent[card]);
			MessageEntity cut = new MessageEntity();
			// Dropping the last character breaks the end marker.
			cut.setContent(wire.getContent().substring(0, wire.getContent().length() - 1));
			assertRefused(net.get(card), plain);
			assertRefused(net.get(card), cut);
			assertRefused(db.get(card), plain);
			for (int other = 0; other < 3; other++) {
				if (other != card) {
					assertRefused(net.get(other), wire);
					// A card's own sent message, with its display type, must be refused by the
					// other cards' DB parsers.
					assertRefused(db.get(other), sent[card]);
				}
			}
			// The card's own DB parser must keep the message id, session key and content.
			MessageEntity stored = db.get(card).apply(sent[card]);
			assertEquals(sent[card].getMsgId(), stored.getMsgId());
			assertEquals(sent[card].getSessionKey(), stored.getSessionKey());
			assertEquals(sent[card].getContent(), stored.getContent());
		}
	}
}
