/*
 * Plain holder of a recognised bank card's bounding box and its text fields.
 */
package cn.lansatec.jni;

public class BankCardInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String cardNum;
    public String bankName;
    public String cardName;
    public String cardType;
}
