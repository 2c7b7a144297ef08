/*
 * Describes a slice of a sequence by its starting offset and its length.
 */
package app.paging;

public interface IndexRange {

    public int getOffset();

    public int getLength();
}
