/*
 * Renders a work-log message as a chat list item, in the same way as the approval item. inflater
 * chooses the incoming or outgoing layout by isMine. onFinishInflate caches the type label, title,
 * content and click container. render parses the message content as JSON and uses its "type" to
 * set the label and a title built from the "start" and "end" fields. It then shows "content",
 * shortened when long. isMine and parentView are inherited fields that the accessors at the end
 * expose.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.LogMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个message Item 都是一个RenderView 此处用于json 解析工作
 */
public class LogRenderView extends BaseMsgRenderView {

	/**
	 * Log output from this class is tagged "LogRenderView".
	 */
	private static final String TAG = "LogRenderView";

	/**
	 * The chosen layout's root must be a LogRenderView for the cast to succeed. The view is given
	 * the parent's layout parameters but is not attached to it.
	 */
	public static LogRenderView inflater(Context context, ViewGroup viewGroup,
			boolean isMine) {

		int resource = R.layout.tt_other_log_message_item;
		if (isMine) {
			resource = R.layout.tt_mine_log_message_item;
		}
		LogRenderView logRenderView = (LogRenderView) LayoutInflater.from(
				context).inflate(resource, viewGroup, false);
		logRenderView.setMine(isMine);
		logRenderView.setParentView(viewGroup);
		return logRenderView;
	}

	public LogRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private LinearLayout ll_forclick_log;
	private TextView messageType;
	private TextView messageTitle;
	private TextView messageContent;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ll_forclick_log = (LinearLayout) findViewById(R.id.ll_forclick_log);
		messageType = (TextView) findViewById(R.id.tv_type_chat_item);
		messageTitle = (TextView) findViewById(R.id.message_title);
		messageContent = (TextView) findViewById(R.id.message_content);

	}

	@Override
	public void render(MessageEntity messageEntity, UserEntity userEntity,
			Context ctx) {
		super.render(messageEntity, userEntity, ctx);
		// The entity must be a LogMessage, or the cast throws ClassCastException.
		LogMessage logMessage = (LogMessage) messageEntity;

		String content = logMessage.getContent();
		// The full raw content is logged at error level on every render.
		Log.e(TAG, "render().content==" + content);
		try {
			JSONObject jsonObject = new JSONObject(content);
			// Type 1 shows "start" as is. Type 3 shows "start~end". Any other type sets only the
			// generic label and leaves the title with its previous text.
			switch (jsonObject.getInt("type")) {
			case 1:
				messageType.setText("日报");
				messageTitle.setText(jsonObject.getString("start"));
				break;
			case 2:
				messageType.setText("周报");
				// The first five characters of each date string are dropped, so "abcdefg" becomes
				// "fg". A value shorter than five characters throws
				// StringIndexOutOfBoundsException, which the JSONException handler does not catch.
				messageTitle.setText(jsonObject.getString("start").substring(5)
						+ "~" + jsonObject.getString("end").substring(5));
				break;
			case 3:
				messageType.setText("月报");
				messageTitle.setText(jsonObject.getString("start") + "~"
						+ jsonObject.getString("end"));
				break;
			default:
				messageType.setText("日志");
				break;
			}
			// This keeps the same 20-character limit as the approval item: longer text shows its
			// first 17 characters followed by "...".
			if (jsonObject.getString("content").length() > 20) {
				messageContent.setText(jsonObject.getString("content").substring(
						0, 17)
						+ "...");
			} else {
				messageContent.setText(jsonObject.getString("content"));
			}

		} catch (JSONException e) {
			// On a parse failure the views keep their previous text, so a reused item can show an
			// earlier message's values.
			e.printStackTrace();
		}

	}

	@Override
	public void msgFailure(MessageEntity messageEntity) {
		// Failure handling is left entirely to the base class.
		super.msgFailure(messageEntity);
	}

	/**
	 * Only the click container and content view have accessors; the type label and title do not.
	 */
	public LinearLayout getLl_forclick_log() {
		return ll_forclick_log;
	}

	public void setLl_forclick_log(LinearLayout ll_forclick_log) {
		this.ll_forclick_log = ll_forclick_log;
	}

	public TextView getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(TextView messageContent) {
		this.messageContent = messageContent;
	}

	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public ViewGroup getParentView() {
		return parentView;
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

}
