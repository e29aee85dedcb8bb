/*
 * Extends LinearLayout with two fields that subclasses use, isMine and parentView, neither of
 * which this class sets. render and msgFailure are empty defaults, so calling them on a card that
 * does not override them has no effect.
 */
package com.brivazo.tt.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;

/**
 * Root of a chat card's layout: whether the card is the user's own and the list it sits in.
 * Subclasses fill their views in render.
 */
public abstract class BaseMsgRenderView extends LinearLayout {
	protected boolean isMine;
	protected ViewGroup parentView;

	public BaseMsgRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The cards have no avatar or name of their own to show here. */
	public void render(MessageEntity messageEntity, UserEntity userEntity, Context ctx) {
	}

	/** The cards have no failure mark. */
	public void msgFailure(MessageEntity messageEntity) {
	}
}
