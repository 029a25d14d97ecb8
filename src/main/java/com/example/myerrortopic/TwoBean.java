/*
 * Serializable wrapper that lets a two-dimensional String array travel as one object.
 */
package com.example.myerrortopic;

import java.io.Serializable;

public class TwoBean implements Serializable {
	// 封装的数据，这个二维数据的数量和arraylist中得对象的数量一一对应
	public String[][] ss;
}
