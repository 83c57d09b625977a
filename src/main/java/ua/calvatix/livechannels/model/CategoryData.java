/*
 * Holds one category's display name, an int id computed from that name, and a sort position.
 * Because the id comes from the name, the same name always maps to the same id. The order number
 * stays 0 until setOrderNum is called.
 */
package ua.calvatix.livechannels.model;

import ua.calvatix.livechannels.api.ChannelsApi;

public class CategoryData {
    private int id;
    private String name;
    private int orderNum;

    public CategoryData() {}
    public CategoryData(String name) {
        this.name = name;
        // The id is the hashCode of "cat-" plus the trimmed, lower-cased name, so " News " and
        // "news" both hash the string "cat-news".
        this.id = String.format("cat-%s", name.trim().toLowerCase()).hashCode();
    }
    public CategoryData(ChannelsApi.Category data) {
        this.name = data.name;
        this.id = String.format("cat-%s", this.name.toLowerCase()).hashCode();
    }
    public int getId() {
        return id;
    }
    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
    public String getName() {
        return name;
    }
    public int getOrderNum() {
        return orderNum;
    }
    @Override
    public String toString() {
        return this.getName();
    }

}
