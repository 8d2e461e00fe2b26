/*
 * Module categories, each with a display label, identified elsewhere by an int id; the static
 * checks compare that id against ordinals.
 */
package com.norbelia.mall.model;

public enum HomeModule {
  /**
   * None comes first, so it takes ordinal 0, Home 1 and Seller 2; inserting or reordering
   * constants shifts every id the checks below compare against.
   */
  None,
  
	Home			("首页") ,
	Seller			("加盟商家 "),
	Hot			  ("热门优惠"),
	Points      ("积分商城"),
	Hotel       ("酒店"),
	Digital		  ("数码家电"),
	Food		    ("美食"),
	Fun		      ("休闲娱乐"),
	LifeService ("生活服务"),
	Beauty      ("丽人"),
	SecondHand  ("跳骚市场"),
	Recommend  ("每日推荐"),
	
	ChineseFood("中餐"),
	WestFood ("西餐"),
	FastFood ("快餐"),
	NightFood ("宵夜"),
  
	KTV       ("KTV"),
	Bath      ("洗浴"),
	ZuLiao    ("足疗按摩 "),
	Movie     ("电影"),
	Snooker   ("台球/电玩"),
	Bar       ("酒吧/水吧"),
	Coffee    ("咖啡"),
	
	CarService  ("汽车服务"),
	Photograph  ("摄影写真"),
	Wedding     ("婚庆"),
	Hairdressing("美发"),
	Cosmetology ("美容美体 "),
	Nail        ("美甲"),
	Yoga        ("瑜伽/舞蹈"),
	
	Estate		("房产"),
	Car			("汽车"),
	Appliances		("家电"),
	Digital34		("数码"),
	AllNear		("周边"),
	Other		("其他")
	
	,LifeServiceOther("其他")
	,Shopping("购物")
	
	;
	
	/**
	 * Used only by None, which leaves text null, so None.toString() returns null.
	 */
	private HomeModule() {}
	
	private HomeModule(String text) {
		this.text = text;
	}
	
	private String text;
	
	public String getText() {
		return text;
	}
	
	@Override
	public String toString() {
	    return text;
	}
	
	public static boolean isSeller(int modelId) {
    return modelId == Seller.ordinal();
  }
	
	/**
	 * True for SecondHand or any of Estate, Car, Appliances, Digital34, AllNear and Other.
	 */
	public static boolean isSecond(int modelId) {
    return modelId == SecondHand.ordinal() 
        || modelId == Estate.ordinal()
        || modelId == Car.ordinal()
        || modelId == Appliances.ordinal()
        || modelId == Digital34.ordinal()
        || modelId == AllNear.ordinal()
        || modelId == Other.ordinal();
  }
	
	public static boolean isPoint(int modelId) {
    return modelId == Points.ordinal();
  }
}
