/*
 * Checks that NodeTree turns nodes added by key and parent key into a tree of first-child and
 * next-sibling links with depths, and that nodes are found, located and removed by key. Each test
 * builds the same small menu with newsMenu, which calls linkChildren before any links are read.
 */
package com.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NodeTreeTest {

    /** Built the way NewsListMenu.onData builds the news menu. */
    private static NodeTree newsMenu() {
        NodeTree tree = new NodeTree();
        // Parent key -1 is the root's key, as findByKey(-1) returning the root shows.
        tree.add(0x4e8, -1, "资讯中心");
        tree.insertAt(1, 1407 + 1, 0x4e8, "要闻");
        tree.insertAt(2, 1407 + 2, 0x4e8, "公告");
        // Added last, 1410 ends up at index 4, after the two nodes inserted at 1 and 2.
        tree.add(1407 + 3, 1407 + 1, "国内");
        tree.linkChildren(null);
        return tree;
    }

    @Test
    public void linkChildrenBuildsSiblingsInListOrderWithDepths() {
        NodeTree tree = newsMenu();
        TreeNode top = tree.getRoot().firstChild;
        assertEquals(0x4e8, top.key);
        assertNull(top.nextSibling);
        // The top node hangs directly under the root at depth 1; 1410, two levels lower, has depth
        // 3.
        assertEquals(1, top.depth);

        TreeNode news = top.firstChild;
        assertEquals("要闻", news.value);
        assertEquals("公告", news.nextSibling.value);
        assertNull(news.nextSibling.nextSibling);
        assertEquals("国内", news.firstChild.value);
        assertEquals(3, news.firstChild.depth);
    }

    @Test
    public void nodesAreFoundAndRemovedByKey() {
        NodeTree tree = newsMenu();
        assertSame(tree.getRoot(), tree.findByKey(-1));
        assertEquals("公告", tree.findByKey(1409).value);
        assertNull(tree.findByKey(7));

        assertEquals(1, tree.indexOfKey(1408));
        tree.removeAt(tree.indexOfKey(1408));
        assertNull(tree.findByKey(1408));
        assertEquals(-1, tree.indexOfKey(1408));
        assertEquals("公告", tree.findByKey(1409).value);
    }

    @Test
    public void lastNodeIsFoundAndRemovedAndRelinkingDropsOldLinks() {
        NodeTree tree = newsMenu();
        TreeNode news = tree.findByKey(1408);
        assertEquals(4, tree.indexOfKey(1410));
        // Removing the last index works as well as removing one in the middle.
        tree.removeAt(4);
        assertNull(tree.findByKey(1410));

        tree.removeAt(tree.indexOfKey(1409));
        // Relinking after the removals clears the links 1408 had, so neither its old child nor its
        // old sibling survives.
        tree.linkChildren(null);
        assertNull(news.firstChild);
        assertNull(news.nextSibling);
    }
}
