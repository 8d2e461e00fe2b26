/*
 * Holds a user's collected products: a total count beside a list of Collection entries, each
 * carrying product id, name, code, type, image and two prices. It only stores and returns values
 * through getters and setters. Nothing here computes, checks or links the count to the list, so
 * sumCount and productList.size() can differ unless the code filling them keeps them equal.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

/**
 * CollectionInfo itself does not implement Serializable; only the nested Collection does, so a
 * Collection can be serialised alone but a CollectionInfo cannot.
 */
public class CollectionInfo {


    /**
     * 合计
     */
    private int sumCount;
    /**
     * 收藏商品列表
     */
    private List<Collection> productList;

    /**
     * A separate int, not derived from productList; it stays 0 until setSumCount is called.
     */
    public int getSumCount() {
        return sumCount;
    }

    public void setSumCount(int sumCount) {
        this.sumCount = sumCount;
    }

    public List<Collection> getProductList() {
        return productList;
    }

    /**
     * Stores the list reference as given, without copying, so later changes to that list, whether
     * by the caller or through getProductList, show here; a null list stays null.
     */
    public void setProductList(List<Collection> productList) {
        this.productList = productList;
    }

    /**
     * A static nested class, so a Collection is created and serialised without an enclosing
     * CollectionInfo.
     */
    public static class Collection implements Serializable {

        //收藏编号 收藏的ID
        private int Id;
        //商品编号
        private int ProductId;

        public int getProductId() {
            return ProductId;
        }

        public void setProductId(int productId) {
            ProductId = productId;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getUserid() {
            return Userid;
        }

        public void setUserid(String userid) {
            Userid = userid;
        }

        public String getProductType() {
            return ProductType;
        }

        public void setProductType(String productType) {
            ProductType = productType;
        }

        public String getProductname() {
            return Productname;
        }

        public void setProductname(String productname) {
            Productname = productname;
        }

        public String getProductCode() {
            return ProductCode;
        }

        public void setProductCode(String productCode) {
            ProductCode = productCode;
        }

        public int getBigTypeId() {
            return BigTypeId;
        }

        public void setBigTypeId(int bigTypeId) {
            BigTypeId = bigTypeId;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            ImgUrl = imgUrl;
        }

        /**
         * Both prices are float, which keeps about seven significant digits and holds most
         * two-decimal amounts only approximately; 0.1, for example, has no exact float value.
         */
        public float getProductSalePrice() {
            return ProductSalePrice;
        }

        public void setProductSalePrice(float productSalePrice) {
            ProductSalePrice = productSalePrice;
        }

        public float getProductVipPrice() {
            return ProductVipPrice;
        }

        public void setProductVipPrice(float productVipPrice) {
            ProductVipPrice = productVipPrice;
        }

        //用户ID
        private String Userid;
        //显示商品还是活动类型1是商品，2是活动
        private String ProductType;
        //商品名称
        private String Productname;
        //商品代号
        private String ProductCode;
        //类型id
        private int BigTypeId;
        //商品图片
        private String ImgUrl;
        //商品售价
        private float ProductSalePrice;
        //商品VIP价格
        private float ProductVipPrice;
    }


}
