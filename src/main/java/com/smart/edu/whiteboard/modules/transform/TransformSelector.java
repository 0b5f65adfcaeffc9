package com.smart.edu.whiteboard.modules.transform;

/**
 * 功能选择器
 */
public class TransformSelector {

}
