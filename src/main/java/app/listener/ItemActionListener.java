/*
 * Untyped per-item callbacks: items arrive as Object, so implementers cast them.
 * EmptyItemActionListener gives all of them empty bodies.
 */
package app.listener;

/** Generic per-item callback. */
public interface ItemActionListener {
    void onItemClick(Object item);
    void onItemLongClick(Object item);
    void onItemDelete(Object item);
    void onItemEdit(Object item);
    void onItemShare(Object item);
    void onItemSelect(Object item);
    void onItemMore(Object item);
    void onItemRefresh(Object item);
}
