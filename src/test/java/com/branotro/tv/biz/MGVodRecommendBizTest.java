/*
 * Checks how parseMGVodRecommendFromJson maps the recommendation JSON into a VodRecommendBean: the
 * total, joined list fields, fields filled twice from one key, empty defaults for missing keys,
 * and null for broken or null input.
 */
package com.branotro.tv.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branotro.tv.model.VodRecommendBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommendation JSON's parse rules. */
@RunWith(RobolectricTestRunner.class)
public class MGVodRecommendBizTest {

	@Test
	public void parseRules() {
		VodRecommendBean bean = MGVodRecommendBiz.parseMGVodRecommendFromJson("{\"video_total_count\":9,\"video_infos\":["
				+ "{\"video_id\":\"7\",\"video_director\":[\"A\",\"B\"],\"video_actors\":[\"C\",\"D\",\"E\"],\"video_kind\":[\"X\",\"Y\"],"
				+ "\"douban_grade\":null,\"douban_imgs_list\":[\"i\"],\"video_img_list\":{\"video_img_url_1\":\"u\"}},{}]}");
		// total comes from video_total_count, while count stays 0 with no key of its own here.
		assertEquals(9, bean.page.total);
		assertEquals(0, bean.page.count);
		VodRecommendBean.RecommendInfo full = bean.list.get(0);
		VodRecommendBean.RecommendInfo empty = bean.list.get(1);
		// video_id fills both id and aid, video_img_url_1 fills both img and bigImg; directors and
		// actors join with commas, kinds with a slash, and a JSON null grade shows as null.
		assertEquals("7|7|A,B|C,D,E|X/Y|null|u|u|i", String.join("|", full.id, full.aid, full.director, full.actor,
				full.kind, full.douban_grade, full.img, full.bigImg, full.douban_imgs_list[0]));
		// An empty object gives empty strings for all these text fields, but null for the image
		// list.
		assertEquals("|||||||", String.join("|", empty.aid, empty.name, empty.duration, empty.douban_grade,
				empty.video_ui_style, empty.director, empty.kind, empty.img));
		assertNull(empty.douban_imgs_list);
		// Truncated JSON and null input both give null rather than an exception.
		assertNull(MGVodRecommendBiz.parseMGVodRecommendFromJson("{\"video_infos\":["));
		assertNull(MGVodRecommendBiz.parseMGVodRecommendFromJson(null));
	}
}
