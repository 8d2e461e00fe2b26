/*
 * Holds the data for one product page: core details in ProductInfo, promotion texts in
 * ProductAction, display pictures in a StaticPic list, review and show counts in ProductToUser,
 * and a favourite flag. Nearly everything is stored and returned through getters and setters. The
 * one computed value is ProductInfo.getCurrTime, which parses EndTime with DateUtil.parseDate and
 * subtracts SmallSecond on every call. The four parts are inner classes, so each instance belongs
 * to a GoodsInfo.
 */
package com.norbelia.mall.bean;

import com.norbelia.mall.utils.DateUtil;

import java.io.Serializable;
import java.util.List;

public class GoodsInfo implements Serializable {

    /**
     * Each field shares its name with its type; Java keeps type and variable names apart, so the
     * declaration compiles, and in the accessors the bare name means the field.
     */
    private ProductInfo ProductInfo;
    private ProductAction ProductAction;
    private List<StaticPic> StaticPic;
    private ProductToUser ProductToUser;
    private int IsFavorite;

    /**
     * IsFavorite starts at 1 rather than the int default 0, so an object built here reports 1
     * until setIsFavorite replaces it.
     */
    public GoodsInfo() {
        IsFavorite=1;
    }

    public int getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        IsFavorite = isFavorite;
    }

    public ProductInfo getProductInfo() {
        return ProductInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        ProductInfo = productInfo;
    }

    public ProductAction getProductAction() {
        return ProductAction;
    }

    public void setProductAction(ProductAction productAction) {
        ProductAction = productAction;
    }

    /**
     * Stores and returns the list reference itself, so changes made through either side affect
     * this GoodsInfo.
     */
    public List<StaticPic> getStaticPic() {
        return StaticPic;
    }

    public void setStaticPic(List<StaticPic> staticPic) {
        StaticPic = staticPic;
    }

    public ProductToUser getProductToUser() {
        return ProductToUser;
    }

    public void setProductToUser(ProductToUser productToUser) {
        ProductToUser = productToUser;
    }

    /**
     * ProductInfo and the other three parts are inner, non-static classes: creating one needs an
     * enclosing GoodsInfo, as in goods.new ProductInfo(), and serialising one also writes that
     * GoodsInfo through the hidden outer reference.
     */
    public class ProductInfo implements Serializable {
        //商品编号
        private int ProductId;
        //商品代号
        private String ProductCode;
        //商品名称
        private String ProductName;
        //品牌编号
        private int BrandId;
        //类型id
        private int BigTypeId;
        //商品售价
        private float ProductSalePrice;
        //商品VIP价格
        private float ProductVipPrice;
        //商品状态
        private int Status;
        //结束时间
        private String EndTime;

        /**
         * zxPrice is kept as a String, unlike the two float prices, so nothing here converts it or
         * compares it with them.
         */
        public String getZxPrice() {
            return zxPrice;
        }

        public void setZxPrice(String zxPrice) {
            this.zxPrice = zxPrice;
        }

        //现价
        private String zxPrice;

        /**
         * Ignores the stored CurrTime, recomputes it from EndTime on every call and writes the
         * result back to the field; if parseDate returns 5000 and SmallSecond is 1000 the result
         * is 4000, and with SmallSecond left at 0 the result equals what parseDate returns.
         */
        public long getCurrTime() {
            CurrTime = DateUtil.parseDate(getEndTime()) - SmallSecond;
            return CurrTime;
        }

        /**
         * A value set here lasts only until the next getCurrTime call, which overwrites it.
         */
        public void setCurrTime(long currTime) {
            CurrTime = currTime;
        }

        //当前时间
        private long CurrTime;

        /**
         * Only getCurrTime reads SmallSecond, subtracting it from the parsed EndTime, so it has to
         * be in the same unit as the value DateUtil.parseDate returns.
         */
        public long getSmallSecond() {
            return SmallSecond;
        }

        public void setSmallSecond(long smallSecond) {
            SmallSecond = smallSecond;
        }

        //小组时间
        private long SmallSecond;

        public int getProductId() {
            return ProductId;
        }

        public void setProductId(int productId) {
            ProductId = productId;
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

        public int getBrandId() {
            return BrandId;
        }

        public void setBrandId(int brandId) {
            BrandId = brandId;
        }

        public int getBigTypeId() {
            return BigTypeId;
        }

        public void setBigTypeId(int bigTypeId) {
            BigTypeId = bigTypeId;
        }

        /**
         * Both prices are float, which holds most two-decimal amounts only approximately; 0.1, for
         * instance, has no exact float value.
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

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public int getInStock() {
            return InStock;
        }

        public void setInStock(int inStock) {
            InStock = inStock;
        }

        public String getProductDesc() {
            return ProductDesc;
        }

        public void setProductDesc(String productDesc) {
            ProductDesc = productDesc;
        }

        public String getProductPhoto() {
            return ProductPhoto;
        }

        public void setProductPhoto(String productPhoto) {
            ProductPhoto = productPhoto;
        }

        /**
         * ImgList is a single string; nothing here splits it into parts.
         */
        public String getImgList() {
            return ImgList;
        }

        public void setImgList(String imgList) {
            ImgList = imgList;
        }

        public String getBrandName() {
            return BrandName;
        }

        public void setBrandName(String brandName) {
            BrandName = brandName;
        }

        public String getGongxiao() {
            return Gongxiao;
        }

        public void setGongxiao(String gongxiao) {
            Gongxiao = gongxiao;
        }

        public String getGuige() {
            return Guige;
        }

        public void setGuige(String guige) {
            Guige = guige;
        }

        public String getChandi() {
            return Chandi;
        }

        public void setChandi(String chandi) {
            Chandi = chandi;
        }

        //是否有货 1有货，0无货
        private int InStock;
        //简单的描述
        private String ProductDesc;
        //商品图片地址
        private String ProductPhoto;
        //母图
        private String ImgList;
        //品牌名称
        private String BrandName;
        //功效
        private String Gongxiao;
        //规格
        private String Guige;
        //产地
        private String Chandi;
    }

    /**
     * The three promotion texts are plain strings; none is parsed or checked here.
     */
    public class ProductAction implements Serializable {

        //满立减
        private String ManLiJian;
        //满立送
        private String ManLiSong;

        public String getManLiJian() {
            return ManLiJian;
        }

        public void setManLiJian(String manLiJian) {
            ManLiJian = manLiJian;
        }

        public String getManLiSong() {
            return ManLiSong;
        }

        public void setManLiSong(String manLiSong) {
            ManLiSong = manLiSong;
        }

        public String getBaoYou() {
            return BaoYou;
        }

        public void setBaoYou(String baoYou) {
            BaoYou = baoYou;
        }

        //包邮
        private String BaoYou;
    }

    /**
     * The four counters are plain ints starting at 0; nothing here keeps ProductSorce within a
     * range or relates it to the counts.
     */
    public class ProductToUser implements Serializable {

        //评论
        private int AskCount;
        //跟帖
        private int TaklCount;

        public int getTaklCount() {
            return TaklCount;
        }

        public void setTaklCount(int taklCount) {
            TaklCount = taklCount;
        }

        public int getAskCount() {
            return AskCount;
        }

        public void setAskCount(int askCount) {
            AskCount = askCount;
        }

        public int getShowProductCount() {
            return ShowProductCount;
        }

        public void setShowProductCount(int showProductCount) {
            ShowProductCount = showProductCount;
        }

        public int getProductSorce() {
            return ProductSorce;
        }

        public void setProductSorce(int productSorce) {
            ProductSorce = productSorce;
        }

        //晒单
        private int ShowProductCount;
        //商品评分
        private int ProductSorce;
    }

    /**
     * Title, link address and picture address are kept exactly as given; none is checked for
     * format.
     */
    public class StaticPic implements Serializable {

        //名称
        private String Title;
        //超链接地址
        private String URLaddress;
        //图片地址
        private String PicURL;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getURLaddress() {
            return URLaddress;
        }

        public void setURLaddress(String URLaddress) {
            this.URLaddress = URLaddress;
        }

        public String getPicURL() {
            return PicURL;
        }

        public void setPicURL(String picURL) {
            PicURL = picURL;
        }


    }
}
