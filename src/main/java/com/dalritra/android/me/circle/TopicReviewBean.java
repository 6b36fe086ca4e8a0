/*
 * Serializable with no fields of its own; the fixed serialVersionUID pins its stream version.
 */
package com.dalritra.android.me.circle;

import java.io.Serializable;

/**
 * 圈子话题下的一条评论，随TopicBean一同序列化。
 */
public class TopicReviewBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
