/*
 * Holds a product's review summary: counts of good, middle and bad reviews and a list of Comment
 * entries with author, title, text and date. It is a holder with getters and setters only. The
 * three counts are separate ints, so nothing here ties them to the number or kind of comments in
 * data.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming members changes it, and earlier serialised forms then fail to deserialise with
 * InvalidClassException.
 */
public class GoodsCommentInfo implements Serializable {

    //好评
    private int goodTalk;
    //中评
    private int middleTalk;
    //差评
    private int badTalk;
    //评论
    private List<Comment> data;


    public int getGoodTalk() {
        return goodTalk;
    }

    public void setGoodTalk(int goodTalk) {
        this.goodTalk = goodTalk;
    }

    public int getMiddleTalk() {
        return middleTalk;
    }

    public void setMiddleTalk(int middleTalk) {
        this.middleTalk = middleTalk;
    }

    public int getBadTalk() {
        return badTalk;
    }

    public void setBadTalk(int badTalk) {
        this.badTalk = badTalk;
    }

    public List<Comment> getData() {
        return data;
    }

    /**
     * Stores the given list reference, not a copy, and getData returns that same reference.
     */
    public void setData(List<Comment> data) {
        this.data = data;
    }


    /**
     * Comment is an inner, non-static class: it can only be created through an enclosing instance,
     * as in info.new Comment(), and serialising a Comment also writes that enclosing
     * GoodsCommentInfo through its hidden outer reference.
     */
    public class Comment implements Serializable {
        //评论编号
        private int CommentId;

        public int getCommentId() {
            return CommentId;
        }

        public void setCommentId(int commentId) {
            CommentId = commentId;
        }

        public String getProductCode() {
            return ProductCode;
        }

        public void setProductCode(String productCode) {
            ProductCode = productCode;
        }

        public String getProductName() {
            return ProductName;
        }

        public void setProductName(String productName) {
            ProductName = productName;
        }

        /**
         * The date stays the string it was set to; nothing here parses, formats or sorts comments
         * by it.
         */
        public String getCommentCreateDate() {
            return CommentCreateDate;
        }

        public void setCommentCreateDate(String commentCreateDate) {
            CommentCreateDate = commentCreateDate;
        }

        public int getAuthorLevel() {
            return AuthorLevel;
        }

        public void setAuthorLevel(int authorLevel) {
            AuthorLevel = authorLevel;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String nickName) {
            NickName = nickName;
        }

        public String getLogoUrl() {
            return LogoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            LogoUrl = logoUrl;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public String getCommentTitle() {
            return CommentTitle;
        }

        public void setCommentTitle(String commentTitle) {
            CommentTitle = commentTitle;
        }

        public String getCommentContent() {
            return CommentContent;
        }

        public void setCommentContent(String commentContent) {
            CommentContent = commentContent;
        }

        //产品代码
        private String ProductCode;
        //产品名称
        private String ProductName;
        //评论的日期
        private String CommentCreateDate;
        //用户级别
        private int AuthorLevel;
        //昵称
        private String NickName;
        //头像上个图片的地址
        private String LogoUrl;
        //用户编号
        private String UserId;
        //主题
        private String CommentTitle;
        //评论内容
        private String CommentContent;
    }
}
