/*
 * Contract for a parent in a tree of TreeNode children: changes to its children, an emptiness
 * check, and a link to its own parent.
 */
package app.notch;

public interface ItemTree {
    boolean addChild(TreeNode child);

    boolean canRemove(TreeNode child);

    boolean containsChild(TreeNode child);

    ItemTree getParent();

    void insertChild(TreeNode child);

    boolean isEmpty();

    void removeChild(TreeNode child);
}
