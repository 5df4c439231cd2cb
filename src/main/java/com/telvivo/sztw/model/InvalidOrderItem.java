/*
 * Plain record of one order with public count, invalid flag, order number, int image, name, gainer
 * and price fields; it can be built empty or with all seven values at once.
 */
package com.telvivo.sztw.model;

public class InvalidOrderItem {
    private static final String TAG = "InvalidOrderItem";

    //商品数量
    public String mall_count;

    //交易是否失效，true：无效，false：有效
    public boolean order_invalid;
    public String order_number;
    public int mall_image;
    public String mall_name;
    public String mall_gainer;
    public String mall_price;
    public InvalidOrderItem(){
        
    }
    /**
     * Parameters follow the order in which the fields are declared, with count first and price
     * last.
     */
    public InvalidOrderItem(String mall_count, boolean order_invalid, String order_number, int mall_image, String mall_name, String mall_gainer, String mall_price) {
        this.mall_count = mall_count;
        this.order_invalid = order_invalid;
        this.order_number = order_number;
        this.mall_image = mall_image;
        this.mall_name = mall_name;
        this.mall_gainer = mall_gainer;
        this.mall_price = mall_price;
    }

    @Override
    public String toString() {
        // Prints order_invalid first and mall_count last, and the boolean prints as true or false
        // inside quotes.
        return "InvalidOrderItem{" +
                "order_state='" + order_invalid + '\'' +
                ", order_number='" + order_number + '\'' +
                ", mall_image=" + mall_image +
                ", mall_name='" + mall_name + '\'' +
                ", mall_gainer='" + mall_gainer + '\'' +
                ", mall_price='" + mall_price + '\'' +
                ", mall_count='" + mall_count + '\'' +
                '}';
    }
}
