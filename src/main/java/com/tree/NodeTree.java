/*
 * A tree kept as a flat Vector of TreeNode entries, with the root at index 0 and each entry naming
 * its parent by key. The add, insertAt and removeAt methods only change the list. The child and
 * sibling links and the depths exist only after linkChildren rebuilds them from parent keys in
 * list order, so it has to be run again after any change to the list. Lookups by key scan the list
 * linearly and return the first match.
 */
package com.tree;

import java.util.Vector;

public final class NodeTree {
	protected Vector nodes;
	protected TreeNode root;

	public NodeTree() {
		nodes = new Vector();
		root = new TreeNode();
		nodes.addElement( root);
	}

	private int lastIndex() {
		return nodes.size() - 1;
	}

	public final TreeNode getRoot() {
		// This reads index 0 rather than the root field, so after insertAt(0, …) or removeAt(0) it
		// returns a different node.
		return (TreeNode) nodes.elementAt( 0);
	}

	/**
	 * 根据唯一标识查找节点元素
	 * @param key
	 * @return  如果找到了节点返回对应的节点，否则返回null；
	 */
	public final TreeNode findByKey(int key) {
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            TreeNode node = (TreeNode) nodes.elementAt( i);
            if (node.key == key)
                return node;
        }
        return null;
    }
	/**
	 * 插入元素
	 * @param position 插入位置 
	 * @param key			唯一标识
	 * @param parentKey		其父级key
	 * @param value			值
	 */
    public final void insertAt(int position, int key, int parentKey, Object value) 
    {
    	TreeNode node;

    	node = new TreeNode();
    	node.key = key;
    	node.parentKey = parentKey;
    	node.value = value;
    	node.nextSibling = null;
    	node.firstChild = null;
        // Vector rejects a position greater than the current size. Inserting at 0 pushes the root
        // out of index 0.
        nodes.insertElementAt( node, position);
    }
	
   /**
    * 插入一个元素，追加到最后面。
    * @param key
    * @param parentKey
    * @param value
    */
    public final void add(int key, int parentKey, Object value) 
    {
    	TreeNode node;

    	node = new TreeNode();
    	node.key = key;
    	node.parentKey = parentKey;
    	node.value = value;
    	node.nextSibling = null;
    	node.firstChild = null;
        nodes.addElement( node);
    }

    /**
     * 级联赋值子节点
     * @param parent 父节点，如果为根节点的话，该参数为null;
     */
    public final void linkChildren(TreeNode parent) {
        // A null parent stands for the element at index 0.
        if (parent == null) {
           parent = (TreeNode) nodes.elementAt( 0);
        }
        int parentKey = parent.key;
        int size = nodes.size();
        //最后一个子元素的引用
        TreeNode lastChild = null;
        TreeNode candidate;
        // links of an earlier run are cleared, so removed or moved nodes drop out
        parent.firstChild = null;
        
        //从1开始，跳过根节点
        for (int i = 1; i < size; i++) {
            // Children are matched by parentKey in list order, so sibling order follows the
            // Vector's order. Each child is linked recursively before the scan moves on, with its
            // depth set to one more than its parent's.
            candidate = (TreeNode) nodes.elementAt( i);
            if ((candidate != null) && (candidate.parentKey == parentKey)) {
                // Clearing the link here keeps the last child from holding an old sibling.
                candidate.nextSibling = null;
                if (lastChild != null) {
                    lastChild.nextSibling = candidate;
                } else {
                    //第一个子元素
                    parent.firstChild = candidate;
                }
                candidate.depth = parent.depth + 1;
                linkChildren( candidate);
                lastChild = candidate;
            }
        }
    }

    /**
     * 根据关键字获取索引
     * @param key
     * @return  如果有，返回对应索引，否则返回-1
     */
    public final int indexOfKey( int key) {
        TreeNode node;
        int lastIndex = lastIndex();
        // Returns the lowest index with the key, so among duplicates the earliest entry wins.
        for (int i = 0; i <= lastIndex; i++) {
            node = (TreeNode) nodes.elementAt( i);
            if ((node != null) && (node.key == key)) {
                return i;
            }
        }
        return -1;
    }
	/**
	 * 移除对应位置的元素
	 * @param index  索引
	 */
    public final void removeAt(int index) 
    {
    	// An index outside the list is ignored rather than raising an error.
    	if(index >= 0 && index <= lastIndex())
    		nodes.removeElementAt(index);
    }
    
}
