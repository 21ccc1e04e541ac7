package cn.cydevex.ui;

/**
 * Something that lets go of its listeners and data when its screen goes away.
 */
public interface Clearable {
    void clear();
}
