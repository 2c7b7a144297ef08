/*
 * Gives every ItemActionListener method an empty body. It can be passed wherever a listener is
 * required, or subclassed so that only the needed callbacks are overridden.
 */
package app.listener;

/** No-op implementation of {@link ItemActionListener}. */
public class EmptyItemActionListener implements ItemActionListener {
    @Override public void onItemClick(Object item)   { }
    @Override public void onItemLongClick(Object item){ }
    @Override public void onItemDelete(Object item)  { }
    @Override public void onItemEdit(Object item)    { }
    @Override public void onItemShare(Object item)   { }
    @Override public void onItemSelect(Object item)  { }
    @Override public void onItemMore(Object item)    { }
    @Override public void onItemRefresh(Object item) { }
}
