/*
 * Serializable model of a recommendation response: page metadata plus a list of RecommendInfo
 * items. Their public fields hold names, image addresses, score text, duration and other strings.
 * toString joins the page and every item into one string.
 */
package com.branotro.tv.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 湖南芒果TV的VOD推荐格式表
 * 
 */
public class VodRecommendBean implements Serializable {

    private static final long serialVersionUID = 6219562205879855092L;

    public PageInfo page;
    public ArrayList<RecommendInfo> list;

    public static class PageInfo {
        public int pageSize;
        public int total;
        public int count;
        public int pageNum;
        public int maxID;
        public int base;
        public int minID;
    }

    public static class RecommendInfo {
        public String aid;
        public String style;
        public String bigImg;
        public String backGround;
        public String forceGround;
        /**
         * director, actor and kind start as empty strings, so text built from them shows blank
         * rather than "null" when they are never set.
         */
        public String director="";
        public String actor = "";
        public String kind = "";
        public String video_ui_style;
        public String douban_des;
        /**
         * The detail screen reads up to the first four entries, and handles a null or shorter
         * array.
         */
        public String[] douban_imgs_list;
        public String pinyinLetter;
        public String douban_grade;
        public String douban_total;


        public int recommend;
        public int commentCount;
        public int categoryId;

        public String id;
        public String img;
        public String name;
        public String infotext;
        public String description;
        public String categoryIdMg;
        public String rating;
        public String site;
        public String url;
        public String definition;
        public String captures;
        /**
         * Text holding whole seconds; the detail screen parses it and divides by 60.
         */
        public String duration;

        public int version;
        public String pubYear;
        public short type;
        public short subCategory;
        public String owner;
        public String categoryName;
        public int playCount;

        public String location;
        public long updateTime;


    }

    /**
     * <pre>
     * @Description: 打印推荐信息。
     * </pre>
     */
    @Override
    public String toString() {
        // list must be non-null for the loop to run. A null page appends the text "null". Neither
        // PageInfo nor RecommendInfo overrides toString, so each adds Object's default
        // class-and-hash form.
        StringBuffer str = new StringBuffer("");
        str.append(page);
        for (RecommendInfo info : list) {
            str.append(info.toString());
        }
        return str.toString();
    }


}
