/*
 * Renders an approval message as a chat list item. inflater picks the outgoing or incoming layout
 * by isMine, inflates it and records isMine and the parent. onFinishInflate then caches the child
 * views that render fills. render parses the message content as JSON, picks a title from its
 * "type" number and shows its "content" field, shortened when long. isMine and parentView are
 * inherited fields that the accessors at the end read and write.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.imservice.entity.ApprovalMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalRenderView extends BaseMsgRenderView {

	private static final String TAG = "ApprovalRenderView";

	public static ApprovalRenderView inflater(Context context, ViewGroup viewGroup,boolean isMine) {

		int resource = R.layout.tt_other_approval_message_item;
		if (isMine) {
			resource = R.layout.tt_mine_approval_message_item;
		}
		// The cast needs the layout's root element to be this class, or it throws
		// ClassCastException. With attachToRoot false, viewGroup only supplies layout parameters
		// and the view is not added to it.
		ApprovalRenderView approvalRenderView = (ApprovalRenderView) LayoutInflater.from(context)
				.inflate(resource, viewGroup, false);
		approvalRenderView.setMine(isMine);
		approvalRenderView.setParentView(viewGroup);
		return approvalRenderView;
	}

	public ApprovalRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private LinearLayout ll_forclick_approval;
	private TextView messageTitle;
	private TextView messageContent;
	/**
	 * This runs once the layout's children exist, so findViewById can find them. render needs
	 * these fields set before it is called.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ll_forclick_approval = (LinearLayout) findViewById(R.id.ll_forclick_approval);
		messageTitle = (TextView) findViewById(R.id.message_title);
		messageContent = (TextView) findViewById(R.id.message_content);

	}

	@Override
	public void render(MessageEntity messageEntity, UserEntity userEntity,
			Context ctx) {
		super.render(messageEntity, userEntity, ctx);
		// The entity must be an ApprovalMessage, or the cast throws ClassCastException.
		ApprovalMessage approvalMessage = (ApprovalMessage) messageEntity;
		
		String content = approvalMessage.getContent();
		try {
			JSONObject jsonObject = new JSONObject(content);
			// Types 1 to 3 each get their own fixed title, and any other number gets the generic
			// one. A missing or non-numeric "type" throws JSONException.
			switch (jsonObject.getInt("type")) {
			case 1:
				messageTitle.setText("普通审批");
				break;
			case 2:
				messageTitle.setText("请假审批");
				break;
			case 3:
				messageTitle.setText("报销审批");
				break;
			default:
				messageTitle.setText("审批");
				break;
			}
			// Text longer than 20 characters is cut to its first 17 plus "...". For example, 25
			// characters become 17 + 3 = 20. Text of exactly 20 is shown unchanged.
			if(jsonObject.getString("content").length()>20){
				messageContent.setText(jsonObject.getString("content").substring(0, 17)+"...");
			}else{
				messageContent.setText(jsonObject.getString("content"));
			}
			
		} catch (JSONException e) {
			// After a parse failure the views keep whatever text they held before. If only
			// "content" is missing, the title has already been updated.
			e.printStackTrace();
		}
	}

	/**
	 * No extra handling is added on failure; the base class does it all.
	 */
	@Override
	public void msgFailure(MessageEntity messageEntity) {
		super.msgFailure(messageEntity);
	}
	/**
	 * These setters only swap the cached reference and do not change the inflated layout.
	 */
	public LinearLayout getLl_forclick_approval() {
		return ll_forclick_approval;
	}

	public void setLl_forclick_approval(LinearLayout ll_forclick_approval) {
		this.ll_forclick_approval = ll_forclick_approval;
	}

	public TextView getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(TextView messageTitle) {
		this.messageTitle = messageTitle;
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
