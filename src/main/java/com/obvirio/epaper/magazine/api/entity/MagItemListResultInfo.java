/*
 * Holds the result of a magazine item list request as a plain data carrier. It has public fields
 * for the category item, the class info, four button descriptors and a recommendation list. It
 * also has package-private type, member level, subscription state and item count fields, reached
 * through getters and setters. It extends PageResultInfo, so whatever paging data that class
 * carries comes along. Items sit in the raw mList, which its trailing comment says holds
 * MagItemResultInfo entries. No method here validates or converts anything; each accessor reads or
 * writes one field.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/***
 * 杂志信息返回
 */
public class MagItemListResultInfo extends PageResultInfo {
	/**
	 * 杂志详细信息
	 */
	public  MagCategoryItemListResultInfo.MagCategoryItemResultInfo mCategoryItem;
	/**
	 * 杂志详细信息
	 */
	public  MagItemClassResultInfo  classInfo;
	
	
	/**
	 * 试读的资源与按钮的类型，参考 {@link MagButtonResultInfo}
	 */
	public  MagButtonResultInfo tryReadBtn;
	
	/**
	 * Like tryReadBtn, these public button descriptors are MagButtonResultInfo references that
	 * stay null until assigned, so callers should check before use.
	 */
	public  MagButtonResultInfo continueSubscribeBtn;
	public  MagButtonResultInfo unsubScribeBtn;
	public  MagButtonResultInfo privilegeBtn;
	/**
	 * 推荐的资源与按钮的类型<ul>
	 * <li>{@link MagItemRecommendListResultInfo#mList} 订阅列表
	 *  <ul><li>{@link MagItemRecommendListResultInfo.MagItemRecommendResultInfo#id} 杂志信息id</li>
	 *  	<li>{@link MagItemRecommendListResultInfo.MagItemRecommendResultInfo#img} 杂志信息封面</li>
	 *  	<li>{@link MagItemRecommendListResultInfo.MagItemRecommendResultInfo#href} 杂志信息资源链接</li>
	 *  </ul>
	 */
	public  MagItemRecommendListResultInfo mRecommendList;
	
	/**
	 * Package-private with a default of 0, which the trailing comment maps to "no magazine found",
	 * so an instance whose type was never set reads as that case.
	 */
	int type;		//0 没有查询到杂志;1 杂志;2 图书;3 音影;4 活动;5 专题
	/**
	 * Member level kept as a String and returned unchanged by getMemlevel; null until set.
	 */
	String memlevel;
	
	
	/**
	 * 是否订阅<ul>
	 * <li> 0 没有被订阅 </li>
	 * <li> 1 已经订阅未跟进 </li>
	 * <li> 2 已经订阅已经跟进 </li>
	 * </ul>
	 */
	int isSubscribe;
	/**
	 * 信息包含的项目条数，图片，杂志条数为多本，视频为一个视频，图文为所有内容
	 */
	int totalItemNum;



	/**
	 * Returns the raw subscription code; 0, the int default, means not subscribed according to the
	 * field's comment.
	 */
	public int getIsSubscribe() {
		return isSubscribe;
	}



	public String getMemlevel() {
		return memlevel;
	}




	/**
	 * Returns the count exactly as stored; 0 when never set.
	 */
	public int getTotalItemNum() {
		return totalItemNum;
	}



	public int getType() {
		return type;
	}



	public void setIsSubscribe(int isSubscribe) {
		this.isSubscribe = isSubscribe;
	}



	public void setMemlevel(String memlevel) {
		this.memlevel = memlevel;
	}



	public void setTotalItemNum(int totalItemNum) {
		this.totalItemNum = totalItemNum;
	}



	public void setType(int type) {
		this.type = type;
	}
	 /**
	  * Raw ArrayList, so the compiler checks nothing about element type; code reading it casts
	  * each element to MagItemResultInfo itself. Null until assigned.
	  */
	 public ArrayList mList;   // ArrayList<MagItemResultInfo>
	
	/***
	 * 杂志信息资源描述
	 */
	public static class MagItemResultInfo {
		/**
		 * 分类id
		 */
	    String classificationId;
	    /**
		 * 分类名称
		 */
	    String classificationName;
	    /**
		 * 封面
		 */
	    String coverUrl;
	    /**
	     * 杂志创造时间
	     */
	    String createTime;
	    /**
	     * 下载地址
	     */
	    String downloadUrl;
	    /**
	     * id,杂志编码
	     */
	    String id;
	    /**
	     * 名字
	     */
	    String Name;
	    /**
	     * 0 ： 没有
	     * 1 ： 有
	     */
	    String  online;
	    /**
	     * 宣传语
	     */
	    String  popularize_word;
	    /**
	     * 商品id
	     */
	    String  productId;
	    
	    /**
	     * 1=杂志，2=图书
	     */
	    String vType;
		/**
		 * Every MagItemResultInfo field is a String, including online and vType, whose documented
		 * codes ("0"/"1" and "1"/"2") must be compared as text, not numbers.
		 */
		public String getClassificationId() {
			return classificationId;
		}
		public String getClassificationName() {
			return classificationName;
		}
		public String getCoverUrl() {
			return coverUrl;
		}
		public String getCreateTime() {
			return createTime;
		}
		public String getDownloadUrl() {
			return downloadUrl;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return Name;
		}
		public String getOnline() {
			return online;
		}
		public String getPopularize_word() {
			return popularize_word;
		}
		public String getProductId() {
			return productId;
		}
		/**
		 * The getter keeps the lowercase v of the field, so bean-style lookups find property vType
		 * through getvType.
		 */
		public String getvType() {
			return vType;
		}
		public void setClassificationId(String classificationId) {
			this.classificationId = classificationId;
		}
		public void setClassificationName(String classificationName) {
			this.classificationName = classificationName;
		}
		public void setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
		}
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
		public void setId(String id) {
			this.id = id;
		}
		/**
		 * Assigns the capitalised field Name; the parameter is lowercase, so no this. qualifier is
		 * needed to tell them apart.
		 */
		public void setName(String name) {
			Name = name;
		}
		public void setOnline(String online) {
			this.online = online;
		}
		public void setPopularize_word(String popularize_word) {
			this.popularize_word = popularize_word;
		}
		public void setProductId(String productId) {
			this.productId = productId;
		}
		public void setvType(String vType) {
			this.vType = vType;
		}
	}

}
