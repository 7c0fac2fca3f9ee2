/*
 * Receives page selection, scroll and offset notifications indexed by position.
 */
package unnamed;

public interface IndexedCallback {
    void setOffset(int position, float offset);

    void onPageSelected(int position);
    void onPageScrolled(int i);
}
