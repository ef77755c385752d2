/*
 * A tree entry: key, parent key and value, plus first-child and next-sibling links and a depth
 * that NodeTree.linkChildren fills in; the keys start at -1.
 */
package com.tree;

public final class TreeNode {
	
	/**
	 * 关键字
	 */
	public int key;
	/**
	 * 父级关键字
	 */
	public int parentKey;
	   
    public Object value;
    
    public TreeNode firstChild;
    
    public TreeNode nextSibling;
    
    public int depth;

	public TreeNode() {
		key = -1;
		parentKey = -1;
		value = null;
		firstChild = null;
		nextSibling = null;
		depth = 0;
	}

}
