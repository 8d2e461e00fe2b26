/*
 * Serializable page of comments: SumPage holds the total page count and CommentList the entries,
 * each a MyComment inner object with plain getters and setters. Nothing checks the list against
 * the page count. The getter hands back the stored list itself, so changes made to it show in this
 * object.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class MyCommentInfo implements Serializable {
	private int SumPage;// 总页数
	private List<MyComment> CommentList;// 评论列表
	public int getSumPage() {
		return SumPage;
	}
	public void setSumPage(int sumPage) {
		SumPage = sumPage;
	}
	public List<MyComment> getCommentList() {
		return CommentList;
	}
	public void setCommentList(List<MyComment> commentList) {
		CommentList = commentList;
	}
	/**
	 * As a non-static inner class, every MyComment keeps a hidden reference to the MyCommentInfo
	 * that built it. It therefore needs an outer instance to be created, and serializing it writes
	 * that outer object too.
	 */
	public class MyComment implements Serializable {
		private int CommentId;  //评论Id
		private String ProductCode;  //商品Code
		private String ProductName;  //商品名称
		private String CommentContent;  //评论内容
		private String CommentCreateDate;  //评论创建时间
		private String UserId;  //用户ID
		private String CommentTitle;  //评论标题
		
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
		public String getCommentContent() {
			return CommentContent;
		}
		public void setCommentContent(String commentContent) {
			CommentContent = commentContent;
		}
		public String getCommentCreateDate() {
			return CommentCreateDate;
		}
		public void setCommentCreateDate(String commentCreateDate) {
			CommentCreateDate = commentCreateDate;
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
		
	}
}
