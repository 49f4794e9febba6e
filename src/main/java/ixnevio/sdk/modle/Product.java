/*
 * An immutable value that holds a product's number, description and price, all as strings fixed at
 * construction.
 */
package ixnevio.sdk.modle;

/**
 * 待购买的商品
 */
public class Product {
    private String productNo;
    private String productDesc;
    /**
     * Kept as text, so no rounding or currency handling happens here.
     */
    private String price;

    public Product(String productNo, String productDesc, String price) {
        this.productNo = productNo;
        this.productDesc = productDesc;
        this.price = price;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }
}
