/*
 * Keeps seven filter option strings and turns each into a list of Filtrate items on demand.
 * Setters store the raw strings, and every getter passes its string to getFiltrates, which splits
 * it into entries and each entry into id, name and sort. Because parsing runs on each get, every
 * call returns a new list of new Filtrate objects. Selection flags set on one returned list are
 * therefore not seen by the next call.
 */
package com.norbelia.mall.bean;

import com.norbelia.mall.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class FiltrateInfo {

    //功效
    private String GX;
    //价格
    private String Price;
    //类型
    private String Type;
    //阵容
    private String FZ;
    //使用人群
    private String SYRQ;
    //品牌
    private String Brand;
    //规格
    private String GG;

    /**
     * Each getter returns List<Filtrate> while its setter takes a String, so a property's getter
     * and setter have different types.
     */
    public List<Filtrate> getGX() {
        return this.getFiltrates(GX);
    }

    public void setGX(String GX) {
        this.GX = GX;
    }

    public List<Filtrate> getPrice() {
        return this.getFiltrates(Price);
    }

    public void setPrice(String price) {
        Price = price;
    }

    public List<Filtrate> getType() {
        return this.getFiltrates(Type);
    }

    public void setType(String type) {
        Type = type;
    }

    public List<Filtrate> getFZ() {
        return this.getFiltrates(FZ);
    }

    public void setFZ(String FZ) {
        this.FZ = FZ;
    }

    public List<Filtrate> getSYRQ() {
        return this.getFiltrates(SYRQ);
    }

    public void setSYRQ(String SYRQ) {
        this.SYRQ = SYRQ;
    }

    public List<Filtrate> getBrand() {
        return this.getFiltrates(Brand);
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public List<Filtrate> getGG() {
        return this.getFiltrates(GG);
    }

    public void setGG(String GG) {
        this.GG = GG;
    }

    /**
     * Parses entries split by "*" or "_", each in the form id|name|sort. For example "3|Brand
     * A|1*5|Brand B|2" gives two items, and "3|Brand A|1" one. Without any "|" it returns an empty
     * list. An item without "|" throws StringIndexOutOfBoundsException, and a non-numeric id
     * throws NumberFormatException.
     */
    private List<Filtrate> getFiltrates(String values) {
        List<Filtrate> list = new ArrayList<Filtrate>();
        if (!StrUtils.isEmpty(values)) {
            if (values.indexOf("|") >= 0) {
                // Turning "*" into "_" lets one split handle both separators; split drops trailing
                // empty pieces, so "3|A|1_" yields one item, while a leading separator leaves an
                // empty first piece.
                String[] strs = values.replace("*", "_").split("_");
                for (int i = 0; i < strs.length; i++) {
                    String value = strs[i];
                    String id = value.substring(0, value.indexOf("|"));
                    // The name lies between the first and last "|", so "3|A|B|1" gives name "A|B"
                    // and sort "1"; an entry with a single "|" such as "3|A" makes start index 2
                    // exceed end index 1 and throws StringIndexOutOfBoundsException.
                    String name = value.substring(value.indexOf("|") + 1, value.lastIndexOf("|"));
                    String sort = value.substring(value.lastIndexOf("|") + 1, value.length());

                    Filtrate filtrate = new Filtrate(Integer.parseInt(id), name, sort);
                    list.add(filtrate);
                }
            }
        }

        return list;
    }

    /**
     * An inner, non-static class, so each Filtrate holds a reference to the FiltrateInfo that made
     * it; getFiltrates leaves filtrateType null and isSelected false.
     */
    public class Filtrate {

        //id
        private int id;
        //名称
        private String name;
        //排序
        private String sort;
        //是否选中
        private boolean isSelected;
        //类型
        private FiltrateType filtrateType;

        public Filtrate() {
        }

        public Filtrate(int id, String name, String sort) {
            this.id = id;
            this.name = name;
            this.sort = sort;
        }

        public FiltrateType getFiltrateType() {
            return filtrateType;
        }

        public void setFiltrateType(FiltrateType filtrateType) {
            this.filtrateType = filtrateType;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

    }

    /**
     * The constants match the seven option fields by name; the static modifier changes nothing,
     * since a nested enum is always static.
     */
    public static enum FiltrateType {
        GX, Price, Type, FZ, SYRQ, Brand, GG
    }

}
