/*
 * Plain holders for the home banner list. Each banner has a uuid, a type, an image and a Target
 * that can name a category, a theme, a picture or an external link. Values are only stored and
 * returned, with no checks, so any of them may be null when the data omits it.
 */
package com.bralazo.color.bean;

import java.util.List;

/**
 * The home banners in bundle.json order, stored as banner_items.
 */
public class BannerData {
    private List<BannerBean> banner;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public static class BannerBean {
        private String uuid;
        private String type;
        private String image;
        private Target target;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Target getTarget() {
            return target;
        }

        public void setTarget(Target target) {
            this.target = target;
        }
    }

    /**
     * Holds every kind of destination in one object; fields that a banner does not set stay null.
     */
    public static class Target {
        private String categoryUuid;
        /**
         * theme_uuid, picture_uuid and reference_link keep snake_case, unlike categoryUuid, so
         * their getters and setters carry the underscores as well.
         */
        private String theme_uuid;
        private String picture_uuid;
        private String reference_link;

        public String getCategoryUuid() {
            return categoryUuid;
        }

        public void setCategoryUuid(String categoryUuid) {
            this.categoryUuid = categoryUuid;
        }

        public String getTheme_uuid() {
            return theme_uuid;
        }

        public void setTheme_uuid(String theme_uuid) {
            this.theme_uuid = theme_uuid;
        }

        public String getPicture_uuid() {
            return picture_uuid;
        }

        public void setPicture_uuid(String picture_uuid) {
            this.picture_uuid = picture_uuid;
        }

        public String getReference_link() {
            return reference_link;
        }

        public void setReference_link(String reference_link) {
            this.reference_link = reference_link;
        }
    }
}
