/*
 * Has no fields, so an instance carries meaning only through its type.
 */
package cn.galbelor.funny.model.beans;

public class BackPressEvent {
    public BackPressEvent() {
    }
}
