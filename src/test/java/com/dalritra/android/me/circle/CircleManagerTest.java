package com.dalritra.android.me.circle;

import com.dalritra.android.PlatformRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CircleManagerTest {

	@Test
	public void topicListIsParsedWithPhotoAndThumbnailUrls() {
		PlatformRun.launch();
		CircleManager circle = PlatformRun.app().getCircleManager();
		List<TopicBean> topics = circle.parseTopicListJson("[{\"MESSAGE_ID\":\"t1\",\"PRAISE_NUMBER\":3,\"COMMENT_NUMBER\":1,"
				+ "\"USER_NAME\":\"张三\",\"MESSAGE_PUBLIC_USER\":\"13900000001\",\"MESSAGE_PUBLIC_TIME\":\"2015-06-01 10:00\","
				+ "\"MESSAGE_CONTENT\":\"机房巡检完毕\",\"HEADURL\":\"/head/1.jpg\",\"comment\":[{}],"
				+ "\"flieInfo\":[{\"photo_src\":\"/2015/a.jpg\"},{\"photo_src\":\"/2015/b.png\"}]},"
				+ "{\"MESSAGE_ID\":\"t2\",\"MESSAGE_CONTENT\":\"无图\",\"flieInfo\":[]}]");

		TopicBean first = topics.get(0);
		assertEquals(Arrays.asList("t1", "张三", "机房巡检完毕", "/head/1.jpg"),
				Arrays.asList(first.getMESSAGE_ID(), first.getUSER_NAME(), first.getMESSAGE_CONTENT(), first.getHEADURL()));
		assertEquals(3, first.getPRAISE_NUMBER());
		assertEquals(1, first.getComment().size());
		assertEquals(Arrays.asList("http://203.0.113.72:8088/circle/2015/a.jpg", "http://203.0.113.72:8088/circle/2015/b.png"),
				first.getPhotoUrls());
		assertEquals(Arrays.asList("http://203.0.113.72:8088/circle/2015/a_compress.jpg",
				"http://203.0.113.72:8088/circle/2015/b_compress.png"), first.getPhotoThumbnailUrlList());
		assertEquals(0, topics.get(1).getPhotoUrls().size());
		assertNull("a reply that is no topic list gives no list", circle.parseTopicListJson("<html>"));
	}
}
