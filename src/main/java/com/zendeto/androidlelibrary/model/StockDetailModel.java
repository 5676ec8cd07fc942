package com.zendeto.androidlelibrary.model;

/**
 * One product cell of a stock table: its name, whether it is a foreign product, and its graph
 * colour ("" for the default).
 */
public class StockDetailModel {

    public String Name;
    public boolean IsForeignProduct;
    public String GraphColor = "";
}
