/*
 * Holds one coupon's number, name, usage rule, validity range, amount, used flag and back text,
 * plus a selection flag that lives only on this object. Values are stored as given, except that
 * the two date getters trim their field in place.
 */
package com.norbelia.mall.bean;

public class CoupenInfo {

    //券号
    private String CardNum;
    //券名称
    private String CardRule;
    //消费使用规则
    private String CardLimit;
    //开始日期
    private String CardBeginDate;
    //结束日期
    private String CardEndDate;
    //券金额
    private String CardAmount;
    //是否使用
    private int IsUsed;
    //券背后文字描述
    private String CardMoney;
    //是否被选中
    private boolean isSelected;

    /**
     * isSelected starts false and changes only through setSelected; no other member here reads it.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getCardNum() {
        return CardNum;
    }

    public void setCardNum(String cardNum) {
        CardNum = cardNum;
    }

    public String getCardRule() {
        return CardRule;
    }

    public void setCardRule(String cardRule) {
        CardRule = cardRule;
    }

    public String getCardLimit() {
        return CardLimit;
    }

    public void setCardLimit(String cardLimit) {
        CardLimit = cardLimit;
    }

    /**
     * Cuts the stored value to its first 10 characters and writes that back, so later calls return
     * the same 10 characters; a null value throws NullPointerException and one shorter than 10
     * characters throws StringIndexOutOfBoundsException.
     */
    public String getCardBeginDate() {
        CardBeginDate = CardBeginDate.substring(0, 10);
        return CardBeginDate;
    }

    public void setCardBeginDate(String cardBeginDate) {
        CardBeginDate = cardBeginDate;
    }

    /**
     * Same in-place truncation as getCardBeginDate, with the same null and length failures.
     */
    public String getCardEndDate() {
        CardEndDate = CardEndDate.substring(0, 10);
        return CardEndDate;
    }

    public void setCardEndDate(String cardEndDate) {
        CardEndDate = cardEndDate;
    }

    public String getCardAmount() {
        return CardAmount;
    }

    public void setCardAmount(String cardAmount) {
        CardAmount = cardAmount;
    }

    public int getIsUsed() {
        return IsUsed;
    }

    public void setIsUsed(int isUsed) {
        IsUsed = isUsed;
    }

    public String getCardMoney() {
        return CardMoney;
    }

    public void setCardMoney(String cardMoney) {
        CardMoney = cardMoney;
    }

}
