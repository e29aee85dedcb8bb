package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class CommentDetailData implements Serializable {

}
