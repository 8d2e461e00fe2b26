/*
 * Holds one page of topic data as received: a header object with an image string, the products
 * listed on it, its rule items and a total page count. Each type here is a Serializable holder
 * with paired getters and setters and no logic, so nothing is validated or defaulted: unset
 * references stay null and numbers stay 0. The three nested types are inner (non-static) classes,
 * so each instance belongs to an enclosing ZhuanTiInfo, is created through one, and is serialized
 * along with it.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class ZhuanTiInfo implements Serializable{

    private int SumPageCount;

    /**
     * The field shares its name with the nested type; Java keeps the two apart, so ZhuanTi in a
     * type position means the class and in an expression means this field.
     */
    private ZhuanTi ZhuanTi;

    /**
     * The setter stores the caller's list reference and the getter hands back that same reference,
     * so changes made through either side are seen by both.
     */
    private List<Product> ProductList;

    private List<ZhuanTiRule> ZhuanTiRule;

    public int getSumPageCount() {
        return SumPageCount;
    }

    public void setSumPageCount(int SumPageCount) {
        this.SumPageCount = SumPageCount;
    }

    public ZhuanTi getZhuanTi() {
        return ZhuanTi;
    }

    public void setZhuanTi(ZhuanTi ZhuanTi) {
        this.ZhuanTi = ZhuanTi;
    }

    public List<Product> getProductList() {
        return ProductList;
    }

    public void setProductList(List<Product> ProductList) {
        this.ProductList = ProductList;
    }

    public List<ZhuanTiRule> getZhuanTiRule() {
        return ZhuanTiRule;
    }

    public void setZhuanTiRule(List<ZhuanTiRule> ZhuanTiRule) {
        this.ZhuanTiRule = ZhuanTiRule;
    }

    /**
     * Carries only the image string; being an inner class, it is built through an existing
     * instance, as in outer.new ZhuanTi().
     */
    public class ZhuanTi implements Serializable{
        private String Img;

        public String getImg() {
            return Img;
        }

        public void setImg(String Img) {
            this.Img = Img;
        }
    }

    public class Product implements Serializable {
        private int ProductId;
        private String ProductCode;
        private String ProductName;
        /**
         * Both prices are float, held in binary floating point, so a decimal amount such as 0.1 is
         * stored approximately.
         */
        private float ProductSalePrice;
        private float ProductVipPrice;
        private String ImgUrl;
        private int Status;
        /**
         * Stock state is kept as text, not as a number or flag, and is returned unchanged.
         */
        private String inStock;

        private String EndTime;
        private int talkCount;
        private int GoodTalk;

        /**
         * Three int fields declared together; each is stored exactly as set, with no check on its
         * range.
         */
        private int IsManJian,IsManZeng,IsBaoYou;

        public int getProductId() {
            return ProductId;
        }

        public void setProductId(int ProductId) {
            this.ProductId = ProductId;
        }

        public String getProductCode() {
            return ProductCode;
        }

        public void setProductCode(String ProductCode) {
            this.ProductCode = ProductCode;
        }

        public String getProductName() {
            return ProductName;
        }

        public void setProductName(String ProductName) {
            this.ProductName = ProductName;
        }

        public float getProductSalePrice() {
            return ProductSalePrice;
        }

        public void setProductSalePrice(float ProductSalePrice) {
            this.ProductSalePrice = ProductSalePrice;
        }

        public float getProductVipPrice() {
            return ProductVipPrice;
        }

        public void setProductVipPrice(float ProductVipPrice) {
            this.ProductVipPrice = ProductVipPrice;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String ImgUrl) {
            this.ImgUrl = ImgUrl;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public String getInStock() {
            return inStock;
        }

        public void setInStock(String inStock) {
            this.inStock = inStock;
        }

        public String getEndTime() {
            return EndTime;
        }

        /**
         * The parameter differs from the field only in case, so the plain assignment targets the
         * field without needing this.
         */
        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public int getTalkCount() {
            return talkCount;
        }

        public void setTalkCount(int talkCount) {
            this.talkCount = talkCount;
        }

        public int getGoodTalk() {
            return GoodTalk;
        }

        public void setGoodTalk(int goodTalk) {
            GoodTalk = goodTalk;
        }

        public int getIsManJian() {
            return IsManJian;
        }

        public void setIsManJian(int isManJian) {
            IsManJian = isManJian;
        }

        public int getIsManZeng() {
            return IsManZeng;
        }

        public void setIsManZeng(int isManZeng) {
            IsManZeng = isManZeng;
        }

        public int getIsBaoYou() {
            return IsBaoYou;
        }

        public void setIsBaoYou(int isBaoYou) {
            IsBaoYou = isBaoYou;
        }
    }

    public class ZhuanTiRule implements Serializable{
        private String RuleItem;

        public String getRuleItem() {
            return RuleItem;
        }

        public void setRuleItem(String RuleItem) {
            this.RuleItem = RuleItem;
        }
    }
}
