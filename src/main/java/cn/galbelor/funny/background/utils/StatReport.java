package cn.galbelor.funny.background.utils;

/**
 * Held by AppInstances; nothing reports through it yet.
 */
public class StatReport {
}
